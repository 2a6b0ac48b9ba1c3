/*
 * Submits with no server listening so the error screen shows. It then starts the server, dismisses
 * the error with right soft and resends from the table, expecting success and the server's stored
 * line.
 */
import org.junit.Test;

public class SubmitScoreErrorTest {
	@Test
	public void withNoServerTheErrorScreenShowsAndTheNextTrySends() throws Exception {
		SubmitScoreTest.submitFromTheFirstTable();
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitErrorScreen);
		// Started only after the error screen, so the first attempt has nothing to reach.
		ScoreServerStub server = new ScoreServerStub();
		try {
			Phone.press(Phone.RIGHT_SOFT);
			SubmitScoreTest.send();
			Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitSuccessScreen);
			Phone.waitFor(() -> server.printed.contains("stored in HooviesTM: ANN B 120 (1 in the table)"));
		} finally {
			server.stop();
		}
	}
}
