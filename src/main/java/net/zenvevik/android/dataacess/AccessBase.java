/*
 * Maps one annotated model class onto an SQLite table by reflection and offers basic create, read,
 * update and delete operations on it. The constructor scans the model once to fix the table name,
 * the column list and a wrapper per mapped field. Reads turn cursor rows into new model instances
 * through getObjectFromCursor, and writes turn objects into ContentValues through
 * putContentValues. Each public operation opens a database from the shared BaseDbHelper and closes
 * it before returning, so no connection is held between calls.
 */
package net.zenvevik.android.dataacess;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.dataacess.annotations.ForeignKey;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.StringUtils;

public class AccessBase<T> {

    protected BaseDbHelper dbHelper;
    protected String tableName;
    /**
     * Built in the same order as modelFields, so the query projection and the field wrappers line
     * up.
     */
    protected String[] columnNames;

    /**
     * Stays null when the model has no Id field; scanModel also uses it to spot a second Id field.
     */
    protected String idColumnName;

    /**
     * Used for newInstance, so the model needs an accessible no-argument constructor.
     */
    private Class<T> modelType;

    /**
     * Null when the model declares no Id field; getObjectID then throws and insert skips writing
     * the new id back.
     */
    private FieldWrapper idField;
    private List<FieldWrapper> modelFields;

    //Constructor

    public AccessBase(BaseDbHelper dbHelper, Class<T> modelType) {
        this.dbHelper = dbHelper;
        this.modelType = modelType;
        scanModel();
    }

    /**
     * Only fields declared directly on the model class are seen, not inherited ones. A field
     * carrying several mapping annotations is taken by the first matching branch: Field, then
     * ForeignKey, then Id.
     */
    private void scanModel() {
        if (!modelType.isAnnotationPresent(Model.class)) {
            throw new RuntimeException("Model annotation not found");
        }

        Model modelAnnotation = modelType.getAnnotation(Model.class);
        tableName = modelAnnotation.TableName();

        ArrayList<String> columnNamesList = new ArrayList<String>();
        modelFields = new ArrayList<FieldWrapper>();

        for (Field field : modelType.getDeclaredFields()) {
            if (field.isAnnotationPresent(net.zenvevik.android.dataacess.annotations.Field.class)) {
                // Private model fields can be read and written later only because they are made
                // accessible here.
                field.setAccessible(true);
                net.zenvevik.android.dataacess.annotations.Field fieldAnnotation = field.getAnnotation(net.zenvevik.android.dataacess.annotations.Field.class);
                modelFields.add(new FieldWrapper(fieldAnnotation, field));
                columnNamesList.add(fieldAnnotation.Name());
            } else if (field.isAnnotationPresent(ForeignKey.class)) {
                field.setAccessible(true);
                ForeignKey fkAnnotation = field.getAnnotation(ForeignKey.class);
                modelFields.add(new FieldWrapper(fkAnnotation, field));
                columnNamesList.add(fkAnnotation.Name());

            } else if (field.isAnnotationPresent(Id.class)) {
                field.setAccessible(true);
                Id idAnnotation = field.getAnnotation(Id.class);

                FieldWrapper idFieldWrapper = new FieldWrapper(idAnnotation, field);

                modelFields.add(idFieldWrapper);
                columnNamesList.add(idAnnotation.Name());

                // A second Id field finds idColumnName already set and aborts construction.
                if (!StringUtils.isNullOrEmpty(idColumnName)) {
                    throw new IllegalStateException("Multiple id fields detected");
                }

                idField = idFieldWrapper;
                idColumnName = idAnnotation.Name();
            }
        }
        columnNames = new String[columnNamesList.size()];
        columnNames = columnNamesList.toArray(columnNames);
    }

    //////
    // Helpers
    /////

    protected T getObjectFromCursor(Cursor c) {
        // A new instance is filled column by column. getColumnIndexOrThrow throws if the row lacks
        // a mapped column, so the cursor must include all of columnNames.
        try {
            T object = modelType.newInstance();
            for (FieldWrapper fieldWrapper : modelFields) {
                int columnIndex = c.getColumnIndexOrThrow(fieldWrapper.columnName);

                // SQL NULL leaves the field at the value the no-argument constructor gave it.
                if (c.isNull(columnIndex)) {
                    continue;
                }

                Class<?> type = fieldWrapper.field.getType();
                if (type == int.class) {
                    fieldWrapper.field.setInt(object, c.getInt(columnIndex));
                } else if (type == long.class) {
                    fieldWrapper.field.setLong(object, c.getLong(columnIndex));
                } else if (type == short.class) {
                    fieldWrapper.field.setShort(object, c.getShort(columnIndex));
                } else if (type == float.class) {
                    fieldWrapper.field.setFloat(object, c.getFloat(columnIndex));
                } else if (type == double.class) {
                    fieldWrapper.field.setDouble(object, c.getDouble(columnIndex));
                } else if (type == String.class) {
                    fieldWrapper.field.set(object, c.getString(columnIndex));
                } else if (type == Boolean.TYPE) {
                    // Booleans are stored as INTEGER; any nonzero value, for example 1 or 2, reads
                    // back as true and 0 reads as false.
                    fieldWrapper.field.setBoolean(object, c.getInt(columnIndex) != 0);
                } else {
                    // Boxed types such as Integer and any other class fall through to this error.
                    throw new IllegalStateException("Unknown type " + type.toString() + " for " + fieldWrapper.field.getName());
                }
            }

            return object;
        } catch (InstantiationException e) {
            Logger.e(e);
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new RuntimeException(e);
        }
    }

    protected void putContentValues(ContentValues put, T object) {
        try {
            for (FieldWrapper fieldWrapper : modelFields) {
                // An autoincrement id is left out so that SQLite assigns it on insert and an
                // update does not overwrite it; a non-autoincrement id is written like any other
                // column.
                if (fieldWrapper.isId && fieldWrapper.autoincrement) {
                    continue;
                }

                Class<?> type = fieldWrapper.field.getType();
                if (type == int.class) {
                    put.put(fieldWrapper.columnName, fieldWrapper.field.getInt(object));
                } else if (type == long.class) {
                    put.put(fieldWrapper.columnName, fieldWrapper.field.getLong(object));
                } else if (type == short.class) {
                    put.put(fieldWrapper.columnName, fieldWrapper.field.getShort(object));
                } else if (type == float.class) {
                    put.put(fieldWrapper.columnName, fieldWrapper.field.getFloat(object));
                } else if (type == double.class) {
                    put.put(fieldWrapper.columnName, fieldWrapper.field.getDouble(object));
                } else if (type == String.class) {
                    put.put(fieldWrapper.columnName, (String) fieldWrapper.field.get(object));
                } else if (type == Boolean.TYPE) {
                    put.put(fieldWrapper.columnName, (Boolean) fieldWrapper.field.getBoolean(object));
                } else {
                    throw new IllegalStateException("Unknown type " + type.toString());
                }
            }
        } catch (IllegalAccessException e) {
            Logger.e(e);
            throw new RuntimeException(e);
        }
    }

    protected ContentValues objectToContentValues(T object) {
        // A fresh ContentValues is made for each object, so batch loops never share values between
        // rows.
        ContentValues values = new ContentValues();
        putContentValues(values, object);
        return values;
    }

    protected SQLiteDatabase getReadableDatabase() {
        return dbHelper.getReadableDatabase();
    }

    protected SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    protected long getObjectID(T object) {
        try {
            if (idField == null) {
                throw new IllegalStateException("Id field not found");
            }

            // Field.getLong also reads int and short fields by widening them, so those id types
            // work here as well.
            return idField.field.getLong(object);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Pairs a reflected field with its column name; only the Id constructor sets isId and reads
     * the autoincrement flag.
     */
    private static class FieldWrapper {

        String columnName;
        Field field;
        boolean isId;
        boolean autoincrement;

        private FieldWrapper(net.zenvevik.android.dataacess.annotations.Field fieldAnnotation, Field field) {
            this.columnName = fieldAnnotation.Name();
            this.isId = false;
            this.autoincrement = false;
            this.field = field;
        }

        private FieldWrapper(ForeignKey fkAnnotation, Field field) {
            this.columnName = fkAnnotation.Name();
            this.isId = false;
            this.autoincrement = false;
            this.field = field;
        }

        private FieldWrapper(Id idAnnotation, Field field) {
            this.columnName = idAnnotation.Name();
            this.isId = true;
            this.autoincrement = idAnnotation.Autoincrement();
            this.field = field;
        }
    }

    ///////
    // CRUD
    //////

    public T get(long id) {
        // The id is a long concatenated into the selection, so no selection arguments are needed.
        // This needs the model to declare an Id field, and only the first matching row is mapped;
        // null is returned when none matches.
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.query(
                tableName,
                columnNames,
                idField.columnName + " = " + id,
                null,
                null,
                null,
                null);

        T result = null;

        if (c.moveToFirst()) {
            result = getObjectFromCursor(c);
        }
        // The cursor is closed before its database, and both are closed before the result is
        // returned, so the object keeps no database resources.
        c.close();

        db.close();

        return result;
    }

    public List<T> getAll() {
        SQLiteDatabase db = getReadableDatabase();

        // No selection and no ordering, so rows come back in whatever order SQLite returns them.
        Cursor c = db.query(
                tableName,  // The table to query
                columnNames,
                null,
                null,
                null, // don't group the rows
                null, // don't filter by row groups
                null
        );

        List<T> objectList = new ArrayList<T>();
        // moveToFirst is false on an empty table, giving an empty list rather than null.
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                objectList.add(getObjectFromCursor(c));
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        return objectList;
    }

    public List<T> getByField(String fieldname, String fieldvalue) {
        SQLiteDatabase db = getReadableDatabase();
        List<T> objectList;

        // The column name is placed in the SQL text as given, so it must be a column of this
        // table; only the value is bound. A null value becomes the text "null" through
        // String.valueOf and matches only that text.
        Cursor c = db.query(
                tableName,  // The table to query
                columnNames,
                fieldname + " = ?",
                new String[]{String.valueOf(fieldvalue)},
                null, // don't group the rows
                null, // don't filter by row groups
                null
        );

        objectList = new ArrayList<T>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                objectList.add(getObjectFromCursor(c));
                c.moveToNext();
            }
        }
        c.close();
        db.close();
        return objectList;
    }

    public long count() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts every row in the table, with no filter.
        long count = DatabaseUtils.queryNumEntries(db, tableName);
        db.close();
        return count;
    }

    public long insert(T object) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = objectToContentValues(object);
        long insertID = 0;
        try {
            // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and that value is
            // then written into the id field as well.
            insertID = db.insert(tableName, null, values);

            // The new row id is written back only for int or long id fields. For example, an
            // insert that gets row id 42 sets the object's id to 42. Without an Id field, type is
            // null and neither branch runs.
            Class<?> type = idField != null ? idField.field.getType() : null;

            if (type == int.class) {
                idField.field.setInt(object, (int) insertID);
            } else if (type == long.class) {
                idField.field.setLong(object, insertID);
            }

        } catch (IllegalAccessException e) {
            Logger.e(e);
            // The database is still closed by the finally block before the 0 is returned.
            return 0;
        } finally {
            db.close();
        }
        return insertID;
    }

    public boolean insert(List<T> objectList) {
        SQLiteDatabase db = getWritableDatabase();
        // All rows go into one transaction. New ids are not written back into the objects, and an
        // empty list commits nothing and returns true.
        db.beginTransaction();
        try {
            for (T object : objectList) {
                ContentValues values = objectToContentValues(object);
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.e(ex);
            // Any thrown exception, such as an unsupported field type, skips
            // setTransactionSuccessful, so endTransaction rolls back every insert in the batch.
            return false;
        } finally {
            // endTransaction must run before close, or the transaction would be left open on the
            // connection.
            db.endTransaction();
            db.close();
        }
        return true;
    }

    public boolean delete(long id) {
        String[] params = {String.valueOf(id)};
        SQLiteDatabase db = getWritableDatabase();
        // The id is bound as a string argument; true means at least one row was removed.
        int count = db.delete(tableName, idColumnName + " = ? ", params);
        db.close();
        return count > 0;
    }

    public int deleteAll() {
        SQLiteDatabase db = getWritableDatabase();
        // A where clause of "1" deletes every row while still reporting how many rows were
        // removed.
        int deleted = db.delete(tableName, "1", null);
        db.close();
        return deleted;
    }

    public int deleteByField(String fieldname, String filedvalue) {
        SQLiteDatabase db = getWritableDatabase();
        // As in getByField, the column name goes into the SQL text and only the value is bound.
        int result = db.delete(tableName, fieldname + " = ? ", new String[]{filedvalue});
        db.close();
        return result;
    }

    public  boolean update(T object) {
        // The id is read before any database is opened, so a model without an Id throws before a
        // connection exists. The SET list has every column except an autoincrement id, and false
        // means no row had that id.
        String[] params = {String.valueOf(getObjectID(object))};
        ContentValues updates = objectToContentValues(object);

        SQLiteDatabase db = getWritableDatabase();
        int count = db.update(tableName, updates, idColumnName + " = ? ", params);

        db.close();

        return count > 0;
    }

    public boolean update(List<T> objectList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (T object : objectList) {
                ContentValues updates = objectToContentValues(object);
                // A missing Id field makes getObjectID throw inside the try block, which rolls
                // back the whole batch and returns false.
                db.update(tableName, updates, idColumnName + " = ? ", new String[]{String.valueOf(getObjectID(object))});
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Logger.e(ex);
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

}
