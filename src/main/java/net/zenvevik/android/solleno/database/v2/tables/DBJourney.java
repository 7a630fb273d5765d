/*
 * Stores a car's journeys in SQLite, together with each journey's expense and fuel supply rows,
 * and rebuilds them as Journey objects. It also records every insert, change and delete in a sync
 * journal through DBMasterSync. add and update write the journey row and then pass the same open
 * database to insertExpenses, which writes the child rows and journals them. update and delete
 * first read the IDs of the existing children so they can journal them as DELETED after the rows
 * are gone. get and getList read each journey with extractJourney and load its children on the
 * same handle before closing it.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.Expense;
import net.zenvevik.android.solleno.database.v2.models.FuelSupply;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;

/**
 * The annotated fields mirror the table's columns for the annotation-driven mapping; none of the
 * methods below read them, since those methods work on Journey objects.
 */
@Model(TableName = "masinamea__journeys")
public class DBJourney extends BaseDBTable {

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.carID)
    private long carID;

    @Field(Name = table.startDate)
    private long startDate;

    @Field(Name = table.endDate)
    private long endDate;

    @Field(Name = table.cost)
    private long cost;

    @Field(Name = table.km)
    private long km;

    @Field(Name = table.notes)
    private String notes;

    @Field(Name = table.title)
    private String title;

    @Field(Name = table.startKm)
    private long startKm;

    @Field(Name = table.endKm)
    private long endKm;

    public interface table {
        String table_name = "masinamea__journeys";
        String ID = "ID";
        String carID = "car_id";
        /**
         * start_date and end_date hold epoch milliseconds; an end_date of 0 means the journey has
         * no end date.
         */
        String startDate = "start_date";
        String endDate = "end_date";
        String cost = "cost";
        String km = "km_no";
        String notes = "notes";
        String title = "title";
        String startKm = "start_km";
        String endKm = "end_km";
    }

    /**
     *
     * @param journey - the journey object which fields will be stored in the database
     * @return the ID of the journey entry
     */
    public long add(Journey journey) {
        // beginningDate, expenseList and fuelSupplyList must be non-null: the first is
        // dereferenced here, and insertExpenses iterates both lists.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(table.carID, journey.carID);
        values.put(table.startDate, journey.beginningDate.getTimeInMillis());
        // A null end date is stored as 0, which extractJourney turns back into null.
        long end = 0;
        if (journey.endDate != null) {
            end = journey.endDate.getTimeInMillis();
        }
        values.put(table.endDate, end);
        values.put(table.title, journey.title);
        values.put(table.startKm, journey.beginningKm);
        values.put(table.endKm, journey.endKm);
        values.put(table.km, journey.km);
        values.put(table.cost, journey.cost);
        values.put(table.notes, journey.notes);

        // insert returns the new row ID, or -1 on error. It is written back to journey.ID before
        // insertExpenses so the child rows get this value as their journey_id.
        long insertID = db.insert(table.table_name, null, values);
        journey.ID = insertID;
        // Children are written before close because insertExpenses reuses this handle and does not
        // close it.
        insertExpenses(db, journey);

        db.close();

        // The journey's own MODIFIED entry is journaled after its child entries, which
        // insertExpenses has already written.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(insertID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();

        return insertID;
    }

    /**
     * Updates the journey and replaces its expenses and fuel supplies
     * @param journey - the journey object which fields will be updated in the database
     */
    public void update(Journey journey) {
        // Child rows are replaced wholesale rather than matched: old rows are deleted and the
        // lists are inserted again with new IDs, so any IDs on the passed Expense and FuelSupply
        // objects are ignored.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Long> expIDlist = new ArrayList<>();
        List<Long> fuelIDlist = new ArrayList<>();

        ContentValues values = new ContentValues();
        values.put(table.carID, journey.carID);
        values.put(table.startDate, journey.beginningDate.getTimeInMillis());
        long end = 0;
        if (journey.endDate != null) {
            end = journey.endDate.getTimeInMillis();
        }
        values.put(table.endDate, end);
        values.put(table.title, journey.title);
        values.put(table.km, journey.km);
        values.put(table.startKm, journey.beginningKm);
        values.put(table.endKm, journey.endKm);
        values.put(table.cost, journey.cost);
        values.put(table.notes, journey.notes);

        // If no row has this ID, nothing is updated, but the child rows are still replaced below.
        db.update(table.table_name, values, table.ID + " = ?", new String[]{String.valueOf(journey.ID)});

        // Old child IDs must be read before the deletes below, because afterwards they can no
        // longer be queried for the journal.
        Cursor cursor = db.rawQuery("SELECT ID FROM masinamea__expenses WHERE journey_id = " + journey.ID, null);
        while (cursor.moveToNext()) {
            expIDlist.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        }
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__fuel_supplys WHERE journey_id = " + journey.ID, null);
        while (cursor.moveToNext()) {
            fuelIDlist.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        }
        cursor.close();

        // The deletes must come before insertExpenses, or the newly inserted rows would be removed
        // as well.
        db.delete("masinamea__expenses", "journey_id = ?", new String[]{String.valueOf(journey.ID)});
        db.delete("masinamea__fuel_supplys", "journey_id = ?", new String[]{String.valueOf(journey.ID)});

        insertExpenses(db, journey);
        db.close();

        // Journal order here is the children from insertExpenses (MODIFIED, new IDs), then the
        // journey (MODIFIED), then each old child (DELETED). For example, 2 old and 3 new expenses
        // give 3 MODIFIED, 1 MODIFIED and 2 DELETED entries.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(journey.ID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        if (expIDlist.size() > 0) {
            for (Long id : expIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__expenses", 0, SyncJournal.Actions.DELETED));
            }
        }
        if (fuelIDlist.size() > 0) {
            for (Long id : fuelIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__fuel_supplys", 0, SyncJournal.Actions.DELETED));
            }
        }
        dbMasterSync.endTransaction();
    }

    /**
     *
     * @param ID - the journey ID which fields will be extracted from the database, including the expenses
     * @return a journey object
     */
    public Journey get(long ID) {
        // Returns null when no row matches. If several rows matched, the last one read would be
        // returned.
        Journey journey = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT * FROM " + table.table_name + " WHERE " + table.ID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(ID)});
        while (cursor.moveToNext()) {
            journey = extractJourney(cursor);
            // Children are loaded with the same open handle, before it is closed below.
            journey.expenseList = extractExpenses(db, journey.ID);
            journey.fuelSupplyList = extractFuelSupplys(db, journey.ID);
        }
        cursor.close();
        db.close();
        return journey;
    }

    /**
     *
     * @param carID - the car ID for which the journeys entries are asked
     * @return a journey list
     */
    public List<Journey> getList(long carID) {
        // Returns an empty list when the car has no journeys. Each journey adds two child queries,
        // so 3 journeys cost 1 + 2×3 = 7 queries.
        List<Journey> journeyList = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String query = "SELECT * FROM " + table.table_name + " WHERE " + table.carID + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(carID)});
        while (cursor.moveToNext()) {
            Journey tempJourney = extractJourney(cursor);
            tempJourney.expenseList = extractExpenses(db, tempJourney.ID);
            tempJourney.fuelSupplyList = extractFuelSupplys(db, tempJourney.ID);
            journeyList.add(tempJourney);
        }
        cursor.close();
        db.close();
        return journeyList;
    }

    /**
     * The cursor must be positioned on a journey row; getColumnIndexOrThrow throws
     * IllegalArgumentException if any column is missing from the result.
     */
    private Journey extractJourney(Cursor cursor) {
        Journey journey = new Journey();
        journey.ID = cursor.getLong(cursor.getColumnIndexOrThrow(table.ID));
        journey.carID = cursor.getLong(cursor.getColumnIndexOrThrow(table.carID));
        // A separate Calendar is made for each date, so the begin and end dates never share one
        // instance.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow(table.startDate)));
        journey.beginningDate = cal;
        Calendar cal2 = Calendar.getInstance();
        long endDate = cursor.getLong(cursor.getColumnIndexOrThrow(table.endDate));
        // Only positive values become a date. The 0 that add and update store for an open journey,
        // or any negative value, yields null.
        if (endDate > 0) {
            cal2.setTimeInMillis(endDate);
            journey.endDate = cal2;
        } else {
            journey.endDate = null;
        }
        journey.cost = cursor.getLong(cursor.getColumnIndexOrThrow(table.cost));
        journey.km = cursor.getLong(cursor.getColumnIndexOrThrow(table.km));
        journey.beginningKm = cursor.getLong(cursor.getColumnIndexOrThrow(table.startKm));
        journey.endKm = cursor.getLong(cursor.getColumnIndexOrThrow(table.endKm));
        journey.notes = cursor.getString(cursor.getColumnIndexOrThrow(table.notes));
        journey.title = cursor.getString(cursor.getColumnIndexOrThrow(table.title));
        return journey;
    }

    /**
     * Loads every expense row whose journey_id matches; the result is empty, never null, when
     * there are none.
     */
    private List<Expense> extractExpenses(SQLiteDatabase db, long journeyID) {
        List<Expense> expenseList = new ArrayList<>();
        String query = "SELECT * FROM masinamea__expenses WHERE journey_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(journeyID)});
        while (cursor.moveToNext()) {
            Expense tempExp = extractExpense(cursor);
            expenseList.add(tempExp);
        }
        cursor.close();
        return expenseList;
    }

    /**
     * Same pattern as extractExpenses, but over the fuel supply table.
     */
    private List<FuelSupply> extractFuelSupplys(SQLiteDatabase db, long journeyID) {
        List<FuelSupply> fuelSupplyList = new ArrayList<>();
        String query = "SELECT * FROM masinamea__fuel_supplys WHERE journey_id = ?";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(journeyID)});
        while (cursor.moveToNext()) {
            FuelSupply tempFS = extractFuelSupply(cursor);
            fuelSupplyList.add(tempFS);
        }
        cursor.close();
        return fuelSupplyList;
    }

    /**
     * Reads only ID, cost, type and date; the journey_id column is not copied into the Expense.
     */
    private Expense extractExpense(Cursor cursor) {
        Expense expense = new Expense();
        expense.ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        expense.cost = cursor.getLong(cursor.getColumnIndexOrThrow("cost"));
        expense.type = cursor.getLong(cursor.getColumnIndexOrThrow("type"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        expense.date = cal;
        return expense;
    }

    /**
     * costPerLitre is read with getLong, while quantity and totalCost are read with getDouble.
     */
    private FuelSupply extractFuelSupply(Cursor cursor) {
        FuelSupply fuelSupply = new FuelSupply();
        fuelSupply.ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));
        fuelSupply.costPerLitre = cursor.getLong(cursor.getColumnIndexOrThrow("cost_per_litre"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("date")));
        fuelSupply.date = cal;
        fuelSupply.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
        fuelSupply.quantity = cursor.getDouble(cursor.getColumnIndexOrThrow("quantity"));
        fuelSupply.totalCost = cursor.getDouble(cursor.getColumnIndexOrThrow("total_cost"));
        return fuelSupply;
    }

    /**
     * Inserts each expense and fuel supply with journey_id set to journey.ID, collecting the
     * returned row IDs. It then journals all of them as MODIFIED in one DBMasterSync transaction.
     * It does not close db; the caller owns the handle. For example, 2 expenses and 1 fuel supply
     * give 3 inserts and 3 journal entries.
     */
    private void insertExpenses(SQLiteDatabase db, Journey journey) {
        List<Long> expIDlist = new ArrayList<>();
        List<Long> fuelIDlist = new ArrayList<>();
        for (Expense exp : journey.expenseList) {
            ContentValues values = new ContentValues();
            values.put("journey_id", journey.ID);
            // Each element's date must be non-null, since it is dereferenced here.
            values.put("date", exp.date.getTimeInMillis());
            values.put("type", exp.type);
            values.put("cost", exp.cost);

            long tempID = db.insert("masinamea__expenses", null, values);
            expIDlist.add(tempID);
        }

        for (FuelSupply fsl : journey.fuelSupplyList) {
            ContentValues values = new ContentValues();
            values.put("journey_id", journey.ID);
            values.put("date", fsl.date.getTimeInMillis());
            values.put("cost_per_litre", fsl.costPerLitre);
            values.put("location", fsl.location);
            values.put("quantity", fsl.quantity);
            values.put("total_cost", fsl.totalCost);

            long tempID = db.insert("masinamea__fuel_supplys", null, values);
            fuelIDlist.add(tempID);
        }

        // The journal transaction is opened and ended even when both lists are empty, in which
        // case it adds no entries.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        if (expIDlist.size() > 0) {
            for (Long id : expIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__expenses", 0, SyncJournal.Actions.MODIFIED));
            }
        }
        if (fuelIDlist.size() > 0) {
            for (Long id : fuelIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__fuel_supplys", 0, SyncJournal.Actions.MODIFIED));
            }
        }
        dbMasterSync.endTransaction();
    }

    /**
     *
     * @param ID - the journey ID which will be deleted
     */
    public void delete(long ID) {
        // Deletes the journey and all rows pointing to it, then journals the journey and each
        // former child as DELETED.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Long> expIDlist = new ArrayList<>();
        List<Long> fuelIDlist = new ArrayList<>();

        // Child IDs are collected before the deletes below; once the rows are gone they can no
        // longer be found for the journal.
        Cursor cursor = db.rawQuery("SELECT ID FROM masinamea__expenses WHERE journey_id = " + ID, null);
        while (cursor.moveToNext()) {
            expIDlist.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        }
        cursor.close();

        cursor = db.rawQuery("SELECT ID FROM masinamea__fuel_supplys WHERE journey_id = " + ID, null);
        while (cursor.moveToNext()) {
            fuelIDlist.add(cursor.getLong(cursor.getColumnIndexOrThrow("ID")));
        }
        cursor.close();

        // Even if no journey row had this ID, the children with this journey_id are still deleted
        // and a DELETED entry is still journaled for the ID.
        db.delete(table.table_name, table.ID + " = ?", new String[]{String.valueOf(ID)});
        db.delete("masinamea__expenses", "journey_id = ?", new String[]{String.valueOf(ID)});
        db.delete("masinamea__fuel_supplys", "journey_id = ?", new String[]{String.valueOf(ID)});
        db.close();

        // Journal entries are written only after the handle is closed, in the order journey first,
        // then expenses, then fuel supplies.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(ID, table.table_name, 0, SyncJournal.Actions.DELETED));
        if (expIDlist.size() > 0) {
            for (Long id : expIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__expenses", 0, SyncJournal.Actions.DELETED));
            }
        }
        if (fuelIDlist.size() > 0) {
            for (Long id : fuelIDlist) {
                dbMasterSync.add(new SyncJournal(id, "masinamea__fuel_supplys", 0, SyncJournal.Actions.DELETED));
            }
        }
        dbMasterSync.endTransaction();
    }
}
