/*
 * Starts the game by creating the shared game state and the screen, showing the screen, and then
 * handling persistence and music. save writes settings, the three score tables and, when a round
 * is in progress, the round and every active bubble into one record. load reads the same fields
 * back in the same order, so the two methods must change together. Music runs through one static
 * player: playSound replaces it when the sound id changes and rewinds it otherwise, and stopSound
 * releases it. destroyApp stops music, saves when saveOnExit is set (load sets it at its end), and
 * may hand a request to the platform.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class BPGameMIDlet extends MIDlet {
	/**
	 * Shared game state, created in the constructor; save and load read and write its fields
	 * directly.
	 */
	public static GameField gameState = null;
	public Display display;
	public GameScreen canvas = null;
	/**
	 * Set in the constructor; playSound uses it to reach the class resources.
	 */
	public static BPGameMIDlet instance;
	public boolean saveOnExit = false;
	public static Random random = new Random();
	public static final int SOUND_COUNT = 11;
	public static final int MENU = 0;
	public static final int NONE = 100;
	public static final int MENU_VOLUME = 40;
	public static final int GAME_VOLUME = 50;
	public static Player musicPlayer = null;
	/**
	 * Id of the sound loaded in musicPlayer, or -5 when none is, so playSound builds a new player
	 * for the next id it gets.
	 */
	public static int currentSound = -5;

	/**
	 * instance and gameState are assigned before the screen is created and made current.
	 */
	public BPGameMIDlet() {
		instance = this;
		this.display = Display.getDisplay(this);
		gameState = new GameField(this);
		this.canvas = new GameScreen(this);
		this.display.setCurrent(this.canvas);
	}

	public void startApp() {

	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		stopSound();
		if (saveOnExit)
			save();
		// When the screen recorded a confirmed entry, the platform is asked to open an address
		// built from the selected entry of appProperties; any failure is ignored.
		if (this.canvas.entryConfirmed) {
			try {
				this
						.platformRequest("http://" + this.canvas.appProperties[this.canvas.selectedIndex]);
			} // end of try
			catch (Exception e) {
			} // end of try-catch
		}// end of if
	}

	/**
	 * Serializes into memory first, then replaces the stored record. Write errors are swallowed,
	 * so a failure midway still stores whatever bytes were already written.
	 */
	public void save() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DataOutputStream ds = new DataOutputStream(os);
		try {
			ds.writeInt(canvas.savedLanguage);
			ds.writeBoolean(canvas.confirmed);
			ds.writeUTF(canvas.playerName);
			// Five entries each of scoresTM and scoresMM, interleaved, then only the first entry
			// of scoresMR.
			for (int i = 0; i < 5; i++) {
				ds.writeUTF(GameScreen.scoresTM[i].name);
				ds.writeInt(GameScreen.scoresTM[i].score);
				ds.writeUTF(GameScreen.scoresMM[i].name);
				ds.writeInt(GameScreen.scoresMM[i].score);
			}
			ds.writeUTF(GameScreen.scoresMR[0].name);
			ds.writeInt(GameScreen.scoresMR[0].score);
			ds.writeBoolean(gameState.inFrame);
			if (gameState.inFrame) {
				ds.writeInt(gameState.gameMode);
				ds.writeInt(gameState.shotsLeft);
				ds.writeLong(gameState.roundTimer);
				ds.writeInt(gameState.score);
				ds.writeInt(gameState.pendingScore);
				ds.writeInt(gameState.level);
				ds.writeInt(gameState.opponentScore);
				ds.writeInt(gameState.roundsToWin);
				ds.writeInt(gameState.leftWins);
				ds.writeInt(gameState.rightWins);
				// Only active bubbles are stored, preceded by their count; load refills slots 0 to
				// count-1 in order, so gaps close up. Example: slots 0 and 2 active out of 3 give
				// a count of 2, then their fields in slot order.
				int activeEnemies = 0;
				for (int i = 0; i < gameState.enemyCount; i++)
					if (gameState.enemies[i].active)
						activeEnemies++;
				ds.writeInt(activeEnemies);
				for (int i = 0; i < gameState.enemyCount; i++) {
					if (gameState.enemies[i].active) {
						ds.writeInt(gameState.enemies[i].frameIndex);
						ds.writeInt(gameState.enemies[i].xShrinkDelay);
						ds.writeInt(gameState.enemies[i].yShrinkDelay);
						ds.writeInt(gameState.enemies[i].xTicks);
						ds.writeInt(gameState.enemies[i].yTicks);
						ds.writeInt(gameState.enemies[i].column);
						ds.writeInt(gameState.enemies[i].x);
						ds.writeInt(gameState.enemies[i].y);
						ds.writeInt(gameState.enemies[i].size);
						ds.writeInt(gameState.enemies[i].smallSize);
						ds.writeInt(gameState.enemies[i].bigSize);
						ds.writeInt(gameState.enemies[i].imageOffsetX);
						ds.writeInt(gameState.enemies[i].imageOffsetY);
						ds.writeInt(gameState.enemies[i].xSpeed);
						ds.writeInt(gameState.enemies[i].ySpeed);
						ds.writeInt(gameState.enemies[i].scaledDx);
						ds.writeInt(gameState.enemies[i].scaledDy);
						ds.writeInt(gameState.enemies[i].fallSpeed);
						ds.writeInt(gameState.enemies[i].shrinkStep);
						ds.writeInt(gameState.enemies[i].state);
						ds.writeLong(gameState.enemies[i].baseTime);
						ds.writeLong(gameState.enemies[i].spawnTime);
						ds.writeBoolean(gameState.enemies[i].locked);
						ds.writeBoolean(gameState.enemies[i].exploding);
						ds.writeBoolean(gameState.enemies[i].bouncing);
						ds.writeBoolean(gameState.enemies[i].frozen);
						ds.writeBoolean(gameState.enemies[i].pendingMerge);
						ds.writeBoolean(gameState.enemies[i].merged);
						ds.writeInt(gameState.enemies[i].mergeTimer);
						ds.writeInt(gameState.enemies[i].frameCounter);
					}
				}// end of for
				ds.writeInt(gameState.cannonX);
				ds.writeInt(gameState.shotType);
				ds.writeInt(gameState.selectedEnemy);
				ds.writeLong(gameState.attackTimer);
			}// end of if
		} // end of try
		catch (Exception e) {
		} // end of catch
		try {
			// Opens or creates the store and removes the record whose id is one below the next id,
			// the last one added, so each save replaces the record the previous save added.
			RecordStore rs = RecordStore.openRecordStore("Hoovies", true);
			if (rs.getNumRecords() != 0)
				rs.deleteRecord(rs.getNextRecordID() - 1);
			byte buf[] = os.toByteArray();
			rs.addRecord(buf, 0, buf.length);
			rs.closeRecordStore();
			ds.close();
			os.close();
		} catch (Exception e) {
		} // end of catch
	}

	/**
	 * Reads the last added record. If there is none, rd stays null, the stream creation throws
	 * inside the second try, and every field keeps its value. Any read error stops reading partway
	 * and keeps the fields already read.
	 */
	public void load() {
		byte[] rd = null;
		try {
			RecordStore rs = RecordStore.openRecordStore("Hoovies", true);
			if (rs.getNumRecords() != 0)
				rd = rs.getRecord(rs.getNextRecordID() - 1);
			rs.closeRecordStore();
		} catch (Exception e) {
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					rd));
			canvas.savedLanguage = in.readInt();
			canvas.confirmed = in.readBoolean();
			canvas.playerName = in.readUTF();
			for (int i = 0; i < 5; i++) {
				GameScreen.scoresTM[i].name = in.readUTF();
				GameScreen.scoresTM[i].score = in.readInt();
				GameScreen.scoresMM[i].name = in.readUTF();
				GameScreen.scoresMM[i].score = in.readInt();
			}
			GameScreen.scoresMR[0].name = in.readUTF();
			GameScreen.scoresMR[0].score = in.readInt();
			if (canvas.playerName == null)
				canvas.playerName = "HOOVIE";
			gameState.inFrame = in.readBoolean();
			if (gameState.inFrame) {
				// The round is reset for its mode and level before its fields are overwritten, so
				// anything not stored (the lane count among them) keeps its reset value. The level
				// lies 20 bytes on, past shotsLeft, roundTimer, score and pendingScore.
				gameState.gameMode = in.readInt();
				in.mark(24);
				in.skipBytes(20);
				gameState.level = in.readInt();
				in.reset();
				gameState.resetRound();
				gameState.shotsLeft = in.readInt();
				gameState.roundTimer = in.readLong();
				gameState.score = in.readInt();
				gameState.pendingScore = in.readInt();
				gameState.level = in.readInt();
				gameState.opponentScore = in.readInt();
				gameState.roundsToWin = in.readInt();
				gameState.leftWins = in.readInt();
				gameState.rightWins = in.readInt();
				// The stored count of active bubbles becomes enemyCount, and each loaded slot is
				// marked active.
				gameState.enemyCount = in.readInt();
				for (int i = 0; i < gameState.enemyCount; i++) {
					gameState.enemies[i].frameIndex = in.readInt();
					gameState.enemies[i].xShrinkDelay = in.readInt();
					gameState.enemies[i].yShrinkDelay = in.readInt();
					gameState.enemies[i].xTicks = in.readInt();
					gameState.enemies[i].yTicks = in.readInt();
					gameState.enemies[i].column = in.readInt();
					gameState.enemies[i].x = in.readInt();
					gameState.enemies[i].y = in.readInt();
					gameState.enemies[i].size = in.readInt();
					gameState.enemies[i].smallSize = in.readInt();
					gameState.enemies[i].bigSize = in.readInt();
					gameState.enemies[i].imageOffsetX = in.readInt();
					gameState.enemies[i].imageOffsetY = in.readInt();
					gameState.enemies[i].xSpeed = in.readInt();
					gameState.enemies[i].ySpeed = in.readInt();
					gameState.enemies[i].scaledDx = in.readInt();
					gameState.enemies[i].scaledDy = in.readInt();
					gameState.enemies[i].fallSpeed = in.readInt();
					gameState.enemies[i].shrinkStep = in.readInt();
					gameState.enemies[i].state = in.readInt();
					gameState.enemies[i].baseTime = in.readLong();
					gameState.enemies[i].spawnTime = in.readLong();
					gameState.enemies[i].locked = in.readBoolean();
					gameState.enemies[i].exploding = in.readBoolean();
					gameState.enemies[i].bouncing = in.readBoolean();
					gameState.enemies[i].frozen = in.readBoolean();
					// The frozen flag is read to keep the stream aligned, then cleared so restored
					// bubbles move again in update.
					gameState.enemies[i].frozen = false;
					gameState.enemies[i].pendingMerge = in.readBoolean();
					gameState.enemies[i].merged = in.readBoolean();
					gameState.enemies[i].mergeTimer = in.readInt();
					gameState.enemies[i].frameCounter = in.readInt();
					gameState.enemies[i].active = true;
				}// end of for
				gameState.cannonX = in.readInt();
				// The value that save wrote from shotType is read into pendingAttack.
				gameState.pendingAttack = in.readInt();
				gameState.selectedEnemy = in.readInt();
				gameState.attackTimer = in.readLong();
			}// end of if
		} catch (Exception e) {
		}
		// Arms saving on exit even when nothing could be loaded.
		saveOnExit = true;
	}

	/**
	 * Inclusive range: the remainder modulo max-min+1 is added to min. Example: min 2, max 5 gives
	 * a remainder of 0 to 3 and a result of 2 to 5.
	 */
	public static int getRandom(int min, int max) {

		return min + (Math.abs(random.nextInt()) % (max - min + 1));
	}

	/**
	 * Ignores id and reports whether the single shared player is started.
	 */
	public static boolean isPlaying(int id) {
		if (musicPlayer != null)
			if (musicPlayer.getState() == Player.STARTED)
				return true;
		return false;
	}

	public static void playSound(int id) {
		// Ids above 4 all play file 7; the resource name is the id followed by .mid.
		if (id > 4)
			id = 7;
		try {
			// A new player is built only for a different id; repeating the current id rewinds the
			// existing player to time zero before it starts again.
			if (currentSound != id) {
				stopSound();
				musicPlayer = Manager.createPlayer(instance.getClass()
						.getResourceAsStream("/" + (id) + ".mid"),
						"audio/midi");
				// The menu music gets a loop count of 255 and volume 40; every other sound plays
				// once at volume 50.
				musicPlayer.setLoopCount((id == MENU) ? 255 : 1);
				musicPlayer.prefetch();
				musicPlayer.realize();
				currentSound = id;
				VolumeControl vc = (VolumeControl) musicPlayer
						.getControl("VolumeControl");
				if (vc != null) {
					vc.setLevel(((id == MENU) ? MENU_VOLUME : GAME_VOLUME));
				}
			} else {
				musicPlayer.stop();
				musicPlayer.setMediaTime(0L);
			}

			musicPlayer.start();
		} catch (Exception e) {
		}
	}

	public static void initSound() {
	}

	public static void vibrate() {
	}

	/**
	 * The loop body runs once per call because it sets musicPlayer to null; resetting currentSound
	 * makes the next playSound create a fresh player.
	 */
	public static void stopSound() {
		try {
			while (musicPlayer != null) {
				musicPlayer.stop();
				musicPlayer.deallocate();
				musicPlayer.close();

				musicPlayer = null;
				currentSound = -5;
			}
		} catch (Exception e) {
		}

	}

}
