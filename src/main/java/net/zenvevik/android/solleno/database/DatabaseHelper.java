package net.zenvevik.android.solleno.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.zenvevik.android.utils.Logger;

/**
 * Helper class managing database creation and version management.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // Indicates the database version.
    private static final int DATABASE_VERSION = 4;

    /**
     * Initializes the database object
     * @param context Represents the Context of a Services of an Activity class
     */
    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate only when this file does not exist yet. It calls
        // onUpgrade when the stored version is lower than DATABASE_VERSION.
        super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Called when the database is created for the first time. This is where the creation of tables
     * and the initial population of the tables should happen
     * @param database Represents the database object
     */
    @Override
    public void onCreate(SQLiteDatabase database) {
        //create owners_table
        database.execSQL("CREATE TABLE owners_table" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "owner_type TEXT NULL, " +
                "owner_usage TEXT NULL, " +
                "name TEXT NULL, " +
                "cnp TEXT NULL, " +
                "county TEXT NULL, " +
                "mail TEXT); ");
        Logger.i("Created table: owners_table");

        //create vehicles_table
        database.execSQL("CREATE TABLE vehicles_table" +
                " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "vehicle_type INTEGER NOT NULL, " +
                "brand_id INTEGER NOT NULL, " +
                "brand_name TEXT NOT NULL, " +
                "model_id INTEGER NOT NULL, " +
                "model_name TEXT NOT NULL, " +
                "usage TEXT, " +
                "license_plate TEXT NOT NULL, " +
                "chassis TEXT, " +
                "engine_capacity INTEGER, " +
                "power INTEGER, " +
                "fuel INTEGER, " +
                "color TEXT, " +
                "picture TEXT, " +
                "fabrication_year INTEGER, " +
                "owner_id INTEGER);");
        // owner_id has no FOREIGN KEY clause, so SQLite does not check that the owner row exists.
        Logger.i("Created table: vehicles_table");

        //create events table
        database.execSQL("CREATE TABLE events ( " +
                "event_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "event_definition_id INTEGER, " +
                "due_date INTEGER NOT NULL, " +
                "done_date INTEGER, " +
                "was_triggered INTEGER DEFAULT 0);");
        // Dates are stored as INTEGER. due_date is required, and was_triggered starts at 0 when
        // omitted.
        Logger.i("Created table: events");

        //create event_defs table
        database.execSQL("CREATE TABLE event_definitions ( " +
                "event_definition_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "car_id INTEGER, " +
                "event_type_id INTEGER, " +
                "name TEXT NOT NULL, " +
                "description TEXT, " +
                "start_date INTEGER, " +
                "recursive_time INTEGER, " +
                "alert_pre_time INTEGER, " +
                "is_active INTEGER);");
        Logger.i("Created table: event_definitions");

        //create notifications table
        database.execSQL("CREATE TABLE notifications ( " +
                "entry INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, " +
                "category INTEGER, " +
                "icon INTEGER, " +
                "sound INTEGER, " +
                "vibrate INTEGER, " +
                "lights INTEGER, " +
                "title TEXT, " +
                "message TEXT, " +
                "page INTEGER, " +
                "link TEXT, " +
                "viewed INTEGER, " +
                "date_created INTEGER, " +
                "date_viewed INTEGER);");
        Logger.i("Created table: notifications");
    }

    public void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS lets the drop succeed on databases where the table was never created. The name
        // is concatenated into the SQL unescaped.
        final String dropTableQuery = "DROP TABLE IF EXISTS " + tableName + ";";
        db.execSQL(dropTableQuery);
        Logger.i("Dropped table ", tableName);
    }

    /**
     * Any version increase wipes every table and all stored data. Nothing is migrated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // We clear the database if a better version of the database schema is brought in.
        dropTable(db, "owners_table");
        dropTable(db, "vehicles_table");
        dropTable(db, "events");
        dropTable(db, "event_definitions");
        dropTable(db, "notifications");

        //create tables again
        onCreate(db);
    }

    public static final String DATABASE_FILE_NAME = "solleno_masina_mea.db";
}
