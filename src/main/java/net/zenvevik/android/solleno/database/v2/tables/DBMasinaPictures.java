/*
 * Keeps the picture list of each car in one table and records every insert and delete in the sync
 * journal kept by DBMasterSync. add replaces a car's whole list and flags the first picture as
 * main, and cleanup removes the list. Both close their own database handle first, then write
 * DELETED or MODIFIED journal entries in one DBMasterSync transaction, whose end starts an upload,
 * and then raise the car-list reload flags on two activities. getAll and getMain only read.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnonia.mstd.modules.homepage.HomepageActivity;
import com.ixnonia.mstd.modules.homepage.HomepageMyCarActivity;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBMasinaPictures.table.table_name)
public class DBMasinaPictures extends BaseDBTable {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.carID)
    private String carID;
    @Field(Name = table.picture)
    private String picture;
    @Field(Name = table.isMain)
    private int isMain;

    public void add(long carID, List<String> pictures) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // The current row IDs are read before the delete so that each removed row can be journaled
        // as DELETED; after the delete they can no longer be found.
        Cursor cursor = db.rawQuery("SELECT " + table.ID + " FROM " + table.table_name + " WHERE " + table.carID + " = ?", new String[]{String.valueOf(carID)});
        List<Long> deletedIds = new ArrayList<Long>();
        List<Long> addedIds = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            deletedIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(table.ID)));
        }
        cursor.close();

        db.delete(table.table_name, table.carID + " = ?", new String[]{String.valueOf(carID)});

        int index = 0;
        // Replacement is delete-then-insert, so every picture gets a new row ID even if it was
        // saved before. For ["a.jpg", "b.jpg"], a.jpg gets is_main 1 and b.jpg gets 0; an empty
        // list leaves the car with no pictures, and getMain then returns "".
        for (String pic : pictures) {
            ContentValues values = new ContentValues();
            values.put(table.carID, carID);
            values.put(table.picture, pic);
            if (index == 0)
                values.put(table.isMain, 1);
            else
                values.put(table.isMain, 0);
            addedIds.add(db.insert(table.table_name, null, values));
            index++;
        }

        // The handle is closed before the journal transaction, which DBMasterSync opens itself;
        // its endTransaction also starts syncWithServer.
        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        if (deletedIds.size() > 0) {
            for (Long id : deletedIds)
                dbMasterSync.add(new SyncJournal(id, DBMasinaPictures.table.table_name, 0, SyncJournal.Actions.DELETED));
        }
        if (addedIds.size() > 0) {
            for (Long id : addedIds)
                dbMasterSync.add(new SyncJournal(id, DBMasinaPictures.table.table_name, 0, SyncJournal.Actions.MODIFIED));
        }
        dbMasterSync.endTransaction();

        // These static flags belong to the two activities and are set after every change to a
        // car's pictures.
        HomepageActivity.shouldReloadCarListWidget = true;
        HomepageMyCarActivity.shouldReloadCarListWidget = true;
    }

    /**
     * Returns every picture value stored for the car; the query has no ORDER BY, so the main
     * picture need not come first.
     */
    public List<String> getAll(long carID) {
        List<String> pictureList = new ArrayList<String>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(table.table_name, new String[]{table.picture}, table.carID + " = ?", new String[]{String.valueOf(carID)}, null, null, null);

        while (cursor.moveToNext()) {
            pictureList.add(cursor.getString(cursor.getColumnIndexOrThrow(table.picture)));
        }
        cursor.close();
        db.close();

        return pictureList;
    }

    /**
     * Returns the picture of the first row with is_main = 1, or an empty string when the car has
     * none, for instance after cleanup or after add with an empty list.
     */
    public String getMain(long carID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(table.table_name, new String[]{table.picture}, table.carID + " = ? AND " + table.isMain + " = ?", new String[]{String.valueOf(carID), String.valueOf(1)}, null, null, null);

        if (cursor.moveToNext()) {
            String mainPicture = cursor.getString(cursor.getColumnIndexOrThrow(table.picture));
            cursor.close();
            db.close();
            return mainPicture;
        }

        cursor.close();
        db.close();
        return "";
    }

    /**
     * Runs the same read, delete and journal steps as the first half of add, with nothing inserted
     * afterwards.
     */
    public void cleanup(long carID) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT " + table.ID + " FROM " + table.table_name + " WHERE " + table.carID + " = ?", new String[]{String.valueOf(carID)});
        List<Long> deletedIds = new ArrayList<Long>();
        while (cursor.moveToNext()) {
            deletedIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(table.ID)));
        }
        cursor.close();

        db.delete(table.table_name, table.carID + " = ?", new String[]{String.valueOf(carID)});


        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        if (deletedIds.size() > 0) {
            for (Long id : deletedIds)
                dbMasterSync.add(new SyncJournal(id, table.table_name, 0, SyncJournal.Actions.DELETED));
        }
        dbMasterSync.endTransaction();

        HomepageActivity.shouldReloadCarListWidget = true;
        HomepageMyCarActivity.shouldReloadCarListWidget = true;
    }

    public interface table {
        String table_name = "masinamea__masini_pictures";
        String ID = "ID";
        String carID = "vehicle_id";
        String picture = "picture";
        String isMain = "is_main";
    }
}
