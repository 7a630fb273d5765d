/*
 * Maps rows of the vehicles table to Vehicle objects and back, on top of AccessBase. The
 * constructor gives AccessBase the table name, the _id key column and the full column list.
 * getObjectFromCursor builds a Vehicle from the current cursor row, turning the stored type and
 * fuel ids back into their constants and the owner id into a bare Owner. putContentValues does the
 * reverse for writing, and getObjectID gives the key. The id column is read but never written, so
 * new rows take the AUTOINCREMENT value from the table.
 */
package net.zenvevik.android.solleno.database.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.zenvevik.android.solleno.database.tables.Vehicles;
import net.zenvevik.android.solleno.model.Owner;
import net.zenvevik.android.solleno.model.Vehicle;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.model.constants.VehicleType;

public class VehiclesAccess extends AccessBase<Vehicle> {
    public VehiclesAccess(Context context) {
        super(context, Vehicles.TABLE_NAME, Vehicles.COLUMN_ID, Vehicles.ALL_COLUMNS);
    }

    /**
     * Reads every column by name through getColumnIndexOrThrow, so the cursor must come from a
     * query that includes all of Vehicles.ALL_COLUMNS. A missing column throws
     * IllegalArgumentException rather than giving a default.
     */
    @Override
    protected Vehicle getObjectFromCursor(Cursor cursor) {
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleID(cursor.getLong(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_ID)));
        vehicle.setVehicleUsage(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_USAGE)));
        vehicle.setVehicleLicensePlate(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_LICENSE_PLATE)));
        vehicle.setVehicleChassisID(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_CHASSIS)));
        vehicle.setVehicleEngineCapacity(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_ENGINE_CAPACITY)));
        vehicle.setVehiclePower(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_POWER)));
        vehicle.setVehicleColor(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_COLOR)));
        vehicle.setManufactureYear(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_FABRICATION_YEAR)));
        vehicle.setVehiclePicture(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_PICTURE)));
        vehicle.setBrandId(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_BRAND_ID)));
        vehicle.setBrandName(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_BRAND_NAME)));
        vehicle.setModelId(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_MODEL_ID)));
        vehicle.setModelName(cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_MODEL_NAME)));
        // A NULL owner_id leaves the vehicle without an owner, as putContentValues writes it.
        if (!cursor.isNull(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_OWNER_ID))) {
            // Only the owner id is set; no other owner column is read here.
            vehicle.setVehicleOwner(new Owner().setOwnerID(cursor.getLong(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_OWNER_ID))));
        }

        // The stored int is compared with each VehicleType's id in turn; an id that matches none
        // of the four leaves the type as the new Vehicle had it.
        int vehicle_type = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_TYPE));
        if (vehicle_type == VehicleType.VEHICLE_TYPE_CAR.getTypeId()) {
            vehicle.setVehicleType(VehicleType.VEHICLE_TYPE_CAR);
        } else if (vehicle_type == VehicleType.VEHICLE_TYPE_BUS.getTypeId()) {
            vehicle.setVehicleType(VehicleType.VEHICLE_TYPE_BUS);
        } else if (vehicle_type == VehicleType.VEHICLE_TYPE_MOTO.getTypeId()) {
            vehicle.setVehicleType(VehicleType.VEHICLE_TYPE_MOTO);
        } else if (vehicle_type == VehicleType.VEHICLE_TYPE_TRUCK.getTypeId()) {
            vehicle.setVehicleType(VehicleType.VEHICLE_TYPE_TRUCK);
        }

        // A NULL fuel, which putContentValues writes when the vehicle has no fuel, comes back from
        // getInt as 0, so it stays unset unless some fuel id is 0. Any other unknown id is
        // likewise skipped.
        int vehicle_fuel = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_FUEL));
        if (vehicle_fuel == VehicleFuel.VEHICLE_FUEL_GAS.getFuelId()) {
            vehicle.setVehicleFuel(VehicleFuel.VEHICLE_FUEL_GAS);
        } else if (vehicle_fuel == VehicleFuel.VEHICLE_FUEL_DIESEL.getFuelId()) {
            vehicle.setVehicleFuel(VehicleFuel.VEHICLE_FUEL_DIESEL);
        } else if (vehicle_fuel == VehicleFuel.VEHICLE_FUEL_GPL.getFuelId()) {
            vehicle.setVehicleFuel(VehicleFuel.VEHICLE_FUEL_GPL);
        } else if (vehicle_fuel == VehicleFuel.VEHICLE_FUEL_OTHER.getFuelId()) {
            vehicle.setVehicleFuel(VehicleFuel.VEHICLE_FUEL_OTHER);
        }

        return vehicle;
    }

    /**
     * Fills values with every column except _id. The vehicle type must not be null, since its id
     * is read without a check and the column is NOT NULL.
     */
    @Override
    protected void putContentValues(ContentValues values, Vehicle object) {
        values.put(Vehicles.COLUMN_TYPE, object.getVehicleType().getTypeId());
        values.put(Vehicles.COLUMN_USAGE, object.getVehicleUsage());
        values.put(Vehicles.COLUMN_LICENSE_PLATE, object.getVehicleLicensePlate());
        values.put(Vehicles.COLUMN_CHASSIS, object.getVehicleChassisID());
        values.put(Vehicles.COLUMN_ENGINE_CAPACITY, object.getVehicleEngineCapacity());
        values.put(Vehicles.COLUMN_POWER, object.getVehiclePower());
        // A missing fuel is stored as SQL NULL rather than a number.
        values.put(Vehicles.COLUMN_FUEL, object.getVehicleFuel() != null ? object.getVehicleFuel().getFuelId() : null);
        values.put(Vehicles.COLUMN_COLOR, object.getVehicleColor());
        values.put(Vehicles.COLUMN_FABRICATION_YEAR, object.getManufactureYear());
        values.put(Vehicles.COLUMN_PICTURE, object.getVehiclePicture());

        values.put(Vehicles.COLUMN_BRAND_ID, object.getBrandId());
        values.put(Vehicles.COLUMN_BRAND_NAME, object.getBrandName());
        values.put(Vehicles.COLUMN_MODEL_ID, object.getModelId());
        values.put(Vehicles.COLUMN_MODEL_NAME, object.getModelName());
        // With no owner, the owner_id key is left out of values altogether, so this call writes
        // nothing to that column.
        if (object.getVehicleOwner() != null) {
            values.put(Vehicles.COLUMN_OWNER_ID, object.getVehicleOwner().getOwnerID());
        }
    }

    /**
     * Returns the _id value that getObjectFromCursor copied into the vehicle.
     */
    @Override
    protected long getObjectID(Vehicle object) {
        return object.getVehicleID();
    }
}
