/*
 * Opens the more-games view from the main menu, leaves it with right soft, then opens it again,
 * moves between its three entries and selects one. Select must end the game loop and print the
 * chosen link, with no exception from the game's classes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MoreGamesTest {
	@Test
	public void browsingWrapsAndSelectEndsTheGameWithTheChosenLink() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
		GameScreen canvas = BPGameMIDlet.instance.canvas;
		Phone.choose(GameScreen.moreItem);
		Phone.waitFor(() -> GameScreen.screenState == 101);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.screenState == 0 && GameScreen.currentScreen == GameScreen.mainMenu);

		Phone.choose(GameScreen.moreItem);
		Phone.waitFor(() -> GameScreen.screenState == 101);
		assertEquals(0, canvas.selectedIndex);
		Phone.press(Phone.LEFT);
		// Left from the first entry wraps to index 2; two presses right then go to 0 and 1.
		assertEquals("left of the first is the last", 2, canvas.selectedIndex);
		Phone.press(Phone.RIGHT, Phone.RIGHT);
		assertEquals(1, canvas.selectedIndex);
		Phone.press(Phone.FIRE);
		canvas.gameThread.join(10000);
		assertFalse(canvas.gameThread.isAlive());
		Phone.waitFor(() -> Phone.hasPrinted("following URL: http://localhost:8766/games/2"));
		assertEquals("[]", Phone.errors.toString());
	}
}
