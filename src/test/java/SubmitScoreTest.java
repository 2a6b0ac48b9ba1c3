/*
 * Sends the first table's top entry, ANN B with 120, to a server started for the test, and waits
 * for the success screen and the server's line for HooviesTM. submitFromTheFirstTable and send are
 * also used by SubmitScoreErrorTest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SubmitScoreTest {
	/** From the first table: left soft, confirm, the waiting screen, the answer. */
	static void submitFromTheFirstTable() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
		// These values appear in the server line the tests wait for, as "ANN B 120".
		GameScreen.scoresTM[0].name = "ANN B";
		GameScreen.scoresTM[0].score = 120;
		Phone.choose(GameScreen.highScoresItem);
		Phone.choose(GameScreen.tmTableItem);
		send();
	}

	/** From a shown table: left soft, then confirm. */
	static void send() throws Exception {
		Phone.waitFor(() -> GameScreen.mode == 2);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitPromptScreen);
		Phone.press(Phone.LEFT_SOFT);
	}

	@Test
	public void theScoreServerTakesTheScore() throws Exception {
		// Started before submitting; being new, its table holds only this score, hence "1 in the
		// table".
		ScoreServerStub server = new ScoreServerStub();
		try {
			submitFromTheFirstTable();
			Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitSuccessScreen);
			Phone.waitFor(() -> server.printed.contains("stored in HooviesTM: ANN B 120 (1 in the table)"));
			// Right soft on the success screen returns to the table view, mode 2.
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(() -> GameScreen.mode == 2);
		} finally {
			server.stop();
		}
	}
}
