/*
 * Drives the score tables through the menus. Each table item must open the table view (mode 2)
 * with scoreType 0, 1 or 2 in item order. Clear scores, whether reached from the options menu or
 * from the pause options, must ask first and then empty every entry. Phone start-up runs once for
 * the class, and each test seeds scores first so that a clear can be seen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScoresTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
	}

	/**
	 * Gives each table one nonzero score and the third a name, so assertCleared fails unless all
	 * three tables were reset.
	 */
	private static void someScores() {
		GameScreen.scoresTM[0].score = 120;
		GameScreen.scoresMM[0].score = 80;
		GameScreen.scoresMR[0].score = 40;
		GameScreen.scoresMR[0].name = "ANN";
	}

	/**
	 * Cleared means every entry of all three tables has score 0 and an empty name.
	 */
	private static void assertCleared() {
		for (GameScreen.ScoreEntry[] table : new GameScreen.ScoreEntry[][] { GameScreen.scoresTM, GameScreen.scoresMM,
				GameScreen.scoresMR })
			for (GameScreen.ScoreEntry entry : table) {
				assertEquals(0, entry.score);
				assertEquals("", entry.name);
			}
	}

	@Test
	public void theMainMenuShowsEachOfTheThreeTables() throws Exception {
		someScores();
		Phone.toMainMenu();
		Phone.choose(GameScreen.highScoresItem);
		MenuItem[] tables = { GameScreen.tmTableItem, GameScreen.mmTableItem, GameScreen.mrTableItem };
		// The tables array is in scoreType order, so step i expects scoreType i.
		for (int i = 0; i < 3; i++) {
			Phone.choose(tables[i]);
			Phone.waitFor(() -> GameScreen.mode == 2);
			assertEquals(i, BPGameMIDlet.instance.canvas.scoreType);
			// Right soft leaves the table back to scoreTableMenu in mode 0, which the next choose
			// needs.
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(() -> GameScreen.mode == 0 && GameScreen.currentScreen == GameScreen.scoreTableMenu);
		}
	}

	@Test
	public void clearScoresAsksFirstFromOptionsAndFromThePauseMenu() throws Exception {
		someScores();
		Phone.toMainMenu();
		Phone.choose(GameScreen.optionsItem);
		Phone.open(GameScreen.clearScoresItem, GameScreen.clearScoresScreen);
		// Backing out of the prompt must leave the seeded 120 untouched.
		Phone.back(GameScreen.optionsMenu);
		assertEquals("no clears nothing", 120, GameScreen.scoresTM[0].score);
		Phone.choose(GameScreen.clearScoresItem);
		// Left soft answers yes; the test waits for the options menu before checking the tables.
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.optionsMenu);
		assertCleared();

		someScores();
		// Same prompt from a paused game uses its own screen and returns to pauseOptionsMenu.
		Phone.pausedGame();
		Phone.choose(GameScreen.optionsItem);
		Phone.open(GameScreen.clearScoresItem, GameScreen.pauseClearScoresScreen);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.pauseOptionsMenu);
		assertCleared();
	}
}
