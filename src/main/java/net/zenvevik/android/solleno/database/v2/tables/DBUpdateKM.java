/*
 * Stores kilometer readings per car and mirrors every write into the sync journal. add, update and
 * delete each change one row, close the database, and then log a single entry in its own
 * DBMasterSync transaction: MODIFIED for inserts and updates, DELETED for deletes. Dates go into
 * the table as epoch milliseconds from Calendar.getTimeInMillis and come back out as a new
 * Calendar in getList, which returns a car's readings newest first.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = "masinamea__km_update")
public class DBUpdateKM extends BaseDBTable {

    public DBUpdateKM() {
    }

    /**
     * kmUpd.date must be set, since its milliseconds are read for the date column; the ID SQLite
     * gives the new row is what the journal records.
     */
    public void add(KilometersUpdate kmUpd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(table.carID, kmUpd.carID);
        values.put(table.dateAdded, kmUpd.date.getTimeInMillis());
        values.put(table.value, kmUpd.value);
        long insertedID = db.insert(table.table_name, null, values);
        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        SyncJournal journal = new SyncJournal(insertedID, table.table_name, 0L, SyncJournal.Actions.MODIFIED);
        dbMasterSync.add(journal);
        dbMasterSync.endTransaction();
    }

    /**
     * Overwrites car, date and value of the row whose ID equals kmUpd.ID; the affected row count
     * is not checked, so the journal entry is written whether or not such a row exists.
     */
    public void update(KilometersUpdate kmUpd) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(table.carID, kmUpd.carID);
        values.put(table.dateAdded, kmUpd.date.getTimeInMillis());
        values.put(table.value, kmUpd.value);
        db.update(table.table_name, values, table.ID + " = ?", new String[]{String.valueOf(kmUpd.ID)});
        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        SyncJournal journal = new SyncJournal(kmUpd.ID, table.table_name, 0L, SyncJournal.Actions.MODIFIED);
        dbMasterSync.add(journal);
        dbMasterSync.endTransaction();
    }

    /**
     * Only the key is needed here, and it goes straight into the DELETED journal entry once the
     * row is removed.
     */
    public void delete(long ID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(table.table_name, table.ID + " = ?", new String[]{String.valueOf(ID)});
        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        SyncJournal journal = new SyncJournal(ID, table.table_name, 0L, SyncJournal.Actions.DELETED);
        dbMasterSync.add(journal);
        dbMasterSync.endTransaction();
    }

    /**
     * Sorting on date_added descending puts the latest reading first: rows stored with 1000 and
     * 2000 come back as 2000, then 1000.
     */
    public List<KilometersUpdate> getList(long carID) {

        List<KilometersUpdate> kilometersUpdateList = new ArrayList<KilometersUpdate>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(table.table_name, new String[]{
                table.ID,
                table.carID,
                table.dateAdded,
                table.value
        }, table.carID + " = ?", new String[]{String.valueOf(carID)}, null, null, table.dateAdded + " DESC");
        while (c.moveToNext()) {
            KilometersUpdate kmUpd = new KilometersUpdate();
            kmUpd.ID = c.getLong(c.getColumnIndexOrThrow(table.ID));
            kmUpd.carID = c.getLong(c.getColumnIndexOrThrow(table.carID));
            // A fresh Calendar per row is needed so each reading keeps its own date; getInstance
            // uses the device's default time zone.
            Calendar c1 = Calendar.getInstance();
            c1.setTimeInMillis(c.getLong(c.getColumnIndexOrThrow(table.dateAdded)));
            kmUpd.date = c1;
            kmUpd.value = c.getLong(c.getColumnIndexOrThrow(table.value));
            kilometersUpdateList.add(kmUpd);
        }
        c.close();
        db.close();
        return kilometersUpdateList;

    }

    /**
     * Annotated fields tie this class to the table for the annotation-based mapping; the methods
     * above work through ContentValues and never read these fields.
     */
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.carID)
    private String carID;
    @Field(Name = table.dateAdded)
    private long date;
    @Field(Name = table.value)
    private long value;

    public interface table {
        public static final String table_name = "masinamea__km_update";
        public static final String ID = "ID";
        public static final String carID = "carID";
        public static final String dateAdded = "date_added";
        public static final String value = "value";
    }
}
