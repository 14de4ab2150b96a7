package app.store;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Settings
 * <p>
 * Persists and loads three on/off settings, packed as bits of one byte,
 * using RMS (RecordStore).
 * </p>
 */
public class Settings {
	public static boolean soundOn = false;
	public static boolean vibrateOn = false;
	public static boolean firstOption = false;

	/**
	 * Saves settings to RMS.
	 */
	public static final void saveSettings() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("settings", true);
			// Bits: 1 firstOption, 2 soundOn, 4 vibrateOn. For example, sound and vibration
			// without the first option gives 6.
			byte[] data = new byte[] { 0 };
			if (firstOption) {
				++data[0];
			}
			if (soundOn) {
				data[0] += 2;
			}
			if (vibrateOn) {
				data[0] += 4;
			}
			// Overwrites record 1, which exists only once loadSettings has created it; store
			// errors are ignored.
			store.setRecord(1, data, 0, 1);
		}
		catch (RecordStoreException e) {
		}
		finally {
			try {
				store.closeRecordStore();
			}
			catch (RecordStoreException e) {
			}
		}
	}

	/**
	 * Loads settings from RMS, creating the record with all settings on if it is missing.
	 */
	public static final void loadSettings() {
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore("settings", true);
			byte[] data;
			if (store.getNumRecords() == 0) {
				// A new store starts with 7, all three settings on.
				data = new byte[] { 7 };
				store.addRecord(data, 0, 1);
			} else {
				data = store.getRecord(1);
			}
			firstOption = ((data[0]) & 1) == 1;
			soundOn = ((data[0]) & 2) == 2;
			vibrateOn = ((data[0]) & 4) == 4;
		}
		catch (RecordStoreException e) {
		}
		finally {
			try {
				store.closeRecordStore();
			}
			catch (RecordStoreException e) {
			}
		}
	}
}
