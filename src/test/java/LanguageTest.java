/*
 * Runs in name order in its own file home: the first test picks the second language at first start
 * and checks its texts after a restart, the second switches language from options in the main menu
 * and then in the pause menu.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LanguageTest {
	@Test
	public void a_theLanguageChosenAtFirstStartIsKeptAcrossARestart() throws Exception {
		Phone.useHome("language");
		Phone.start("file");
		// Down then fire picks the second entry of the language list.
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.soundPromptScreen);
		assertEquals("Grać z dźwiękiem?", TextRenderer.getText(0));
		Phone.press(Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.nameEntryMode);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu);

		// restart sets savedLanguage to -1 and confirmed to false, so the Polish text after it can
		// only come from the saved record, and the sound prompt shows again.
		Phone.restart();
		assertSame(GameScreen.soundPromptScreen, GameScreen.currentScreen);
		assertEquals("Nowa gra", TextRenderer.getText(3));
	}

	@Test
	public void b_optionsAndThePauseMenusOptionsSwitchEveryText() throws Exception {
		Phone.back(GameScreen.mainMenu);
		Phone.choose(GameScreen.optionsItem);
		Phone.open(GameScreen.languageItem, GameScreen.languageMenu);
		// Fire on the first entry of the language menu brings English back.
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.optionsMenu);
		assertEquals("Options", TextRenderer.getText(4));
		assertEquals("Language", TextRenderer.getText(GameScreen.languageItem.id));

		Phone.pausedGame();
		Phone.open(GameScreen.optionsItem, GameScreen.pauseOptionsMenu);
		Phone.open(GameScreen.languageItem, GameScreen.pauseLanguageMenu);
		Phone.press(Phone.DOWN, Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.pauseOptionsMenu);
		assertEquals("Opcje", TextRenderer.getText(4));
		// The entry picked in the pause menu is the one kept as the saved language.
		assertEquals(1, GameScreen.savedLanguage);
	}
}
