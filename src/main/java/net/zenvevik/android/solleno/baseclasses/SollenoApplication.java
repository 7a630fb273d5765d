/*
 * Application subclass that, at start, sets up analytics, theming, the data store and the
 * database, then tries to restore vehicle data from the server when no vehicle is stored locally.
 * It also holds process-wide state in public static fields, such as the theme flag, nomenclature
 * data and order drafts for several services, which any class can read and change. Static helpers
 * pick dialog and edit-text styles from the theme flag, resolve the current vehicle from
 * preferences and the database, and parse numbers and URL paths, returning defaults instead of
 * throwing.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.content.Context;
import android.net.Uri;

import com.ixnonia.mstd.models.BridgeTollOrderInfo;
import com.ixnonia.mstd.models.RoadAssistanceCardGroupObject;
import com.ixnonia.mstd.models.RoadAssistanceCardObject;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.ixnonia.mstd.models.TravelInsuranceObject;
import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.R;
import com.rey.material.app.ThemeManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenvevik.android.application.MRApplicationBase;
import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.database.v2.DBHelper;
import net.zenvevik.android.solleno.database.v2.UpgradeMasinaMeaV2;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasterSync;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.SyncPreferences_;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class SollenoApplication extends MRApplicationBase {

    public static int notificationId = 0;
    public static boolean isLightTheme;
    public static boolean showPayFine = false;
    public static String splashPayFineText = "";
    public static boolean nomenclatorLoaded = false;
    public static String nomenclator = "{}";
    public static JSONObject nomenclatorJSON;
    public static String homepageLastUpdate = "";
    public static boolean firstRun = true;

    public static ArrayList<RoadAssistanceCardGroupObject> roadAssistanceCardGroupList = new ArrayList<RoadAssistanceCardGroupObject>();
    public static RoadAssistanceCardObject roadAssistanceSelectedCard = new RoadAssistanceCardObject();
    public static RoadAssistanceOrderInfo roadAssistanceOrderInfo = new RoadAssistanceOrderInfo();

    public static boolean IS_DEBUG_MODE = false;
    public static boolean VODAFONE_MSTATS_ENABLED = false;
    /**
     * Evaluated once, when the class is initialised, so changing IS_DEBUG_MODE at runtime does not
     * change this URL. IS_DEBUG_MODE is declared above it and is already set when this line runs.
     * The system property solleno.ws, when set, replaces it (e.g. a test server on this machine).
     */
    public static String WS_BASE_URL = System.getProperty("solleno.ws", SollenoApplication.IS_DEBUG_MODE ? "https://api-dev.example/rest/" : "https://api.example/rest/");

    public static Date homepageMenuItemsLastUpdate = null;
    public static TravelInsuranceObject travelInsurance = new TravelInsuranceObject();
    public static BridgeTollOrderInfo bridgeTollOrderInfo = new BridgeTollOrderInfo();
    public static JSONObject bridgeTollTexts = new JSONObject();
    public static VehicleEvaluationOrderInfo vehicleEvaluationOrderInfo = new VehicleEvaluationOrderInfo();
    public static JSONObject vehicleEvaluationNomenclator = new JSONObject();

    /**
     * Set near the end of onCreate, after the database setup, so getInstance returns null until
     * then.
     */
    private static SollenoApplication _instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Init Flurry
        AnalyticsUtils.initializeFlurry(this);

        ThemeManager.init(this, 1, 0, null); // 1st step: init ThemeManager
        DataStore.init(getApplicationContext()); // init data store
        // getCurrentTheme can only be read after ThemeManager.init; theme 0 counts as light, and
        // getMaterialDialogTheme and getMaterialEditTextTheme rely on the flag set here.
        isLightTheme = ThemeManager.getInstance().getCurrentTheme() == 0; // 2nd step: determine the current theme

        DBHelper.init(getApplicationContext());
        // Vehicle cleanup and DBNotifications construction run only when this database file
        // already exists, so a first launch skips them.
        if (DBHelper.doesDatabaseExist(this, "masinameav2.db")) {
            // Cleanup vehicles
            (new DBMasina()).cleanup();

            new DBNotifications();
        }

        // Constructed on every start, whether or not the database file existed.
        new UpgradeMasinaMeaV2(this);

        //Set Static Instance
        _instance = this;

        // Try to sync data
        syncIfReinstalled();
    }

    public static int getMaterialDialogTheme(){
        return isLightTheme ? R.style.SimpleDialogLight : R.style.SimpleDialog;
    }

    public static int getMaterialEditTextTheme(){
        return isLightTheme ? R.style.LightEditText : R.style.DarkEditText;
    }

    public static SollenoApplication getInstance() {
        return _instance;
    }

    public static Masina getCurrentCar(Context context) {
        final Preferences prefs = new Preferences(context);
        // An ID of 0 means no vehicle has been chosen. In that case the first vehicle in the list
        // becomes both the current and the default vehicle. With an empty list the ID stays 0, and
        // the lookup below still runs with it.
        long masinaID = prefs.getCurrentVehicleID();

        // If no masina, set first found as default
        if (masinaID == 0) {
            final List<Masina> masinaList = (new DBMasina()).getList();
            if (!masinaList.isEmpty()) {
                masinaID = masinaList.get(0).ID;
                prefs.setCurrentVehicleId(masinaID);
                prefs.setDefaultVehicleId(masinaID);
            }
        }

        final DBMasina dbMasina = new DBMasina();
        final Masina masina = dbMasina.get(masinaID);

        return masina;
    }


    public void syncIfReinstalled() {
        final SyncPreferences_ preferences = new SyncPreferences_(this);
        // isSync is set to true on every call, before any condition is checked.
        preferences.isSync().put(true);

        if (preferences.shouldSyncFromServer().get()) {
            final List<Masina> vehicleList = (new DBMasina()).getList();
            // A server sync happens only when the flag requests it and the local vehicle list is
            // empty, so this path does nothing once any vehicle exists.
            if (vehicleList.size() <= 0) {
                // The flag is cleared before the request is sent. A failed request is therefore not
                // retried on later launches; a failed import sets the flag again.
                preferences.shouldSyncFromServer().put(false);

                // Try to sync data
                final DBMasterSync dbMasterSync = new DBMasterSync();
                final SollenoApi api = new SollenoApi(getApplicationContext());
                // The response is handled asynchronously: on success its body is passed to
                // DBMasterSync for import, and on error it is only logged.
                api.syncFromServer(getApplicationContext(), new WebRequest.WebRequestListener() {
                    public void onRequestSuccessful(WebRequest.Response response) {
                        Logger.e("SYNC: ok", response.getContent());
                        dbMasterSync.syncFromServer(SollenoApplication.this.getApplicationContext(), response.getContent());
                    }

                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        Logger.e("SYNC: failed", status.name(), response.getResponseCode(), status, response.getContent());
                    }
                });
            }
        }
    }

    /**
     * Any parse failure, including null or text such as "abc", prints the stack trace and returns
     * 0; "3.7" gives 3.7f.
     */
    static public float getFloatValue(String txt) {
        float q = 0;
        try {
            q = Float.parseFloat(txt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return q;
    }

    static public int getIntValue(String txt) {
        // The float is truncated toward zero by the cast, so "3.9" gives 3 and "-2.5" gives -2.
        // "12,5" gives 0 because parsing fails. Values beyond int range are clamped to
        // Integer.MAX_VALUE or MIN_VALUE.
        return (int) getFloatValue(txt);
    }

    static public String getUrlFromString(String murl) {
        String surl = "";
        try {
            URL url = new URL(murl);
            Uri.Builder builder = new Uri.Builder()
                    .scheme(url.getProtocol())
                    .authority(url.getAuthority())
                    .path(url.getPath());
            android.net.Uri uri = builder.build();
            surl = uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return surl;
    }


}
