import org.junit.Test;

/** Steps through every screen the game draws, as a player would, and fails on anything it throws. */
public class ScreensTest {
	private static void visit(MenuItem item, MenuList screen) throws Exception {
		Phone.choose(item);
		Phone.waitFor(() -> GameScreen.currentScreen == screen);
		Thread.sleep(200);
	}

	private static void back(MenuList screen) throws Exception {
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == screen && GameScreen.mode == 0);
	}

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
		back(GameScreen.optionsMenu);
		visit(GameScreen.clearScoresItem, GameScreen.clearScoresScreen);
		back(GameScreen.optionsMenu);
		back(GameScreen.mainMenu);

		visit(GameScreen.highScoresItem, GameScreen.scoreTableMenu);
		for (MenuItem table : new MenuItem[] { GameScreen.tmTableItem, GameScreen.mmTableItem, GameScreen.mrTableItem }) {
			Phone.choose(table);
			Phone.waitFor(() -> GameScreen.mode == 2);
			Phone.press(Phone.LEFT_SOFT);
			Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.submitPromptScreen);
			Phone.press(Phone.RIGHT_SOFT);
			Phone.waitFor(() -> GameScreen.mode == 2);
			back(GameScreen.scoreTableMenu);
		}
		back(GameScreen.mainMenu);

		visit(GameScreen.helpItem, GameScreen.helpMenu);
		visit(GameScreen.helpItem1, GameScreen.helpScreen1);
		back(GameScreen.helpMenu);
		visit(GameScreen.helpItem4, GameScreen.helpSliderScreen);
		for (int i = 0; i < 8; i++)
			Phone.press(Phone.DOWN);
		back(GameScreen.helpMenu);
		back(GameScreen.mainMenu);
		visit(GameScreen.infoItem, GameScreen.infoScreen);
		Phone.press(Phone.DOWN, Phone.DOWN);
		back(GameScreen.mainMenu);

		Phone.choose(GameScreen.moreItem);
		Phone.waitFor(() -> GameScreen.screenState == 101);
		Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.LEFT, Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.screenState == 0);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		Phone.choose(GameScreen.firstModeItem);
		play(0, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT, Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.pauseMenu);
		visit(GameScreen.optionsItem, GameScreen.pauseOptionsMenu);
		visit(GameScreen.languageItem, GameScreen.pauseLanguageMenu);
		back(GameScreen.pauseOptionsMenu);
		visit(GameScreen.clearScoresItem, GameScreen.pauseClearScoresScreen);
		back(GameScreen.pauseOptionsMenu);
		back(GameScreen.pauseMenu);
		visit(GameScreen.helpItem, GameScreen.pauseHelpMenu);
		visit(GameScreen.pauseHelpItem4, GameScreen.pauseHelpSliderScreen);
		Phone.press(Phone.DOWN);
		back(GameScreen.pauseHelpMenu);
		back(GameScreen.pauseMenu);
		Phone.choose(GameScreen.resumeItem);
		Phone.waitFor(() -> GameScreen.mode == 1);
		BPGameMIDlet.gameState.roundTimer = 100;
		Phone.waitFor(() -> BPGameMIDlet.gameState.gameOver && BPGameMIDlet.gameState.messageTimer == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu && GameScreen.mode == 0);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		Phone.choose(GameScreen.secondModeItem);
		play(1, Phone.FIRE, Phone.LEFT, Phone.FIRE);
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.pauseMenu);
		Phone.choose(GameScreen.mainMenuItem);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu);

		visit(GameScreen.newGameItem, GameScreen.modeMenu);
		visit(GameScreen.difficultyItem, GameScreen.difficultyMenu);
		Phone.choose(GameScreen.easyItem);
		play(3, '1', '7', '3', '6', '7', '6');

		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.pauseMenu);
		visit(GameScreen.exitItem, GameScreen.pauseExitScreen);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.screenState == 102);
		Thread.sleep(500);
		Phone.assertNoErrors();
	}
}
