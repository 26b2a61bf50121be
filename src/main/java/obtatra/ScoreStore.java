package obtatra;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * ScoreStore — persists scores in the RecordStore "ObtaTraScores".
 *
 * Store record (5 bytes):
 *   [0] type   = 1
 *   [1..4] rank (big-endian int)
 *
 * Entry record (13 bytes):
 *   [0] type   = 2
 *   [1..4] rank (big-endian int)
 *   [5..8] score  (big-endian int)
 *   [9..12] level (big-endian int)
 */
class ScoreStore {
    private RecordStore recordStore;   // open handle or null on failure
    private int storeId = 0;           // record ID for "store" value
    private byte[] storeData = new byte[5];
    private int entryId;               // record ID for "entry" value
    private byte[] entryData;

    /**
     * Builds default scratch buffers.
     */
    public ScoreStore() {
        // Default store record: type=1, rank=0
        storeData[0] = 1;
        writeInt(storeData, 1, 0);
        entryId = 0;
        // Default entry record: type=2, rank=0
        entryData = new byte[13];
        entryData[0] = 2;
        writeInt(entryData, 1, 0);
    }

    /**
     * Open or create the RecordStore "ObtaTraScores" and locate an existing
     * store record (type==1). Returns true if store is open.
     */
    boolean openStore() {
        try {
            recordStore = RecordStore.openRecordStore("ObtaTraScores", true);
        } catch (RecordStoreException e) {
            // ignored; a null recordStore signals failure below
        }
        // openRecordStore creates the store if needed, so null here only follows a caught
        // exception.
        if (recordStore == null) {
            return false;
        }
        try {
            storeId = 0;
            RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                int id = enumerator.nextRecordId();
                // Only records of exactly 5 bytes are read, so a longer entry record cannot
                // overflow storeData.
                if (recordStore.getRecordSize(id) == storeData.length) {
                    int bytesRead = recordStore.getRecord(id, storeData, 0);
                    if (bytesRead == storeData.length && storeData[0] == 1) {
                        storeId = id;
                        return true;
                    }
                }
            }
            // No store record exists yet; storeId stays 0, so saveRank will add one.
            return true;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Save (overwrite or add) the store record with new rank,
     * then calls loadEntry(rank) to load or prepare the matching entry record.
     */
    boolean saveRank(int rank) {
        // Write rank into both buffers:
        writeInt(storeData, 1, rank);
        // Both buffers carry the rank, so an entry added later is tagged with it.
        writeInt(entryData, 1, rank);

        if (recordStore == null) {
            return false;
        }
        try {
            // Record IDs start at 1, so 0 means the store record has not been written yet.
            if (storeId == 0) {
                storeId = recordStore.addRecord(storeData, 0, storeData.length);
            } else {
                recordStore.setRecord(storeId, storeData, 0, storeData.length);
            }
        } catch (RecordStoreException ex) {
            System.out.println("RecordStoreException");
            ex.printStackTrace();
            return false;
        }
        loadEntry(rank);
        return true;
    }

    /**
     * Find the entry record (type==2) with matching rank.
     * If none exists, entryId stays 0 and entryData is reset to defaults.
     */
    boolean loadEntry(int rank) {
        try {
            entryId = 0;
            // Requires a successful openStore; recordStore is used here without a null check.
            RecordEnumeration enumerator = recordStore.enumerateRecords(null, null, false);
            while (enumerator.hasNextElement()) {
                int id = enumerator.nextRecordId();
                if (recordStore.getRecordSize(id) == entryData.length) {
                    // getRecord overwrites entryData even for a non-matching record, which is why
                    // defaults are rewritten below.
                    int bytesRead = recordStore.getRecord(id, entryData, 0);
                    if (bytesRead == entryData.length && entryData[0] == 2
                            && readInt(entryData, 1) == rank) {
                        entryId = id;
                        return true;
                    }
                }
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return false;
        }
        // No matching record found → initialize to defaults
        entryData[0] = 2;
        writeInt(entryData, 1, rank);
        writeInt(entryData, 5, 0);
        writeInt(entryData, 9, 0);
        return true;
    }

    /**
     * Reads a 32-bit big-endian int from byte[] at given offset.
     */
    private int readInt(byte[] b, int offset) {
        // Masking with 255 stops sign extension, e.g. bytes 00 00 01 2C give 300.
        return ((b[offset + 0] & 255) << 24)
                | ((b[offset + 1] & 255) << 16)
                | ((b[offset + 2] & 255) << 8)
                | ((b[offset + 3] & 255) << 0);
    }

    /**
     * Writes a 32-bit big-endian int into byte[] at given offset.
     */
    private void writeInt(byte[] b, int offset, int val) {
        b[offset + 0] = (byte) ((val >> 24) & 255);
        b[offset + 1] = (byte) ((val >> 16) & 255);
        b[offset + 2] = (byte) ((val >> 8) & 255);
        b[offset + 3] = (byte) ((val >> 0) & 255);
    }

    /**
     * Stores (score, level) into the entry record.
     */
    boolean saveEntry(int score, int level) {
        // Expects loadEntry to have run for the current rank; entryId 0 adds a new record,
        // otherwise the found one is overwritten.
        writeInt(entryData, 5, score);
        writeInt(entryData, 9, level);
        try {
            if (entryId == 0) {
                entryId = recordStore.addRecord(entryData, 0, entryData.length);
            } else {
                recordStore.setRecord(entryId, entryData, 0, entryData.length);
            }
            return true;
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the value at offset 5 of entryData.
     */
    int getEntryScore() {
        return readInt(entryData, 5);
    }
}
