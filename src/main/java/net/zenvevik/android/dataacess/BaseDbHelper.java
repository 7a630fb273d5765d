/*
 * SQLiteOpenHelper base that builds SQLite table schemas from annotated model classes. Subclasses
 * register their models with registerModel, and onCreate then runs one CREATE TABLE statement per
 * model, in registration order, when the database is first created. onOpen turns on foreign-key
 * enforcement for writable connections, so the ON DELETE CASCADE clauses emitted here take effect.
 * onUpgrade is empty, so a version bump leaves the existing schema as it is.
 */
package net.zenvevik.android.dataacess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.dataacess.annotations.ForeignKey;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.StringUtils;

public abstract class BaseDbHelper extends SQLiteOpenHelper {
    /**
     * onCreate reads this list, so models must be registered before the database is first opened.
     */
    public List<Class> models;

    public BaseDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.models = new ArrayList<>();
    }

    /**
     * Duplicates are not filtered, so a model registered twice gets its CREATE TABLE run twice.
     */
    protected void registerModel(Class<?> clazz) {
        if (!clazz.isAnnotationPresent(Model.class)) {
            throw new RuntimeException("Model annotation not found");
        }
        models.add(clazz);
    }

    /**
     * Assumes the class has a Model annotation, as registerModel checks. Columns follow
     * getDeclaredFields order, and fields with none of the three annotations are left out. The
     * branch order here is Field, then Id, then ForeignKey, which differs from AccessBase; this
     * matters only for a field carrying more than one of these annotations.
     */
    public String getTableCreate(Class<?> clazz) {
        Model modelAnnotation = clazz.getAnnotation(Model.class);
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ")
                .append(modelAnnotation.TableName())
                .append(" (");
        List<String> fields = new ArrayList<String>();
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(net.zenvevik.android.dataacess.annotations.Field.class)) {
                net.zenvevik.android.dataacess.annotations.Field fieldAnnotation = field.getAnnotation(net.zenvevik.android.dataacess.annotations.Field.class);
                StringBuilder fieldBuilder = new StringBuilder();
                fieldBuilder.append(fieldAnnotation.Name()).append(" ");
                // An explicit SqlType replaces the type derived from the Java field type.
                if (!StringUtils.isNullOrEmpty(fieldAnnotation.SqlType())) {
                    fieldBuilder.append(fieldAnnotation.SqlType());
                } else {
                    fieldBuilder.append(getSqlType(field.getType()));
                }
                // Only plain fields can be NOT NULL; Id and foreign-key columns get no nullability
                // clause.
                if (!fieldAnnotation.Nullable()) {
                    fieldBuilder.append(" ").append("NOT NULL");
                }
                fields.add(fieldBuilder.toString());
            } else if (field.isAnnotationPresent(Id.class)) {
                Id idAnnotation = field.getAnnotation(Id.class);
                StringBuilder fieldBuilder = new StringBuilder();
                fieldBuilder.append(idAnnotation.Name()).append(" ");

                // Id columns must be long. For example, an Id named _id with Autoincrement becomes
                // "_id INTEGER PRIMARY KEY AUTOINCREMENT".
                if (field.getType() != long.class) {
                    throw new IllegalStateException("Id field but be of long type.");
                }

                fieldBuilder.append(getSqlType(field.getType()));
                fieldBuilder.append(" ").append("PRIMARY KEY");
                if (idAnnotation.Autoincrement()) {
                    fieldBuilder.append(" ").append("AUTOINCREMENT");
                }

                fields.add(fieldBuilder.toString());
            } else if (field.isAnnotationPresent(ForeignKey.class)) {
                ForeignKey fkAnnotation = field.getAnnotation(ForeignKey.class);
                StringBuilder fieldBuilder = new StringBuilder();
                fieldBuilder.append(fkAnnotation.Name()).append(" ");
                fieldBuilder.append(getSqlType(field.getType()));
                // The Target value is copied verbatim after REFERENCES, for example "parent
                // INTEGER REFERENCES Target".
                fieldBuilder.append(" ").append("REFERENCES ").append(fkAnnotation.Target());
                if (fkAnnotation.CascadeDelete()) {
                    fieldBuilder.append(" ").append("ON DELETE CASCADE");
                }
                fields.add(fieldBuilder.toString());
            }
        }
        // Column definitions are joined with commas by StringUtils.join and the statement is
        // closed; a model with no mapped fields gets an empty column list.
        builder.append(StringUtils.join(",", fields.toArray(new String[fields.size()]))).append(");");

        Logger.i(builder.toString());

        return builder.toString();
    }

    private String getSqlType(Type type) {
        String typeName;
        // Boolean maps to INTEGER, which AccessBase reads back as nonzero meaning true; boxed
        // types and any other class throw.
        if (type == int.class || type == long.class || type == short.class || type == Boolean.TYPE) {
            typeName = "INTEGER";
        } else if (type == float.class || type == double.class) {
            typeName = "REAL";
        } else if (type == String.class) {
            typeName = "TEXT";
        } else {
            throw new RuntimeException("Unsupported type " + type.toString());
        }
        return typeName;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // SQLite applies this setting per connection, so it is set on every open rather than
            // once at creation.
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs once, when the database file is first created; models registered later never get a
        // table from this method.
        for (Class clazz : models) {
            sqLiteDatabase.execSQL(getTableCreate(clazz));
        }
    }

}
