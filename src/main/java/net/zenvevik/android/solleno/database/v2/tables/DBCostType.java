/*
 * Stores expense categories in SQLite: add inserts a named row, delete flags one row as deleted
 * instead of removing it, and getList reads every row back as CostType objects. Each write first
 * closes the database, then records the affected row ID as MODIFIED in a DBMasterSync journal
 * between beginTransaction and endTransaction.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.CostType;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBCostType.table.table_name)
public class DBCostType extends BaseDBTable {

    /**
     * Column name constants shared by the SQL below and by the field annotations.
     */
    public interface table {
        String table_name = "masinamea__cost_type";
        String ID = "ID";
        String name = "name";
        String deleted = "deleted";
    }

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.name)
    private String name;

    @Field(Name = table.deleted)
    private int deleted;

    /**
     * Returns the row ID from insert, which Android reports as -1 when the insert fails; new
     * categories start with deleted = 0.
     */
    public long add(String name) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(table.name, name);
        cv.put(table.deleted, 0);

        long insertID = db.insert(table.table_name, null, cv);

        db.close();
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(insertID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();

        return insertID;
    }

    /**
     * Soft delete: the row stays and keeps its ID, so getList still returns it with isDeleted
     * true, and the change is journaled as MODIFIED rather than DELETED.
     */
    public void delete(long ID) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(table.deleted, 1);


        db.update(table.table_name, cv, table.ID + " = ?", new String[]{String.valueOf(ID)});
        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(ID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();
    }

    /**
     * No selection or ordering is given, so soft-deleted rows are included and rows come in
     * whatever order SQLite returns; an empty table yields an empty list.
     */
    public List<CostType> getList() {
        List<CostType> costTypeList = new ArrayList<>();
        CostType ct;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query(table.table_name
                , new String[]{table.ID, table.name, table.deleted}
                , null
                , null
                , null
                , null
                , null);

        while (cursor.moveToNext()) {
            ct = new CostType();

            ct.ID = cursor.getLong(cursor.getColumnIndexOrThrow(table.ID));
            ct.name = cursor.getString(cursor.getColumnIndexOrThrow(table.name));
            // Only a stored 1 counts as deleted.
            ct.isDeleted = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(table.deleted)));
            costTypeList.add(ct);
        }

        cursor.close();
        db.close();

        return costTypeList;
    }

}
