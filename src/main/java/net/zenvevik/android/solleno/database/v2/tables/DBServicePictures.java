/*
 * Replaces the stored picture strings for one service and reads them back, recording each change
 * in the sync journal. add first reads the primary keys of the service's existing rows, deletes
 * those rows, then inserts one row per given picture and keeps each new key. After the database is
 * closed it opens one DBMasterSync transaction and logs a DELETED entry per old key and a MODIFIED
 * entry per new key. getAll returns the picture column of every row for a service.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = "masinamea__service_pictures")
public class DBServicePictures extends BaseDBTable {
    public DBServicePictures() {
    }

    /**
     * Swaps the whole picture set of a service: any rows not in pictureList are gone afterwards,
     * and an empty list leaves the service with no pictures and only DELETED journal entries.
     */
    public void add(long serviceID, List<String> pictureList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Long> listPksForRemovedRecords = new ArrayList<>();
        List<Long> listPksForAddedRecords = new ArrayList<>();
//      <editor-fold desc="Delete old records">
        Cursor c = db.rawQuery("SELECT " + table.ID + " FROM " + table.table_name + " WHERE " + table.serviceID + " = ?", new String[]{String.valueOf(serviceID)});
        // The old keys must be read before the delete below, because the journal needs them and
        // they cannot be queried once the rows are gone.
        while (c.moveToNext()) {
            listPksForRemovedRecords.add(c.getLong(c.getColumnIndexOrThrow(table.ID)));
        }
        c.close();
        db.delete(table.table_name, table.serviceID + " = ?", new String[]{String.valueOf(serviceID)});
//      </editor-fold>
//      <editor-fold desc="Insert new records">
        for (String pic : pictureList) {
            ContentValues values = new ContentValues();
            values.put(table.serviceID, serviceID);
            values.put(table.picture, pic);
            // insert returns the row ID SQLite assigned, which becomes the journal key for the new
            // picture.
            long insertID = db.insert(table.table_name, null, values);
            listPksForAddedRecords.add(insertID);
        }
//      </editor-fold>
        db.close();
        // Example: replacing 2 old pictures with 3 new ones logs 2 DELETED and then 3 MODIFIED
        // entries, all inside one DBMasterSync transaction.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        if (listPksForRemovedRecords.size() > 0) {
            for (Long aLong : listPksForRemovedRecords) {
                SyncJournal syncJournal = new SyncJournal(aLong, table.table_name, 0L, SyncJournal.Actions.DELETED);
                dbMasterSync.add(syncJournal);
            }
        }
        if (listPksForAddedRecords.size() > 0) {
            for (Long aLong : listPksForAddedRecords) {
                SyncJournal syncJournal = new SyncJournal(aLong, table.table_name, 0L, SyncJournal.Actions.MODIFIED);
                dbMasterSync.add(syncJournal);
            }
        }

        dbMasterSync.endTransaction();
    }

    /**
     * Returns pictures in the order SQLite yields them, since the query has no ORDER BY; an
     * unknown serviceID gives an empty list.
     */
    public List<String> getAll(long serviceID) {
        List<String> pictureList = new ArrayList<String>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(table.table_name, new String[]{table.picture}, table.serviceID + " = ?", new String[]{String.valueOf(serviceID)}, null, null, null);
        while (c.moveToNext()) {
            pictureList.add(c.getString(c.getColumnIndexOrThrow(table.picture)));
        }
        c.close();
        db.close();
        return pictureList;
    }

    /**
     * Column names shared by the SQL above and by the annotations on the fields below, so a rename
     * here changes both.
     */
    public interface table {
        public static final String table_name = "masinamea__service_pictures";
        public static final String ID = "ID";
        public static final String serviceID = "service_id";
        public static final String picture = "picture";
    }

    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.serviceID)
    private String serviceID;
    @Field(Name = table.picture)
    private String picture;
}
