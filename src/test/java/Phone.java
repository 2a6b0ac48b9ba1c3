import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator's Headless in this JVM, with the system class loader so that
 * the game's static fields are the ones seen here, and plays it as a person would: through the
 * canvas' key events, letting the game loop run its frames.
 */
public final class Phone {
	public static final int LEFT_SOFT = -1, RIGHT_SOFT = -4, UP = -59, DOWN = -60, LEFT = -61, RIGHT = -62,
			FIRE = -26;

	private static final class Watched extends PrintStream {
		Watched(PrintStream out) {
			super(out, true);
		}
	}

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

	/** Every line printed so far. */
	public static final List<String> printed = new ArrayList<>();

	public static boolean hasPrinted(String part) {
		synchronized (printed) {
			for (String line : printed)
				if (line.contains(part))
					return true;
		}
		return false;
	}

	/** The exceptions printed so far whose trace passes through the game's own classes. */
	public static final List<String> errors = new ArrayList<>();
	private static final Pattern GAME_FRAME = Pattern.compile(
			"\\s+at (BPGameMIDlet|GameScreen|GameField|Bubble|MenuList|MenuItem|ScrollPanel|TextRenderer|ToggleItem|RecordSaver)[.$].*");

	/**
	 * Watches the console: MicroEmulator prints what paint throws, and Java what ends a thread. A
	 * missing sound device is not an error of the game's.
	 */
	private static PrintStream watch(PrintStream console) {
		return new PrintStream(new OutputStream() {
			private final StringBuilder line = new StringBuilder();
			private String head = "";

			public synchronized void write(int b) {
				console.write(b);
				if (b != '\n') {
					line.append((char) b);
					return;
				}
				String text = line.toString();
				line.setLength(0);
				synchronized (printed) {
					printed.add(text);
				}
				if (!text.startsWith("\t") && !text.startsWith(" ") && !text.startsWith("Caused by"))
					head = text;
				if (GAME_FRAME.matcher(text).matches() && head.contains("Exception") && !head.contains("javax.sound"))
					synchronized (errors) {
						if (!errors.contains(head))
							errors.add(head);
					}
			}
		}, true);
	}

	public static void assertNoErrors() {
		synchronized (errors) {
			if (!errors.isEmpty())
				throw new AssertionError("the game threw: " + errors);
		}
		if (!BPGameMIDlet.instance.canvas.gameThread.isAlive())
			throw new AssertionError("the game loop has ended");
	}

	/** Starts a game of the first mode from the main menu and pauses it. */
	public static void pausedGame() throws Exception {
		toMainMenu();
		choose(GameScreen.newGameItem);
		choose(GameScreen.firstModeItem);
		waitFor(() -> GameScreen.mode == 1);
		back(GameScreen.pauseMenu);
	}

	/** Starts the suite with the given record store ("memory" or "file") and waits for the loading bar to end. */
	public static GameScreen start(String rms) throws Exception {
		System.setProperty("java.awt.headless", "true");
		if (!(System.err instanceof Watched)) {
			System.setErr(new Watched(watch(System.err)));
			System.setOut(new Watched(watch(System.out)));
		}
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
		stopLoop();
		BPGameMIDlet.instance = null;
		GameScreen.currentScreen = null;
		GameScreen.mode = 0;
		GameScreen.savedLanguage = -1;
		GameScreen.confirmed = false;
		GameScreen.playerName = null;
		return start("file");
	}

	/**
	 * Stops the game loop, so that a test can run the game's frames itself, each as long as it
	 * says, and see the rules step by step.
	 */
	public static GameField stopLoop() throws Exception {
		GameScreen canvas = BPGameMIDlet.instance.canvas;
		canvas.running = false;
		canvas.gameThread.join(10000);
		return BPGameMIDlet.gameState;
	}

	private static Image screen;

	/** Runs one frame of the game, frameDelta milliseconds long, drawing it off screen. */
	public static void frame(long frameDelta) {
		if (screen == null)
			screen = Image.createImage(132, 176);
		BPGameMIDlet.gameState.frameDelta = frameDelta;
		BPGameMIDlet.gameState.runFrame(screen.getGraphics());
	}

	public static void frames(int count, long frameDelta) {
		for (int i = 0; i < count; i++)
			frame(frameDelta);
	}

	/** Selects a menu's item and waits for the screen it opens. */
	public static void open(MenuItem item, MenuList screen) throws Exception {
		choose(item);
		waitFor(() -> GameScreen.currentScreen == screen);
	}

	/** Right soft, and waits for the menu it leads back to. */
	public static void back(MenuList screen) throws Exception {
		press(RIGHT_SOFT);
		waitFor(() -> GameScreen.currentScreen == screen && GameScreen.mode == 0);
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
		// a key that ends the game leaves its release to nobody
		waitFor(() -> !canvas.keyReleasePending || !canvas.gameThread.isAlive());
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
