/*
 * Names the vehicle_vignettes table and its three columns, with no column list or CREATE TABLE
 * statement of its own.
 */
package net.zenvevik.android.solleno.database.tables;

public abstract class VehicleVignettes {

    public static final String TABLE_NAME = "vehicle_vignettes";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_VEHICLE_CATEGORY_ID = "vehicle_category_id";
    public static final String COLUMN_VIGNETTE_DURATION_ID = "vignette_duration_id";

}
