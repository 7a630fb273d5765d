/*
 * Opens the v2 database file through BaseDbHelper, registering the v2 table classes with it, and
 * keeps one shared instance for the app. init must run before getInstance, which returns null
 * until then; later init calls keep the first instance and ignore their context. onCreate and
 * onUpgrade only pass through to the base class, so schema creation and upgrades rest there.
 * doesDatabaseExist lets the upgrade code check for a database file without opening it.
 */
package net.zenvevik.android.solleno.database.v2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixnonia.mstd.tables.DBNotifications;

import java.io.File;

import net.zenvevik.android.solleno.database.v2.tables.DBCostType;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBExpenses;
import net.zenvevik.android.solleno.database.v2.tables.DBFuelSupply;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.solleno.database.v2.tables.DBMasterSync;
import net.zenvevik.android.solleno.database.v2.tables.DBOwnerInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.solleno.database.v2.tables.DBUsageInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBVehicleInfo;
import net.zenvevik.android.dataacess.BaseDbHelper;

public class DBHelper extends BaseDbHelper {
    public static final String DATABASE_NAME = "masinameav2.db";
    private static DBHelper _instance = null;
    private static final int DATABASE_VERSION = 1;

    /**
     * Hands fifteen model classes to registerModel, one call each, after the base is given the
     * file name and version. DBNotifications comes from a separate library package.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
        registerModel(DBMasina.class);
        registerModel(DBUsageInfo.class);
        registerModel(DBVehicleInfo.class);
        registerModel(DBOwnerInfo.class);
        registerModel(DBMasinaPictures.class);
        registerModel(DBEvent.class);
        registerModel(DBService.class);
        registerModel(DBServicePictures.class);
        registerModel(DBCostType.class);
        registerModel(DBExpenses.class);
        registerModel(DBFuelSupply.class);
        registerModel(DBJourney.class);
        registerModel(DBUpdateKM.class);
        registerModel(DBMasterSync.class);
        registerModel(DBNotifications.class);
    }

    public static void init(Context context) {
        if (_instance == null) {
            _instance = new DBHelper(context);
        }
    }

    public static DBHelper getInstance() {
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Checks only for the file under the app's database directory, as given by
     * Context.getDatabasePath; it does not open the file or look at its tables.
     */
    public static boolean doesDatabaseExist(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }
}
