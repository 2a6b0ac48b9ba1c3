/*
 * Checks the rules frame by frame: the loop is stopped once, and each test sets a mode, bubbles,
 * keys and timers on the field directly, then runs frames of a chosen length off screen. begin
 * ends the countdown and sets maxEnemies 0, so only bubbles a test places are in play; bubble puts
 * a still one in a lane, shot a rising one.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the game modes rest on, frame by frame: the loop is stopped and the test runs the frames. */
public class RulesTest {
	private static GameField field;

	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
		Phone.firstStart();
		field = Phone.stopLoop();
	}

	/** A round of the given mode after its countdown, with no bubbles coming in unless a test puts them. */
	@Before
	public void round() {
		// startGameMode(0) before each test clears what the last test left; begin then sets the
		// mode the test needs.
		field.startGameMode(0);
	}

	private static void begin(int mode) {
		field.startGameMode(mode);
		field.showingCountdown = false;
		field.countdownTimer = 0;
		field.maxEnemies = 0;
	}

	/** A bubble standing still at x, y in a lane. */
	private static Bubble bubble(int x, int y, int lane) {
		// Takes the slot at enemyCount and counts it in, so bubbles are numbered in the order a
		// test adds them.
		Bubble b = field.enemies[field.enemyCount++];
		b.init(x, y, 0, 0, 12, 14, 17, field.spawnInterval);
		b.column = lane;
		b.bouncing = false;
		b.xShrinkDelay = b.yShrinkDelay = 1000;
		return b;
	}

	/** A bubble shot up from the cannon. */
	private static Bubble shot(int x, int y, int lane) {
		Bubble b = bubble(x, y, lane);
		b.shrinkStep = 10;
		b.ySpeed = 10;
		b.pendingMerge = true;
		return b;
	}

	private static int active() {
		int n = 0;
		for (int i = 0; i < field.enemyCount; i++)
			if (field.enemies[i].active)
				n++;
		return n;
	}

	@Test
	public void aShotBubbleMergesWithItsLaneAndTheGrownBubbleBurstsForPoints() {
		begin(0);
		GameScreen.scoresMR[0].score = 30;
		bubble(50, 40, 1);
		Bubble shot = shot(50, 100, 1);
		// Five 50 ms frames bring the shot from y 100 to the bubble at y 40 in the same lane; the
		// two become one bubble in state 2, no longer merging.
		Phone.frames(5, 50);
		assertEquals(1, active());
		assertEquals(2, shot.state);
		assertFalse(shot.pendingMerge);

		Bubble third = shot(shot.x, shot.y + 40, 1);
		Phone.frames(5, 50);
		assertEquals(1, active());
		// Whichever of the two is left after the second merge holds state 3.
		assertEquals(3, third.active ? third.state : shot.state);

		Phone.frames(60, 100);
		assertEquals(0, active());
		// State 3 scores (3 - 1)^2 * 10 = 40, which beats the 30 set in the best-shot table, so
		// that entry takes 40, the player's name and newRecordFlag.
		assertEquals("a bubble of 3 is worth (3 - 1)^2 * 10", 40, field.pendingScore);
		assertEquals("the best single shot", 40, GameScreen.scoresMR[0].score);
		assertEquals(GameScreen.playerName, GameScreen.scoresMR[0].name);
		assertTrue(field.newRecordFlag);
	}

	@Test
	public void aShotThatMergesLeavesAnotherShotRising() {
		begin(0);
		Bubble first = shot(50, 70, 1);
		bubble(50, 40, 1);
		// A shot in lane 2 from y 150 is still merging after the first shot has merged, so one
		// merge does not stop other rising shots.
		Bubble second = shot(90, 150, 2);
		Phone.frames(3, 50);
		assertEquals(2, first.state);
		assertTrue(second.pendingMerge);
	}

	/**
	 * Maps a bonus kind to the field flag it sets; 3 to 9 each have their own, and any other kind,
	 * 10 here, means a hold with holdMode 2.
	 */
	private static boolean effect(int kind) {
		switch (kind) {
		case 3:
			return field.scoreMultiplier == 2;
		case 4:
			return field.aimMode;
		case 5:
			return field.randomLaneActive;
		case 6:
			return field.slowAttackActive;
		case 7:
			return field.reverseControls;
		case 8:
			return field.flipActive;
		case 9:
			return field.puffsActive;
		default:
			return field.holdActive && field.holdMode == 2;
		}
	}

	@Test
	public void eachBonusBubbleCaughtTakesEffectUntilItsTimeRunsOut() {
		for (int kind = 3; kind <= 10; kind++) {
			// Kind 10 is tried in mode 3 and the others in mode 0.
			begin(kind == 10 ? 3 : 0);
			Bubble bonus = bubble(field.cannonX + 10, 60, 0);
			bonus.locked = true;
			bonus.frameIndex = kind;
			// Both branches give 0x40; with that bit held the cannon grabs the bonus placed 10 to
			// its right within 40 frames.
			BPGameMIDlet.instance.canvas.keyMask = kind == 10 ? 0x40 : 64;
			for (int i = 0; i < 40 && bonus.active; i++)
				Phone.frame(50);
			assertFalse("caught and used: " + kind, bonus.active);
			assertTrue("takes effect: " + kind, effect(kind) && field.attackActive);
			// Ninety 100 ms frames, 9 s, must end every effect and set holdMode back to 0.
			Phone.frames(90, 100);
			assertFalse("ends: " + kind, effect(kind) || field.attackActive || field.holdMode != 0);
		}
	}

	@Test
	public void aShotBubbleOfAnotherLaneBouncesOff() {
		begin(0);
		Bubble other = bubble(50, 40, 0);
		Bubble shot = shot(50, 100, 1);
		Phone.frames(5, 50);
		assertEquals(2, active());
		// Lanes 0 and 1 do not merge: both stay in state 1, and the struck bubble's y changes in
		// the next frames.
		assertEquals(1, shot.state);
		assertEquals(1, other.state);
		int y = other.y;
		Phone.frames(3, 50);
		assertNotEquals("the shot's speed sends it off", y, other.y);
	}

	@Test
	public void aBubbleHeldThreeSecondsIsLostForTenPoints() {
		begin(0);
		field.pendingScore = 25;
		Bubble held = bubble(56, 40, 0);
		field.cannonX = 50;
		BPGameMIDlet.instance.canvas.keyMask = 64;
		Phone.frame(50);
		assertEquals(0, field.leftGrabbedEnemy);
		Phone.frames(20, 50);
		assertEquals("pulled down to the cannon", 140, held.y);
		assertTrue(held.active);
		// After 1 + 20 + 45 frames of 50 ms, 3.3 s, the held bubble is gone and pendingScore drops
		// from 25 to 15.
		Phone.frames(45, 50);
		assertFalse(held.active);
		assertEquals(-1, field.leftGrabbedEnemy);
		assertEquals(15, field.pendingScore);
	}

	private static void endVersusRound(int bottom, int top) {
		field.score = bottom;
		field.opponentScore = top;
		field.shotsLeft = 0;
		// With shots gone one frame is enough to end the round on these scores.
		Phone.frame(50);
	}

	/**
	 * Clears the message and sets a 2000 ms pause so that the fire bit starts the next round in
	 * one frame; the countdown is then dropped.
	 */
	private static void nextRound() {
		field.messageTimer = 0;
		field.pauseTimer = 2000;
		BPGameMIDlet.instance.canvas.keyMask = 64;
		Phone.frame(50);
		field.showingCountdown = false;
	}

	@Test
	public void versusRoundsEndInATieOrAWinAndTheMatchAtRoundsToWin() {
		// Set before begin(3); the asserts show the match then ends at two wins.
		field.roundsToWin = 2;
		begin(3);
		// 10 to 10 is a tie that counts for nobody, though the next round still raises the level
		// to 1.
		endVersusRound(10, 10);
		assertTrue(field.roundOver && field.tied);
		assertEquals(0, field.leftWins + field.rightWins);

		nextRound();
		assertEquals(1, field.level);
		assertFalse(field.roundOver);
		endVersusRound(30, 10);
		assertTrue(field.roundOver && !field.tied);
		assertEquals(1, field.leftWins);

		nextRound();
		endVersusRound(0, 20);
		assertEquals(1, field.rightWins);
		assertFalse(field.gameOver);

		nextRound();
		// 40 to 0 is the bottom player's second win, ending the match with winner 0.
		endVersusRound(40, 0);
		assertEquals(2, field.leftWins);
		assertTrue(field.gameOver);
		assertEquals(0, field.winner);
	}

	@Test
	public void aSavedRoundIsRestoredInItsMode() {
		begin(1);
		field.score = 70;
		field.level = 1;
		field.roundTimer = 5000;
		Bubble b = bubble(33, 44, 2);
		b.state = 2;
		field.inFrame = true;
		BPGameMIDlet.instance.save();

		// startGameMode(0) wipes the field before load, so each assert after it can only hold
		// through the saved record, maxEnemies 25 included.
		field.startGameMode(0);
		BPGameMIDlet.instance.load();
		assertTrue(field.inFrame);
		assertEquals(1, field.gameMode);
		assertEquals(70, field.score);
		assertEquals(5000, field.roundTimer);
		assertEquals(1, field.enemyCount);
		assertEquals(33, field.enemies[0].x);
		assertEquals(2, field.enemies[0].state);
		assertEquals("the second mode ends at 25 bubbles", 25, field.maxEnemies);
	}

	@Test
	public void aRestoredWiderVersusRoundRunsToItsEnd() {
		begin(3);
		field.level = 1;
		// Level 1 and resetRound make the round whose lane 3 takes the bubble; after load, zero
		// shots and 6 s of frames must end it.
		field.resetRound();
		bubble(80, 40, 3);
		field.inFrame = true;
		BPGameMIDlet.instance.save();

		field.startGameMode(0);
		BPGameMIDlet.instance.load();
		field.shotsLeft = 0;
		Phone.frames(60, 100);
		assertTrue("the round is over", field.roundOver);
	}
}
