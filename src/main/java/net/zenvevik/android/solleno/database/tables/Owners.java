/*
 * Names the owners table and its columns, all text apart from the autoincrement _id, and holds its
 * CREATE TABLE statement.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class Owners {

    public static final String TABLE_NAME = "owners_table";

    /**
     * _id is the row id name that Android's CursorAdapter expects.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_OWNER_TYPE = "owner_type";
    public static final String COLUMN_OWNER_USAGE = "owner_usage";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_CNP = "cnp";
    public static final String COLUMN_COUNTY = "county";
    public static final String COLUMN_MAIL = "mail";

    /**
     * Lists mail before county, the reverse of CREATE_SQL. This only sets the order of a
     * projection, so reads by column name are unaffected.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_OWNER_TYPE,
            COLUMN_OWNER_USAGE,
            COLUMN_NAME,
            COLUMN_CNP,
            COLUMN_MAIL,
            COLUMN_COUNTY
    };

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_OWNER_TYPE + " TEXT NULL, "
            + COLUMN_OWNER_USAGE + " TEXT NULL, "
            + COLUMN_NAME + " TEXT NULL, "
            + COLUMN_CNP + " TEXT NULL, "
            + COLUMN_COUNTY + " TEXT NULL, "
            + COLUMN_MAIL + " TEXT); ";

}
