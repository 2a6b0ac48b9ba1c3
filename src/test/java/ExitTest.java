/*
 * Plays the exit path in a file home of its own: a score set before exit must come back after a
 * restart, and leaving without choosing a link must print none.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ExitTest {
	@Test
	public void exitAsksThenShowsMoreGamesAndSavesTheProgressOnTheWayOut() throws Exception {
		Phone.useHome("exit");
		Phone.start("file");
		Phone.firstStart();
		GameScreen canvas = BPGameMIDlet.instance.canvas;
		GameScreen.scoresMM[0].score = 77;
		Phone.open(GameScreen.exitItem, GameScreen.exitScreen);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.screenState == 102);
		Phone.press(Phone.RIGHT_SOFT);
		// The join waits at most ten seconds, so the assert after it shows whether right soft
		// ended the game loop.
		canvas.gameThread.join(10000);
		assertFalse("the game has ended", canvas.gameThread.isAlive());
		assertFalse("no link without select", Phone.hasPrinted("following URL"));

		Phone.restart();
		assertEquals("saved on exit", 77, GameScreen.scoresMM[0].score);
	}
}
