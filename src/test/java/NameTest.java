/*
 * Runs in name order in its own file home: a name typed at first start must reach the score table
 * and outlast a restart, and deleting every letter must leave an empty name that can still be
 * typed into.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NameTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.useHome("name");
		Phone.start("file");
	}

	private static void changeName() throws Exception {
		Phone.toMainMenu();
		Phone.choose(GameScreen.optionsItem);
		Phone.choose(GameScreen.changeNameItem);
		Phone.waitFor(() -> GameScreen.nameEntryMode);
	}

	@Test
	public void a_aNameTypedAtFirstStartIsKeptInTheTablesAndAcrossARestart() throws Exception {
		Phone.press(Phone.FIRE, Phone.RIGHT_SOFT);
		Phone.waitFor(() -> GameScreen.nameEntryMode);
		// Multi-tap: '2' twice gives B, and the 1.1 s pause lets it settle before the next key.
		// Then '666' gives O, '2' A, '4' one more letter that right soft deletes, and left soft
		// confirms BOA.
		Phone.press('2', '2');
		Thread.sleep(1100);
		Phone.press('6', '6', '6', '2', '4', Phone.RIGHT_SOFT, Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu && !GameScreen.nameEntryMode);
		assertEquals("BOA", GameScreen.playerName);

		Phone.choose(GameScreen.newGameItem);
		Phone.choose(GameScreen.firstModeItem);
		Phone.waitFor(() -> GameScreen.mode == 1 && !BPGameMIDlet.gameState.showingCountdown);
		// Score 10 and a round timer of 100 end the game at once, so the name goes into the first
		// table.
		BPGameMIDlet.gameState.score = 10;
		BPGameMIDlet.gameState.roundTimer = 100;
		Phone.waitFor(() -> BPGameMIDlet.gameState.gameOver);
		assertEquals("BOA", GameScreen.scoresTM[0].name);

		Phone.restart();
		assertEquals("BOA", GameScreen.playerName);
		assertEquals("BOA", GameScreen.scoresTM[0].name);
		Phone.back(GameScreen.mainMenu);
	}

	@Test
	public void b_deletingEveryLetterLeavesAnEmptyNameAndTheEntryStillWorks() throws Exception {
		changeName();
		// Five deletes are more than the three letters of BOA, so deleting from an empty name is
		// covered too.
		for (int i = 0; i < 5; i++)
			Phone.press(Phone.RIGHT_SOFT);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.optionsMenu && !GameScreen.nameEntryMode);
		assertEquals("", GameScreen.playerName);

		changeName();
		// '9' gives W and fire confirms it; assertNoErrors then needs no game exception printed
		// and the loop still running.
		Phone.press('9', Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.optionsMenu && !GameScreen.nameEntryMode);
		assertEquals("W", GameScreen.playerName);
		Phone.assertNoErrors();
	}
}
