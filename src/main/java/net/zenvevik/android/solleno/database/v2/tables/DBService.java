/*
 * Stores service records for vehicles and journals each change for the server sync. add, update
 * and delete each work through their own database handle and close it. They then record a MODIFIED
 * or DELETED entry in a DBMasterSync transaction, whose end starts an upload. delete also removes
 * the record's rows in masinamea__service_pictures and journals them, while get and getList read
 * rows back through extractService.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

@Model(TableName = DBService.table.table_name)
public class DBService extends BaseDBTable {
    @Id(Name = table.ID)
    private long ID;
    @Field(Name = table.vehicle_id)
    private long vehicle_id;
    @Field(Name = table.type)
    private int type;
    @Field(Name = table.doneDate)
    private long done_date;
    @Field(Name = table.km)
    private long km;
    @Field(Name = table.cost)
    private long cost;
    @Field(Name = table.actions)
    private String actions;
    @Field(Name = table.otherDetails)
    private String other_details;
    @Field(Name = table.location)
    private String location;
    @Field(Name = table.mechanicName)
    private String mechanicName;
    @Field(Name = table.rating)
    private int rating;

    /**
     * type, rating and doneDate must be non-null, because their methods are called, and doneDate
     * is stored as epoch milliseconds. The new row ID returned by insert is both journaled and
     * returned.
     */
    public long add(Service service) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(table.vehicle_id, service.carId);
        values.put(table.type, service.type.getTypeId());
        values.put(table.doneDate, service.doneDate.getTimeInMillis());
        values.put(table.km, service.kilometers);
        values.put(table.cost, service.cost);
        values.put(table.actions, service.actions);
        values.put(table.otherDetails, service.otherDetails);
        values.put(table.location, service.location);
        values.put(table.mechanicName, service.mechanicName);
        values.put(table.rating, service.rating.getTypeId());

        long insertID = db.insert(table.table_name, null, values);

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(insertID, DBService.table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();

        return insertID;
    }

    /**
     * Matches the row by service.ID and rewrites every column except vehicle_id, so this method
     * cannot move a service to another vehicle. The MODIFIED entry is written whether or not a row
     * matched.
     */
    public void update(Service service) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(table.type, service.type.getTypeId());
        values.put(table.doneDate, service.doneDate.getTimeInMillis());
        values.put(table.km, service.kilometers);
        values.put(table.cost, service.cost);
        values.put(table.actions, service.actions);
        values.put(table.otherDetails, service.otherDetails);
        values.put(table.location, service.location);
        values.put(table.mechanicName, service.mechanicName);
        values.put(table.rating, service.rating.getTypeId());

        db.update(table.table_name, values, table.ID + " = ?", new String[]{String.valueOf(service.ID)});

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(service.ID, DBService.table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();

    }

    /**
     * Returns null when no row has this ID.
     */
    public Service get(long ID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + table.table_name + " WHERE " + table.ID + "= ?", new String[]{String.valueOf(ID)});

        Service service = null;
        while (cursor.moveToNext()) {
            service = extractService(cursor);
        }
        cursor.close();
        db.close();

        return service;
    }

    /**
     * Returns the services newest first by done_date; rows with a done_date of 0 sort after all
     * positive ones and come back without a doneDate set.
     */
    public List<Service> getList(long carID) {
        List<Service> listServices = new ArrayList<Service>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + table.table_name + " WHERE " + table.vehicle_id + "= ? ORDER BY " + table.doneDate + " DESC", new String[]{String.valueOf(carID)});
        while (cursor.moveToNext()) {
            Service service = extractService(cursor);
            listServices.add(service);
        }
        cursor.close();
        db.close();

        return listServices;
    }

    /**
     * Picture IDs are read before the deletes so they can be journaled, and the pictures are
     * deleted before the service row. The service and each picture get one DELETED entry each, all
     * in a single journal transaction, so a service with pictures 3 and 8 yields three entries.
     */
    public void delete(long ID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        List<Long> deletedIds = new ArrayList<Long>();
        Cursor cursor = db.rawQuery("SELECT ID FROM masinamea__service_pictures WHERE service_id = ?", new String[]{String.valueOf(ID)});
        while (cursor.moveToNext()) {
            deletedIds.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        }
        cursor.close();

        db.delete("masinamea__service_pictures", "service_id = ?", new String[]{String.valueOf(ID)});
        db.delete(table.table_name, table.ID + " = ?", new String[]{String.valueOf(ID)});

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(ID, DBService.table.table_name, 0, SyncJournal.Actions.DELETED));
        if (deletedIds.size() > 0) {
            for (Long id : deletedIds)
                dbMasterSync.add(new SyncJournal(id, "masinamea__service_pictures", 0, SyncJournal.Actions.DELETED));
        }
        dbMasterSync.endTransaction();


    }

    /**
     * Maps one cursor row to a Service; type and rating go through their getById lookups.
     */
    private Service extractService(Cursor cursor) {
        Service service = new Service();
        service.ID = cursor.getLong(cursor.getColumnIndexOrThrow(table.ID));
        service.type = Service.ServiceType.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.type)));
        service.carId = cursor.getLong(cursor.getColumnIndexOrThrow(table.vehicle_id));

        // A done_date of 0 or less leaves service.doneDate as the new Service had it, because the
        // Calendar is only assigned for positive values; 86,400,000 ms, for example, sets it to
        // one day after the epoch.
        Calendar doneDate = Calendar.getInstance();
        if (cursor.getLong(cursor.getColumnIndexOrThrow(table.doneDate)) > 0) {
            doneDate.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(table.doneDate)));
            service.doneDate = doneDate;
        }
        service.kilometers = cursor.getLong(cursor.getColumnIndexOrThrow(table.km));
        service.cost = cursor.getLong(cursor.getColumnIndexOrThrow(table.cost));
        service.actions = cursor.getString(cursor.getColumnIndexOrThrow(table.actions));
        service.otherDetails = cursor.getString(cursor.getColumnIndexOrThrow(table.otherDetails));
        service.location = cursor.getString(cursor.getColumnIndexOrThrow(table.location));
        service.mechanicName = cursor.getString(cursor.getColumnIndexOrThrow(table.mechanicName));
        service.rating = Service.RatingType.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.rating)));
        return service;
    }


    public interface table {
        String table_name = "masinamea__service";
        String ID = "ID";
        String vehicle_id = "vehicle_id";
        String type = "type";
        String doneDate = "done_date";
        String km = "km";
        String cost = "cost";
        String actions = "actions";
        String otherDetails = "other_details";
        String location = "location";
        String mechanicName = "mechanic_name";
        String rating = "rating";
    }

}
