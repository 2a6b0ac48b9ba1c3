/*
 * Opens every help page from the main menu and from the pause menu, checks the bonus slider's
 * limits, and checks that a long page wraps into more rows than it has lines and scrolls no
 * further than its last row.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class HelpTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
	}

	/**
	 * The current menu is remembered first, so back can wait for that same menu to return.
	 */
	private static void opens(MenuItem item, MenuList page) throws Exception {
		MenuList menu = GameScreen.currentScreen;
		Phone.open(item, page);
		Phone.back(menu);
	}

	@Test
	public void theHelpPagesAndTheBonusSliderOpenFromTheMainMenu() throws Exception {
		Phone.toMainMenu();
		Phone.open(GameScreen.helpItem, GameScreen.helpMenu);
		opens(GameScreen.helpItem1, GameScreen.helpScreen1);
		opens(GameScreen.helpItem2, GameScreen.helpScreen2);
		opens(GameScreen.helpItem3, GameScreen.helpScreen3);
		Phone.open(GameScreen.helpItem4, GameScreen.helpSliderScreen);
		// Nine presses down stop at 7, so the slider never passes 7; one press up then gives 6.
		for (int i = 0; i < 9; i++)
			Phone.press(Phone.DOWN);
		assertEquals(7, BPGameMIDlet.instance.canvas.sliderPos);
		Phone.press(Phone.UP);
		assertEquals(6, BPGameMIDlet.instance.canvas.sliderPos);
		Phone.back(GameScreen.helpMenu);
		Phone.back(GameScreen.mainMenu);
	}

	@Test
	public void thePauseMenuOpensTheSameHelp() throws Exception {
		Phone.pausedGame();
		Phone.open(GameScreen.helpItem, GameScreen.pauseHelpMenu);
		opens(GameScreen.pauseHelpItem1, GameScreen.pauseHelpScreen1);
		opens(GameScreen.pauseHelpItem2, GameScreen.pauseHelpScreen2);
		opens(GameScreen.pauseHelpItem3, GameScreen.pauseHelpScreen3);
		Phone.open(GameScreen.pauseHelpItem4, GameScreen.pauseHelpSliderScreen);
		Phone.press(Phone.DOWN);
		assertEquals(1, BPGameMIDlet.instance.canvas.sliderPos);
		Phone.back(GameScreen.pauseHelpMenu);
		Phone.back(GameScreen.pauseMenu);
	}

	@Test
	public void aLongPageWrapsAndScrollsToItsLastRowOnly() throws Exception {
		// Drawn into an off-screen 132x176 image between x 13 and 105 in font 1 with 3 pixels
		// spacing; every line of text 0 fits, so rows equal lines.
		int fitting = TextRenderer.drawItems(0, 52, 0, 13, 50, 105, 80, Image.createImage(132, 176).getGraphics(), 1, 3);
		assertEquals("each line of a short text is one row", TextRenderer.texts[0].length, fitting);

		Phone.toMainMenu();
		Phone.choose(GameScreen.helpItem);
		Phone.choose(GameScreen.helpItem3);
		ScrollPanel page = GameScreen.helpScreen3;
		Phone.waitFor(() -> GameScreen.currentScreen == page);
		int rows = TextRenderer.drawItems(58, 52, 0, 13, 50, 105, 80, Image.createImage(132, 176).getGraphics(), 1, 3);
		// More than five extra rows show that text 58's long lines were wrapped.
		assertTrue("the long lines wrap", rows > TextRenderer.texts[58].length + 5);
		int row = ScrollPanel.lineHeight + ScrollPanel.lineSpacing;
		// One row is a line height plus the spacing; rows + 2 presses down try to scroll past the
		// end, and the offset must stop at rowCount whole rows, fewer than the text's rows.
		for (int i = 0; i < rows + 2; i++)
			Phone.press(Phone.DOWN);
		// paint recounts rowCount while it draws, so it is read until it holds still
		Phone.waitFor(() -> page.rowCount < rows && page.textOffset == page.rowCount * row);
		Phone.press(Phone.UP);
		// One press up brings the offset back under that limit, still a whole number of rows.
		assertTrue(page.textOffset < page.rowCount * row && page.textOffset % row == 0);
	}
}
