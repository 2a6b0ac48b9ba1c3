/*
 * Checks the sound settings in two steps that must run in name order, because the second test
 * starts from the state the first leaves. It looks at musicPlayer, soundOn, currentSound and
 * soundToggle.value.
 */
import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NAME_ASCENDING runs a_ before b_.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("memory");
	}

	@Test
	public void a_answeringYesStartsTheMenuTune() throws Exception {
		Phone.press(Phone.FIRE);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.soundPromptScreen);
		// No player exists before the sound prompt is answered.
		assertNull(BPGameMIDlet.musicPlayer);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.nameEntryMode);
		assertTrue(BPGameMIDlet.instance.canvas.soundOn);
		assertEquals(0, BPGameMIDlet.currentSound);
		assertEquals(Player.STARTED, BPGameMIDlet.musicPlayer.getState());
		// A toggle value of 0 goes with sound on.
		assertEquals(0, GameScreen.soundToggle.value);
		Phone.press(Phone.LEFT_SOFT);
		Phone.waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu);
	}

	@Test
	public void b_theToggleInOptionsSwitchesSoundOffAndOn() throws Exception {
		Phone.toMainMenu();
		Phone.open(GameScreen.optionsItem, GameScreen.optionsMenu);
		// Turns sound off first if it is on, so the check below starts from value 1 whatever a_
		// left.
		if (GameScreen.soundToggle.value == 0) {
			Phone.press(Phone.FIRE);
			Phone.waitFor(() -> GameScreen.soundToggle.value == 1);
		}
		assertNull(BPGameMIDlet.musicPlayer);
		assertFalse(BPGameMIDlet.instance.canvas.soundOn);
		// RIGHT flips the toggle back to 0, which must restart tune 0.
		Phone.press(Phone.RIGHT);
		Phone.waitFor(() -> GameScreen.soundToggle.value == 0);
		assertTrue(BPGameMIDlet.instance.canvas.soundOn);
		assertEquals(0, BPGameMIDlet.currentSound);
		assertEquals(Player.STARTED, BPGameMIDlet.musicPlayer.getState());
	}
}
