/*
 * Keeps a journal of changed rows in other tables and uploads it to the server. Writers call
 * beginTransaction, then add for each changed row, then endTransaction; these three share the db
 * field, and add keeps a single entry per table name and row ID. endTransaction commits and calls
 * syncWithServer. That method groups every pending entry by table, reads the current contents of
 * modified rows, posts the JSON through SollenoApi and, on success, deletes the entries it sent.
 * syncFromServer goes the other way and inserts server rows into local tables.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvevik.android.solleno.database.v2.DBHelper;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.SyncPreferences_;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.UDID;

import org.json.JSONArray;
import org.json.JSONObject;

@Model(TableName = DBMasterSync.table.table_name)
public class DBMasterSync extends BaseDBTable {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.rowID)
    private String rowID;
    @Field(Name = table.tableName)
    private String tableName;
    @Field(Name = table.timestamp)
    private String timestamp;
    @Field(Name = table.action)
    private String action;


    /**
     * This handle is shared by beginTransaction, add and endTransaction, and syncFromServer
     * reassigns it. It is null until beginTransaction runs, and syncWithServer uses its own local
     * handle instead.
     */
    private SQLiteDatabase db;

    public void beginTransaction() {
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
    }

    /**
     * Must run between beginTransaction and endTransaction; when db is null, the exception is only
     * logged.
     */
    public void add(SyncJournal syncJournal) {
        try {
            if (db == null)
                throw new Exception("Forgot to begin and end transaction !");
        } catch (Exception e) {
            Logger.e(e);
        }

        ContentValues values = new ContentValues();
        values.put(table.rowID, syncJournal.rowID);
        values.put(table.tableName, syncJournal.table);
        // The time is stored in whole seconds from the clock, so 5,900 ms becomes 5. Only rowID,
        // table and action are taken from syncJournal, so the 0 that callers pass as the third
        // constructor argument is not written.
        values.put(table.timestamp, Calendar.getInstance().getTimeInMillis() / 1000);
        values.put(table.action, syncJournal.action.getId());

        // Se face verificare daca exista deja aceasta setare de salvat in db si daca exista se editeaza
        Cursor cursor = db.rawQuery("SELECT * FROM " + table.table_name + " WHERE " + table.tableName + " = ? AND " + table.rowID + " = ?", new String[]{syncJournal.table, String.valueOf(syncJournal.rowID)});
        // Because of this upsert the journal holds one entry per table and row, and the latest
        // call wins: a row journaled MODIFIED and then DELETED leaves a single DELETED entry with
        // the newer timestamp.
        if (cursor.getCount() > 0) {
            db.update(table.table_name, values, table.tableName + " = ? AND " + table.rowID + " = ?", new String[]{syncJournal.table, String.valueOf(syncJournal.rowID)});
        } else {
            db.insert(table.table_name, null, values);
        }
        cursor.close();
    }

    /**
     * Commits the batch and closes the handle, then uploads the whole journal, not only the
     * entries added in this batch.
     */
    public void endTransaction() {
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        syncWithServer(DataStore.getInstance().getApplicationContext());
    }


    /**
     * Reads every journal entry ordered by table name, so the entries of one table arrive together
     * and go into one list per table in data. Alongside, synced keeps the exact table, row,
     * timestamp and action of each entry read, which is what removeSyncedEntries matches on.
     */
    public void syncWithServer(Context context) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        HashMap<String, List<SyncJournal>> data = new HashMap<String, List<SyncJournal>>();
        final List<Object[]> synced = new ArrayList<Object[]>();

        Cursor cursor = db.rawQuery("SELECT * FROM " + table.table_name + " ORDER BY " + table.tableName, null);

        String lastTableName = "";
        List<SyncJournal> list = new ArrayList<SyncJournal>();
        while (cursor.moveToNext()) {
            if (!lastTableName.equals(cursor.getString(cursor.getColumnIndexOrThrow(table.tableName)))) {
                lastTableName = cursor.getString(cursor.getColumnIndexOrThrow(table.tableName));
                list = new ArrayList<SyncJournal>();
                data.put(cursor.getString(cursor.getColumnIndexOrThrow(table.tableName)), list);
            }

            list.add(new SyncJournal(cursor.getLong(cursor.getColumnIndexOrThrow(table.rowID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(table.tableName)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(table.timestamp)),
                    SyncJournal.Actions.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.action)))
            ));

            synced.add(new Object[]{cursor.getString(cursor.getColumnIndexOrThrow(table.tableName)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(table.rowID)),
                    cursor.getLong(cursor.getColumnIndexOrThrow(table.timestamp)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(table.action))});

            if (cursor.isLast())
                data.put(cursor.getString(cursor.getColumnIndexOrThrow(table.tableName)), list);
        }
        cursor.close();

        // The body has the form {"udid": id, "data": [{"table_name": t, "modifications": {ID:
        // {column: value}}, "deletions": [ids]}]}, with one data element per table.
        JSONObject finalJson = new JSONObject();
        JSONArray dataArray = new JSONArray();
        try {

            finalJson.put("udid", UDID.getDeviceID(context));
            Iterator iter = data.entrySet().iterator();
            while (iter.hasNext()) {
                JSONObject json = new JSONObject();
                Map.Entry<String, List<SyncJournal>> pairs = (Map.Entry<String, List<SyncJournal>>) iter.next();
                String table = pairs.getKey();
                List<SyncJournal> objects = pairs.getValue();

                if (objects.size() > 0) {
                    List<Long> modifiedIDs = new ArrayList<Long>();
                    List<Long> deletedIDs = new ArrayList<Long>();
                    for (SyncJournal obj : objects) {
                        if (obj.action == SyncJournal.Actions.MODIFIED) {
                            modifiedIDs.add(obj.rowID);
                        } else if (obj.action == SyncJournal.Actions.DELETED) {
                            deletedIDs.add(obj.rowID);
                        }
                    }

                    if (deletedIDs.size() > 0 || modifiedIDs.size() > 0) {
                        json.put("table_name", table);

                        // Modified rows are read from their own table at upload time, so their
                        // current column values go out. The table name comes from the journal and
                        // the IDs are joined as numbers, so IDs 4 and 9 give ID IN (4,9). A row
                        // whose ID is no longer in the table adds nothing to modifications.
                        Cursor c = db.rawQuery("SELECT * FROM " + table + " WHERE ID IN (" + TextUtils.join(",", modifiedIDs) + ")", null);

                        JSONObject modifications = new JSONObject();
                        while (c.moveToNext()) {
                            JSONObject item = new JSONObject();
                            String[] columns = c.getColumnNames();
                            for (String col : columns) {
                                // Every column is sent as a string, numeric ones included, and
                                // each row is keyed by its ID column.
                                item.put(col, c.getString(c.getColumnIndexOrThrow(col)));
                            }
                            modifications.put(c.getString(c.getColumnIndexOrThrow("ID")), item);
                        }
                        if (modifications.length() > 0)
                            json.put("modifications", modifications);

                        c.close();

                        // Deleted rows no longer exist locally, so only their IDs are sent.
                        if (deletedIDs.size() > 0) {
                            JSONArray deletedIDsJson = new JSONArray();
                            for (Long tmp : deletedIDs)
                                deletedIDsJson.put(tmp);

                            json.put("deletions", deletedIDsJson);
                        }
                    } else {
                        break;
                    }
                }

                Logger.e(finalJson.toString());
                dataArray.put(json);
            }

            finalJson.put("data", dataArray);

            Logger.e(finalJson.toString());

            SollenoApi api = new SollenoApi(context);
            // The uploaded entries are removed only on success. After an error the entries stay
            // and go out again on the next sync.
            api.syncWithServer(finalJson, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    Logger.d("SYNC: ok");
                    // Entries that add updated after the read survive this delete when their
                    // timestamp or action differs from the values read.
                    removeSyncedEntries(synced);
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    Logger.d("SYNC: failed", status.name(), response.getResponseCode(), status, response.getContent());
                }
            });
        } catch (Exception e) {
            Logger.e(e);
        }


        db.close();
    }


    /**
     * Applies server rows as plain INSERTs in one transaction. The expected shape is
     * {"response":{"data":[{"table_name", "content":{key:[{"key":column,"value":v}]}}]}}. The
     * first exception stops the loops and rolls back the whole import, and shouldSyncFromServer is
     * set again so that a later launch tries the restore again.
     */
    public void syncFromServer(Context context, String json) {
        DBHelper dbHelper = DBHelper.getInstance();
        db = dbHelper.getWritableDatabase();

        db.beginTransaction();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject response = jsonObject.getJSONObject("response");
            JSONArray array = response.getJSONArray("data");
            Logger.e(array);

            for (int i = 0; i < array.length(); i++) {

                JSONObject obj = array.getJSONObject(i);
                String tableName = obj.getString("table_name");
                JSONObject content = obj.getJSONObject("content");

                Iterator<String> myIter = content.keys();

                while (myIter.hasNext()) {

                    // Builds one INSERT per key of content; the key itself is not used, only its
                    // array of column/value pairs. For example,
                    // [{"key":"km","value":"120"},{"key":"cost","value":"50"}] for
                    // masinamea__service gives INSERT INTO "masinamea__service" ("km","cost")
                    // VALUES (?,?); with the arguments "120" and "50".
                    String updateString = "INSERT INTO " + quoteIdentifier(tableName) + " ";
                    String key = myIter.next();
                    JSONArray row = content.getJSONArray(key);
                    List<Object> bindArgs = new ArrayList<Object>();

                    updateString += "(";
                    for (int j = 0; j < row.length(); j++) {
                        JSONObject column = row.getJSONObject(j);
                        // Table and column names from the server are quoted as identifiers; values
                        // never enter the SQL text and are bound instead, always as strings.
                        updateString += quoteIdentifier(column.getString("key"));
                        if (j + 1 != row.length())
                            updateString += ",";
                    }
                    updateString += ") VALUES (";

                    for (int j = 0; j < row.length(); j++) {
                        JSONObject column = row.getJSONObject(j);
                        updateString += "?";
                        bindArgs.add(column.getString("value"));
                        if (j + 1 != row.length())
                            updateString += ",";
                    }
                    updateString += ");";

                    // rulez comanda de update
                    db.execSQL(updateString, bindArgs.toArray());
                }
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.d(e);
            new SyncPreferences_(context).shouldSyncFromServer().put(true);
        }

        db.endTransaction();
        db.close();

        // setez faptul ca sunt in sync
        SyncPreferences_ syncPreferences_ = new SyncPreferences_(context);
        // isSync is cleared on both success and failure; only shouldSyncFromServer records that
        // the import failed.
        syncPreferences_.isSync().put(false);
    }


    /**
     * Wraps the name in double quotes and doubles any quote inside it, so a"b becomes "a""b" and
     * is read as a single identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }


    /**
     * Deletes the given uploaded entries, unless they were changed after they were read.
     */
    private void removeSyncedEntries(List<Object[]> entries) {
        // Each entry is an Object[] of table name, row ID, timestamp and action, in the order of
        // the placeholders, so the WHERE clause matches all four columns.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (Object[] entry : entries)
            db.execSQL("DELETE FROM " + table.table_name + " WHERE " + table.tableName + " = ? AND " + table.rowID + " = ? AND " + table.timestamp + " = ? AND " + table.action + " = ?", entry);
        db.close();
    }


    /**
     * Removes every journal entry without uploading any of them.
     */
    public void emptySyncJournal() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM " + table.table_name);
        db.close();
    }


    public interface table {
        String table_name = "master_db_journal";
        String ID = "ID";
        String rowID = "rowID";
        String tableName = "table_name";
        String timestamp = "timestamp";
        String action = "action";
    }
}
