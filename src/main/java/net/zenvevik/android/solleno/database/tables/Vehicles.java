/*
 * Names the vehicles table and its columns and holds its CREATE TABLE statement. VehiclesAccess
 * reads and writes rows through these names, and the v2 upgrade reads every row by them.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class Vehicles {

    public static final String TABLE_NAME = "vehicles_table";

    /**
     * The upgrade keys its old-to-new car id map on this value, and event definitions point to it
     * through car_id.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_TYPE = "vehicle_type";
    public static final String COLUMN_BRAND_ID = "brand_id";
    public static final String COLUMN_BRAND_NAME = "brand_name";
    public static final String COLUMN_MODEL_ID = "model_id";
    public static final String COLUMN_MODEL_NAME = "model_name";
    public static final String COLUMN_USAGE = "usage";
    public static final String COLUMN_LICENSE_PLATE = "license_plate";
    public static final String COLUMN_CHASSIS = "chassis";
    public static final String COLUMN_ENGINE_CAPACITY = "engine_capacity";
    public static final String COLUMN_POWER = "power";
    /**
     * Holds a fuel id, or NULL when the vehicle has none.
     */
    public static final String COLUMN_FUEL = "fuel";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_PICTURE = "picture";
    /**
     * Plain integer with no foreign key; NULL means no owner.
     */
    public static final String COLUMN_OWNER_ID = "owner_id";
    public static final String COLUMN_FABRICATION_YEAR = "fabrication_year";


    /**
     * Passed to AccessBase by the VehiclesAccess constructor. It holds every column of CREATE_SQL,
     * though fabrication_year and owner_id appear in swapped order.
     */
    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_BRAND_ID,
            COLUMN_BRAND_NAME,
            COLUMN_MODEL_ID,
            COLUMN_MODEL_NAME,
            COLUMN_USAGE,
            COLUMN_LICENSE_PLATE,
            COLUMN_CHASSIS,
            COLUMN_ENGINE_CAPACITY,
            COLUMN_POWER,
            COLUMN_FUEL,
            COLUMN_COLOR,
            COLUMN_PICTURE,
            COLUMN_OWNER_ID,
            COLUMN_FABRICATION_YEAR
    };

    /**
     * Type, brand id and name, model id and name, and license plate are NOT NULL, so an insert
     * lacking any of them fails. All other columns may be NULL.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " ( "
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_TYPE + " INTEGER NOT NULL, "
            + COLUMN_BRAND_ID + " INTEGER NOT NULL, "
            + COLUMN_BRAND_NAME + " TEXT NOT NULL, "
            + COLUMN_MODEL_ID + " INTEGER NOT NULL, "
            + COLUMN_MODEL_NAME + " TEXT NOT NULL, "
            + COLUMN_USAGE + " TEXT, "
            + COLUMN_LICENSE_PLATE + " TEXT NOT NULL, "
            + COLUMN_CHASSIS + " TEXT, "
            + COLUMN_ENGINE_CAPACITY + " INTEGER, "
            + COLUMN_POWER + " INTEGER, "
            + COLUMN_FUEL + " INTEGER, "
            + COLUMN_COLOR + " TEXT, "
            + COLUMN_PICTURE + " TEXT, "
            + COLUMN_FABRICATION_YEAR + " INTEGER, "
            + COLUMN_OWNER_ID + " INTEGER);";
}
