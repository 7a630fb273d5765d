package net.zenvevik.android.solleno.database.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.database.DatabaseHelper;

/**
 * Generic table access where subclasses map rows to T and back. Each public method opens its own
 * database from dbHelper and closes it before returning, so no connection is kept between calls.
 */
public abstract class AccessBase<T> {
    protected DatabaseHelper dbHelper;
    private String tableName;
    private String idColumnName;
    private String[] columnNames;

    /**
     * Constructor
     * @param context Application context
     * @param tableName Table name
     * @param idColumnName Name of the column that holds the ID of the object
     * @param columnNames List of the columns of the table
     */
    public AccessBase(Context context, String tableName, String idColumnName, String[] columnNames) {
        dbHelper = new DatabaseHelper(context);
        this.tableName = tableName;
        this.idColumnName = idColumnName;
        this.columnNames = columnNames;
    }

    /**
     * Reads a cursor and returns the corresponding object
     * @param cursor Cursor that has data
     * @return The object containing the data
     */
    protected abstract T getObjectFromCursor(Cursor cursor);

    /**
     * Fills the given ContentValues object with fields and their values from the given object
     * @param contentValues The object that should obtain the values
     * @param object The object that has values set
     */
    protected abstract void putContentValues(ContentValues contentValues, T object);

    /**
     * Returns the ID of the object
     * @param object The object that has an ID
     * @return The object ID
     */
    protected abstract long getObjectID(T object);

    /**
     * Gets an object from the database by the given ID
     * @param objectId ID of the object
     * @return The desired object, if found
     */
    public T get(long objectId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT * FROM " + tableName + " WHERE " + idColumnName + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(objectId)});
        Object o = null;
        // Only the first matching row is mapped. If no row matches, the method returns null.
        if (cursor.moveToFirst()) {
            o = getObjectFromCursor(cursor);
        }
        cursor.close();
        db.close();
        return (T) o;

    }

    /**
     * Returns all the records from the table
     * @return List containing all the records from the table
     */
    public List<T> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only columnNames are selected, so getObjectFromCursor must read no column outside that
        // array, or getColumnIndexOrThrow throws.
        Cursor cursor = db.query(tableName,
                columnNames, null, null, null, null, null);
        List<T> eventList = new ArrayList<T>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                eventList.add(getObjectFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return eventList;
    }

    /**
     * Helper method to execute a single query on the table, using a string field as param
     * @param fieldName Name of the field to perform a query
     * @param fieldValue Value of the field to perform a query
     * @return List containing all entries matching the parameters
     */
    public List<T> getByField(String fieldName, String fieldValue) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<T> objectList = new ArrayList<T>();
        // fieldName goes into the SQL text as is, so it must be a column name of this table. Only
        // fieldValue is passed as a bound argument.
        String query = "SELECT * FROM " + tableName + " WHERE " + fieldName + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{fieldValue});
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                objectList.add(getObjectFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return objectList;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. The id is not written back
     * into the object.
     */
    public long insert(T object) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        //Call this method implemented in the child classes
        putContentValues(contentValues, object);

        long insertedID = -1;
        // The finally block closes the database even if the insert throws.
        try {
            insertedID = db.insert(tableName, null, contentValues);
        } finally {
            db.close();
        }
        return insertedID;
    }

    public boolean delete(long objectId) {
        String[] whereArgs = {String.valueOf(objectId)};

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns true whatever number of rows matched.
        db.delete(tableName, idColumnName + " = ? ", whereArgs);
        db.close();
        return true;
    }

    public boolean update(T object) {
        // The row is matched by getObjectID. putContentValues writes the mapped columns but never
        // the id column, so the id itself is never changed.
        String[] whereArgs = {String.valueOf(getObjectID(object))};

        ContentValues updateValues = new ContentValues();
        //Call this method implemented in the child classes
        putContentValues(updateValues, object);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(tableName, updateValues, idColumnName + " = ? ", whereArgs);
        db.close();
        return true;
    }
}
