/*
 * Names the events table, where each row is one occurrence of an event definition, and holds its
 * CREATE TABLE statement.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class Events {
    public static final String TABLE_NAME = "events";

    public static final String COLUMN_ID = "event_id";
    public static final String COLUMN_EVENT_DEFINITION_ID = "event_definition_id";
    public static final String COLUMN_DUE_DATE = "due_date";
    public static final String COLUMN_DONE_DATE = "done_date";
    public static final String COLUMN_WAS_TRIGGERED = "was_triggered";

    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_EVENT_DEFINITION_ID,
            COLUMN_DUE_DATE,
            COLUMN_DONE_DATE,
            COLUMN_WAS_TRIGGERED
    };

    /**
     * Only due_date is NOT NULL. done_date may be NULL, and was_triggered defaults to 0 when an
     * insert leaves it out. The v2 upgrade reads both dates as epoch milliseconds.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_EVENT_DEFINITION_ID + " INTEGER, "
            + COLUMN_DUE_DATE + " INTEGER NOT NULL, "
            + COLUMN_DONE_DATE + " INTEGER, "
            + COLUMN_WAS_TRIGGERED + " INTEGER DEFAULT 0);";
}
