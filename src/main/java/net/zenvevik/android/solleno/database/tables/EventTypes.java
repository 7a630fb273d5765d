/*
 * Names the event_types table, a plain id-to-name lookup, and holds its CREATE TABLE statement;
 * the name may be NULL.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class EventTypes {
    public static final String TABLE_NAME = "event_types";

    public static final String COLUMN_ID = "event_type_id";
    public static final String COLUMN_NAME = "name";

    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_NAME
    };

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_NAME + " TEXT);";
}
