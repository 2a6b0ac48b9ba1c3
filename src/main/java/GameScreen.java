/*
 * A full-screen MIDP canvas that runs the whole application: a background thread paces frames,
 * drives a staged loading intro, then feeds buffered key events to the active menu screen or to
 * the running game and repaints. Menus are static MenuList and ScrollPanel objects linked through
 * their parent fields; currentScreen marks the active one, mode picks menus (0), gameplay (1) or
 * the score table (2), and screenState 101/102 switches to a promo carousel. keyPressed and
 * keyReleased only record the key and set flags, so almost all menu logic runs later on the game
 * thread, in the order press handling, screen update, release handling. The class also owns three
 * five-entry score tables, a multi-tap name editor and the sound toggle state.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas {
	/**
	 * Built for each score submission from the path assembled in handleSelect and run on
	 * submitThread.
	 */
	private RecordSaver scoreSubmitter;
	private Thread submitThread;
	/**
	 * Set once a submission has been started; while true, select on the submit prompt does
	 * nothing.
	 */
	public boolean submitted = false;
	/**
	 * When false at loading stage 18 the stored player name is reset to empty, and the sound
	 * prompt sends the player into name entry instead of the main menu; updateNameEntry sets it
	 * true.
	 */
	public static boolean confirmed = false;
	/**
	 * Set only for the span of hideNotify; the game loop replays the menu tune if it sees this
	 * flag while sound is on.
	 */
	public boolean hidden = false;
	public boolean soundOn = false;
	/**
	 * Bit flags for gameplay input, built from key codes by handleGameKey or handleMenuKey and
	 * cleared by handleKeyRelease.
	 */
	public int keyMask = 0;
	/**
	 * 0 shows menus, 1 hands painting to the game state's runFrame, 2 shows the score table chosen
	 * by scoreType.
	 */
	public static int mode = 0;
	public static int defaultY;
	public static int scrollStep;
	public boolean needsRedraw = true;
	public Thread gameThread = null;
	public static BPGameMIDlet midlet;
	public static int centerX;
	public static int lineHeight = 0;
	public static int layoutMode = 1;

	/**
	 * True while loading stages are still being run, one per frame; cleared once introFrame passes
	 * 18.
	 */
	public boolean introPlaying = true;
	/**
	 * Cleared after 3000 ms of accumulated frame time or at the end of loading; paint draws the
	 * same splash in both cases while introPlaying holds.
	 */
	public boolean introVisible = true;
	/**
	 * Index of the next loading stage passed to loadStage; also drives the splash progress bar.
	 */
	public int introFrame = 0;
	/**
	 * Index of the first of two consecutive logo images drawn on the splash.
	 */
	public int introSlot = 0;
	public long introElapsed = 0L;

	public static Image[] logoImages = null;
	public static Image[] skinImages;

	/**
	 * Any nonzero value suppresses screen updates, select handling and release handling.
	 */
	public int menuBusy = 0;
	/**
	 * 0 for normal menus; 101 for browsing promo images from the main menu; 102 for the promo
	 * shown after an exit is confirmed.
	 */
	public static int screenState = 0;
	public static Image[] promoImages;
	public boolean hasPromo = true;
	/**
	 * Application properties "1" to propertyCount; a promo can be confirmed only when the entry at
	 * selectedIndex is non-null.
	 */
	public String[] appProperties;
	public boolean entryConfirmed = false;
	/**
	 * Current promo image, cycled with wrap-around over 0..maxIndex by left and right.
	 */
	public int selectedIndex = 0;
	public int maxIndex = 0;
	public int propertyCount = 3;
	public static int languageCount = 0;
	/**
	 * -1 means no language chosen yet, which makes stage 18 open the language list before the
	 * sound prompt.
	 */
	public static int savedLanguage = -1;
	/**
	 * Set to -1 when the first-run language list leads into the sound prompt; the first key
	 * handled on that prompt sets it back to 1 and clears confirmed.
	 */
	public static int resumeFlag = 1;

	public static class ScoreEntry {
		public int score = 0;
		public String name = "";
	}

	/**
	 * Each table holds five entries created in the constructor; entry 0 is the one drawn and
	 * submitted.
	 */
	public static ScoreEntry[] scoresTM;
	public static ScoreEntry[] scoresMM;
	public static ScoreEntry[] scoresMR;

	/**
	 * soundDelay counts down once per shown frame; at 0 the loop stops any sound, plays
	 * pendingSoundId and sets it back to -1, which means idle.
	 */
	public int pendingSoundId = 0;
	public int soundDelay = -1;
	/**
	 * The game thread loops while this is true and destroys the MIDlet once it becomes false.
	 */
	public boolean running = true;
	public boolean anyKeyPressed;

	public static final int[] iconPosition = { 85, 44 };
	public static final int[] logoPosition = { 3, 9 };
	/**
	 * Rows of {menu image index, x, y}, one per spriteFrame; an index of -1 means that frame draws
	 * no sprite.
	 */
	public static final int[][] backgroundSprites = { { -1, 0, 0 }, { -1, 0, 0 }, { -1, 0, 0 }, { -1, 0, 0 },
			{ -1, 0, 0 } };

	public boolean showIcon = false;
	/**
	 * animFrame cycles 0..3 over four skin images and spriteFrame cycles 0..4 over
	 * backgroundSprites, both advanced by each drawAnimatedBackground call.
	 */
	public static byte animFrame = 0;
	public static byte spriteFrame = 0;
	/**
	 * Page of the help slider, kept within 0..7 by handleSlider and used to pick an aim image and
	 * text block.
	 */
	public int sliderPos = 0;
	/**
	 * Runs 1..12 on the submitting screen; divided by 3 it gives how many dots to draw.
	 */
	public int waitAnimFrame = 1;
	/**
	 * Raw key code saved by keyPressed; handleSelect and handleAction translate it with mapKey.
	 */
	public int lastKey = 0;
	/**
	 * Set by the key callbacks and cleared by the game thread once handled; while set, further
	 * presses or releases are ignored, so at most one of each is processed per frame.
	 */
	public boolean keyPending = false;
	public boolean keyReleasePending = false;
	/**
	 * Extra pixels added to the progress bar's filled width.
	 */
	public int barOffset = 0;

	public static MenuList difficultyMenu;
	public static MenuItem easyItem;
	public static MenuItem mediumItem;
	public static MenuItem hardItem;
	public static MenuList modeMenu;
	public static MenuItem firstModeItem;
	public static MenuItem secondModeItem;
	public static MenuItem thirdModeItem;
	public static MenuItem difficultyItem;
	public static MenuList scoreTableMenu;
	public static MenuItem tmTableItem;
	public static MenuItem mmTableItem;
	public static MenuItem mrTableItem;
	public static MenuList helpMenu;
	public static MenuItem helpItem1;
	public static MenuItem helpItem2;
	public static MenuItem helpItem3;
	public static MenuItem helpItem4;
	public static MenuList pauseHelpMenu;
	public static MenuItem pauseHelpItem1;
	public static MenuItem pauseHelpItem2;
	public static MenuItem pauseHelpItem3;
	public static MenuItem pauseHelpItem4;

	/**
	 * Which score table mode 2 shows and submits: 0, 1 or 2 for scoresTM, scoresMM or scoresMR.
	 */
	public int scoreType = 0;

	/**
	 * The screen that receives keys, updates and painting in mode 0; handleSelect and showScreen
	 * reassign it.
	 */
	public static MenuList currentScreen;
	public static ScrollPanel soundPromptScreen;
	public static MenuList mainMenu;
	public static MenuList pauseMenu;
	public static MenuList optionsMenu;
	public static MenuItem changeNameItem;
	public static MenuList pauseOptionsMenu;
	public static ScrollPanel exitScreen;
	public static ScrollPanel pauseExitScreen;
	public static ScrollPanel infoScreen;
	public static ScrollPanel finalExitScreen;
	public static ScrollPanel helpScreen2;
	public static ScrollPanel helpScreen1;
	public static ScrollPanel helpScreen3;
	public static ScrollPanel helpSliderScreen;
	public static ScrollPanel clearScoresScreen;
	public static ScrollPanel pauseHelpScreen1;
	public static ScrollPanel pauseHelpScreen3;
	public static ScrollPanel pauseHelpSliderScreen;
	public static ScrollPanel pauseClearScoresScreen;
	public static ScrollPanel submittingScreen;
	public static ScrollPanel submitPromptScreen;
	public static ScrollPanel submitSuccessScreen;
	public static ScrollPanel submitErrorScreen;
	public static ScrollPanel pauseHelpScreen2;
	public static MenuItem newGameItem;
	public static MenuItem continueItem;
	public static MenuItem resumeItem;
	public static MenuItem mainMenuItem;
	public static MenuItem optionsItem;
	public static MenuItem clearScoresItem;
	public static MenuItem helpItem;
	public static MenuItem infoItem;
	public static MenuItem highScoresItem;
	public static MenuItem moreItem;
	public static MenuItem exitItem;
	public static ToggleItem soundToggle;
	public static ToggleItem vibraToggle;
	public static MenuList languageMenu;
	public static MenuList pauseLanguageMenu;
	public static MenuItem[] languageItems;
	public static MenuItem languageItem;

	/**
	 * While true, keys go to updateNameEntry and mapKey lets number keys through unchanged for
	 * multi-tap.
	 */
	public static boolean nameEntryMode = true;
	public static String playerName = null;
	/**
	 * One shared instance marks empty name slots; some checks compare slots to it by identity, so
	 * blanks must always be this object and not another '_' Character.
	 */
	private Character blankChar = new Character('_');
	/**
	 * Nine editable name slots, filled at stage 18 from playerName and padded with blankChar.
	 */
	private Character[] nameChars;
	private int nameCursor = 5;
	/**
	 * Index-aligned with keypadCodes: the ASCII codes of keys '2' to '9' and '0' select these
	 * letter groups, with '0' giving a space.
	 */
	private String[] keypadLetters = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ",
			" " };
	private int[] keypadCodes = { 50, 51, 52, 53, 54, 55, 56, 57, 48 };
	private int lastKeyCode = 48;
	/**
	 * Key waiting for updateNameEntry; -100 means none.
	 */
	public static int pendingKey = -100;
	/**
	 * letterGroup indexes keypadLetters, or is -100 when the key is not a keypad digit;
	 * letterIndex is the letter within the group, advanced by repeated presses.
	 */
	private int letterGroup = 0;
	private int letterIndex = 0;
	private char[] nameBuffer;
	/**
	 * Time of the last letter key; after 1000 ms without a press the cursor moves on so the same
	 * key starts a new letter.
	 */
	public long lastKeyTime;
	public boolean keyEvent = false;
	/**
	 * Lets the cursor move forward on its own; cleared once the cursor reaches slot 5 and set
	 * again by delete.
	 */
	public boolean autoAdvance = true;
	public boolean firstPress = true;
	/**
	 * When true, finishing name entry returns to the options menu instead of the main menu.
	 */
	public boolean nameFromOptions = false;

	/**
	 * Zeroes the score and empties the name of all five entries in each table; the arrays must
	 * already exist, which the constructor ensures.
	 */
	private static void clearScores() {
		for (int i = 0; i < 5; i++) {
			scoresTM[i].score = 0;
			scoresTM[i].name = "";
			scoresMM[i].score = 0;
			scoresMM[i].name = "";
			scoresMR[i].score = 0;
			scoresMR[i].name = "";
		}
	}

	/**
	 * Draws one table's title centred in the 132-pixel width, then the first entry's name at x 16
	 * and its score at x 76, two and four line heights below y 60.
	 */
	private static void drawScoreTable(Graphics g, int table) {

		switch (table) {
		case 0:
			String title = TextRenderer.getText(26);

			// Centring with a clamp: a 100-pixel title gives x 16, while a 130-pixel title gives 1
			// and is raised to 2.
			int x = (132 - TextRenderer.stringWidth(title, 0, 0)) / 2;

			if (x < 2) {
				x = 2;
			}

			int y = 60 + 2 * GameScreen.lineHeight;
			TextRenderer.drawText(title, x, y, 0, 0, g, 0);

			y += 2 * GameScreen.lineHeight;
			for (int i = 0; i < 1; i++) {
				TextRenderer.drawText(scoresTM[i].name, 16, y, 0, 0, g, 0);
				// Zero-pads the score to five digits, so 42 becomes "00042"; values of 10000 and
				// above are drawn as they are, so 123456 stays six digits.
				TextRenderer.drawText(
						scoresTM[i].score < 10 ? new StringBuffer()
								.append("0000").append(
										Integer.toString(scoresTM[i].score))
								.toString()
								: scoresTM[i].score < 100 ? new StringBuffer()
										.append("000").append(
												Integer.toString(scoresTM[i].score))
										.toString()
										: scoresTM[i].score < 1000 ? new StringBuffer()
												.append("00")
												.append(
														Integer.toString(scoresTM[i].score))
												.toString()
												: scoresTM[i].score < 10000 ? new StringBuffer()
														.append("0")
														.append(
																Integer.toString(scoresTM[i].score))
														.toString()
														: Integer
																.toString(scoresTM[i].score),
						76, y, 0, 0, g, 0);
				y += GameScreen.lineHeight;
			}
			break;
		case 1:
			title = TextRenderer.getText(27);

			x = (132 - TextRenderer.stringWidth(title, 0, 0)) / 2;

			if (x < 2) {
				x = 2;
			}

			y = 60 + 2 * GameScreen.lineHeight;
			TextRenderer.drawText(title, x, y, 0, 0, g, 0);

			y += 2 * GameScreen.lineHeight;
			for (int i = 0; i < 1; i++) {
				TextRenderer.drawText(scoresMM[i].name, 16, y, 0, 0, g, 0);
				TextRenderer.drawText(
						scoresMM[i].score < 10 ? new StringBuffer().append(
								"0000").append(
								Integer.toString(scoresMM[i].score)).toString()
								: scoresMM[i].score < 100 ? new StringBuffer()
										.append("000").append(
												Integer.toString(scoresMM[i].score))
										.toString()
										: scoresMM[i].score < 1000 ? new StringBuffer()
												.append("00")
												.append(
														Integer.toString(scoresMM[i].score))
												.toString()
												: scoresMM[i].score < 10000 ? new StringBuffer()
														.append("0")
														.append(
																Integer.toString(scoresMM[i].score))
														.toString()
														: Integer
																.toString(scoresMM[i].score),
						76, y, 0, 0, g, 0);
				y += GameScreen.lineHeight;
			}
			break;
		case 2:
			title = TextRenderer.getText(52);

			x = (132 - TextRenderer.stringWidth(title, 0, 0)) / 2;

			if (x < 2) {
				x = 2;
			}

			y = 60 + 2 * GameScreen.lineHeight;
			TextRenderer.drawText(title, x, y, 0, 0, g, 0);

			y += 2 * GameScreen.lineHeight;
			for (int i = 0; i < 1; i++) {
				TextRenderer.drawText(scoresMR[i].name, 16, y, 0, 0, g, 0);
				TextRenderer.drawText(
						scoresMR[i].score < 10 ? new StringBuffer().append(
								"0000").append(
								Integer.toString(scoresMR[i].score)).toString()
								: scoresMR[i].score < 100 ? new StringBuffer()
										.append("000").append(
												Integer.toString(scoresMR[i].score))
										.toString()
										: scoresMR[i].score < 1000 ? new StringBuffer()
												.append("00")
												.append(
														Integer.toString(scoresMR[i].score))
												.toString()
												: scoresMR[i].score < 10000 ? new StringBuffer()
														.append("0")
														.append(
																Integer.toString(scoresMR[i].score))
														.toString()
														: Integer
																.toString(scoresMR[i].score),
						76, y, 0, 0, g, 0);
				y += GameScreen.lineHeight;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The score arrays are filled before the thread starts because clearScores and the table
	 * drawing expect every slot to hold an entry.
	 */
	public GameScreen(BPGameMIDlet midlet) {
		scoresTM = new ScoreEntry[5];
		scoresMM = new ScoreEntry[5];
		scoresMR = new ScoreEntry[5];
		for (int i = 0; i < 5; i++) {
			GameScreen.scoresTM[i] = new ScoreEntry();
			GameScreen.scoresMM[i] = new ScoreEntry();
			GameScreen.scoresMR[i] = new ScoreEntry();
		}

		this.setFullScreenMode(true);

		// Half of the 132-pixel width used everywhere for layout.
		centerX = 66;

		GameScreen.midlet = midlet;

		loadLogos();
		screenState = 0;
		nameEntryMode = false;

		// Frame loop: while the canvas is shown it handles delayed sound, runs one loading stage
		// or processes input, repaints and updates the game's time delta; when hidden it drops out
		// of gameplay and polls every 500 ms.
		this.gameThread = new Thread() {
			private long lastTime;
			private long elapsed;
			private long spent;
			private long maxFrameTime;
			private long delta;

			{
				// Target length of one frame in milliseconds.
				this.maxFrameTime = 75L;
			}

			public final void run() {
				// Starting 100 ms in the past means the first frame's sleep is 1 ms.
				this.lastTime = System.currentTimeMillis() - 100L;

				while (GameScreen.this.running) {
					if (GameScreen.this.isShown()) {
						if (GameScreen.this.soundDelay > 0) {
							GameScreen.this.soundDelay--;
						} else if (GameScreen.this.soundDelay == 0) {
							BPGameMIDlet.stopSound();
							BPGameMIDlet.playSound(GameScreen.this.pendingSoundId);
							GameScreen.this.soundDelay = -1;
						}
						if (GameScreen.this.hidden && GameScreen.this.soundOn) {
							BPGameMIDlet.playSound(BPGameMIDlet.MENU);
							GameScreen.this.hidden = false;
						}

						// elapsed ends up equal to the current time, so spent is the time since
						// the last wake-up, i.e. the work done this frame; 30 ms of work gives a
						// 45 ms sleep, and 80 ms gives the 1 ms minimum.
						this.delta = System.currentTimeMillis() - this.elapsed;
						this.elapsed += this.delta;
						this.spent = this.elapsed - this.lastTime;

						try {
							Thread.sleep(
									this.maxFrameTime - this.spent > 1L ? this.maxFrameTime
											- this.spent
											: 1L);
						} catch (InterruptedException e) {
						}

						this.lastTime = System.currentTimeMillis();

						if (GameScreen.this.introPlaying) {
							// One stage per frame lets the progress bar advance between slow
							// loading steps; stages 0 to 18 run in order.
							GameScreen.this.loadStage(GameScreen.this.introFrame);

							if (GameScreen.this.introElapsed > 3000L) {
								GameScreen.this.introVisible = false;
							} else {
								GameScreen.this.introElapsed += BPGameMIDlet.gameState.frameDelta;
							}

							if (++GameScreen.this.introFrame > 18) {
								GameScreen.this.introPlaying = false;
								GameScreen.this.introVisible = false;
							}

							// Keys pressed during loading are discarded, so they cannot reach
							// menus that do not exist yet.
							GameScreen.this.keyPending = false;
							GameScreen.this.keyReleasePending = false;
						} else {
							if (!GameScreen.this.needsRedraw) {
								GameScreen.this.needsRedraw = true;
							}

							if (GameScreen.this.keyPending) {
								// In gameplay, keyPressed has already turned the key into keyMask,
								// so the menu dispatcher is skipped.
								if (GameScreen.mode != 1) {
									GameScreen.this.handleSelect();
								}

								GameScreen.this.keyPending = false;
							}

							// Runs between press and release handling, so a press and its release
							// in the same frame still reach the screen in that order.
							GameScreen.this.updateCurrentScreen();

							if (GameScreen.this.keyReleasePending) {
								GameScreen.this.handleAction();
								GameScreen.this.keyReleasePending = false;
							}
						}

						GameScreen.this.repaint();
						BPGameMIDlet.gameState.updateTimeDelta();
					} else {
						// Moves gameplay to the pause menu and stops menu scrolling while the
						// canvas is not shown.
						GameScreen.resetAfterPause();

						try {
							Thread.sleep(500L);
						} catch (InterruptedException e) {
						}
					}
				}

				// Reached once running turns false, either from an exit choice or from a confirmed
				// promo.
				GameScreen.midlet.destroyApp(true);
				GameScreen.midlet.notifyDestroyed();
			}
		};
		this.gameThread.start();
	}

	/**
	 * The game thread notices this on its next loop check and shuts the MIDlet down.
	 */
	private void stopRunning() {
		running = false;
	}

	/**
	 * Leaving gameplay lands on the pause menu; scrolling flags are cleared so a held key does not
	 * keep scrolling after return.
	 */
	public static void resetAfterPause() {
		if (GameScreen.mode == 1) {
			GameScreen.mode = 0;
			GameScreen.currentScreen = GameScreen.pauseMenu;
		}

		if (GameScreen.currentScreen != null) {
			GameScreen.currentScreen.scrollingDown = false;
			GameScreen.currentScreen.scrollingUp = false;
		}
	}

	/**
	 * pauseGame runs with hidden true, and the flag is restored right after.
	 */
	public final void hideNotify() {
		this.hidden = true;
		this.pauseGame();
		this.hidden = false;
	}

	public final void showNotify() {
		this.resumeGame();
	}

	/**
	 * Cancels any delayed sound, leaves gameplay for the pause menu and drops buffered keys, so a
	 * press made before hiding is not handled after the screen returns.
	 */
	private void pauseGame() {
		soundDelay = -1;
		if (mode == 1) {
			mode = 0;
			currentScreen = pauseMenu;
		}

		if (currentScreen != null) {
			currentScreen.scrollingDown = false;
			currentScreen.scrollingUp = false;
		}

		this.keyPending = false;
		this.keyReleasePending = false;
	}

	/**
	 * Schedules sound 0 about eight frames after returning, but only on a menu other than the
	 * pause menu and only with sound on.
	 */
	private void resumeGame() {
		if (this.soundOn && mode == 0 && currentScreen != pauseMenu) {
			pendingSoundId = 0;
			soundDelay = 8;
		}
	}

	public final void updateCurrentScreen() {
		if (this.menuBusy == 0) {
			currentScreen.update();
		}

	}

	/**
	 * Normal game modes: direction and fire keys replace keyMask with a single flag (1, 4, 8 or
	 * 64) and unknown keys set 16; the key that mapKey treats as the right soft key opens the
	 * pause menu or, after game over, the main menu.
	 */
	private void handleGameKey(int keyCode) {
		try {
			switch (keyCode) {
			case -62:
			case 54:
				this.keyMask = 8;
				return;
			case -61:
			case 52:
				this.keyMask = 4;
				return;
			case -60:
			case -26:
			case -1:
			case 53:
			case 56:
				this.keyMask = 64;
				return;
			case -59:
			case 50:
				this.keyMask = 1;
				return;
			case -4:
				// After game over there is nothing to resume, so Continue is disabled and the
				// highlight moves to the second item.
				if (BPGameMIDlet.gameState.gameOver) {
					mode = 0;

					if (soundOn) {
						BPGameMIDlet.playSound(BPGameMIDlet.MENU);
					}

					currentScreen = mainMenu;
					continueItem.selectable = false;
					mainMenu.selected = 1;
					return;
				}
				// inFrame marks a game in progress that Continue or Resume can return to; it is
				// saved before the pause menu opens.
				BPGameMIDlet.gameState.inFrame = true;
				midlet.save();
				mode = 0;
				currentScreen = pauseMenu;
				this.lastKey = 0;
				currentScreen.selected = 0;
				return;
			default:
				this.keyMask = 16;
				break;
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Game mode 3: number, star and hash keys OR their own bits into keyMask so several can be
	 * held at once, and handleKeyRelease clears each bit again; any other key resets the mask to
	 * 16.
	 */
	private void handleMenuKey(int keyCode) {
		try {
			switch (keyCode) {
			case -4:
				if (BPGameMIDlet.gameState.gameOver) {
					mode = 0;
					currentScreen = mainMenu;

					if (this.soundOn) {
						BPGameMIDlet.playSound(BPGameMIDlet.MENU);
					}

					continueItem.selectable = false;
					mainMenu.selected = 1;
					return;
				}
				BPGameMIDlet.gameState.inFrame = true;
				midlet.save();
				mode = 0;
				currentScreen = pauseMenu;
				this.lastKey = 0;
				currentScreen.selected = 0;
				return;
			case 35:
				this.keyMask |= 0x80;
				return;
			case 42:
				this.keyMask |= 8;
				return;
			case 49:
				this.keyMask |= 4;
				return;
			case 51:
				this.keyMask |= 0x100;
				return;
			case 54:
				this.keyMask |= 0x200;
				return;
			case 55:
				this.keyMask |= 0x40;
				return;
			default:
				this.keyMask = 16;
				break;
			}
		} catch (IllegalArgumentException e) {
		}

	}

	/**
	 * Mode 3 clears only the bit of the released key; other modes, and unlisted keys, clear the
	 * whole mask.
	 */
	private void handleKeyRelease(int keyCode) {
		if (BPGameMIDlet.gameState.gameMode == 3) {
			switch (keyCode) {
			case -4:
				this.keyMask = 0;
				break;
			case 35:
				this.keyMask &= ~0x80;
				break;
			case 49:
				this.keyMask &= ~4;
				break;
			case 51:
				this.keyMask &= ~0x100;
				break;
			case 55:
				this.keyMask &= ~0x40;
				break;
			case 54:
				this.keyMask &= ~0x200;
				break;
			case 42:
				this.keyMask &= ~8;
				break;
			default:
				this.keyMask = 0;
			}
		} else {
			this.keyMask = 0;
		}

	}

	/**
	 * Runs on the event thread and only records state: the first press before the game thread
	 * consumes it is stored, gameplay keys update keyMask at once, and score-table keys switch
	 * screens immediately.
	 */
	public final void keyPressed(int keyCode) {
		if (!this.anyKeyPressed) {
			this.anyKeyPressed = true;
		}

		if (!this.keyPending) {
			this.keyPending = true;
			this.lastKey = keyCode;

			if (mode == 1) {
				if (BPGameMIDlet.gameState.gameMode != 3) {
					this.handleGameKey(keyCode);
				} else {
					this.handleMenuKey(keyCode);
				}
			} else if (mode == 2) {
				// In the score table, the right soft key returns to the table list and the left
				// soft key opens the submit prompt; clearing keyPending keeps handleSelect from
				// seeing the same key.
				if (keyCode == -4) {
					mode = 0;
					currentScreen = scoreTableMenu;
					this.keyPending = false;
					this.lastKey = 0;
				}

				if (keyCode == -1) {
					mode = 0;
					currentScreen = submitPromptScreen;
					this.keyPending = false;
					this.lastKey = 0;
				}
			}

			// Slider pages change on the press itself, independent of menu dispatch.
			if (currentScreen == helpSliderScreen || currentScreen == pauseHelpSliderScreen) {
				this.handleSlider(keyCode);
			}
		}
	}

	/**
	 * Only the first release before the game thread calls handleAction is processed.
	 */
	public final void keyReleased(int keyCode) {
		if (!this.keyReleasePending) {
			this.handleKeyRelease(keyCode);
			this.keyReleasePending = true;
		}

	}

	/**
	 * Central menu dispatcher, run on the game thread for each buffered press outside gameplay; it
	 * maps the key, handles promo states and name entry first, then backs out on the right soft
	 * key and acts on select or left soft key per screen.
	 */
	public final void handleSelect() {
		int key = mapKey(this.lastKey);

		if (this.menuBusy == 0) {
			// On either promo state, select or left soft key confirms the selected promo if it has
			// a property, then shuts the application down.
			if ((screenState == 101 || screenState == 102)
					&& (key == 299 || key == 304)) {
				if (this.appProperties[this.selectedIndex] != null) {
					this.entryConfirmed = true;
					this.stopRunning();
				}
				return;
			}

			// Browsing: left and right cycle with wrap-around, so left from 0 jumps to maxIndex;
			// the right soft key returns to the main menu.
			if (screenState == 101) {
				if (key == 302) {
					this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1
							: this.maxIndex;
				}

				if (key == 303) {
					this.selectedIndex = this.selectedIndex < this.maxIndex ? this.selectedIndex + 1
							: 0;
				}

				if (key == 305) {
					screenState = 0;
					currentScreen = mainMenu;
					currentScreen.relayout();
				}
				return;
			}

			// After an exit, the right soft key skips the promo and quits.
			if (screenState == 102) {
				if (key == 302) {
					this.selectedIndex = this.selectedIndex > 0 ? this.selectedIndex - 1
							: this.maxIndex;
				}

				if (key == 303) {
					this.selectedIndex = this.selectedIndex < this.maxIndex ? this.selectedIndex + 1
							: 0;
				}

				if (key == 305) {
					this.stopRunning();
				}
				return;
			}

			// While editing the name, every key goes to updateNameEntry and nothing else handles
			// it.
			keyEvent = true;
			if (nameEntryMode) {
				pendingKey = key;
			}

			if (nameEntryMode) {
				this.updateNameEntry();
				currentScreen.relayout();
				return;
			}

			// left/right on the sound toggle switches sound directly
			if (key == 303 || key == 302) {
				if (currentScreen == pauseOptionsMenu) {
					if (currentScreen.getSelected() == soundToggle) {
						// A toggle value of 1 means sound off and 0 means on, so the toggle flips
						// and sound starts or stops to match.
						if (soundToggle.value == 1) {
							this.soundOn = true;
							BPGameMIDlet.playSound(BPGameMIDlet.MENU);
							soundToggle.value = 0;
						} else {
							this.soundOn = false;
							BPGameMIDlet.stopSound();
							soundToggle.value = 1;
						}
						return;
					}
				} else if (currentScreen == optionsMenu
						&& currentScreen.getSelected() == soundToggle) {
					if (soundToggle.value == 1) {
						this.soundOn = true;
						BPGameMIDlet.playSound(BPGameMIDlet.MENU);
						soundToggle.value = 0;
					} else {
						this.soundOn = false;
						BPGameMIDlet.stopSound();
						soundToggle.value = 1;
					}
					return;
				}
			}

			// First key on the sound prompt after the first-run language list; it still falls
			// through to the prompt handling below.
			if (currentScreen == soundPromptScreen && resumeFlag == -1) {
				resumeFlag = 1;
				confirmed = false;
			} else if (key == 305) {
				// Cleared so the back key is not also taken as a choice further down; on the main
				// menu this only moves the highlight to the last item before the key is forwarded.
				key = 0;

				if (currentScreen != mainMenu) {
					// The pause language list has its parent set to the options menu when opened,
					// so its way back is routed here explicitly.
					if (currentScreen == pauseLanguageMenu) {
						currentScreen = pauseOptionsMenu;
						return;
					}

					// The submit screens return to the table view of mode 2 instead of their
					// parent.
					if (currentScreen == submitPromptScreen) {
						mode = 2;
						return;
					}

					if (currentScreen == submitErrorScreen) {
						mode = 2;
						return;
					}

					if (currentScreen == submitSuccessScreen) {
						mode = 2;
						return;
					}

					// The pause menu is its own parent, so back there resumes the game and stops
					// the menu sound.
					if (currentScreen != pauseMenu) {
						currentScreen = currentScreen.parent;
						currentScreen.relayout();
						return;
					}

					if (mode != 1) {
						mode = 1;
					}

					BPGameMIDlet.stopSound();
					return;
				}

				currentScreen.selected = currentScreen.items.size() - 1;
			}

			if (currentScreen == soundPromptScreen) {
				// Left soft key turns sound on and right soft key turns it off; the first time
				// this leads into name entry, later it opens the main menu with Continue enabled
				// only for a game in progress.
				if (key == 304 || key == 305) {
					if (key == 304) {
						soundToggle.value = 0;
						BPGameMIDlet.playSound(BPGameMIDlet.MENU);
						this.needsRedraw = true;
						this.soundOn = true;
					} else if (key == 305) {
						this.soundOn = false;
						soundToggle.value = 1;
					}

					if (!confirmed) {
						nameEntryMode = true;
						confirmed = true;
						return;
					}

					if (BPGameMIDlet.gameState.inFrame) {
						continueItem.selectable = true;
						mainMenu.selected = 0;
						showScreen(mainMenu, null, 0);
					} else {
						continueItem.selectable = false;
						mainMenu.selected = 1;
						showScreen(mainMenu, null, 1);
					}
				}
				return;
			}

			if (key == 299 || key == 304) {
				// When reached from options, the list returns there keeping its selection (100);
				// on first run it leads to the sound prompt.
				if (currentScreen == languageMenu && (key == 304 || key == 299)) {
					selectLanguage(currentScreen.selected);

					if (currentScreen.parent != optionsMenu) {
						showScreen(soundPromptScreen, null, 0);
					} else {
						showScreen(currentScreen.parent, null, 100);
					}
					return;
				}

				// Exit confirmations skip this block and reach the promo check below.
				if (currentScreen != exitScreen && currentScreen != pauseExitScreen) {
					if (currentScreen == clearScoresScreen) {
						clearScores();
						currentScreen = optionsMenu;
						return;
					}

					if (currentScreen == pauseClearScoresScreen) {
						clearScores();
						currentScreen = pauseOptionsMenu;
						return;
					}

					if (currentScreen == pauseLanguageMenu) {
						selectLanguage(currentScreen.selected);
						currentScreen = pauseOptionsMenu;
						return;
					}

					// Builds a slash-separated path of name, table label and score from entry 0 of
					// the chosen table, runs the submitter on its own thread and shows the
					// submitting screen; later selects are ignored.
					if (currentScreen == submitPromptScreen) {
						if (!this.submitted) {
							String path = "";
							switch (this.scoreType) {
							case 0:
								path = path + scoresTM[0].name + "/HooviesTM/"
										+ Integer.toString(scoresTM[0].score);
								break;
							case 1:
								path = path + scoresMM[0].name + "/HooviesMM/"
										+ Integer.toString(scoresMM[0].score);
								break;
							case 2:
								path = path + scoresMR[0].name + "/HooviesMR/"
										+ Integer.toString(scoresMR[0].score);
								break;
							default:
								break;
							}
							System.out.print(path);
							this.scoreSubmitter = new RecordSaver(midlet, path);
							this.submitThread = new Thread(this.scoreSubmitter);
							this.submitThread.start();
							this.submitted = true;
							currentScreen = submittingScreen;
						}
						return;
					}

					// Disabled items such as Continue without a game in progress are ignored.
					MenuItem item;
					if ((item = currentScreen.getSelected()) != null
							&& item.selectable) {
						// Several item objects sit in both the main and pause menus, so the screen
						// is checked first to decide what an item means.
						if (currentScreen == pauseMenu) {
							if (item == resumeItem) {
								// Resuming clears inFrame and returns to gameplay.
								BPGameMIDlet.gameState.inFrame = false;
								mode = 1;
								BPGameMIDlet.stopSound();
								return;
							}

							if (item == optionsItem) {
								showScreen(pauseOptionsMenu, null, 0);
								return;
							}

							if (item == helpItem) {
								currentScreen = pauseHelpMenu;
								showScreen(pauseHelpMenu, null, 0);
								return;
							}

							if (item == mainMenuItem) {
								if (BPGameMIDlet.gameState.inFrame) {
									continueItem.selectable = true;
									mainMenu.selected = 0;
									showScreen(mainMenu, null, 0);
								} else {
									continueItem.selectable = false;
									mainMenu.selected = 1;
									showScreen(mainMenu, null, 1);
								}

								if (this.soundOn) {
									BPGameMIDlet.playSound(BPGameMIDlet.MENU);
								}
								return;
							}

							if (item == exitItem) {
								showScreen(pauseExitScreen, null, 0);
								return;
							}
						} else if (currentScreen == pauseHelpMenu) {
							if (item == pauseHelpItem1) {
								pauseHelpScreen1.textOffset = 0;
								showScreen(pauseHelpScreen1, null, 0);
								return;
							}

							if (item == pauseHelpItem2) {
								pauseHelpScreen2.textOffset = 0;
								showScreen(pauseHelpScreen2, null, 0);
								return;
							}

							if (item == pauseHelpItem4) {
								pauseHelpSliderScreen.textOffset = 0;
								this.sliderPos = 0;
								showScreen(pauseHelpSliderScreen, null, 0);
								return;
							}

							if (item == pauseHelpItem3) {
								pauseHelpScreen3.textOffset = 0;
								showScreen(pauseHelpScreen3, null, 0);
								return;
							}
						} else if (currentScreen == pauseOptionsMenu) {
							if (item == soundToggle) {
								if (soundToggle.value == 1) {
									this.soundOn = true;
									BPGameMIDlet.playSound(BPGameMIDlet.MENU);
									soundToggle.value = 0;
								} else {
									this.soundOn = false;
									BPGameMIDlet.stopSound();
									soundToggle.value = 1;
								}
								return;
							}

							if (item == vibraToggle) {
								return;
							}

							if (item == languageItem) {
								showScreen(pauseLanguageMenu, optionsMenu, 0);
								return;
							}

							if (item == clearScoresItem) {
								currentScreen = pauseClearScoresScreen;
								return;
							}
						} else if (currentScreen == helpMenu) {
							if (item == helpItem1) {
								helpScreen1.textOffset = 0;
								showScreen(helpScreen1, null, 0);
								return;
							}

							if (item == helpItem2) {
								helpScreen2.textOffset = 0;
								showScreen(helpScreen2, null, 0);
								return;
							}

							if (item == helpItem4) {
								helpSliderScreen.textOffset = 0;
								this.sliderPos = 0;
								showScreen(helpSliderScreen, null, 0);
								return;
							}

							if (item == helpItem3) {
								helpScreen3.textOffset = 0;
								showScreen(helpScreen3, null, 0);
								return;
							}
						} else if (currentScreen == modeMenu) {
							if (item == firstModeItem) {
								mode = 1;
								// Each mode item starts its own game mode; mode is set first so
								// the next paint runs the game.
								BPGameMIDlet.gameState.startGameMode(0);
								return;
							}

							if (item == secondModeItem) {
								mode = 1;
								BPGameMIDlet.gameState.startGameMode(1);
								return;
							}

							if (item == thirdModeItem) {
								mode = 1;
								BPGameMIDlet.gameState.startGameMode(2);
								return;
							}

							if (item == difficultyItem) {
								currentScreen = difficultyMenu;
								currentScreen.selected = 0;
								return;
							}
						} else if (currentScreen == difficultyMenu) {
							if (item == easyItem) {
								mode = 1;
								// Difficulty picks rounds to win (2, 3 or 4) before starting game
								// mode 3, which uses handleMenuKey for input.
								BPGameMIDlet.gameState.roundsToWin = 2;
								BPGameMIDlet.gameState.startGameMode(3);
								return;
							}

							if (item == mediumItem) {
								mode = 1;
								BPGameMIDlet.gameState.roundsToWin = 3;
								BPGameMIDlet.gameState.startGameMode(3);
								return;
							}

							if (item == hardItem) {
								mode = 1;
								BPGameMIDlet.gameState.roundsToWin = 4;
								BPGameMIDlet.gameState.startGameMode(3);
								return;
							}
						} else if (currentScreen == scoreTableMenu) {
							if (item == tmTableItem) {
								// Switching to mode 2 shows the table chosen by scoreType.
								mode = 2;
								this.scoreType = 0;
								return;
							}

							if (item == mmTableItem) {
								mode = 2;
								this.scoreType = 1;
								return;
							}

							if (item == mrTableItem) {
								mode = 2;
								this.scoreType = 2;
								return;
							}
						} else if (currentScreen == optionsMenu) {
							if (item == soundToggle) {
								if (soundToggle.value == 1) {
									this.soundOn = true;
									BPGameMIDlet.playSound(BPGameMIDlet.MENU);
									soundToggle.value = 0;
								} else {
									this.soundOn = false;
									BPGameMIDlet.stopSound();
									soundToggle.value = 1;
								}
								return;
							}

							if (item == vibraToggle) {
								return;
							}

							if (item == languageItem) {
								showScreen(languageMenu, optionsMenu, 0);
								return;
							}

							if (item == clearScoresItem) {
								currentScreen = clearScoresScreen;
								return;
							}

							if (item == changeNameItem) {
								// Reopens name entry and marks that it should return to the
								// options menu.
								this.nameFromOptions = true;
								nameEntryMode = true;
								return;
							}
						} else {
							// Confirming on these screens ends the application.
							if (currentScreen == finalExitScreen) {
								this.stopRunning();
								return;
							}

							if (currentScreen == exitScreen) {
								this.stopRunning();
								return;
							}

							if (currentScreen == soundPromptScreen) {
								this.stopRunning();
								return;
							}

							if (currentScreen == mainMenu) {
								// Continue acts only while a game is in progress.
								if (item == continueItem) {
									if (BPGameMIDlet.gameState.inFrame) {
										BPGameMIDlet.gameState.showingCountdown = false;
										BPGameMIDlet.gameState.inFrame = false;
										mode = 1;
										BPGameMIDlet.stopSound();
									}
									return;
								}

								if (item == newGameItem) {
									currentScreen = modeMenu;
									currentScreen.selected = 0;
									return;
								}

								if (item == optionsItem) {
									showScreen(optionsMenu, null, 0);
									return;
								}

								if (item == infoItem) {
									infoScreen.textOffset = 0;
									showScreen(infoScreen, null, 0);
									return;
								}

								if (item == moreItem) {
									screenState = 101;
									return;
								}

								if (item == exitItem) {
									showScreen(exitScreen, null, 0);
									return;
								}

								if (item == helpItem) {
									currentScreen = helpMenu;
									currentScreen.selected = 0;
									return;
								}

								if (item == highScoresItem) {
									currentScreen = scoreTableMenu;
									currentScreen.selected = 0;
									return;
								}

								// Items not matched above are passed to the menu itself.
								currentScreen.handleKey(key);
							}
						}
						return;
					}
					return;
				}

				// confirming an exit screen shows the promo screen when available
				if (this.hasPromo) {
					screenState = 102;
					// Starts the promo at a random image between 0 and maxIndex.
					this.selectedIndex = BPGameMIDlet.getRandom(0, this.maxIndex);
					return;
				}

				// Without promo images, confirming an exit quits at once.
				this.stopRunning();
				return;
			}

			// Keys other than select, the soft keys and sound toggling are left to the current
			// screen.
			currentScreen.handleKey(key);
		}
	}

	/**
	 * On release the current screen gets the mapped key through reset, unless menus are busy.
	 */
	public final void handleAction() {
		int key = mapKey(this.lastKey);

		if (this.menuBusy == 0) {
			currentScreen.reset(key);
		}

	}

	/**
	 * One loading step per intro frame: 1 sound, 2 texts and line height, 3 main, pause and
	 * options menus, 4 help and message panels, 5 submit screens, game menus and language lists, 6
	 * to 17 images, 18 saved data and the first screen; stages 0 and 19 do nothing.
	 */
	public final void loadStage(int stage) {
		if (stage == 0) {
			return;
		}

		if (stage == 1) {
			try {
				BPGameMIDlet.initSound();
			} catch (Exception e) {
			}
			return;
		}

		if (stage == 2) {
			TextRenderer.openRecords(midlet, false, true);
			// The language count decides whether the language item appears in the options menus at
			// stage 3 and how many language items stage 5 creates.
			languageCount = TextRenderer.recordCount();
			int language = 0;

			if (savedLanguage != -1) {
				language = savedLanguage;
			}

			TextRenderer.loadRecord(midlet, language);
			// Stage 3 and later build items and panels with this height, so this stage must run
			// first.
			lineHeight = TextRenderer.getLineHeight(0);
			return;
		}

		if (stage == 3) {
			skinImages = BPGameMIDlet.gameState.loadImageSet();
			BPGameMIDlet.gameState.loadMenuImages();
			continueItem = new MenuItem(22, 3, lineHeight);
			continueItem.selectable = false;
			newGameItem = new MenuItem(3, 3, lineHeight);
			optionsItem = new MenuItem(4, 3, lineHeight);
			helpItem = new MenuItem(5, 3, lineHeight);
			clearScoresItem = new MenuItem(19, 3, lineHeight);
			highScoresItem = new MenuItem(21, 3, lineHeight);
			infoItem = new MenuItem(6, 3, lineHeight);
			// hasPromo still holds its initial true here because loadProperties runs further down;
			// whether the item is added uses the value computed there.
			if (this.hasPromo) {
				moreItem = new MenuItem(17, 3, lineHeight);
			}

			exitItem = new MenuItem(7, 3, lineHeight);
			soundToggle = new ToggleItem(11, 13, 2, 3, lineHeight);
			// Value 1 is the off state, matching soundOn starting false.
			soundToggle.value = 1;
			vibraToggle = new ToggleItem(12, 13, 2, 3, lineHeight);
			languageItem = new MenuItem(15, 3, lineHeight);
			mainMenu = new MenuList(20, 176, 0);
			mainMenu.addItem(continueItem);
			mainMenu.addItem(newGameItem);
			mainMenu.addItem(optionsItem);
			mainMenu.addItem(highScoresItem);
			mainMenu.addItem(helpItem);
			mainMenu.addItem(infoItem);
			this.loadProperties();
			if (this.hasPromo) {
				mainMenu.addItem(moreItem);
			}

			mainMenu.addItem(exitItem);
			mainMenu.selected = 1;
			resumeItem = new MenuItem(22, 3, lineHeight);
			mainMenuItem = new MenuItem(23, 3, lineHeight);
			pauseMenu = new MenuList(132, 176, layoutMode);
			// Making the pause menu its own parent keeps the generic back step from leaving it;
			// handleSelect treats back there as resume.
			pauseMenu.parent = pauseMenu;
			pauseOptionsMenu = new MenuList(132, 176, layoutMode);
			pauseOptionsMenu.parent = pauseMenu;
			pauseHelpMenu = new MenuList(20, 176, layoutMode);
			pauseHelpMenu.parent = pauseMenu;
			pauseHelpItem1 = new MenuItem(53, 3, lineHeight);
			pauseHelpItem2 = new MenuItem(54, 3, lineHeight);
			pauseHelpItem3 = new MenuItem(55, 3, lineHeight);
			pauseHelpItem4 = new MenuItem(56, 3, lineHeight);
			pauseHelpMenu.addItem(pauseHelpItem1);
			pauseHelpMenu.addItem(pauseHelpItem2);
			pauseHelpMenu.addItem(pauseHelpItem3);
			pauseHelpMenu.addItem(pauseHelpItem4);
			pauseMenu.addItem(resumeItem);
			// optionsItem, helpItem and exitItem are shared with the main menu, so handleSelect
			// tells them apart by the current screen.
			pauseMenu.addItem(optionsItem);
			pauseMenu.addItem(helpItem);
			pauseMenu.addItem(mainMenuItem);
			pauseMenu.addItem(exitItem);
			optionsMenu = new MenuList(20, 176, 0);
			optionsMenu.parent = mainMenu;
			optionsMenu.addItem(soundToggle);
			pauseOptionsMenu.addItem(soundToggle);
			if (languageCount > 1) {
				optionsMenu.addItem(languageItem);
			}

			optionsMenu.addItem(clearScoresItem);
			changeNameItem = new MenuItem(72, 3, lineHeight);
			optionsMenu.addItem(changeNameItem);
			if (languageCount > 1) {
				pauseOptionsMenu.addItem(languageItem);
			}

			pauseOptionsMenu.addItem(clearScoresItem);
			return;
		}

		if (stage == 4) {
			helpMenu = new MenuList(20, 176, 0);
			helpMenu.parent = mainMenu;
			helpItem1 = new MenuItem(53, 3, lineHeight);
			helpItem2 = new MenuItem(54, 3, lineHeight);
			helpItem3 = new MenuItem(55, 3, lineHeight);
			helpItem4 = new MenuItem(56, 3, lineHeight);
			helpMenu.addItem(helpItem1);
			helpMenu.addItem(helpItem2);
			helpMenu.addItem(helpItem3);
			helpMenu.addItem(helpItem4);
			pauseExitScreen = new ScrollPanel(132, 176, 10, scrollStep, lineHeight, 3, 5, false);
			pauseExitScreen.parent = pauseMenu;
			exitScreen = new ScrollPanel(132, 176, 10, scrollStep, lineHeight, 3, 5, false);
			exitScreen.parent = mainMenu;
			finalExitScreen = new ScrollPanel(132, 176, 10, scrollStep, lineHeight, 3, 5, true);
			finalExitScreen.parent = exitScreen;
			infoScreen = new ScrollPanel(132, 126, 9, scrollStep, lineHeight, 3, 5, false);
			infoScreen.parent = mainMenu;
			helpScreen2 = new ScrollPanel(132, 126, 8, scrollStep, lineHeight, 3, 5, false);
			helpScreen2.parent = helpMenu;
			helpScreen1 = new ScrollPanel(132, 126, 57, scrollStep, lineHeight, 3, 5, false);
			helpScreen1.parent = helpMenu;
			helpScreen3 = new ScrollPanel(132, 126, 58, scrollStep, lineHeight, 3, 5, false);
			helpScreen3.parent = helpMenu;
			helpSliderScreen = new ScrollPanel(132, 126, 59, scrollStep, lineHeight, 3, 5, false);
			helpSliderScreen.parent = helpMenu;
			clearScoresScreen = new ScrollPanel(132, 126, 19, scrollStep, lineHeight, 3, 5, false);
			clearScoresScreen.parent = optionsMenu;
			pauseClearScoresScreen = new ScrollPanel(132, 126, 19, scrollStep, lineHeight, 3, 5, false);
			pauseClearScoresScreen.parent = pauseOptionsMenu;
			pauseHelpScreen2 = new ScrollPanel(132, 126, 8, scrollStep, lineHeight, 3, 5, false);
			pauseHelpScreen2.parent = pauseHelpMenu;
			pauseHelpScreen1 = new ScrollPanel(132, 126, 57, scrollStep, lineHeight, 3, 5, false);
			pauseHelpScreen1.parent = pauseHelpMenu;
			pauseHelpScreen3 = new ScrollPanel(132, 126, 58, scrollStep, lineHeight, 3, 5, false);
			pauseHelpScreen3.parent = pauseHelpMenu;
			pauseHelpSliderScreen = new ScrollPanel(132, 126, 59, scrollStep, lineHeight, 3, 5, false);
			pauseHelpSliderScreen.parent = pauseHelpMenu;
			soundPromptScreen = new ScrollPanel(132, 176, 0, scrollStep, lineHeight, 3, 5, false);
			soundPromptScreen.parent = mainMenu;
			return;
		}

		if (stage == 5) {
			submitPromptScreen = new ScrollPanel(132, 126, 37, scrollStep, lineHeight, 3, 5, false);
			submitPromptScreen.parent = scoreTableMenu;
			submitErrorScreen = new ScrollPanel(132, 126, 40, scrollStep, lineHeight, 3, 5, false);
			submitErrorScreen.parent = scoreTableMenu;
			submitSuccessScreen = new ScrollPanel(132, 126, 39, scrollStep, lineHeight, 3, 5, false);
			submitSuccessScreen.parent = scoreTableMenu;
			submittingScreen = new ScrollPanel(132, 126, 38, scrollStep, lineHeight, 3, 5, false);
			submittingScreen.parent = scoreTableMenu;
			modeMenu = new MenuList(20, 176, 0);
			modeMenu.parent = mainMenu;
			firstModeItem = new MenuItem(26, 3, lineHeight);
			secondModeItem = new MenuItem(27, 3, lineHeight);
			difficultyItem = new MenuItem(28, 3, lineHeight);
			modeMenu.addItem(firstModeItem);
			modeMenu.addItem(secondModeItem);
			modeMenu.addItem(difficultyItem);
			difficultyMenu = new MenuList(132, 176, 0);
			difficultyMenu.parent = mainMenu;
			easyItem = new MenuItem(42, 3, lineHeight);
			mediumItem = new MenuItem(43, 3, lineHeight);
			hardItem = new MenuItem(44, 3, lineHeight);
			difficultyMenu.addItem(easyItem);
			difficultyMenu.addItem(mediumItem);
			difficultyMenu.addItem(hardItem);
			scoreTableMenu = new MenuList(20, 176, 0);
			scoreTableMenu.parent = mainMenu;
			tmTableItem = new MenuItem(26, 3, lineHeight);
			mmTableItem = new MenuItem(27, 3, lineHeight);
			mrTableItem = new MenuItem(52, 3, lineHeight);
			scoreTableMenu.addItem(tmTableItem);
			scoreTableMenu.addItem(mmTableItem);
			scoreTableMenu.addItem(mrTableItem);
			languageMenu = new MenuList(20, 176, layoutMode);
			// Language items use text ids from 1000 up, one per record, and are shared by both
			// language lists.
			languageItems = new MenuItem[languageCount];

			int i;
			for (i = 0; i < languageCount; ++i) {
				languageItems[i] = new MenuItem(1000 + i, 3, lineHeight);
				languageMenu.addItem(languageItems[i]);
			}

			pauseLanguageMenu = new MenuList(20, 176, layoutMode);
			pauseLanguageMenu.parent = pauseOptionsMenu;

			for (i = 0; i < languageCount; ++i) {
				pauseLanguageMenu.addItem(languageItems[i]);
			}
			return;
		}

		if (stage == 6) {
			BPGameMIDlet.gameState.loadStageImages(0);
			return;
		}

		if (stage == 7) {
			BPGameMIDlet.gameState.loadStageImages(1);
			return;
		}

		if (stage == 8) {
			BPGameMIDlet.gameState.loadStageImages(2);
			return;
		}

		if (stage == 9) {
			BPGameMIDlet.gameState.loadStageImages(3);
			return;
		}

		if (stage == 10) {
			BPGameMIDlet.gameState.loadStageImages(4);
			return;
		}

		if (stage == 11) {
			BPGameMIDlet.gameState.loadStageImages(5);
			return;
		}

		if (stage == 12) {
			BPGameMIDlet.gameState.loadStageImages(6);
			return;
		}

		if (stage == 13) {
			BPGameMIDlet.gameState.loadStageImages(7);
			return;
		}

		if (stage == 14) {
			BPGameMIDlet.gameState.loadStageImages(8);
			return;
		}

		if (stage == 15) {
			BPGameMIDlet.gameState.loadStageImages(9);
			return;
		}

		if (stage == 16) {
			BPGameMIDlet.gameState.loadStageImages(10);
			return;
		}

		if (stage == 17) {
			BPGameMIDlet.gameState.loadPanelImages();
			BPGameMIDlet.gameState.applyImagesToEnemies();
			return;
		}

		if (stage == 19) {
			return;
		}

		if (stage == 18) {
			midlet.load();
			// Restores an attack that the loaded state marks as selected.
			if (BPGameMIDlet.gameState.selectedEnemy > -1) {
				BPGameMIDlet.gameState.activateAttack(BPGameMIDlet.gameState.selectedEnemy);
			}

			this.nameChars = new Character[9];
			// Without confirmation the name starts empty; otherwise it is split into slots, so
			// "BOB" fills B, O, B and six blanks with the cursor on slot 2.
			if (!confirmed) {
				playerName = "";
			}

			for (int i = 0; i < 9; ++i) {
				if (i < playerName.length()) {
					this.nameChars[i] = new Character(
							playerName.charAt(i));
				} else {
					this.nameChars[i] = this.blankChar;
				}
			}

			// The cursor sits on the last character, or on slot 0 for an empty name.
			this.nameCursor = Math.max(playerName.length() - 1, 0);
			this.nameBuffer = new char[this.nameChars.length];
			if (BPGameMIDlet.gameState.inFrame) {
				continueItem.selectable = true;
				mainMenu.selected = 0;
			}

			// without a stored language the language list comes first
			if (savedLanguage == -1) {
				resumeFlag = -1;
				// The language list gets the sound prompt as its parent, so the first choice leads
				// there.
				showScreen(languageMenu, soundPromptScreen, 0);
			} else {
				TextRenderer.loadRecord(midlet, savedLanguage);
				showScreen(soundPromptScreen, null, 0);
			}
		}
	}

	/**
	 * Makes the screen current, optionally sets its parent and selection, then relays it out;
	 * passing 100 as the selection keeps the current one.
	 */
	private static void showScreen(MenuList screen, MenuList parent, int selected) {
		currentScreen = screen;

		if (parent != null) {
			currentScreen.parent = parent;
		}

		// 100 keeps the current selection
		if (selected != 100) {
			currentScreen.selected = selected;
		}

		currentScreen.relayout();
	}

	/**
	 * Remembers the language so stage 18 and later loads reuse it, and reloads the text record.
	 */
	private static void selectLanguage(int language) {
		savedLanguage = language;
		TextRenderer.loadRecord(midlet, language);
	}

	/**
	 * Reads a packed image set: an int count, then for each image an int size and that many bytes;
	 * a size of zero or less leaves a null slot. Any failure, including a missing resource, makes
	 * the whole result null.
	 */
	public final Image[] loadImages(String path) {
		InputStream stream = null;
		DataInputStream data = null;
		Image[] images;

		try {
			stream = this.getClass().getResourceAsStream(path);
			data = new DataInputStream(stream);
			int count = data.readInt();
			images = new Image[count];

			for (int i = 0; i < count; i++) {
				int size;
				if ((size = data.readInt()) > 0) {
					byte[] bytes = new byte[size];

					for (int j = 0; j < size; j++) {
						bytes[j] = data.readByte();
					}

					images[i] = Image.createImage(bytes, 0, bytes.length);
				} else {
					images[i] = null;
				}
			}

			data.close();
			data = null;
			stream = null;
		} catch (Exception e) {
			images = null;

			if (stream != null) {
				try {
					stream.close();
				} catch (Exception ignored) {
				}
			}

			if (data != null) {
				try {
					data.close();
				} catch (Exception ignored) {
				}
			}
		}

		return images;
	}

	private void loadLogos() {
		logoImages = GameField.loadCannonImages();
	}

	/**
	 * Reads properties "1" to "3" and loads the promo image set; without it, promo is disabled,
	 * otherwise maxIndex is the last image index, with 0 for an empty set.
	 */
	private void loadProperties() {
		this.maxIndex = 0;
		this.appProperties = new String[this.propertyCount];

		for (int i = 0; i < this.propertyCount; ++i) {
			this.appProperties[i] = midlet
					.getAppProperty(Integer.toString(i + 1));
		}

		promoImages = loadImages("18");

		if (promoImages == null) {
			this.hasPromo = false;
			return;
		}

		this.maxIndex = promoImages.length - 1;

		if (this.maxIndex < 0) {
			this.maxIndex = 0;
		}
	}

	/**
	 * Bottom strip plus the left soft-key label image at (5, 164).
	 */
	private static void drawBottomBar(Graphics g) {
		g.drawImage(skinImages[5], 0, 176 - skinImages[5].getHeight(), 0);
		g.drawImage(GameField.menuImages[5], 5, 164, 0);
	}

	/**
	 * Draws the bottom-right corner piece and a label right-aligned to x 127 for ids 4, 5, 6, 8
	 * and 9; id 7 skips the corner and sits 2 pixels inside the bottom-right edge, and other ids
	 * draw only the corner.
	 */
	public static void drawHeaderIcon(Graphics gctx, int iconId) {
		if (iconId != 7) {
			gctx.drawImage(skinImages[6], 132 - skinImages[6].getWidth(), 176
					- skinImages[6].getHeight(), 0);
		}

		switch (iconId) {
		case 4:
			gctx.drawImage(GameField.menuImages[4], 127
					- GameField.menuImages[4].getWidth(), 164, 0);
			break;
		case 5:
			gctx.drawImage(GameField.menuImages[5], 127
					- GameField.menuImages[5].getWidth(), 164, 0);
			break;
		case 6:
			gctx.drawImage(GameField.menuImages[6], 127
					- GameField.menuImages[6].getWidth(), 164, 0);
			break;
		case 7:
			gctx.drawImage(GameField.menuImages[7], 132
					- GameField.menuImages[7].getWidth() - 2, 176
					- GameField.menuImages[7].getHeight() - 2, 0);
			break;
		case 8:
			gctx.drawImage(GameField.menuImages[8], 127
					- GameField.menuImages[8].getWidth(), 164, 0);
			break;
		case 9:
			gctx.drawImage(GameField.menuImages[9], 127
					- GameField.menuImages[9].getWidth(), 164, 0);
			break;
		default:
			return;
		}

	}

	/**
	 * Chooses the soft-key strip and right label for the current screen; the main menu gets only
	 * the bottom strip and the submitting screen gets neither.
	 */
	private void drawScreen(Graphics graphics) {
		graphics.setClip(0, 0, 132, 176);
		if (GameField.menuImages != null) {
			int iconId;
			if (mode == 2) {
				graphics.drawImage(skinImages[5], 0, 176 - skinImages[5].getHeight(), 0);
				graphics.drawImage(GameField.menuImages[8], 5, 164, 0);
				iconId = 4;
			} else if (nameEntryMode) {
				drawBottomBar(graphics);
				iconId = 9;
			} else if (currentScreen == languageMenu || currentScreen == pauseLanguageMenu) {
				drawBottomBar(graphics);
				iconId = 4;
			} else if (currentScreen == mainMenu) {
				drawBottomBar(graphics);
				return;
			} else if (currentScreen == pauseMenu || currentScreen == optionsMenu) {
				drawBottomBar(graphics);
				iconId = 4;
			} else if (currentScreen == exitScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == pauseExitScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == infoScreen) {
				iconId = 4;
			} else if (currentScreen == finalExitScreen) {
				iconId = 6;
			} else if (currentScreen == submitPromptScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == submittingScreen) {
				return;
			} else if (currentScreen == submitErrorScreen || currentScreen == submitSuccessScreen) {
				iconId = 4;
			} else if (currentScreen == clearScoresScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == pauseClearScoresScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == helpScreen2 || currentScreen == helpScreen1
					|| currentScreen == helpScreen3 || currentScreen == helpSliderScreen
					|| currentScreen == pauseHelpScreen1 || currentScreen == pauseHelpScreen3
					|| currentScreen == pauseHelpSliderScreen || currentScreen == pauseHelpScreen2) {
				iconId = 4;
			} else if (currentScreen == pauseOptionsMenu) {
				drawBottomBar(graphics);
				iconId = 4;
			} else if (currentScreen == soundPromptScreen) {
				drawBottomBar(graphics);
				iconId = 6;
			} else if (currentScreen == modeMenu || currentScreen == difficultyMenu
					|| currentScreen == scoreTableMenu || currentScreen == helpMenu
					|| currentScreen == pauseHelpMenu) {
				drawBottomBar(graphics);
				iconId = 4;
			} else {
				return;
			}
			drawHeaderIcon(graphics, iconId);
		}
	}

	/**
	 * Side pieces at y 3 and the frame piece at top and bottom; the last call draws the bottom
	 * piece again rotated by 180 degrees (transform 3).
	 */
	private static void drawTopBar(Graphics g) {
		if (skinImages != null) {
			g.drawImage(skinImages[3], 0, 3, 0);
			g.drawImage(skinImages[3], 132 - skinImages[3].getWidth(), 3, 0);
			g.drawImage(skinImages[4], 0, 0, 0);
			g.drawImage(skinImages[4], 0, 176 - skinImages[4].getHeight(), 0);
			g.drawRegion(skinImages[4], 0, 0, skinImages[4].getWidth(), skinImages[4].getHeight(), 3, 0, 176 - skinImages[4].getHeight(), 0);
		}

	}

	/**
	 * Screens not listed keep whichever showIcon value was last set.
	 */
	private void drawBackground(Graphics graphics) {
		if (GameField.menuImages != null) {
			if (currentScreen == mainMenu) {
				this.showIcon = true;
			} else if (currentScreen == languageMenu) {
				this.showIcon = false;
			} else if (currentScreen == pauseMenu) {
				this.showIcon = false;
			} else if (currentScreen == optionsMenu) {
				this.showIcon = true;
			} else if (currentScreen == exitScreen || currentScreen == pauseExitScreen
					|| currentScreen == infoScreen || currentScreen == finalExitScreen
					|| currentScreen == helpScreen2 || currentScreen == clearScoresScreen
					|| currentScreen == submitPromptScreen || currentScreen == submitErrorScreen
					|| currentScreen == submitSuccessScreen || currentScreen == helpScreen1
					|| currentScreen == helpScreen3 || currentScreen == helpSliderScreen
					|| currentScreen == pauseHelpScreen2 || currentScreen == pauseOptionsMenu
					|| currentScreen == soundPromptScreen) {
				this.showIcon = false;
			} else if (currentScreen == modeMenu || currentScreen == difficultyMenu
					|| currentScreen == scoreTableMenu || currentScreen == helpMenu) {
				this.showIcon = true;
			}
		}

		if (skinImages != null) {
			graphics.drawImage(skinImages[0], 0, 0, 0);

			if (this.showIcon) {
				graphics.drawImage(skinImages[1], iconPosition[0], iconPosition[1], 0);
			}

			graphics.drawImage(skinImages[2], logoPosition[0], logoPosition[1], 0);
		}

	}

	/**
	 * Down moves to later pages up to 7, up to earlier pages down to 0.
	 */
	private void handleSlider(int keyCode) {
		try {
			switch (keyCode) {
			case -60:
			case 56:
				if (sliderPos < 7) {
					sliderPos++;
				}
				return;
			case -59:
			case 50:
				if (sliderPos > 0) {
					sliderPos--;
				}
				return;
			default:
				return;
			}
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * Draws the current aim image clipped to a square of its width, the matching text block
	 * centred below it, and a scrollbar whose thumb moves with sliderPos.
	 */
	private void drawHelpSlider(Graphics g) {
		int rowH = lineHeight + 3;
		int sliderWidth = BPGameMIDlet.gameState.aimImages[0].getWidth();
		int sliderX = (132 - sliderWidth) / 2;
		int sliderY = 50 + rowH + 5;
		g.setClip(sliderX, sliderY, sliderWidth, sliderWidth);
		g.drawImage(BPGameMIDlet.gameState.aimImages[sliderPos], sliderX, sliderY, 0);
		int textY = sliderY + (sliderWidth + 2);
		switch (sliderPos) {
		case 0:
			for (int line = 0; line < TextRenderer.texts[62].length; ++line) {
				TextRenderer.drawText(62, line, (132 - TextRenderer.textWidth(62, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 1:
			for (int line = 0; line < TextRenderer.texts[60].length; ++line) {
				TextRenderer.drawText(60, line, (132 - TextRenderer.textWidth(60, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 2:
			for (int line = 0; line < TextRenderer.texts[73].length; ++line) {
				TextRenderer.drawText(73, line, (132 - TextRenderer.textWidth(73, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 3:
			for (int line = 0; line < TextRenderer.texts[64].length; ++line) {
				TextRenderer.drawText(64, line, (132 - TextRenderer.textWidth(64, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 4:
			for (int line = 0; line < TextRenderer.texts[63].length; ++line) {
				TextRenderer.drawText(63, line, (132 - TextRenderer.textWidth(63, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 5:
			for (int line = 0; line < TextRenderer.texts[61].length; ++line) {
				TextRenderer.drawText(61, line, (132 - TextRenderer.textWidth(61, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 6:
			for (int line = 0; line < TextRenderer.texts[66].length; ++line) {
				TextRenderer.drawText(66, line, (132 - TextRenderer.textWidth(66, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		case 7:
			for (int line = 0; line < TextRenderer.texts[65].length; ++line) {
				TextRenderer.drawText(65, line, (132 - TextRenderer.textWidth(65, line)) / 2, textY, g, 0);
				textY += rowH;
			}
			break;
		default:
			break;
		}
		int scrollbarT = 50 + rowH;
		g.setClip(0, scrollbarT, 132, 176);
		g.setColor(0xffff00);
		g.fillRect(125, scrollbarT, 5, 60);
		g.setColor(0);
		g.drawRect(125, scrollbarT, 5, 60);
		// With lineHeight 12 the bar starts at y 65; a thumb height of 10 puts page 7 at (60 - 10
		// - 3) * 7 / 7 + 65 = 112, and page 0 at 65.
		int thumbY = (60 - helpSliderScreen.thumbHeight - 3) * sliderPos / 7 + scrollbarT;
		g.setColor(0x222222);
		g.fillRect(127, thumbY + 2, 2, helpSliderScreen.thumbHeight);
	}

	/**
	 * Draws the current animated skin frame shifted left by an offset and the matching sprite,
	 * then advances both frame counters, so the animation speed follows the paint rate.
	 */
	public static void drawAnimatedBackground(Graphics g, int theme, int cursorWidth) {
		int offset = 0;
		if (skinImages != null && GameField.menuImages != null) {
			g.setClip(-132, -176, 264, 352);
			if (theme != 0) {
				// Theme 0 uses no shift; other themes shift by half the cursor width or 35 for a
				// width of 0, so a width of 40 puts the image at x -34.
				offset = cursorWidth == 0 ? 35 : cursorWidth / 2;
			}

			int x;
			// Theme 5555 outside the pause options menu pins both image and sprite at -14.
			if (theme == 5555) {
				if (currentScreen != pauseOptionsMenu) {
					offset = -14;
					x = -14;
				} else {
					x = -14 - offset;
				}
			} else {
				x = -14 - offset;
			}
			g.drawImage(skinImages[7 + animFrame], x, 0, 0);

			if (backgroundSprites[spriteFrame][0] != -1) {
				g.drawImage(GameField.menuImages[backgroundSprites[spriteFrame][0]], backgroundSprites[spriteFrame][1] - offset, backgroundSprites[spriteFrame][2], 0);
			}

			animFrame++;
			if (animFrame >= 4) {
				animFrame = 0;
			}

			spriteFrame++;
			if (spriteFrame >= 5) {
				spriteFrame = 0;
			}
		}
	}

	/**
	 * Repeats the grid image fifteen times along y 1, clipped to the width of text 22 and one line
	 * height.
	 */
	public static void drawTileRow(Graphics g) {
		if (GameField.gridImage != null) {
			g.setClip(0, 1, TextRenderer.textWidth(22, 0), lineHeight);
			int width = GameField.gridImage.getWidth();

			for (int i = 0; i < 15; ++i) {
				g.drawImage(GameField.gridImage, i * width, 1, 0);
			}
		}
	}

	/**
	 * Paints by mode; in mode 0 the order is name entry, splash, promo states, then the current
	 * screen drawn over either the skin or, for in-game screens, the paused game.
	 */
	public final void paint(Graphics g) {
		switch (mode) {
		case 0:
			g.setClip(0, 0, 132, 176);
			g.setColor(0x3669ff);
			g.fillRect(0, 0, 132, 176);
			if (nameEntryMode) {
				this.drawBackground(g);
				drawTopBar(g);
				this.drawScreen(g);
				if (playerName != null) {
					int labelWidth = TextRenderer.textWidth(72, 0);
					TextRenderer.drawText(72, 0, 66 - (labelWidth >> 1) - 2, 80, g, 0);
					int nameY = 80 + 2 * lineHeight;
					int nameWidth = TextRenderer.stringWidth(playerName, 0, 0);
					TextRenderer.drawText(playerName, 66 - (nameWidth >> 1) - 2, nameY, 0, 0, g,
									0);
					return;
				}
				break;
			}

			if (this.introVisible) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 132, 176);
				g.setColor(255);
				if (logoImages != null) {
					// Anchor 3 centres each logo on its point horizontally and vertically.
					g.drawImage(logoImages[this.introSlot], 66, 88, 3);
					g.drawImage(logoImages[this.introSlot + 1], 66, 161, 3);
				}

				// Progress counts the stages done so far out of 19.
				drawProgressBar(g, this.introFrame + 1, 19, 66, 136);
				return;
			}

			if (this.introPlaying && !this.introVisible) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 132, 176);
				g.setColor(255);
				if (logoImages != null) {
					g.drawImage(logoImages[this.introSlot], 66, 88, 3);
					g.drawImage(logoImages[this.introSlot + 1], 66, 161, 3);
				}

				drawProgressBar(g, this.introFrame + 1, 19, 66, 136);
				return;
			}

			// The break below ends painting for normal states, so only the promo states reach
			// drawMoreGames.
			if (screenState != 101 && screenState != 102) {
				if (screenState == 0) {
					// in-game menus are drawn over the paused game
					if (currentScreen == pauseMenu) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseHelpMenu) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseOptionsMenu) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseLanguageMenu) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseHelpScreen2) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseClearScoresScreen) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseHelpScreen1) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseHelpScreen3) {
						BPGameMIDlet.gameState.draw(g);
					} else if (currentScreen == pauseHelpSliderScreen) {
						BPGameMIDlet.gameState.draw(g);
					} else {
						this.drawBackground(g);
						drawTopBar(g);
					}

					this.drawScreen(g);
					// Panels with a nonzero theme are centred on centerX at a per-screen y; other
					// lists are drawn from x 20.
					if (currentScreen.theme != 0) {
						if (currentScreen == helpScreen2) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == languageMenu) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == clearScoresScreen) {
							currentScreen.paint(g, centerX, 80);
						} else if (currentScreen == submitPromptScreen) {
							currentScreen.paint(g, centerX, 80);
						} else if (currentScreen == submittingScreen) {
							currentScreen.paint(g, centerX, 80);

							int labelWidth = TextRenderer.stringWidth(TextRenderer.getText(38), 0, 0);
							int dotsWidth = TextRenderer.stringWidth("....", 0, 0);
							// The dots start half the label width right of centre, just past the
							// centred label text.
							int dotsX = (132 + labelWidth - dotsWidth) / 2;
							g.setClip(0, 0, 132, 176);
							String dots = "";
							// waitAnimFrame runs 1..12, so frames 1 and 2 draw no dots, 3 to 5
							// draw one, and 12 draws four.
							switch (waitAnimFrame / 3) {
								case 1:
									dots = ".";
									break;
								case 2:
									dots = "..";
									break;
								case 3:
									dots = "...";
									break;
								case 4:
									dots = "....";
									break;
								default:
									break;
							}

							++waitAnimFrame;
							if (waitAnimFrame > 12) {
								waitAnimFrame = 1;
							}

							TextRenderer.drawText(dots, dotsX, 80, 0, 0, g, 0);
						} else if (currentScreen == submitErrorScreen) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == submitSuccessScreen) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == soundPromptScreen) {
							currentScreen.paint(g, centerX, 80);
						} else if (currentScreen == helpScreen1) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == helpScreen3) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == pauseExitScreen) {
							currentScreen.paint(g, centerX, 80);
						} else if (currentScreen == exitScreen) {
							currentScreen.paint(g, centerX, 80);
						} else if (currentScreen == pauseHelpScreen1) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == pauseHelpScreen3) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == pauseHelpSliderScreen) {
							currentScreen.paint(g, centerX, 50);
							this.drawHelpSlider(g);
						} else if (currentScreen == helpSliderScreen) {
							currentScreen.paint(g, centerX, 50);
							this.drawHelpSlider(g);
						} else if (currentScreen == infoScreen) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == pauseHelpScreen2) {
							currentScreen.paint(g, centerX, 50);
						} else if (currentScreen == pauseMenu) {
							currentScreen.paint(g, centerX, 50);
						} else {
							currentScreen.paint(g, centerX, defaultY);
						}
					} else {
						if (currentScreen == optionsMenu) {
							currentScreen.paint(g, 20, 80);
						} else if (currentScreen == modeMenu) {
							currentScreen.paint(g, 20, 80);
						} else if (currentScreen == difficultyMenu) {
							currentScreen.paint(g, 20, 80);
						} else if (currentScreen == helpMenu) {
							currentScreen.paint(g, 20, 80);
						} else if (currentScreen == scoreTableMenu) {
							currentScreen.paint(g, 20, 80);
						} else {
							currentScreen.paint(g, 20, 50);
						}
					}
				}
				break;
			}

			this.drawMoreGames(g);
			return;
		case 1:
			BPGameMIDlet.gameState.runFrame(g);
			break;
		case 2:
			this.drawBackground(g);
			drawTopBar(g);
			this.drawScreen(g);
			drawScoreTable(g, this.scoreType);
			return;
		default:
			break;
		}

	}

	/**
	 * A grey frame of 92 by 7 pixels around a black 90 by 5 bar, with the gradient clipped to the
	 * filled width; 10 of 19 stages fills 90 * 10 / 19 = 47 pixels plus barOffset.
	 */
	private void drawProgressBar(Graphics graphics, int p, int b, int x, int y) {
		graphics.setColor(0xaaaaaa);
		graphics.fillRect(x - 46 - 1, y - 1, 92, 7);
		graphics.setColor(0);
		graphics.fillRect(x - 46, y, 90, 5);
		graphics.setColor(0x333333);
		graphics.setClip(x - 46, y, this.barOffset + 90 * p / b, 5);
		drawGradient(graphics, x - 46, y, 90, 5);
	}

	/**
	 * Draws the skin, the selected promo image centred in the band below y 50, mirrored arrow
	 * images either side of the centre, the soft-key labels for the promo state and up to three
	 * property text lines above y 141.
	 */
	private void drawMoreGames(Graphics g) {
		if (skinImages != null) {
			g.drawImage(skinImages[0], 0, 0, 0);
			g.drawImage(skinImages[2], logoPosition[0], logoPosition[1], 0);
			drawTopBar(g);
		}

		try {
			if (promoImages[this.selectedIndex] != null) {
				g.drawImage(promoImages[this.selectedIndex], 66, 50 + (126 - promoImages[this.selectedIndex].getHeight()) / 2, 3);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			System.out.println("cos tutaj sie pierdoli z wyjsciem z more games");
		}

		g.drawImage(skinImages[5], 0, 176 - skinImages[5].getHeight(), 0);
		g.drawImage(GameField.menuImages[8], 5, 164, 0);
		g.drawImage(GameField.portraitImage, 66 - 2 * GameField.portraitImage.getWidth(), 164, 0);
		// Transform 2 mirrors the portrait image so the right copy faces the other way.
		g.drawRegion(GameField.portraitImage, 0, 0, GameField.portraitImage.getWidth(), GameField.portraitImage.getHeight(), 2, 66 + 2 * GameField.portraitImage.getWidth(), 164, 0);
		if (screenState == 101) {
			drawHeaderIcon(g, 4);
		} else if (screenState == 102) {
			drawHeaderIcon(g, 5);
		}

		String line1 = BPGameMIDlet.instance.getAppProperty("Promo-Line-1");
		String line2 = BPGameMIDlet.instance.getAppProperty("Promo-Line-2");
		String line3 = BPGameMIDlet.instance.getAppProperty("Promo-Line-3");
		int x = (132 - TextRenderer.stringWidth(line1, 0, 0)) / 2;
		int y = 141;
		g.setClip(0, 0, 132, 176);
		if (line1 != null) {
			TextRenderer.drawText(line1, x, 141 - lineHeight, 0, 0, g, 0);
		}

		if (line2 != null) {
			y = 141 + TextRenderer.getLineHeight(0);
			TextRenderer.drawText(line2, (132 - TextRenderer.stringWidth(line2, 0, 0)) / 2, y - lineHeight, 0, 0, g, 0);
		}

		if (line3 != null) {
			int nextY = y + TextRenderer.getLineHeight(0);
			TextRenderer.drawText(line3, (132 - TextRenderer.stringWidth(line3, 0, 0)) / 2, nextY - lineHeight, 0, 0, g, 0);
		}

	}

	/**
	 * Each column is a grey step on a 0x444444 base: level i * 187 / width is added to all three
	 * channels, so with width 90 column 0 is 0x444444 and column 89 reaches 0xFCFCFC, and no
	 * channel passes 0xFF.
	 */
	private static void drawGradient(Graphics g, int x, int y, int width, int height) {
		for (int i = 0; i < width; ++i) {
			g.setColor(0x444444 + (i * 187 / width << 16) + (i * 187 / width << 8) + (i * 187 / width));
			g.fillRect(x + i, y, 1, height);
		}

	}

	// maps device key codes to menu actions: 299 select, 300 up, 301 down,
	// 302 left, 303 right, 304 left soft key, 305 right soft key, 306 clear
	private static int mapKey(int keyCode) {
		// Both soft keys are matched by absolute value, so 1 and -1 both give 304; in name entry
		// number keys pass through unchanged for multi-tap, and clear (-8) gives 302, which acts
		// as delete there.
		if (Math.abs(keyCode) == 1) {
			return 304;
		} else if (Math.abs(keyCode) == 4) {
			return 305;
		} else if (!nameEntryMode) {
			if (keyCode == -26 || keyCode == 53) {
				return 299;
			} else if (keyCode == -59 || keyCode == 50) {
				return 300;
			} else if (keyCode == -60 || keyCode == 56) {
				return 301;
			} else if (keyCode == -61 || keyCode == 52) {
				return 302;
			} else if (keyCode == -62 || keyCode == 54) {
				return 303;
			} else {
				return keyCode == -8 ? 306 : keyCode;
			}
		} else if (keyCode == -26) {
			return 299;
		} else if (keyCode == -61) {
			return 302;
		} else {
			return keyCode == -8 ? 302 : keyCode;
		}
	}

	/**
	 * Multi-tap editor run for each key and after each key event: it advances after a timeout,
	 * confirms on select, cycles letters on repeated presses and deletes on the right soft key or
	 * left, then rebuilds playerName from the slots.
	 */
	private void updateNameEntry() {
		confirmed = true;

		// move to the next position once the multi-tap delay has passed
		if (System.currentTimeMillis() - this.lastKeyTime > 1000L
				&& this.lastKeyCode != -100
				&& this.nameChars[this.nameCursor] != this.blankChar
				&& this.nameCursor < this.nameChars.length - 4
				&& this.autoAdvance) {
			// Forgetting the last key makes the next press start a new letter; the cursor moves on
			// only from a filled slot below slot 5.
			this.lastKeyCode = -100;
			this.nameCursor++;
		}

		if (this.keyEvent) {
			// Confirm: an empty name resets all slots, then editing ends and the screen returns to
			// the options menu or to the main menu with Continue set by inFrame.
			if (pendingKey == 304 || pendingKey == 299) {
				pendingKey = -100;

				if (playerName.length() == 0) {
					playerName = "";
					this.nameChars = new Character[9];
					for (int i = 0; i < 9; ++i) {
						if (i < playerName.length()) {
							this.nameChars[i] = new Character(playerName
									.charAt(i));
						} else {
							this.nameChars[i] = this.blankChar;
						}
					}

					this.nameCursor = Math.max(playerName.length() - 1, 0);
					this.nameBuffer = new char[this.nameChars.length];
				}

				nameEntryMode = false;
				if (!this.nameFromOptions) {
					if (!BPGameMIDlet.gameState.inFrame) {
						continueItem.selectable = false;
						mainMenu.selected = 1;
						showScreen(mainMenu, null, 1);
					} else {
						continueItem.selectable = true;
						mainMenu.selected = 0;
						showScreen(mainMenu, null, 0);
					}
				} else {
					showScreen(optionsMenu, null, 0);
				}
			}

			if (pendingKey != 305 && pendingKey != 302) {
				if (pendingKey > 0) {
					this.lastKeyTime = System.currentTimeMillis();

					// Pressing the same key again cycles its letters with wrap-around, so '2'
					// three times gives A, B, C and a fourth gives A.
					if (this.lastKeyCode == pendingKey && !this.firstPress) {
						++this.letterIndex;

						if (this.letterGroup != -100) {
							if (this.letterIndex == this.keypadLetters[this.letterGroup]
									.length()) {
								this.letterIndex = 0;
							}

							this.nameChars[this.nameCursor] = new Character(
									this.keypadLetters[this.letterGroup]
											.charAt(this.letterIndex));
						}
					} else {
						this.firstPress = false;

						// A new key first moves past a filled slot, while the cursor is below 5
						// and advancing is allowed, so the new letter does not overwrite the last
						// one.
						if (this.nameChars[this.nameCursor].charValue() != '_'
								&& this.nameCursor < this.nameChars.length - 4
								&& this.autoAdvance) {
							++this.nameCursor;
						}

						try {
							// Scans for the key's group; a code outside keypadCodes runs past the
							// end and is marked -100, which leaves the slot unchanged.
							for (this.letterGroup = 0; this.keypadCodes[this.letterGroup] != pendingKey; ++this.letterGroup) {
								;
							}
						} catch (ArrayIndexOutOfBoundsException e) {
							this.letterGroup = -100;
						}

						this.letterIndex = 0;

						try {
							if (this.letterGroup != -100) {
								if (this.keypadLetters[this.letterGroup]
										.charAt(this.letterIndex) == '_') {
									this.nameChars[this.nameCursor] = this.blankChar;

									if (this.nameCursor < this.nameChars.length - 1
											&& this.autoAdvance) {
										++this.nameCursor;
									}
								} else {
									this.nameChars[this.nameCursor] = new Character(
											this.keypadLetters[this.letterGroup]
													.charAt(this.letterIndex));
								}

								this.lastKeyCode = pendingKey;
							}
						} catch (Exception e) {
						}
					}

					pendingKey = -100;
				}
			} else {
				// Delete: on a filled slot the cursor steps forward and back and clears that slot;
				// on a blank slot it moves back first, so "AB" loses B, then A.
				this.autoAdvance = true;
				pendingKey = -100;
				this.lastKeyCode = 305;

				if (this.nameChars[this.nameCursor] != this.blankChar
						&& this.autoAdvance) {
					++this.nameCursor;
				}

				if (this.nameCursor > 0) {
					--this.nameCursor;
				}

				this.nameChars[this.nameCursor] = this.blankChar;
			}

			this.keyEvent = false;
		}

		// When editing ends, blanks up to the cursor are dropped and the name is saved; while
		// editing, blanks stay as underscores so the cursor position shows on screen.
		if (!nameEntryMode) {
			int count = 0;
			this.nameBuffer = new char[this.nameCursor + 1];

			for (int i = 0; i < this.nameCursor + 1; ++i) {
				if (this.nameChars[i].charValue() != '_') {
					this.nameBuffer[count] = this.nameChars[i].charValue();
					++count;
				}
			}

			char[] chars = new char[count];

			for (int i = 0; i < count; ++i) {
				chars[i] = this.nameBuffer[i];
			}

			playerName = new String(chars);
			midlet.save();
		} else {
			this.nameBuffer = new char[this.nameCursor + 1];

			for (int i = 0; i < this.nameCursor + 1; ++i) {
				this.nameBuffer[i] = this.nameChars[i].charValue();
			}

			playerName = new String(this.nameBuffer);
		}

		// From slot 5 on, the cursor stops moving forward by itself, which limits names to six
		// characters unless a delete re-enables advancing.
		if (this.nameCursor >= 5 && pendingKey != 305) {
			this.autoAdvance = false;
		}

		pendingKey = -100;
	}

}
