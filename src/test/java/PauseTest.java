/*
 * Runs in name order in its own file home on one game of the second mode: pausing, resuming and
 * continuing from the main menu keep its score, and after a restart continue restores the saved
 * round, which still ends at 25 bubbles in the air.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.useHome("pause");
		Phone.start("file");
		Phone.firstStart();
	}

	private static void pause() throws Exception {
		// Right soft during play opens the pause menu.
		Phone.back(GameScreen.pauseMenu);
	}

	@Test
	public void a_thePauseMenuResumesAndContinueTakesTheRoundUpAgain() throws Exception {
		Phone.choose(GameScreen.newGameItem);
		Phone.choose(GameScreen.secondModeItem);
		// At least three bubbles on the field give the round something to save.
		Phone.waitFor(() -> GameScreen.mode == 1 && BPGameMIDlet.gameState.enemyCount >= 3);
		BPGameMIDlet.gameState.score = 55;
		pause();
		assertTrue(BPGameMIDlet.gameState.inFrame);
		Phone.choose(GameScreen.resumeItem);
		Phone.waitFor(() -> GameScreen.mode == 1);

		pause();
		Phone.open(GameScreen.mainMenuItem, GameScreen.mainMenu);
		assertTrue(GameScreen.continueItem.selectable);
		// Continue is the first item of the main menu and already selected, so one fire takes the
		// round up again.
		assertEquals(0, GameScreen.mainMenu.selected);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.mode == 1);
		assertEquals(1, BPGameMIDlet.gameState.gameMode);
		assertEquals(55, BPGameMIDlet.gameState.score);
	}

	@Test
	public void b_continueRestoresTheSavedRoundAfterARestart() throws Exception {
		pause();
		// Only active bubbles are counted, and the restored enemyCount must equal that count.
		int bubbles = 0;
		for (int i = 0; i < BPGameMIDlet.gameState.enemyCount; i++)
			if (BPGameMIDlet.gameState.enemies[i].active)
				bubbles++;

		Phone.restart();
		assertEquals(bubbles, BPGameMIDlet.gameState.enemyCount);
		Phone.back(GameScreen.mainMenu);
		assertTrue(GameScreen.continueItem.selectable);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.mode == 1);
		GameField field = BPGameMIDlet.gameState;
		assertEquals(1, field.gameMode);
		assertEquals(55, field.score);

		// With no spawn delay the restored round fills up and reaches its end.
		field.spawnDelay = 0;
		Phone.waitFor(() -> field.gameOver);
		assertEquals(25, field.airborneCount);
	}
}
