/*
 * Drives each mode through the running game loop, on one memory record store started once for all
 * tests. newGame goes to the main menu and picks a mode; catchABubble steers the cannon under a
 * bubble until fire grabs it. The tests then force an ending by writing the field directly,
 * clearing bubbles, zeroing shots or shrinking the round timer, and wait for what the loop makes
 * of it.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Each mode from the main menu to its end, through the running game loop. */
public class GameModesTest {
	/**
	 * Read once in start; the tests read and write it while the loop runs on its own thread, so
	 * every check goes through waitFor.
	 */
	private static GameField field;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
		field = BPGameMIDlet.gameState;
	}

	private static void newGame(MenuItem mode) throws Exception {
		Phone.toMainMenu();
		Phone.choose(GameScreen.newGameItem);
		Phone.choose(mode);
		// Waits for play to begin and the countdown to end, so that the next key presses reach the
		// game and not the countdown.
		Phone.waitFor(() -> GameScreen.mode == 1 && !field.showingCountdown);
	}

	/** Puts the cannon under a bubble, a bonus one or not, and catches it. */
	private static Bubble catchABubble(boolean bonus) throws Exception {
		// The condition acts as well as tests: on each poll it moves the cannon to the first
		// fitting bubble and presses fire, and holds once leftGrabbedEnemy is set. The cannon goes
		// to b.x - 10 kept within 0..100, so a bubble at x 5 puts it at 0 and one at x 130 puts it
		// at 100.
		Phone.waitFor(() -> {
			for (int i = 0; i < field.enemyCount; i++) {
				Bubble b = field.enemies[i];
				// Only an active, still, unmerged bubble in state 1 of the wanted kind (locked for
				// a bonus) above y 120 is tried.
				if (b.active && !b.bouncing && b.locked == bonus && b.state == 1 && !b.pendingMerge && b.y < 120) {
					field.cannonX = Math.max(0, Math.min(100, b.x - 10));
					Phone.press(Phone.FIRE);
					if (field.leftGrabbedEnemy != -1)
						return true;
				}
			}
			return false;
		});
		// waitFor has returned, so leftGrabbedEnemy is no longer -1 and indexes the grabbed
		// bubble.
		return field.enemies[field.leftGrabbedEnemy];
	}

	@Test
	public void theFirstModePlaysThroughLevelsToGameOverAndTheFirstTable() throws Exception {
		// A top score of 0 lets any positive end score take first place, which the asserts on the
		// name and newHighScore need.
		GameScreen.scoresTM[0].score = 0;
		newGame(GameScreen.firstModeItem);
		assertEquals(0, field.gameMode);
		int cannon = field.cannonX;
		Phone.press(Phone.LEFT);
		assertTrue("the cannon moves", field.cannonX < cannon);

		Bubble caught = catchABubble(false);
		// A grabbed bubble is pulled down to y 140; fire is pressed only once it is there.
		Phone.waitFor(() -> caught.y == 140);
		Phone.press(Phone.FIRE);
		assertEquals(-1, field.leftGrabbedEnemy);
		// shot up until it reaches the top or meets a bubble on the way
		Phone.waitFor(() -> !caught.pendingMerge && caught.y < 140);

		// With every bubble inactive and no shots left the round ends, and the time still left
		// becomes pendingScore.
		for (int i = 0; i < field.enemyCount; i++)
			field.enemies[i].active = false;
		field.shotsLeft = 0;
		Phone.waitFor(() -> field.roundOver);
		assertTrue("the time left is worth points", field.pendingScore > 0);
		Phone.waitFor(() -> field.messageTimer == 0);
		// Fire comes only after the message is gone and 2.1 s more, the same wait the versus test
		// uses before starting its next round.
		Thread.sleep(2100);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> field.level == 1 && !field.roundOver);
		int score = field.score;
		assertTrue(score > 0);

		// A round timer of 100 runs out within a few frames, so the game ends on level 1 with the
		// score plus pendingScore in the table.
		field.roundTimer = 100;
		Phone.waitFor(() -> field.gameOver);
		assertEquals(score + field.pendingScore, GameScreen.scoresTM[0].score);
		assertEquals(GameScreen.playerName, GameScreen.scoresTM[0].name);
		assertTrue(field.newHighScore);
		Phone.waitFor(() -> field.messageTimer == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.mode == 0 && GameScreen.currentScreen == GameScreen.mainMenu);
		// A game that has ended leaves nothing to continue.
		assertFalse(GameScreen.continueItem.selectable);
	}

	@Test
	public void aBonusBubbleIsCaughtAndItsEffectRunsAndEnds() throws Exception {
		newGame(GameScreen.firstModeItem);
		// A drop timer of 8000 and the wait for any active locked bubble give the game the time to
		// put a bonus in play.
		field.dropTimer = 8000;
		Phone.waitFor(() -> {
			boolean assigned = false;
			for (int i = 0; i < field.enemyCount; i++)
				assigned |= field.enemies[i].active && field.enemies[i].locked;
			return assigned;
		});
		// the bonus bubble alone, so that the cannon can only catch it
		field.maxEnemies = 0;
		// The &= keeps only locked bubbles active, and with maxEnemies 0 no new ones arrive.
		for (int i = 0; i < field.enemyCount; i++)
			field.enemies[i].active &= field.enemies[i].locked;
		Bubble bonus = catchABubble(true);
		Phone.waitFor(() -> field.attackActive);
		assertFalse(bonus.active);
		assertEquals(bonus.frameIndex == 3 ? 3 : bonus.frameIndex, field.shotType);
		Phone.waitFor(() -> !field.attackActive);
		// Once the effect is over the score multiplier is back to 1.
		assertEquals(1, field.scoreMultiplier);
	}

	@Test
	public void theSecondModeWarnsOfTheCrowdAndEndsAtTwentyFiveBubbles() throws Exception {
		GameScreen.scoresMM[0].score = 0;
		newGame(GameScreen.secondModeItem);
		assertEquals(1, field.gameMode);
		// Score 30 is what the table must end with; spawnDelay 0 lets bubbles pile up fast enough
		// to reach the warning.
		field.score = 30;
		field.spawnDelay = 0;
		Phone.waitFor(() -> field.crowdWarning || field.gameOver);
		// The crowd warning is up only with 20 or more bubbles in the air; the game ends at
		// exactly 25.
		assertTrue(field.airborneCount >= 20);
		Phone.waitFor(() -> field.gameOver);
		assertEquals(25, field.airborneCount);
		assertEquals(30, GameScreen.scoresMM[0].score);
		Phone.waitFor(() -> field.messageTimer == 0);
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu);
	}

	@Test
	public void versusIsTwoPlayersOnOneKeypadToTheRoundsToWin() throws Exception {
		Phone.toMainMenu();
		Phone.choose(GameScreen.newGameItem);
		// Choosing a difficulty from the new game menu starts versus, mode 3, with three rounds to
		// win at medium.
		Phone.choose(GameScreen.difficultyItem);
		Phone.choose(GameScreen.mediumItem);
		Phone.waitFor(() -> GameScreen.mode == 1 && !field.showingCountdown);
		assertEquals(3, field.gameMode);
		assertEquals(3, field.roundsToWin);

		GameScreen canvas = BPGameMIDlet.instance.canvas;
		int bottom = field.cannonX, top = field.cannonXRight;
		// '#' moves the bottom cannon right and '*' the top one left; bit 0x80 of keyMask stays
		// set while '#' is held, whatever other key is pressed and released meanwhile.
		canvas.keyPressed('#');
		Thread.sleep(300);
		canvas.keyPressed('*');
		Thread.sleep(300);
		canvas.keyReleased('*');
		Thread.sleep(300);
		assertTrue("the bottom player moved right", field.cannonX > bottom);
		assertTrue("the top player moved left", field.cannonXRight < top);
		assertTrue("# is still held", (canvas.keyMask & 0x80) != 0);
		canvas.keyPressed('7');
		Thread.sleep(200);
		canvas.keyReleased('7');
		Thread.sleep(300);
		assertTrue("# is still held", (canvas.keyMask & 0x80) != 0);
		canvas.keyReleased('#');
		Thread.sleep(200);
		assertEquals(0, canvas.keyMask);

		// Each pass gives the bottom player 50 to 10 and ends the round; the third pass breaks
		// out, so the game loop ends that round itself and with it the match, three wins to none.
		for (int round = 0; round < 3; round++) {
			field.score = 50;
			field.opponentScore = 10;
			field.shotsLeft = 0;
			for (int i = 0; i < field.enemyCount; i++)
				field.enemies[i].active = false;
			if (round == 2)
				break;
			Phone.waitFor(() -> field.roundOver);
			Phone.waitFor(() -> field.messageTimer == 0);
			Thread.sleep(2100);
			Phone.press('7');
			Phone.waitFor(() -> !field.roundOver);
		}
		Phone.waitFor(() -> field.gameOver);
		assertEquals(3, field.leftWins);
		assertEquals(0, field.winner);
	}
}
