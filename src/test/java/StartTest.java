/*
 * Checks what start("memory") leaves: intro frame 19, the panel images loaded, and a two-item
 * language list showing.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void loadingStagesRunToTheLanguageList() throws Exception {
		GameScreen canvas = Phone.start("memory");
		assertEquals(19, canvas.introFrame);
		assertNotNull(BPGameMIDlet.gameState.panelImages);
		assertSame(GameScreen.languageMenu, GameScreen.currentScreen);
		assertEquals(2, GameScreen.languageMenu.items.size());
	}
}
