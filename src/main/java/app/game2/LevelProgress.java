/*
 * Tracks the current level and the highest level reached, using the first byte of levels.dat as
 * the level count and a one-byte record in the levels record store. setCurrentLevel keeps
 * savedLevel as a running maximum, and save writes the current level only when it beats the stored
 * byte. openLevelsStream returns levels.dat positioned just past the marker of the current level.
 */
package app.game2;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public class LevelProgress {
	/**
	 * Static and overwritten by every construction; 0 if the resource can't be read.
	 */
	public static int levelCount;
	private int currentLevel;
	public int savedLevel;

	public LevelProgress() {
		try {
			InputStream stream = getClass().getResourceAsStream("/levels.dat");
			levelCount = stream.read();
			stream.close();
		}
		catch (Exception ex) {
			levelCount = 0;
		}
		savedLevel = loadSavedLevel();
	}

	public final int getCurrentLevel() {
		return currentLevel;
	}

	public final void setCurrentLevel(int level) {
		// With savedLevel 5, setting 3 keeps 5 and setting 7 raises it to 7.
		savedLevel = Math.max(savedLevel, level);
		currentLevel = level;
	}

	public final void advance() {
		setCurrentLevel(currentLevel + 1);
	}

	public final void save() {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("levels", true);
			if (recordStore.getNumRecords() < 1) {
				// Stored as one byte in the first record, whose record id is 1, the id
				// getRecord(1) reads.
				recordStore.addRecord(new byte[]{(byte)currentLevel}, 0, 1);
			}
			else {
				byte savedLevel = recordStore.getRecord(1)[0];
				if (currentLevel > savedLevel) {
					recordStore.setRecord(1, new byte[]{(byte)currentLevel}, 0, 1);
				}
			}
		}
		catch (Exception ex2) {
		}
		finally {
			try {
				// If the open failed, recordStore is null and this throws, which the empty catch
				// absorbs.
				recordStore.closeRecordStore();
			}
			catch (Exception exception) {
			}
		}
	}

	public final int getSavedLevel() {
		return savedLevel;
	}

	public final int loadSavedLevel() {
		int savedLevel = 0;
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("levels", true);
			if (recordStore.getNumRecords() > 0) {
				// Returns 0 when no record exists or the store can't be read.
				savedLevel = recordStore.getRecord(1)[0];
			}
		}
		catch (Exception ex2) {
		}
		finally {
			try {
				recordStore.closeRecordStore();
			}
			catch (Exception exception) {
			}
		}
		return savedLevel;
	}

	public final InputStream openLevelsStream() throws IOException {
		InputStream stream = getClass().getResourceAsStream("/levels.dat");
		int chunkOffset;
		// skip ahead to the ':' marker followed by the current level number
		while ((chunkOffset = stream.read()) != -1 && (chunkOffset != 58 || stream.read() != currentLevel)) {
		}
		// When no marker matches, the stream is returned at its end; a mismatch also consumes the
		// byte after the ':'.
		return stream;
	}
}
