/*
 * Keeps vehicle evaluation orders in one local SQLite table, one row per order, with the order's
 * nested objects flattened into columns. The constructor opens the database and creates the table,
 * and callers reach one shared handler through getInstance. Each public method opens the database,
 * runs one statement and closes it before returning, so no connection is held between calls. Rows
 * go in through insertOrder and come back through getOrderFromCursor, which both getOrder and
 * getAllOrders use to rebuild the nested manufacturer, model, engine, chassis and equipment
 * objects.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;

import java.util.ArrayList;

public class VehicleEvaluationDatabaseHandler extends SQLiteOpenHelper {

    public static final String TAG = "VE_DatabaseHandler";
    /**
     * Raising this makes the next open run onUpgrade, which drops the orders table and every
     * stored order with it.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "vehicle_evaluation_db";

    private static final String TABLE_ORDERS = "orders";
    /**
     * Every column except order_id is TEXT, so year, month and mileage are stored and read back as
     * strings.
     */
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_ORDER_MANUFACTURER_ID = "order_manufacturer_id";
    private static final String KEY_ORDER_MANUFACTURER_NAME = "order_manufacturer_name";
    private static final String KEY_ORDER_MANUFACTURER_SLUG = "order_manufacturer_slug";
    private static final String KEY_ORDER_MODEL_ID = "order_model_id";
    private static final String KEY_ORDER_MODEL_GENERATION_ID = "order_model_generation_id";
    private static final String KEY_ORDER_MODEL_GENERATION_NAME = "order_model_generation_name";
    private static final String KEY_ORDER_YEAR = "order_year";
    private static final String KEY_ORDER_MONTH = "order_month";
    private static final String KEY_ORDER_ENGINE_FUEL = "order_engine_fuel";
    private static final String KEY_ORDER_ENGINE_TITLE = "order_engine_title";
    private static final String KEY_ORDER_CHASSIS_ID = "order_chassis_id";
    private static final String KEY_ORDER_CHASSIS_TITLE = "order_chassis_title";
    private static final String KEY_ORDER_EQUIPMENT_ID = "order_equipment_id";
    private static final String KEY_ORDER_EQUIPMENT_VERSION = "order_equipment_version";
    private static final String KEY_ORDER_MILEAGE = "order_mileage";
    private static final String KEY_ORDER_PHONE = "order_phone";
    private static final String KEY_ORDER_EMAIL = "order_email";
    private static final String KEY_ORDER_ICON_URL = "order_icon_url";
    private static final String KEY_ORDER_DATE = "order_date";

    /**
     * Created lazily by getInstance and held in a static field for the life of the process.
     */
    private static VehicleEvaluationDatabaseHandler instance = null;

    /**
     * createTables calls getWritableDatabase, which runs onCreate or onUpgrade first, and only
     * then issues CREATE TABLE IF NOT EXISTS. A table dropped by onUpgrade is therefore recreated
     * in the same call, and an existing table is left untouched.
     */
    public VehicleEvaluationDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null,
                DATABASE_VERSION);

        createTables();
    }

    /**
     * Left empty because the schema is built by createTables on every construction instead of by
     * this first-creation hook.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    private void createTables() {
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_QUOTCATIONS_TABLE =
                "CREATE TABLE IF NOT EXISTS "
                        + TABLE_ORDERS + "("
                        + KEY_ORDER_ID + " INTEGER PRIMARY KEY NOT NULL,"
                        + KEY_ORDER_MANUFACTURER_ID + " TEXT,"
                        + KEY_ORDER_MANUFACTURER_NAME + " TEXT,"
                        + KEY_ORDER_MANUFACTURER_SLUG + " TEXT,"
                        + KEY_ORDER_MODEL_ID + " TEXT,"
                        + KEY_ORDER_MODEL_GENERATION_ID + " TEXT,"
                        + KEY_ORDER_MODEL_GENERATION_NAME + " TEXT,"
                        + KEY_ORDER_YEAR + " TEXT,"
                        + KEY_ORDER_MONTH + " TEXT,"
                        + KEY_ORDER_ENGINE_FUEL + " TEXT,"
                        + KEY_ORDER_ENGINE_TITLE + " TEXT,"
                        + KEY_ORDER_CHASSIS_ID + " TEXT,"
                        + KEY_ORDER_CHASSIS_TITLE + " TEXT,"
                        + KEY_ORDER_EQUIPMENT_ID + " TEXT,"
                        + KEY_ORDER_EQUIPMENT_VERSION + " TEXT,"
                        + KEY_ORDER_MILEAGE + " TEXT,"
                        + KEY_ORDER_PHONE + " TEXT,"
                        + KEY_ORDER_EMAIL + " TEXT,"
                        + KEY_ORDER_ICON_URL + " TEXT,"
                        + KEY_ORDER_DATE + " TEXT" + ")";
        // IF NOT EXISTS makes this a no-op after the first run, so stored rows survive restarts.
        db.execSQL(CREATE_QUOTCATIONS_TABLE);
    }

    /**
     * The context from the first call is the one the handler is built with; contexts passed later
     * are ignored.
     */
    public static VehicleEvaluationDatabaseHandler getInstance(Context context) {
        if (instance == null) {
            instance = new VehicleEvaluationDatabaseHandler(context);
        }
        return instance;
    }

    /**
     * Called when DATABASE_VERSION is higher than the stored version; rows are not copied, so all
     * existing orders are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);

        // Create tables again
        onCreate(db);
    }

    /**
     * Returns the row id SQLite reports, or -1 if the insert fails. order_id is an INTEGER PRIMARY
     * KEY and so is the rowid itself, which means a numeric id such as "42" comes back as 42. A
     * null nested object makes this throw before anything is written.
     */
    public long insertOrder(VehicleEvaluationOrderInfo orderInfo) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderInfo.id);
        values.put(KEY_ORDER_MANUFACTURER_ID, orderInfo.manufacturer.id);
        values.put(KEY_ORDER_MANUFACTURER_NAME, orderInfo.manufacturer.name);
        values.put(KEY_ORDER_MANUFACTURER_SLUG, orderInfo.manufacturer.slug);
        values.put(KEY_ORDER_MODEL_ID, orderInfo.model.id);
        values.put(KEY_ORDER_MODEL_GENERATION_ID, orderInfo.model.generationId);
        values.put(KEY_ORDER_MODEL_GENERATION_NAME, orderInfo.model.generationName);
        values.put(KEY_ORDER_YEAR, orderInfo.year);
        values.put(KEY_ORDER_MONTH, orderInfo.month);
        values.put(KEY_ORDER_ENGINE_FUEL, orderInfo.engine.fuel);
        values.put(KEY_ORDER_ENGINE_TITLE, orderInfo.engine.title);
        values.put(KEY_ORDER_CHASSIS_ID, orderInfo.chassis.id);
        values.put(KEY_ORDER_CHASSIS_TITLE, orderInfo.chassis.title);
        values.put(KEY_ORDER_EQUIPMENT_ID, orderInfo.equipment.id);
        values.put(KEY_ORDER_EQUIPMENT_VERSION, orderInfo.equipment.version);
        values.put(KEY_ORDER_MILEAGE, orderInfo.mileage);
        values.put(KEY_ORDER_PHONE, orderInfo.phone);
        values.put(KEY_ORDER_EMAIL, orderInfo.email);
        values.put(KEY_ORDER_ICON_URL, orderInfo.carIconUrl);
        values.put(KEY_ORDER_DATE, orderInfo.date);

        // 5 is SQLiteDatabase.CONFLICT_REPLACE: saving an order whose order_id already exists
        // deletes the old row and writes this one, so re-saving updates the order.
        long lastId = db.insertWithOnConflict(TABLE_ORDERS, null, values, 5);
        db.close();
        return lastId;
    }

    /**
     * Never returns null: with no matching row the caller gets a freshly constructed
     * VehicleEvaluationOrderInfo with default fields. The bound text id is converted to a number
     * for the INTEGER column, so "42" finds row 42; a null id becomes the text "null" and matches
     * nothing.
     */
    public VehicleEvaluationOrderInfo getOrder(String orderId) {
        SQLiteDatabase db = this.getReadableDatabase();
        VehicleEvaluationOrderInfo orderInfo = new VehicleEvaluationOrderInfo();

        Cursor cursor = db.query(TABLE_ORDERS, null, KEY_ORDER_ID + "=?", new String[]{
                        "" + orderId
                }, null, null,
                null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                orderInfo = getOrderFromCursor(cursor);
            }
            cursor.close();
        }
        db.close();

        return orderInfo;
    }

    /**
     * Columns are looked up by name, so the mapping does not depend on their order in the table.
     * Every value is read with getString, so an order_id of 42 arrives as "42" and NULL columns
     * become null fields. The cursor must already be on a row.
     */
    private VehicleEvaluationOrderInfo getOrderFromCursor(Cursor cursor) {
        VehicleEvaluationOrderInfo orderInfo = new VehicleEvaluationOrderInfo();
        orderInfo.id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ID));
        orderInfo.manufacturer.id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MANUFACTURER_ID));
        orderInfo.manufacturer.name = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MANUFACTURER_NAME));
        orderInfo.manufacturer.slug = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MANUFACTURER_SLUG));
        orderInfo.model.id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MODEL_ID));
        orderInfo.model.generationId = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MODEL_GENERATION_ID));
        orderInfo.model.generationName = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MODEL_GENERATION_NAME));
        orderInfo.year = cursor.getString(cursor.getColumnIndex(KEY_ORDER_YEAR));
        orderInfo.month = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MONTH));
        orderInfo.engine.fuel = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ENGINE_FUEL));
        orderInfo.engine.title = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ENGINE_TITLE));
        orderInfo.chassis.id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_CHASSIS_ID));
        orderInfo.chassis.title = cursor.getString(cursor.getColumnIndex(KEY_ORDER_CHASSIS_TITLE));
        orderInfo.equipment.id = cursor.getString(cursor.getColumnIndex(KEY_ORDER_EQUIPMENT_ID));
        orderInfo.equipment.version = cursor.getString(cursor.getColumnIndex(KEY_ORDER_EQUIPMENT_VERSION));
        orderInfo.mileage = cursor.getString(cursor.getColumnIndex(KEY_ORDER_MILEAGE));
        orderInfo.phone = cursor.getString(cursor.getColumnIndex(KEY_ORDER_PHONE));
        orderInfo.email = cursor.getString(cursor.getColumnIndex(KEY_ORDER_EMAIL));
        orderInfo.carIconUrl = cursor.getString(cursor.getColumnIndex(KEY_ORDER_ICON_URL));
        orderInfo.date = cursor.getString(cursor.getColumnIndex(KEY_ORDER_DATE));

        return orderInfo;
    }

    /**
     * Returns an empty list for an empty table. The sort is on the TEXT date column, so rows come
     * back in descending string order, which is newest first only if stored dates sort that way as
     * text.
     */
    public ArrayList<VehicleEvaluationOrderInfo> getAllOrders() {
        ArrayList<VehicleEvaluationOrderInfo> allQuotations = new ArrayList<VehicleEvaluationOrderInfo>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_ORDERS + " ORDER BY " + KEY_ORDER_DATE + " DESC";
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                allQuotations.add(getOrderFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return allQuotations;
    }

    /**
     * COUNT yields exactly one row, so the loop body runs once; an empty table gives 0.
     */
    public int getOrdersCount() {
        int cnt = 0;

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT COUNT(" + KEY_ORDER_ID + ") AS nr FROM " + TABLE_ORDERS;
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {
            do {
                cnt = cursor.getInt(cursor.getColumnIndex("nr"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * Deleting an id that has no row is a silent no-op; the count of deleted rows is discarded.
     */
    public void deleteOrder(String quotationId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_ORDERS, KEY_ORDER_ID + " = ?", new String[]{"" + quotationId});
        db.close();
    }
}
