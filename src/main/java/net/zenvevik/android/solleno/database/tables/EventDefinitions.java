/*
 * Names the event_definitions table and its columns and holds the SQL that creates it. Each row
 * describes a named event tied to a car and an event type, with a start date, repeat interval,
 * alert lead time and active flag, all stored as integers.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class EventDefinitions {
    public static final String TABLE_NAME = "event_definitions";

    /**
     * Same name as Events.COLUMN_EVENT_DEFINITION_ID, so a SELECT * over a join of the two tables
     * returns two columns with this name, holding equal values under the join condition.
     */
    public static final String COLUMN_ID = "event_definition_id";
    public static final String COLUMN_CAR_ID = "car_id";
    public static final String COLUMN_EVENT_TYPE_ID = "event_type_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_START_DATE = "start_date";
    public static final String COLUMN_RECURSIVE_TIME = "recursive_time";
    public static final String COLUMN_ALERT_PRE_TIME = "alert_pre_time";
    public static final String COLUMN_IS_ACTIVE = "is_active";

    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_CAR_ID,
            COLUMN_EVENT_TYPE_ID,
            COLUMN_NAME,
            COLUMN_DESCRIPTION,
            COLUMN_START_DATE,
            COLUMN_RECURSIVE_TIME,
            COLUMN_ALERT_PRE_TIME,
            COLUMN_IS_ACTIVE
    };

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_CAR_ID + " INTEGER, "
            + COLUMN_EVENT_TYPE_ID + " INTEGER, "
            + COLUMN_NAME + " TEXT NOT NULL, "
            + COLUMN_DESCRIPTION + " TEXT, "
            + COLUMN_START_DATE + " INTEGER, "
            + COLUMN_RECURSIVE_TIME + " INTEGER, "
            + COLUMN_ALERT_PRE_TIME + " INTEGER, "
            + COLUMN_IS_ACTIVE + " INTEGER);";
}
