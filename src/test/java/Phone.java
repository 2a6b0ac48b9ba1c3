import java.io.File;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless in this JVM, with the system class loader so that
 * the game's static fields are the ones seen here, and plays it as a person would: through the
 * canvas' key events, letting the game loop run its frames.
 */
public final class Phone {
	public static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62,
			FIRE = -26;

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Gives the file record store an empty home of its own under target/. */
	public static void useHome(String name) throws Exception {
		File home = new File("target/home-" + name);
		delete(home);
		System.setProperty("user.home", home.getAbsolutePath());
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}

	/** Back to the main menu, the game's state left as it is. */
	public static void toMainMenu() throws Exception {
		GameScreen.mode = 0;
		GameScreen.screenState = 0;
		GameScreen.mainMenu.selected = 1;
		GameScreen.currentScreen = GameScreen.mainMenu;
		Thread.sleep(200);
	}

	/** Starts the suite with the given record store ("memory" or "file") and waits for the loading bar to end. */
	public static GameScreen start(String rms) throws Exception {
		System.setProperty("java.awt.headless", "true");
		final String[] args = { "--rms", rms, "--appclassloader", "system", "--propertiesjad", "src/main/jad/BPGame.jad",
				"BPGameMIDlet" };
		Thread phone = new Thread(() -> Headless.main(args));
		phone.setDaemon(true);
		phone.start();
		waitFor(() -> BPGameMIDlet.instance != null && BPGameMIDlet.instance.canvas != null
				&& !BPGameMIDlet.instance.canvas.introPlaying && GameScreen.currentScreen != null);
		return BPGameMIDlet.instance.canvas;
	}

	/** Answers the first start: English, no sound, an empty name; ends in the main menu. */
	public static void firstStart() throws Exception {
		press(FIRE);
		waitFor(() -> GameScreen.currentScreen == GameScreen.soundPromptScreen);
		press(RIGHT_SOFT);
		waitFor(() -> GameScreen.nameEntryMode);
		press(LEFT_SOFT);
		waitFor(() -> GameScreen.currentScreen == GameScreen.mainMenu && !GameScreen.nameEntryMode);
	}

	/**
	 * Ends the game as the phone does and starts it again from its record store, as after turning
	 * the phone off and on. What the saved record restores is first set to what a new VM starts with.
	 */
	public static GameScreen restart() throws Exception {
		GameScreen canvas = BPGameMIDlet.instance.canvas;
		canvas.running = false;
		canvas.gameThread.join(10000);
		BPGameMIDlet.instance = null;
		GameScreen.currentScreen = null;
		GameScreen.mode = 0;
		GameScreen.savedLanguage = -1;
		GameScreen.confirmed = false;
		GameScreen.playerName = null;
		return start("file");
	}

	/** Selects a menu's item with the arrows and fire, as a player would. */
	public static void choose(MenuItem item) throws Exception {
		MenuList menu = GameScreen.currentScreen;
		int target = menu.items.indexOf(item);
		while (menu.selected != target)
			press(menu.selected < target ? DOWN : UP);
		press(FIRE);
	}

	/** Presses a key and holds it for a few frames, as a thumb does. */
	public static void press(int key) throws Exception {
		GameScreen canvas = BPGameMIDlet.instance.canvas;
		waitFor(() -> !canvas.keyPending && !canvas.keyReleasePending);
		canvas.keyPressed(key);
		waitFor(() -> !canvas.keyPending);
		Thread.sleep(200);
		canvas.keyReleased(key);
		waitFor(() -> !canvas.keyReleasePending);
		Thread.sleep(50);
	}

	public static void press(int... keys) throws Exception {
		for (int key : keys)
			press(key);
	}

	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the game did not get there in time");
			Thread.sleep(20);
		}
	}
}
