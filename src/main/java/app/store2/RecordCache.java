/*
 * Keeps a bounded high-score table in a named record store and replaces the lowest score once the
 * table is full. Callers open the store first, since getStore returns null until openStore runs.
 * They then use hasRoom to check whether a score qualifies, call save to add it, read entries
 * highest first, and close. One comparator serves both orders through sortState, which
 * firstRecordId flips to ascending only while it builds its enumeration.
 */
package app.store2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/* Keeps name/score entries in a record store,
 * each record holding a UTF name followed by an int score,
 * listed highest score first
 */

public class RecordCache implements RecordComparator { private static final int DESCENDING = 2;
	private static final int ASCENDING = 1;
	private RecordStore store;
	private final String storeName;
	/**
	 * Direction that compare uses; it is descending except briefly inside firstRecordId.
	 */
	private int sortState = DESCENDING;

	public RecordCache(String storeName) {
		this.storeName = storeName;
	}

	/**
	 * True when the store holds fewer than max records, or when the score is at least the lowest
	 * stored one, so a tie qualifies; any error yields false. Example: max 5, five records, lowest
	 * 40: a score of 40 fits, 39 does not.
	 */
	public final boolean hasRoom(int score, int max) {
		boolean hasRoom = false;
		try {
            if(this.getStore().getNumRecords() < max){
                hasRoom = true;
            }else {
                int firstId = this.firstRecordId();
                if (firstId == 0) {
                    hasRoom = true;
                }else if(score >= this.scoreOf(this.getStore().getRecord(firstId))){
                    hasRoom = true;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasRoom;
	}

	// Adds a String,int pair to a RMS store
	public final void save(int score, String name, int max) {
		DataOutputStream ds = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ds = new DataOutputStream(baos);
			ds.writeUTF(name);
			ds.writeInt(score);
			baos.flush();
			byte[] data = baos.toByteArray();
            // At capacity the lowest-scoring record is deleted before the add, whatever the new
            // score, so hasRoom is what keeps a smaller score from evicting a larger one.
            if(this.getStore().getNumRecords() >= max){
                int delId = this.firstRecordId();
                this.getStore().deleteRecord(delId);
            }
			this.getStore().addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ds.close();
			} catch (Exception ignore) {
			}
		}
	}

	// Id of the lowest-scoring record, or 0 if the store is empty
	private int firstRecordId() throws Exception {
		int id = 0;
		RecordEnumeration scores = null;
		try {
			// With keepUpdated false the enumeration is built and sorted at creation, so ascending
			// order applies only to this call and is restored at once for other readers.
			sortState = ASCENDING;
			scores = this.getStore().enumerateRecords(null, this, false);
			sortState = DESCENDING;
			if (scores.hasNextElement()) {
				id = scores.nextRecordId();
			}
		} catch (Exception e) {
			throw new Exception(e.toString());
		} finally {
			if (scores != null) {
				scores.destroy();
			}
		}
		return id;
	}

	public final String[] getEntries() throws Exception {

		RecordEnumeration scores = null;
		DataInputStream ds = null;
		try {
			scores = this.getStore().enumerateRecords(null, this, false);
			// Sized from the record count; entries come back highest score first as "name -
			// score", for example "ANNA - 120".
			String[] entries = new String[this.getStore().getNumRecords()];
			int count = 0;
			while (scores.hasNextElement()) {
				ds = new DataInputStream(new ByteArrayInputStream(scores
						.nextRecord()));

				entries[count] = (ds.readUTF() + " - " + ds.readInt());
				ds.close();
				count++;
			}
			return entries;

		} catch (Exception e) {
			throw new Exception(e.toString());
		} finally {
			if (scores != null) {
				scores.destroy();
			}
			try {
				ds.close();
			} catch (Exception ignore) {
			}
		}
	}

	public final int compare(byte[] b1, byte[] b2) {
		int result;
		int i1 = this.scoreOf(b1);
		int i2 = this.scoreOf(b2);
		// Scores 50 and 30: descending gives PRECEDES and ascending gives FOLLOWS; equal scores
		// return 0, the value of EQUIVALENT.
		if (i1 > i2) {
			if (sortState == DESCENDING) {
				result = PRECEDES;
			} else {
				result = FOLLOWS;
			}
		} else if (i1 < i2) {
			if (sortState == DESCENDING) {
				result = FOLLOWS;
			} else {
				result = PRECEDES;
			}
		} else {
			result = 0;
		}
		return result;
	}

	public final void closeStore() throws RecordStoreException {
		this.store.closeRecordStore();
	}

	// Opens RMS database
	public final void openStore() throws RecordStoreException {
		this.store = RecordStore.openRecordStore(storeName, true);
	}


    public final RecordStore getStore() {
        return store;
    }

    /**
     * A record that cannot be read as a UTF name followed by an int scores 0.
     */
    private int scoreOf(byte[] b) {
		int result = 0;
		DataInputStream ds = null;
		try {
			ds = new DataInputStream(new ByteArrayInputStream(b));
			ds.readUTF();
			result = ds.readInt();
		} catch (Exception e) {
		} finally {
			try {
				ds.close();
			} catch (Exception ignore) {
			}
		}
		return result;
	}
}
