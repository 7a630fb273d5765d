/*
 * Copies cars and events from the old solleno_masina_mea.db into the v2 tables in two passes. The
 * first pass turns each old vehicle row into a Masina with usage, vehicle and placeholder owner
 * info. It saves the car with DBMasina, stores its picture path and records the old _id against
 * the new id in carIDs. The second pass joins events to their definitions, gives all rows of one
 * definition the same unique id from DBEvent, and links each event to the new car through carIDs.
 * The presence of the v2 file is the only marker that the copy has run.
 */
package net.zenvevik.android.solleno.database.v2;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.zenvevik.android.solleno.database.DatabaseHelper;
import net.zenvevik.android.solleno.database.tables.EventDefinitions;
import net.zenvevik.android.solleno.database.tables.Events;
import net.zenvevik.android.solleno.database.tables.Vehicles;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.models.UsageInfo;
import net.zenvevik.android.solleno.database.v2.models.VehicleInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.utils.Logger;

/**
 * One-off copy of the data in solleno_masina_mea.db into the v2 database, done entirely in the
 * constructor.
 */
public class UpgradeMasinaMeaV2 {

    public UpgradeMasinaMeaV2(Context context) {
        Logger.d("Trying to update db");
        // Runs only when the old file exists and no file named DBHelper.DATABASE_NAME is there
        // yet. In every other case the constructor returns without touching either database.
        if (!DBHelper.doesDatabaseExist(context, "solleno_masina_mea.db") || DBHelper.doesDatabaseExist(context, DBHelper.DATABASE_NAME)) {
            return;
        }
        Logger.d("Running db update");
        final DatabaseHelper oldDB = new DatabaseHelper(context);
        // Nothing is written back to the old database; it is only queried.
        SQLiteDatabase databaseHelper = oldDB.getReadableDatabase();

        // vehicle & usage info
        Cursor cursor = databaseHelper.rawQuery("SELECT * FROM vehicles_table", null);
        // Each row becomes its own car, with its own pictures. The map goes from the old vehicle
        // _id to the new car id, so that events follow their car; carID is the last car made.
        DBMasina dbMasina = new DBMasina();
        HashMap<Integer, Long> carIDs = new HashMap<>();
        // Stays 0 when the old table has no rows, so every event would then be given vehicle id 0.
        long carID = 0;
        while (cursor.moveToNext()) {
            Masina masina = new Masina();
            List<String> pictures = new ArrayList<>();

            masina.brand_id = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_BRAND_ID));
            masina.brand_name = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_BRAND_NAME));
            masina.model_id = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_MODEL_ID));
            masina.model_name = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_MODEL_NAME));
            masina.registration_number = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_LICENSE_PLATE));
            masina.manufacture_year = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_FABRICATION_YEAR));
            // The new car's display name is copied from its license plate.
            masina.name = masina.registration_number;
            masina.type = Masina.Type.getById(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_TYPE)));

            UsageInfo usageInfo = new UsageInfo();
            // The old table has no dates or mileage, so usage info starts with null dates and 0
            // km.
            usageInfo.registration_date = null;
            usageInfo.procurement_date = null;
            usageInfo.km_no = 0L;

            VehicleInfo vehicleInfo = new VehicleInfo();
            vehicleInfo.power = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_POWER));
            vehicleInfo.engine_capacity = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_ENGINE_CAPACITY));
            vehicleInfo.color = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_COLOR));
            // A NULL fuel comes back from getInt as 0.
            vehicleInfo.fuel = cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_FUEL));
            vehicleInfo.chassis = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_CHASSIS));

            // Owner details are placeholders; the old owner_id column is not carried over.
            OwnerInfo ownerInfo = new OwnerInfo();
            ownerInfo.vehicle_usage = 0;
            ownerInfo.phone_no = "";
            ownerInfo.legal_person = 0;
            ownerInfo.email = "";
            ownerInfo.county = 0;
            ownerInfo.name = "";

            masina.usage_info = usageInfo;
            masina.vehicle_info = vehicleInfo;
            masina.owner_info = ownerInfo;

            String tmpPic = cursor.getString(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_PICTURE));
            if (tmpPic != null && !tmpPic.isEmpty())
                pictures.add(tmpPic.replace("file://", ""));

            // add returns the new row id, which is written into the model and then saved again
            // through update.
            carID = dbMasina.add(masina);
            masina.ID = carID;
            dbMasina.update(masina);
            // The key is the old _id, the value that car_id refers to in event definitions.
            carIDs.put(cursor.getInt(cursor.getColumnIndexOrThrow(Vehicles.COLUMN_ID)), carID);

            // Pictures are linked to the new car id; nothing is added when the row has no picture.
            if (pictures.size() > 0) {
                DBMasinaPictures dbMasinaPictures = new DBMasinaPictures();
                dbMasinaPictures.add(masina.ID, pictures);
            }

            // Called once per copied car, after its pictures are stored.
            dbMasina.setFinal(carID);
        }
        cursor.close();

        // events
        cursor = databaseHelper.rawQuery(
                "SELECT * FROM " + Events.TABLE_NAME + "\n" +
                        "INNER JOIN " + EventDefinitions.TABLE_NAME + "\n" +
                        "ON " + Events.TABLE_NAME + "." + Events.COLUMN_EVENT_DEFINITION_ID + " = " + EventDefinitions.TABLE_NAME + "." + EventDefinitions.COLUMN_ID, null);

        // old event definitions map to one shared unique id each
        HashMap<Integer, String> uniqueEventIDs = new HashMap<>();

        while (cursor.moveToNext()) {
            DBEvent dbEvent = new DBEvent();
            Event event = new Event();
            String uniqueEventID;

            // Both joined tables have an event_definition_id column. Either one gives the same
            // value here, because the join matched them.
            int evID = cursor.getInt(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_ID));
            if (uniqueEventIDs.containsKey(evID)) {
                uniqueEventID = uniqueEventIDs.get(evID);
            } else {
                // The first row of a definition asks DBEvent for a new id, and later rows reuse
                // it. A definition with three events gives three events that share one event_id.
                uniqueEventID = dbEvent.getUniqueID();
                uniqueEventIDs.put(evID, uniqueEventID);
            }

            event.event_id = uniqueEventID;
            event.name = cursor.getString(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_NAME));
            event.description = cursor.getString(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_DESCRIPTION));
            Calendar cal = Calendar.getInstance();
            // Dates are epoch milliseconds in the old tables.
            cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(Events.COLUMN_DUE_DATE)));
            event.dueDate = cal;

            cal = Calendar.getInstance();
            // A NULL done_date reads as 0. That sets the calendar to the epoch and marks the event
            // as not done below.
            long doneDate = cursor.getLong(cursor.getColumnIndexOrThrow(Events.COLUMN_DONE_DATE));
            cal.setTimeInMillis(doneDate);
            event.doneDate = cal;

            // was_triggered becomes true only for 1; the column default of 0 gives false.
            event.wasTriggered = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(Events.COLUMN_WAS_TRIGGERED)));
            event.type = Event.Type.getById(cursor.getInt(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_EVENT_TYPE_ID)));
            event.alertPreTime = Event.AlertPreTime.getById(cursor.getInt(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_ALERT_PRE_TIME)));
            event.alertRecurrence = Event.AlertRecurrence.getById(cursor.getInt(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_RECURSIVE_TIME)));
            // Each event goes to the car made from its definition's car_id, or else to the last car
            // made above.
            Long eventCarID = carIDs.get(cursor.getInt(cursor.getColumnIndexOrThrow(EventDefinitions.COLUMN_CAR_ID)));
            // For example, if old vehicles 1 and 2 became cars 10 and 11, an event with car_id 2
            // goes to 11, and one with car_id 5 also goes to 11.
            event.vehicleID = eventCarID != null ? eventCarID : carID;
            event.isDone = doneDate != 0;

            dbEvent.add(event, true);
        }
        cursor.close();
        // The old database connection is only closed; its file stays on disk, so the existence
        // check relies on the v2 file.
        databaseHelper.close();
        Logger.d("Finished db update");
    }

    /**
     * Maps a stored integer to a boolean: 1 is true, and 0 or any other value, such as 2, is
     * false.
     */
    protected boolean getBoolean(int i) {
        return i == 1;
    }
}
