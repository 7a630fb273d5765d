package net.zenvevik.android.solleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import backend.Backend;
import com.quaterio.solleno.AppHost;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.solleno.database.DatabaseHelper;
import net.zenvevik.android.solleno.database.tables.EventDefinitions;
import net.zenvevik.android.solleno.database.tables.Events;
import net.zenvevik.android.solleno.database.tables.Vehicles;
import net.zenvevik.android.solleno.database.v2.DBHelper;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasterSync;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.SyncPreferences_;
import net.zenvevik.android.utils.UDID;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The my-car book is journalled and backed up to the server, and comes back after a reinstall. */
@RunWith(RobolectricTestRunner.class)
public class BackupJobTest {
    Backend backend;
    Application app;

    @Before
    public void start() throws Exception {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        AppProcess.reinstall(app);
        assertTrue("first start finds nothing to restore", AppHost.waitFor(() -> !new SyncPreferences_(app).isSync().get()));
    }

    @After
    public void stop() {
        backend.stop();
    }

    static int journalSize() {
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + DBMasterSync.table.table_name, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    /**
     * A car saved online at a user's pace: the add-car screen's draft has gone to the server before the user
     * saves it (each write sends the whole journal, and each answer empties it), then the saved car goes.
     */
    static void saveCarOnline(String name, String brand, String model, String plate) throws Exception {
        Masina draft = AppProcess.draftCar(name, brand, model, plate);
        assertTrue(AppHost.waitFor(() -> journalSize() == 0));
        new DBMasina().setFinal(draft.ID);
        assertTrue("the journal went to the server", AppHost.waitFor(() -> journalSize() == 0));
    }

    @Test
    public void carIsBackedUpAndRestoredAfterReinstall() throws Exception {
        String udid = UDID.getDeviceID(app);
        saveCarOnline("Masina de familie", "Dacia", "Logan", "B 123 ABC");

        AppProcess.reinstall(app);
        assertEquals(udid, UDID.getDeviceID(app));
        assertTrue("the car comes back", AppHost.waitFor(() -> new DBMasina().getList().size() == 1));
        Masina car = new DBMasina().getList().get(0);
        assertEquals("Masina de familie", car.name);
        assertEquals("B 123 ABC", car.registration_number);
        assertEquals("Dacia", car.brand_name);
        assertEquals("Logan", car.model_name);
        assertEquals(2015, car.manufacture_year);
        assertEquals("nothing to upload after a restore", 0, journalSize());
    }

    /** One table's changes sent to the server's copy for this device, as the app's journal upload sends them. */
    void sendToServer(JSONObject tableChanges) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        JSONObject journal = new JSONObject().put("udid", UDID.getDeviceID(app)).put("data", new JSONArray().put(tableChanges));
        new SollenoApi(app).syncWithServer(journal, new WebRequest.WebRequestListener() {
            public void onRequestSuccessful(WebRequest.Response response) {
                done.set(true);
            }

            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
            }
        });
        assertTrue("the server took the change", AppHost.waitFor(done::get));
    }

    /**
     * The server copy also holds a row of a table this version of the app lacks (after the car's tables): the
     * restore takes none of the copy, and the next start tries again, once the server no longer holds that row.
     */
    @Test
    public void aFailedRestoreLeavesNothingAndIsTriedOnTheNextStart() throws Exception {
        saveCarOnline("Masina de familie", "Dacia", "Logan", "B 123 ABC");
        sendToServer(new JSONObject().put("table_name", "masinamea__parking_tickets")
                .put("modifications", new JSONObject().put("1", new JSONObject().put("ID", "1").put("amount", "10"))));

        AppProcess.reinstall(app);
        assertTrue(AppHost.waitFor(() -> !new SyncPreferences_(app).isSync().get()));
        assertEquals("no partial restore", 0, new DBMasina().getList().size());

        sendToServer(new JSONObject().put("table_name", "masinamea__parking_tickets").put("deletions", new JSONArray().put(1)));
        AppProcess.restart(app);
        assertTrue("the car comes back", AppHost.waitFor(() -> new DBMasina().getList().size() == 1));
        assertEquals("B 123 ABC", new DBMasina().getList().get(0).registration_number);
    }

    static long oldVehicle(SQLiteDatabase old, String plate, String brand, String model) {
        ContentValues v = new ContentValues();
        v.put(Vehicles.COLUMN_TYPE, Masina.Type.CAR.getTypeId());
        v.put(Vehicles.COLUMN_BRAND_ID, 1);
        v.put(Vehicles.COLUMN_BRAND_NAME, brand);
        v.put(Vehicles.COLUMN_MODEL_ID, 1);
        v.put(Vehicles.COLUMN_MODEL_NAME, model);
        v.put(Vehicles.COLUMN_LICENSE_PLATE, plate);
        return old.insert(Vehicles.TABLE_NAME, null, v);
    }

    /** An update from the app's old database: each of its cars becomes a car of the new one, each event stays on its car. */
    @Test
    public void updateFromTheOldDatabaseKeepsEveryCar() throws Exception {
        DBHelper.getInstance().close();
        app.deleteDatabase(DBHelper.DATABASE_NAME);
        SQLiteDatabase old = new DatabaseHelper(app).getWritableDatabase();
        long logan = oldVehicle(old, "B 11 AAA", "Dacia", "Logan");
        oldVehicle(old, "CJ 22 BBB", "Ford", "Focus");
        ContentValues definition = new ContentValues();
        definition.put(EventDefinitions.COLUMN_CAR_ID, logan);
        definition.put(EventDefinitions.COLUMN_EVENT_TYPE_ID, 6);
        definition.put(EventDefinitions.COLUMN_NAME, "ITP");
        definition.put(EventDefinitions.COLUMN_RECURSIVE_TIME, 6);
        definition.put(EventDefinitions.COLUMN_ALERT_PRE_TIME, 2);
        ContentValues event = new ContentValues();
        event.put(Events.COLUMN_EVENT_DEFINITION_ID, old.insert(EventDefinitions.TABLE_NAME, null, definition));
        event.put(Events.COLUMN_DUE_DATE, System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        old.insert(Events.TABLE_NAME, null, event);
        old.close();

        AppProcess.restart(app);
        List<Masina> cars = new DBMasina().getList();
        assertEquals(2, cars.size());
        assertEquals("CJ 22 BBB", cars.get(0).registration_number);
        assertEquals("B 11 AAA", cars.get(1).registration_number);
        assertEquals(0, new DBEvent().getList(cars.get(0).ID).size());
        assertEquals("ITP", new DBEvent().getList(cars.get(1).ID).get(0).name);
    }

    /**
     * The journal rules: every row a write touches is journalled once and the latest action wins; while the
     * server cannot be reached the journal stays, and the next write sends all of it.
     */
    @Test
    public void syncJournal_latestActionWinsAndAFailedUploadGoesWithTheNext() throws Exception {
        backend.stop();
        Masina car = AppProcess.saveCar("Rosie", "Ford", "Focus", "CJ 01 XYZ");
        // the car and its three detail rows, once each, though the car was written twice (draft, then final)
        assertEquals(4, journalSize());
        new DBMasina().delete(car.ID);
        SQLiteDatabase db = DBHelper.getInstance().getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT action FROM " + DBMasterSync.table.table_name + " WHERE table_name = ? AND rowID = ?",
                new String[] {DBMasina.table.table_name, String.valueOf(car.ID)})) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(net.zenvevik.android.solleno.database.v2.models.SyncJournal.Actions.DELETED.getId(), c.getInt(0));
        }

        backend = AppHost.startBackend();
        saveCarOnline("Alba", "Skoda", "Octavia", "B 77 ALB");
        AppProcess.reinstall(app);
        assertTrue(AppHost.waitFor(() -> new DBMasina().getList().size() == 1));
        List<Masina> restored = new DBMasina().getList();
        assertEquals("the server holds the car made online, not the one deleted offline", "Alba", restored.get(0).name);
    }
}
