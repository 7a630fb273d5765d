/*
 * Stores vehicle records in a local SQLite car table plus three child tables (owner, vehicle and
 * usage info), each child linked by ID_masina to the car's ID. A record starts as a draft from
 * add, with is_saved 0 and placeholder child rows. It becomes visible to getList once setFinal or
 * update sets is_saved to 1, and cleanup removes any drafts that were never saved. Every write
 * logs the touched row IDs in a DBMasterSync journal, opened in its own transaction after the car
 * database work. Writes also call checkForUpdates, which raises a static reload flag on
 * HomepageActivity when the visible car data changes.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixnonia.mstd.modules.homepage.HomepageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.solleno.database.v2.models.UsageInfo;
import net.zenvevik.android.solleno.database.v2.models.VehicleInfo;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

/**
 * The annotations map each field to a column of the car table, but the methods below never read
 * these instance fields; they work on Masina objects through the inherited dbHelper.
 */
@Model(TableName = DBMasina.table.table_name)
public class DBMasina extends BaseDBTable {

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.name)
    private String name;

    @Field(Name = table.an_fabricatie)
    private int an_fabricatie;

    @Field(Name = table.brand_id)
    private int brand_id;

    @Field(Name = table.model_id)
    private int model_id;

    @Field(Name = table.nr_inmatriculare)
    private String nr_inmatriculare;

    @Field(Name = table.brand_name)
    private String brand_name;

    @Field(Name = table.model_name)
    private String model_name;

    @Field(Name = table.type)
    private int type;

    /**
     * 0 marks a draft written by add and 1 a saved row; getList reads only 1 and cleanup deletes
     * only 0.
     */
    @Field(Name = table.is_saved)
    private int is_saved;

    /**
     * Column names shared by the annotations and the queries; some differ from the Java names, for
     * example name maps to "nickname" and nr_inmatriculare to "registration_number".
     */
    public interface table {
        String table_name = "masinamea__masini";

        String ID = "ID";
        String name = "nickname";
        String an_fabricatie = "an_fabricatie";
        String brand_id = "brand_id";
        String model_id = "model_id";
        String nr_inmatriculare = "registration_number";
        String brand_name = "brand_name";
        String model_name = "model_name";
        String type = "type";
        String is_saved = "is_saved";
    }

    /**
     * Marks one car row as saved so getList will show it; the three child rows are neither changed
     * nor journaled here.
     */
    public void setFinal(long localCarID) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(DBMasina.table.is_saved, 1);
        db.update(table.table_name, values, table.ID + "=?", new String[]{String.valueOf(localCarID)});

        // The journal entry is added only after the update has run, in a separate DBMasterSync
        // transaction, so the two writes are not atomic together.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();

        dbMasterSync.add(new SyncJournal(localCarID, DBMasina.table.table_name, 0L, SyncJournal.Actions.MODIFIED));

        dbMasterSync.endTransaction();

        db.close();

    }

    /**
     * Returns the new car row ID, which SQLiteDatabase.insert reports as -1 on failure; that value
     * is then also used as ID_masina for the child rows.
     */
    public long add(Masina masina) {

        // Runs before the insert; for an unsaved Masina whose ID is not above 0 this only sets the
        // reload flag.
        checkForUpdates(masina);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(DBMasina.table.name, masina.name);
        values.put(DBMasina.table.an_fabricatie, masina.manufacture_year);
        values.put(DBMasina.table.brand_id, masina.brand_id);
        values.put(DBMasina.table.model_id, masina.model_id);
        values.put(DBMasina.table.brand_name, masina.brand_name);
        values.put(DBMasina.table.model_name, masina.model_name);
        values.put(DBMasina.table.nr_inmatriculare, masina.registration_number);
        // A missing type is defaulted to CAR and written back into the caller's object, so the
        // caller sees the same type that was stored.
        if (masina.type == null) {
            masina.type = Masina.Type.CAR;
        }
        values.put(DBMasina.table.type, masina.type.getTypeId());
        // New rows start as drafts and stay out of getList until setFinal or update sets this to
        // 1.
        values.put(DBMasina.table.is_saved, 0);

        long carID = db.insert(table.table_name, null, values);

        // One placeholder row is created in each child table so that the inner joins in get find a
        // match; -1 numbers and empty strings stand for values not yet entered.
        ContentValues ownerInfoValues = new ContentValues();

        ownerInfoValues.put("ID_masina", carID);
        ownerInfoValues.put("owner_name", "");
        ownerInfoValues.put("county", -1);
        ownerInfoValues.put("owner_email", "");
        ownerInfoValues.put("owner_phone_no", "");
        ownerInfoValues.put("legal_person", -1);
        ownerInfoValues.put("vehicle_usage", -1);

        long ownerInfoRow = db.insert("masinamea__owner_info", null, ownerInfoValues);


        ContentValues vehicleInfoValues = new ContentValues();

        vehicleInfoValues.put("ID_masina", carID);
        vehicleInfoValues.put("chassis", "");
        vehicleInfoValues.put("color", "");
        vehicleInfoValues.put("engine_capacity", -1);
        vehicleInfoValues.put("fuel", -1);
        vehicleInfoValues.put("power", -1);

        long vehicleInfoRow = db.insert("masinamea__vehicle_info", null, vehicleInfoValues);


        ContentValues usageInfoValues = new ContentValues();

        usageInfoValues.put("ID_masina", carID);
        usageInfoValues.put("km_no", -1);
        // get reads a date only when it is above 0, so these -1 values come back as no date.
        usageInfoValues.put("procurement_date", -1);
        usageInfoValues.put("registration_date", -1);

        long usageInfoRow = db.insert("masinamea__usage_info", null, usageInfoValues);

        // Closed before journaling, since DBMasterSync manages its own transaction.
        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();

        dbMasterSync.beginTransaction();

        // One MODIFIED entry per inserted row, using the row IDs returned by the four inserts
        // above.
        dbMasterSync.add(new SyncJournal(carID, DBMasina.table.table_name, 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(ownerInfoRow, "masinamea__owner_info", 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(vehicleInfoRow, "masinamea__vehicle_info", 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(usageInfoRow, "masinamea__usage_info", 0L, SyncJournal.Actions.MODIFIED));

        dbMasterSync.endTransaction();

        return carID;
    }

    /**
     * Writes the car row and, for each non-null sub-object, its child row, then journals all four
     * rows. type must be set, because it is not defaulted here as it is in add.
     */
    public void update(Masina masina) {

        // Runs before the writes, so it compares the caller's object with the stored row.
        checkForUpdates(masina);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        final ContentValues values = new ContentValues();
        values.put(DBMasina.table.name, masina.name);
        values.put(DBMasina.table.an_fabricatie, masina.manufacture_year);
        values.put(DBMasina.table.brand_id, masina.brand_id);
        values.put(DBMasina.table.model_id, masina.model_id);
        values.put(DBMasina.table.brand_name, masina.brand_name);
        values.put(DBMasina.table.model_name, masina.model_name);
        values.put(DBMasina.table.nr_inmatriculare, masina.registration_number);
        values.put(DBMasina.table.type, masina.type.getTypeId());
        // Setting 1 here means an update also finalizes a draft created by add, with no separate
        // setFinal call needed.
        values.put(DBMasina.table.is_saved, 1);

        db.update(table.table_name, values, DBMasina.table.ID + " = ?", new String[]{String.valueOf(masina.ID)});


        ContentValues ownerInfoValues = new ContentValues();

        ownerInfoValues.put("ID_masina", masina.ID);

        // A null owner_info leaves the stored owner row untouched; the same rule holds for
        // vehicle_info and usage_info below.
        if (masina.owner_info != null) {

            ownerInfoValues.put("owner_name", masina.owner_info.name);
            ownerInfoValues.put("county", masina.owner_info.county);
            ownerInfoValues.put("owner_email", masina.owner_info.email);
            ownerInfoValues.put("owner_phone_no", masina.owner_info.phone_no);
            ownerInfoValues.put("legal_person", masina.owner_info.legal_person);
            ownerInfoValues.put("vehicle_usage", masina.owner_info.vehicle_usage);

            db.update("masinamea__owner_info", ownerInfoValues, "ID_masina = ?", new String[]{String.valueOf(masina.ID)});

        }


        ContentValues vehicleInfoValues = new ContentValues();

        vehicleInfoValues.put("ID_masina", masina.ID);

        if (masina.vehicle_info != null) {

            vehicleInfoValues.put("chassis", masina.vehicle_info.chassis);
            vehicleInfoValues.put("color", masina.vehicle_info.color);
            vehicleInfoValues.put("engine_capacity", masina.vehicle_info.engine_capacity);
            vehicleInfoValues.put("fuel", masina.vehicle_info.fuel);
            vehicleInfoValues.put("power", masina.vehicle_info.power);

            db.update("masinamea__vehicle_info", vehicleInfoValues, "ID_masina = ?", new String[]{String.valueOf(masina.ID)});

        }


        ContentValues usageInfoValues = new ContentValues();

        usageInfoValues.put("ID_masina", masina.ID);

        if (masina.usage_info != null) {

            usageInfoValues.put("km_no", masina.usage_info.km_no);
            // A null date is stored as 0. get treats 0 like the -1 written by add, so both read
            // back as no date.
            if (masina.usage_info.procurement_date != null) {
                usageInfoValues.put("procurement_date", masina.usage_info.procurement_date.getTimeInMillis());
            } else {
                usageInfoValues.put("procurement_date", 0);
            }
            if (masina.usage_info.registration_date != null) {
                usageInfoValues.put("registration_date", masina.usage_info.registration_date.getTimeInMillis());
            } else {
                usageInfoValues.put("registration_date", 0);
            }

            db.update("masinamea__usage_info", usageInfoValues, "ID_masina = ?", new String[]{String.valueOf(masina.ID)});

        }

        // Need to get these ID's for the journal to be synched properly
        Cursor cursor = db.rawQuery("SELECT ID FROM masinamea__vehicle_info WHERE ID_masina = ?",
                new String[]{String.valueOf(masina.ID)});
        // Stays 0 if no child row exists, and that 0 is then passed to the journal.
        long vehicleInfoRow = 0;
        if (cursor.moveToNext()) {
            vehicleInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

        }
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__usage_info WHERE ID_masina = ?",
                new String[]{String.valueOf(masina.ID)});
        long usageInfoRow = 0;
        if (cursor.moveToNext()) {
            usageInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

        }
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__owner_info WHERE ID_masina = ?",
                new String[]{String.valueOf(masina.ID)});
        long ownerInfoRow = 0;
        if (cursor.moveToNext()) {
            ownerInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

        }
        cursor.close();

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();

        dbMasterSync.beginTransaction();

        // All four rows are logged as MODIFIED, even a child table that was skipped because its
        // sub-object was null.
        dbMasterSync.add(new SyncJournal(masina.ID, DBMasina.table.table_name, 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(ownerInfoRow, "masinamea__owner_info", 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(vehicleInfoRow, "masinamea__vehicle_info", 0L, SyncJournal.Actions.MODIFIED));
        dbMasterSync.add(new SyncJournal(usageInfoRow, "masinamea__usage_info", 0L, SyncJournal.Actions.MODIFIED));

        dbMasterSync.endTransaction();

    }

    /**
     * Returns the car with all three sub-objects filled in. If no joined row matches, it returns
     * the bare Masina created on the first line.
     */
    public Masina get(long ID) {
        Masina masina = new Masina();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Inner joins require a row in every child table; a car missing any one of them yields no
        // result row.
        Cursor cursor = db.rawQuery("SELECT * FROM " + DBMasina.table.table_name +
                " INNER JOIN masinamea__owner_info ON masinamea__owner_info.ID_masina = " + table.table_name + "." + table.ID +
                " INNER JOIN masinamea__vehicle_info ON masinamea__vehicle_info.ID_masina = " + table.table_name + "." + table.ID +
                " INNER JOIN masinamea__usage_info ON masinamea__usage_info.ID_masina = " + table.table_name + "." + table.ID +
                "  WHERE " + table.table_name + "." + table.ID + " = " + ID, null);

        // One row is expected per car ID; if the joins produce several rows, the values from the
        // last one win.
        while (cursor.moveToNext()) {
            masina = extractCar(cursor);

            OwnerInfo ownerInfo = new OwnerInfo();

            ownerInfo.name = cursor.getString(cursor.getColumnIndexOrThrow("owner_name"));
            ownerInfo.county = cursor.getInt(cursor.getColumnIndexOrThrow("county"));
            ownerInfo.email = cursor.getString(cursor.getColumnIndexOrThrow("owner_email"));
            ownerInfo.legal_person = cursor.getInt(cursor.getColumnIndexOrThrow("legal_person"));
            ownerInfo.phone_no = cursor.getString(cursor.getColumnIndexOrThrow("owner_phone_no"));
            ownerInfo.vehicle_usage = cursor.getInt(cursor.getColumnIndexOrThrow("vehicle_usage"));

            masina.owner_info = ownerInfo;


            VehicleInfo vehicleInfo = new VehicleInfo();

            vehicleInfo.chassis = cursor.getString(cursor.getColumnIndexOrThrow("chassis"));
            vehicleInfo.color = cursor.getString(cursor.getColumnIndexOrThrow("color"));
            vehicleInfo.engine_capacity = cursor.getInt(cursor.getColumnIndexOrThrow("engine_capacity"));
            vehicleInfo.fuel = cursor.getInt(cursor.getColumnIndexOrThrow("fuel"));
            vehicleInfo.power = cursor.getInt(cursor.getColumnIndexOrThrow("power"));

            masina.vehicle_info = vehicleInfo;


            UsageInfo usageInfo = new UsageInfo();

            usageInfo.km_no = cursor.getLong(cursor.getColumnIndexOrThrow("km_no"));

            // A fresh Calendar is created for each date so that procurement_date and
            // registration_date never share one object.
            Calendar calendar = Calendar.getInstance();
            // Only positive millisecond values are taken as dates; -1 and 0 leave the field as a
            // new UsageInfo has it.
            if (cursor.getLong(cursor.getColumnIndexOrThrow("procurement_date")) > 0) {
                calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("procurement_date")));
                usageInfo.procurement_date = calendar;
            }

            calendar = Calendar.getInstance();
            if (cursor.getLong(cursor.getColumnIndexOrThrow("registration_date")) > 0) {
                calendar.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("registration_date")));
                usageInfo.registration_date = calendar;
            }

            masina.usage_info = usageInfo;

        }

        cursor.close();
        db.close();

        return masina;
    }

    /**
     * Lists only saved cars, newest ID first, with the base columns only; owner, vehicle and usage
     * info are not loaded here.
     */
    public List<Masina> getList() {
        List<Masina> listCars = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + DBMasina.table.table_name + " WHERE " + table.is_saved + " = 1" + " ORDER BY " + table.ID + " DESC", null);

        while (cursor.moveToNext()) {
            Masina masina = extractCar(cursor);
            listCars.add(masina);
        }

        cursor.close();
        db.close();

        return listCars;
    }

    /**
     * Deletes a car and its three child rows, then journals each deleted row ID as DELETED.
     */
    public void delete(long ID) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Need to get these ID's for the journal to be synched properly
        Cursor cursor = db.rawQuery("SELECT ID FROM masinamea__vehicle_info WHERE ID_masina = ?",
                new String[]{String.valueOf(ID)});
        cursor.moveToNext();
        long vehicleInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__usage_info WHERE ID_masina = ?",
                new String[]{String.valueOf(ID)});
        cursor.moveToNext();
        long usageInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__owner_info WHERE ID_masina = ?",
                new String[]{String.valueOf(ID)});
        cursor.moveToNext();
        long ownerInfoRow = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        cursor.close();

        // The deletes must follow the ID lookups, because once the child rows are gone their IDs
        // can no longer be read for the journal.
        db.delete(table.table_name, DBMasina.table.ID + " = ?", new String[]{String.valueOf(ID)});
        db.delete("masinamea__usage_info", "ID_masina = ?", new String[]{String.valueOf(ID)});
        db.delete("masinamea__vehicle_info", "ID_masina = ?", new String[]{String.valueOf(ID)});
        db.delete("masinamea__owner_info", "ID_masina = ?", new String[]{String.valueOf(ID)});

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();

        dbMasterSync.beginTransaction();

        dbMasterSync.add(new SyncJournal(ID, DBMasina.table.table_name, 0L, SyncJournal.Actions.DELETED));
        dbMasterSync.add(new SyncJournal(ownerInfoRow, "masinamea__owner_info", 0L, SyncJournal.Actions.DELETED));
        dbMasterSync.add(new SyncJournal(vehicleInfoRow, "masinamea__vehicle_info", 0L, SyncJournal.Actions.DELETED));
        dbMasterSync.add(new SyncJournal(usageInfoRow, "masinamea__usage_info", 0L, SyncJournal.Actions.DELETED));

        dbMasterSync.endTransaction();

        // The car has just been removed, so get finds no joined row and returns a newly built
        // Masina; checkForUpdates decides from that object.
        checkForUpdates(get(ID));
    }

    /**
     * Maps only the car table's own columns, so it works on both the joined cursor in get and the
     * plain one in getList; the stored type id is turned back into a Masina.Type by getById.
     */
    private Masina extractCar(Cursor cursor) {

        Masina masina = new Masina();

        masina.ID = cursor.getLong(cursor.getColumnIndexOrThrow(table.ID));
        masina.name = cursor.getString(cursor.getColumnIndexOrThrow(table.name));
        masina.registration_number = cursor.getString(cursor.getColumnIndexOrThrow(table.nr_inmatriculare));
        masina.brand_id = cursor.getInt(cursor.getColumnIndexOrThrow(table.brand_id));
        masina.model_id = cursor.getInt(cursor.getColumnIndexOrThrow(table.model_id));
        masina.brand_name = cursor.getString(cursor.getColumnIndexOrThrow(table.brand_name));
        masina.model_name = cursor.getString(cursor.getColumnIndexOrThrow(table.model_name));
        masina.manufacture_year = cursor.getInt(cursor.getColumnIndexOrThrow(table.an_fabricatie));
        masina.type = Masina.Type.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.type)));

        return masina;
    }

    /**
     * Deletes every draft row (is_saved = 0) together with its child rows, then journals all
     * deletions in a single transaction.
     */
    public void cleanup() {
        List<Long> masinaID = new ArrayList<>();
        List<Long> usageInfoID = new ArrayList<>();
        List<Long> vehicleInfoID = new ArrayList<>();
        List<Long> ownerInfoID = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + DBMasina.table.table_name + " WHERE " + table.is_saved + " = 0", null);

        while (cursor.moveToNext()) {
            masinaID.add(cursor.getLong(cursor.getColumnIndexOrThrow(table.ID)));
        }
        // All draft IDs are collected and the cursor is closed before anything is deleted, so no
        // rows are removed while the result set is still being read.
        cursor.close();

        for (long ID : masinaID) {

            // Need to get these ID's for the journal to be synched properly

            cursor = db.rawQuery("SELECT ID FROM masinamea__vehicle_info WHERE ID_masina = ?",
                    new String[]{String.valueOf(ID)});
            // A child ID is recorded only when a row exists, so the three child lists can hold
            // fewer entries than masinaID.
            if (cursor.moveToNext()) {
                vehicleInfoID.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
            }
            cursor.close();

            cursor = db.rawQuery("SELECT ID FROM masinamea__usage_info WHERE ID_masina = ?",
                    new String[]{String.valueOf(ID)});
            if (cursor.moveToNext()) {
                usageInfoID.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
            }
            cursor.close();

            cursor = db.rawQuery("SELECT ID FROM masinamea__owner_info WHERE ID_masina = ?",
                    new String[]{String.valueOf(ID)});
            if (cursor.moveToNext()) {
                ownerInfoID.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
            }
            cursor.close();

            db.delete(table.table_name, DBMasina.table.ID + " = ?", new String[]{String.valueOf(ID)});
            db.delete("masinamea__usage_info", "ID_masina = ?", new String[]{String.valueOf(ID)});
            db.delete("masinamea__vehicle_info", "ID_masina = ?", new String[]{String.valueOf(ID)});
            db.delete("masinamea__owner_info", "ID_masina = ?", new String[]{String.valueOf(ID)});

        }

        db.close();

        // Entries are grouped by table rather than by car: all car rows first, then owner, vehicle
        // and usage rows.
        DBMasterSync dbMasterSync = new DBMasterSync();

        dbMasterSync.beginTransaction();

        for (long ID : masinaID) {
            dbMasterSync.add(new SyncJournal(ID, DBMasina.table.table_name, 0L, SyncJournal.Actions.DELETED));
        }

        for (long ID : ownerInfoID) {
            dbMasterSync.add(new SyncJournal(ID, "masinamea__owner_info", 0L, SyncJournal.Actions.DELETED));
        }

        for (long ID : vehicleInfoID) {
            dbMasterSync.add(new SyncJournal(ID, "masinamea__vehicle_info", 0L, SyncJournal.Actions.DELETED));
        }

        for (long ID : usageInfoID) {
            dbMasterSync.add(new SyncJournal(ID, "masinamea__usage_info", 0L, SyncJournal.Actions.DELETED));
        }

        dbMasterSync.endTransaction();
    }

    /**
     * Sets the reload flag when the Masina is new (ID not above 0) or differs from its stored row
     * in one of the listed fields. A null argument does nothing, and the flag is only ever set to
     * true here, never cleared.
     */
    void checkForUpdates(Masina masina) {
        boolean hasUpdates = false;

        if (masina != null) {
            if (masina.ID > 0) {
                // get opens and closes its own connection, so callers invoke this before opening
                // theirs. For example, stored brand_id 3 against a given brand_id 4 sets the flag.
                Masina dbMasina = get(masina.ID);

                // Text is compared ignoring case, so a change only in letter case does not trigger
                // a reload. manufacture_year and type are not compared. A null stored text value
                // matches only a null value.
                if (differs(dbMasina.name, masina.name) ||
                        dbMasina.brand_id != masina.brand_id ||
                        differs(dbMasina.brand_name, masina.brand_name) ||
                        dbMasina.model_id != masina.model_id ||
                        differs(dbMasina.model_name, masina.model_name) ||
                        differs(dbMasina.registration_number, masina.registration_number)) {
                    hasUpdates = true;
                }
            } else {
                hasUpdates = true;
            }
        }

        if (hasUpdates) {
            // Static field, so the flag is shared across all instances and is read outside this
            // class.
            HomepageActivity.shouldReloadCarListWidget = true;
        }
    }

    /**
     * True when the two strings differ, ignoring case. For example, null and null gives false,
     * null and "A" gives true, "A" and null gives true (equalsIgnoreCase returns false on null),
     * and "Golf" and "golf" gives false.
     */
    private static boolean differs(String stored, String given) {
        return stored == null ? given != null : !stored.equalsIgnoreCase(given);
    }
}
