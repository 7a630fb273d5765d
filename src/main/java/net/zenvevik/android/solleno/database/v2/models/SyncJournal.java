package net.zenvevik.android.solleno.database.v2.models;

/**
 * Records that a row in a named table was modified or deleted at a given timestamp.
 */
public class SyncJournal {

    /**
     * The row ID.
     */
    public long rowID = 0;

    /**
     * The table name.
     */
    public String table = "";

    public long timestamp = 0;

    public Actions action = null;


    /**
     * This is the only constructor, so the field defaults above are always overwritten.
     */
    public SyncJournal(long rowID, String table, long timestamp, Actions action) {
        this.rowID = rowID;
        this.table = table;
        this.timestamp = timestamp;
        this.action = action;
    }

    public enum Actions {
        MODIFIED(1),
        DELETED(2);

        private int id;

        Actions(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }

        /**
         * Maps 1 to MODIFIED and 2 to DELETED; any other id returns null.
         */
        public static Actions getById(int tipId) {
            for (Actions type : values())
                if (tipId == type.getId())
                    return type;
            return null;
        }
    }
}
