/*
 * Names the durate_vinieta table and its columns. It builds the CREATE TABLE statement with
 * String.format, filling the five %s slots in order with the table name and the four column names.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class VignetteDurations {

    public static final String TABLE_NAME = "durate_vinieta";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DISPLAY_NAME = "display_name";
    public static final String COLUMN_NUMBER_OF_DAYS = "number_of_days";
    public static final String COLUMN_NUMBER_OF_MONTHS = "number_of_months";

    public static final String CREATE_SQL = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT, %s INTEGER, %s INTEGER);",
            TABLE_NAME, COLUMN_ID, COLUMN_DISPLAY_NAME, COLUMN_NUMBER_OF_DAYS, COLUMN_NUMBER_OF_MONTHS);

}
