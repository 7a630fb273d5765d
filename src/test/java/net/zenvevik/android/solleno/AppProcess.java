package net.zenvevik.android.solleno;

import android.app.Application;
import android.content.Context;
import java.io.File;
import java.lang.reflect.Field;
import net.zenvevik.android.services.UDIDBackupAgent;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.DBHelper;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.utils.UDID;

/** The app's process as the device runs it — a new start of the process, a reinstall. */
public final class AppProcess {
    private AppProcess() {
    }

    /** A new process of the app: its process-wide state is gone and the Application starts again. */
    public static void restart(Application app) throws Exception {
        if (DBHelper.getInstance() != null) DBHelper.getInstance().close();
        setStatic(DBHelper.class, "_instance", null);
        setStatic(DataStore.class, "_instance", null);
        setStatic(UDID.class, "uniqueDeviceID", null);
        SollenoApplication.firstRun = true;
        app.onCreate();
    }

    /** The app removed and installed again: its database and settings are gone, the device id comes back from the backup. */
    public static void reinstall(Application app) throws Exception {
        // settings the app saved with apply() reach their files first, as before any removal of the app
        android.app.QueuedWork.waitToFinish();
        if (DBHelper.getInstance() != null) DBHelper.getInstance().close();
        for (String db : app.databaseList()) app.deleteDatabase(db);
        String[] prefs = new File(app.getDataDir(), "shared_prefs").list();
        for (int i = 0; prefs != null && i < prefs.length; i++) {
            String name = prefs[i].replaceAll("\\.xml$", "");
            if (!name.equals(UDIDBackupAgent.PREFS)) app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
        }
        restart(app);
    }

    /** A saved car, as the add-car screen leaves it (a draft made final). */
    public static Masina saveCar(String name, String brand, String model, String plate) {
        Masina m = draftCar(name, brand, model, plate);
        new DBMasina().setFinal(m.ID);
        return m;
    }

    /** The draft the add-car screen keeps while the user fills it in. */
    public static Masina draftCar(String name, String brand, String model, String plate) {
        Masina m = new Masina();
        m.name = name;
        m.brand_name = brand;
        m.model_name = model;
        m.registration_number = plate;
        m.manufacture_year = 2015;
        m.ID = new DBMasina().add(m);
        return m;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
