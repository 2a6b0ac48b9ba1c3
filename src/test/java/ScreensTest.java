/*
 * Walks one long path through the options, score tables, help, info, the screen with screenState
 * 101, all three game modes and the pause menus, waiting on GameScreen state after every step.
 * Order matters: each step starts from the screen the previous one left. visit opens a menu
 * screen, play waits until a game is under way before sending keys. The walk ends by exiting from
 * the pause menu and checking that Phone recorded no errors.
 */
import org.junit.Test;

/** Steps through every screen the game draws, as a player would, and fails on anything it throws. */
public class ScreensTest {
	/** Opens a screen and lets it be drawn a few times. */
	private static void visit(MenuItem item, MenuList screen) throws Exception {
		Phone.open(item, screen);
		Thread.sleep(200);
	}

	/**
	 * Waits for mode 1, the requested gameMode and the end of the countdown, so the keys reach
	 * play rather than the countdown; then sends the whole key sequence four times.
	 */
	private static void play(int mode, int... keys) throws Exception {
		Phone.waitFor(() -> GameScreen.mode == 1 && BPGameMIDlet.gameState.gameMode == mode);
		Phone.waitFor(() -> !BPGameMIDlet.gameState.showingCountdown);
		for (int i = 0; i < 4; i++)
			Phone.press(keys);
	}

	@Test
	public void everyScreenDrawsWithoutAnException() throws Exception {
		Phone.start("memory");
		Phone.firstStart();

		visit(GameScreen.optionsItem, GameScreen.optionsMenu);
		visit(GameScreen.languageItem, GameScreen.languageMenu);
		Phone.back(GameScreen.optionsMenu);
		visit(GameScreen.clearScoresItem, GameScreen.clearScoresScreen);
		Phone.back(GameScreen.optionsMenu);
		Phone.back(GameScreen.mainMenu);

		visit(GameScreen.highScoresItem, GameScreen.scoreTableMenu);
		// Per table: open its view, left soft to the submit prompt, right soft back to the view,
		// then back to the table list.
		for (MenuItem table : new MenuItem[] { GameScreen.tmTableItem, GameScreen.mmTableItem, GameScreen.mrTableItem }) {
			Phone.choose(table);
			Phone.waitFor(() -> GameScreen.mode == 2);
			Phone.press(Phone.LEFT_SOFT);
			Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitPromptScreen);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(() -> GameScreen.mode == 2);
			Phone.back(GameScreen.scoreTableMenu);
		}
		Phone.back(GameScreen.mainMenu);

		visit(GameScreen.helpItem, GameScreen.helpMenu);
		visit(GameScreen.helpItem1, GameScreen.helpScreen1);
		Phone.back(GameScreen.helpMenu);
		visit(GameScreen.helpItem4, GameScreen.helpSliderScreen);
		// Eight DOWN presses step through the slider screen.
		for (int i = 0; i < 8; i++)
			Phone.press(Phone.DOWN);
		Phone.back(GameScreen.helpMenu);
		Phone.back(GameScreen.mainMenu);
		visit(GameScreen.infoItem, GameScreen.infoScreen);
		Phone.press(Phone.DOWN, Phone.DOWN);
		Phone.back(GameScreen.mainMenu);

		Phone.choose(GameScreen.moreItem);
		// The more item leaves the menu for screenState 101; the arrow keys are pressed there and
		// right soft returns to state 0.
		Phone.waitFor(() -> GameScreen.screenState == 101);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.screenState == 0);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		Phone.choose(GameScreen.firstModeItem);
		// firstModeItem must start gameMode 0.
		play(0, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		Phone.back(GameScreen.pauseMenu);
		visit(GameScreen.optionsItem, GameScreen.pauseOptionsMenu);
		visit(GameScreen.languageItem, GameScreen.pauseLanguageMenu);
		Phone.back(GameScreen.pauseOptionsMenu);
		visit(GameScreen.clearScoresItem, GameScreen.pauseClearScoresScreen);
		Phone.back(GameScreen.pauseOptionsMenu);
		Phone.back(GameScreen.pauseMenu);
		visit(GameScreen.helpItem, GameScreen.pauseHelpMenu);
		visit(GameScreen.pauseHelpItem4, GameScreen.pauseHelpSliderScreen);
		Phone.press(Phone.DOWN);
		Phone.back(GameScreen.pauseHelpMenu);
		Phone.back(GameScreen.pauseMenu);
		Phone.choose(GameScreen.resumeItem);
		Phone.waitFor(() -> GameScreen.mode == 1);
		// Sets roundTimer directly instead of playing out the round, then waits for game over with
		// the message timer back at 0, after which FIRE returns to the main menu.
		BPGameMIDlet.gameState.roundTimer = 100;
		Phone.waitFor(() -> BPGameMIDlet.gameState.gameOver && BPGameMIDlet.gameState.messageTimer == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu && GameScreen.mode == 0);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		Phone.choose(GameScreen.secondModeItem);
		play(1, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		Phone.back(GameScreen.pauseMenu);
		// The second mode is left through the pause menu's main menu item rather than by finishing
		// it.
		Phone.open(GameScreen.mainMenuItem, GameScreen.mainMenu);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		visit(GameScreen.difficultyItem, GameScreen.difficultyMenu);
		// The easy item must start gameMode 3; its keys are characters, sent as their int codes.
		Phone.choose(GameScreen.easyItem);
		play(3, '1', '7', '3', '6', '7', '6');

		Phone.back(GameScreen.pauseMenu);
		visit(GameScreen.exitItem, GameScreen.pauseExitScreen);
		Phone.press(Phone.LEFT_SOFT);
		// After confirming exit with left soft, screenState must become 102.
		Phone.waitFor(() -> GameScreen.screenState == 102);
		// Lets the last screen be drawn for a while, so anything it throws is recorded before the
		// check.
		Thread.sleep(500);
		Phone.assertNoErrors();
	}
}
