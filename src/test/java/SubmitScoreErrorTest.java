import org.junit.Test;

public class SubmitScoreErrorTest {
	@Test
	public void withNoServerTheErrorScreenShows() throws Exception {
		SubmitScoreTest.submitFromTheFirstTable();
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitErrorScreen);
	}
}
