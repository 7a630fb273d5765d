/*
 * Holds the notifications table name, its column names, a column list and a CREATE TABLE statement
 * as string constants. The table and column names match the ones DBNotifications uses.
 */
package com.ixnonia.mstd.tables;

public abstract class Notifications {
    public static final String TABLE_NAME = "notifications";

    public static final String COLUMN_ENTRY = "entry";

    public static final String COLUMN_TYPE = "type";

    public static final String COLUMN_CATEGORY = "category";

    public static final String COLUMN_ICON = "icon";

    public static final String COLUMN_SOUND = "sound";

    public static final String COLUMN_VIBRATE = "vibrate";

    public static final String COLUMN_LIGHTS = "lights";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_MESSAGE = "message";

    public static final String COLUMN_PAGE = "page";

    public static final String COLUMN_LINK = "link";

    public static final String COLUMN_VIEWED = "viewed";

    public static final String COLUMN_DATE_CREATED = "date_created";

    public static final String COLUMN_DATE_VIEWED = "date_viewed";

    /**
     * Projection of every column. Its order differs from CREATE_SQL (viewed comes last here), so
     * read columns from a cursor by name, not by position.
     */
    public static final String[] ALL_COLUMNS = {

            COLUMN_ENTRY,
            COLUMN_TYPE,
            COLUMN_CATEGORY,
            COLUMN_ICON,
            COLUMN_SOUND,
            COLUMN_VIBRATE,
            COLUMN_LIGHTS,
            COLUMN_TITLE,
            COLUMN_MESSAGE,
            COLUMN_PAGE,
            COLUMN_LINK,
            COLUMN_DATE_CREATED,
            COLUMN_DATE_VIEWED,
            COLUMN_VIEWED
    };

    /**
     * With INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns increasing ids and never reuses the
     * id of a deleted row. Every other column is nullable, and booleans and dates are stored as
     * INTEGER.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ENTRY + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TYPE + " INTEGER, "
            + COLUMN_CATEGORY + " INTEGER, "
            + COLUMN_ICON + " INTEGER, "
            + COLUMN_SOUND + " INTEGER, "
            + COLUMN_VIBRATE + " INTEGER, "
            + COLUMN_LIGHTS + " INTEGER, "
            + COLUMN_TITLE + " TEXT, "
            + COLUMN_MESSAGE + " TEXT, "
            + COLUMN_PAGE + " INTEGER, "
            + COLUMN_LINK + " TEXT, "
            + COLUMN_VIEWED + " INTEGER, "
            + COLUMN_DATE_CREATED + " INTEGER, "
            + COLUMN_DATE_VIEWED + " INTEGER);";
}
