/*
 * Keeps the app's local SQLite store of eight tables: saved search-parameter sets, saved ads,
 * saved locations, cached brands, models and body types, promotions, and notifications. Each
 * public method gets the helper's database with getWritableDatabase or getReadableDatabase, runs
 * one insert, update, delete or query, and closes the database on its normal path before
 * returning. Reads map cursor columns by position, so the column order written in onCreate is a
 * contract with every getter. The cached lists are grouped by a key (body2 for brands, brand name
 * for models, category for body types) that the matching add, get and deleteAll methods all use,
 * so a group can be replaced by deleting it and adding it again.
 */
package com.solleno.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solleno.holders.ElementdinAnunt;
import com.solleno.holders.Notificare;
import com.solleno.holders.ParametriCautare;
import com.solleno.holders.Serie;
import com.solleno.serviceObjects.Caroserii;
import com.solleno.serviceObjects.Marci;
import com.solleno.serviceObjects.Modele;
import com.solleno.serviceObjects.Promotie;

import java.util.ArrayList;

/**
 * SQLiteOpenHelper runs onCreate when the database file does not exist yet and onUpgrade when the
 * stored version is lower than DATABASE_VERSION; both happen on the first getWritableDatabase or
 * getReadableDatabase call, not in the constructor.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this value makes onUpgrade drop and recreate every table, so all saved searches,
	 * ads, locations, cached lists and notifications are lost on that upgrade.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Name of the database file; a different name opens a separate, empty database and leaves the
	 * old file untouched.
	 */
	private static final String DATABASE_NAME = "cautariManager";

	/**
	 * Each table name is used both in onCreate and in the DROP statements of onUpgrade, so a new
	 * table has to be added in both places.
	 */
	private static final String TABLE_PARAMETRICAUTARE = "cautari";
	private static final String TABLEANUNTURI = "anunturisalvate";
	private static final String TABLELOCATIE = "locatiisalvate";
	private static final String TABLEMARCI = "marci";
	private static final String TABLEMODELE = "modele";
	private static final String TABLECAROSERII = "caroserii";
	private static final String TABLEPROMOTII = "promotii";
	private static final String TABLENOTIFICARI = "notificari";

	/**
	 * Column names. Several are shared by more than one table with a different meaning in each, so
	 * a column's role depends on the table it is used with.
	 */
	private static final String KEY_ORDERDIR = "order_dir";
	private static final String KEY_ORDERBY = "orderby";
	private static final String KEY_COUNT = "count";
	private static final String KEY_OFFSET = "offset";
	private static final String KEY_NUMAR_ARTICOLE = "nr_articole";
	private static final String KEY_BUGET = "buget";
	private static final String KEY_CAROSERIEBUGET = "caroserieBuget";
	private static final String KEY_ID_BRAND = "id_brand";
	/**
	 * In anunturisalvate this column holds the saved ad's id, in marci the brand id, and in modele
	 * the model id; saved-ad lookups and deletes match on it rather than on the row id.
	 */
	private static final String KEY_ID_MODEL = "id_model";
	private static final String KEY_PRICE_MIN = "price_min";
	private static final String KEY_PRICE_MAX = "price_max";
	private static final String KEY_YEAR_MIN = "year_min";
	private static final String KEY_YEAR_MAX = "year_max";
	private static final String KEY_KM_MIN = "km_min";
	private static final String KEY_KM_MAX = "km_max";
	private static final String KEY_FUEL = "fuel";
	private static final String KEY_BODY = "body";
	private static final String KEY_COUNTRY = "country";
	private static final String KEY_FLEET = "fleet";
	private static final String KEY_FLEET_ID = "fleet_id";
	private static final String KEY_BODY2 = "body2";
	private static final String KEY_TIP_SORT = "tip_sort";
	private static final String KEY_MARCA_NAME = "marca_name";
	private static final String KEY_MODEL_NAME = "model_name";
	private static final String KEY_CAROSERIE = "caroserie";
	private static final String KEY_PRICE = "price";
	/**
	 * Integer primary key of every table, filled in by SQLite when an insert leaves it out; only
	 * addParametriCautareWithId supplies it explicitly.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_CATEGORY_NAME = "category_name";
	private static final String KEY_CATEGORY_SLUG = "category_slug";
	private static final String KEY_ID_LOCATIE = "id_locatie";
	private static final String KEY_CATEGORIE_CAROSERII = "categ_caroserii";
	private static final String KEY_TOKEN_SEARCH = "token_search";
	private static final String KEY_COUNTRY_OF_ORIGIN = "country_of_origin";
	/**
	 * Notification columns: the viewed flag is written as 0 or 1 and drives both the unread count
	 * and the list order, and the title may carry a numeric car id before a '|' separator.
	 */
	private static final String KEY_TYPE_NOTIFICARE = "type_notificare";
	private static final String KEY_ID_NOTIFICARE = "id_type_notificare";
	private static final String KEY_MESAJ_NOTIFICARE = "mesaj_notificare";
	private static final String KEY_VIEWED_NOTIFICARE = "viewed_notificare";
	private static final String KEY_TIMESTAMP_NOTIFICARE = "timestamp_notificare";
	private static final String KEY_TITLU_NOTIFICARE = "title_notificare";

	// promotii
	private static final String KEY_PROMOTIE_TITLE = "promotie_title";
	private static final String KEY_PROMOTIE_SHORT_TITLE = "promotie_short_title";
	private static final String KEY_PROMOTIE_DESCRIPTION = "promotie_description";
	private static final String KEY_PROMOTIE_IMAGE = "promotie_image";
	private static final String KEY_PROMOTIE_END = "promotie_end";
	private static final String KEY_PROMOTIE_ID_LOCATION_GROUP = "promotie_location_group";
	private static final String KEY_PROMOTIE_ID_LOCATION = "promotie_id_location";
	private static final String KEY_PROMOTIE_URL = "promotie_URL";
	/**
	 * Holds the value from Promotie.getId(), separate from the local row id; deletePromotieById
	 * matches on it.
	 */
	private static final String KEY_PROMOTIE_ID = "promotie_id";
	private static final String KEY_PROMOTIE_SAVED = "promotie_saved";
	private static final String KEY_PROMOTIE_UPDATED = "promotie_UPDATED";
	private static final String KEY_PROMOTIE_DELETED = "promotie_DELETED";
	private static final String KEY_PROMOTIE_DISTANCE = "promotie_distance";
	private static final String KEY_PROMOTIE_STATUS = "promotie_status";
	private static final String KEY_PROMOTIE_START = "promotie_start";

	/**
	 * Passes a null CursorFactory so default cursors are used; building the helper neither opens
	 * nor creates the database file.
	 */
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order fixes the indexes getAllPromotii reads: 1 promotie_id, 2 title, through 13
		// distance, then 14 start and 15 status.
		String CREATE_PROMOTII_TABLE = "CREATE TABLE " + TABLEPROMOTII + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_PROMOTIE_ID + " TEXT,"
				+ KEY_PROMOTIE_TITLE + " TEXT," + KEY_PROMOTIE_SHORT_TITLE
				+ " TEXT," + KEY_PROMOTIE_DESCRIPTION + " TEXT,"
				+ KEY_PROMOTIE_IMAGE + " TEXT," + KEY_PROMOTIE_END + " TEXT,"
				+ KEY_PROMOTIE_SAVED + " TEXT," + KEY_PROMOTIE_UPDATED
				+ " TEXT," + KEY_PROMOTIE_DELETED + " TEXT," + KEY_PROMOTIE_URL
				+ " TEXT," + KEY_PROMOTIE_ID_LOCATION + " TEXT,"
				+ KEY_PROMOTIE_ID_LOCATION_GROUP + " TEXT,"
				+ KEY_PROMOTIE_DISTANCE + " TEXT," + KEY_PROMOTIE_START
				+ " TEXT," + KEY_PROMOTIE_STATUS + " TEXT" + ")";

		// Saved search parameters, 28 columns: row id at 0 through country_of_origin at 27.
		// getCategory, getCategoryByToken and getAllSetsParameters read them by these positions,
		// so a column inserted in the middle shifts every later index. All values are TEXT, so
		// prices, years and kilometres come back as strings.
		String CREATE_CATEGORIES_TABLE = "CREATE TABLE "
				+ TABLE_PARAMETRICAUTARE + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_ID_BRAND + " TEXT,"
				+ KEY_ID_MODEL + " TEXT," + KEY_PRICE_MIN + " TEXT,"
				+ KEY_PRICE_MAX + " TEXT," + KEY_YEAR_MIN + " TEXT,"
				+ KEY_YEAR_MAX + " TEXT," + KEY_KM_MIN + " TEXT," + KEY_KM_MAX
				+ " TEXT," + KEY_FUEL + " TEXT," + KEY_BODY + " TEXT,"
				+ KEY_COUNTRY + " TEXT," + KEY_FLEET + " TEXT," + KEY_FLEET_ID
				+ " TEXT," + KEY_BODY2 + " TEXT," + KEY_ORDERBY + " TEXT,"
				+ KEY_ORDERDIR + " TEXT," + KEY_OFFSET + " TEXT," + KEY_COUNT
				+ " TEXT," + KEY_CAROSERIEBUGET + " TEXT," + KEY_BUGET
				+ " TEXT," + KEY_TIP_SORT + " TEXT," + KEY_MARCA_NAME
				+ " TEXT," + KEY_MODEL_NAME + " TEXT," + KEY_CAROSERIE
				+ " TEXT," + KEY_NUMAR_ARTICOLE + " TEXT," + KEY_TOKEN_SEARCH
				+ " TEXT," + KEY_COUNTRY_OF_ORIGIN + " TEXT" + ")";

		// Saved ads: 0 row id, 1 ad id (stored under id_model), 2 price, 3 search token;
		// getAllAnunturiSalvate and getAnuntSalvatByToken read these positions.
		String CREATE_ANUNT_TABLE = "CREATE TABLE " + TABLEANUNTURI + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_ID_MODEL + " TEXT,"
				+ KEY_PRICE + " TEXT," + KEY_TOKEN_SEARCH + " TEXT" + ")";

		// Saved locations: a row id and the location value at index 1, which getLocatieSalvat and
		// getAllLocatiiSalvate return.
		String CREATE_LOCATIE_TABLE = "CREATE TABLE " + TABLELOCATIE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_ID_LOCATIE + " TEXT"
				+ ")";

		// Cached brands: 1 name, 2 brand id, 3 the body2 group key used to select and delete a
		// whole group.
		String CREATE_TABLE_MARCI = "CREATE TABLE " + TABLEMARCI + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT," + KEY_ID_MODEL
				+ " TEXT, " + KEY_BODY2 + " TEXT" + ")";

		// Cached models: 1 name, 2 category name, 3 category slug, 4 brand name, 5 model id;
		// getAllModele reads the id from index 5, while getAllModeleCategSlug uses its own
		// projection in which the id is index 4.
		String CREATE_TABLE_MODELE = "CREATE TABLE " + TABLEMODELE + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_CATEGORY_NAME + " TEXT," + KEY_CATEGORY_SLUG + " TEXT,"
				+ KEY_MARCA_NAME + " TEXT," + KEY_ID_MODEL + " TEXT" + ")";

		// Cached body types: 1 name, 2 body-type id, 3 category key.
		String CREATE_TABLE_CAROSERII = "CREATE TABLE " + TABLECAROSERII + "("
				+ KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
				+ KEY_CAROSERIE + " TEXT," + KEY_CATEGORIE_CAROSERII + " TEXT"
				+ ")";

		// Notifications: 1 type, 2 id for the type, 3 message, 4 viewed flag, 5 title, 6
		// timestamp. The timestamp is NUMERIC, so the stored long is kept as a number and ORDER BY
		// sorts it by value rather than as text.
		String CREATE_TABLE_NOTIFICARI = "CREATE TABLE " + TABLENOTIFICARI
				+ "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TYPE_NOTIFICARE
				+ " TEXT," + KEY_ID_NOTIFICARE + " TEXT,"
				+ KEY_MESAJ_NOTIFICARE + " TEXT," + KEY_VIEWED_NOTIFICARE
				+ " TEXT," + KEY_TITLU_NOTIFICARE + " TEXT,"
				+ KEY_TIMESTAMP_NOTIFICARE + " NUMERIC" + ")";

		// No table references another, so the order of these CREATE statements does not matter.
		db.execSQL(CREATE_CATEGORIES_TABLE);
		db.execSQL(CREATE_ANUNT_TABLE);
		db.execSQL(CREATE_TABLE_MARCI);
		db.execSQL(CREATE_TABLE_MODELE);
		db.execSQL(CREATE_TABLE_CAROSERII);
		db.execSQL(CREATE_PROMOTII_TABLE);
		db.execSQL(CREATE_LOCATIE_TABLE);
		db.execSQL(CREATE_TABLE_NOTIFICARI);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		if (newVersion > oldVersion) {
			// Every table is dropped whatever version the upgrade starts from, so no data is
			// migrated; IF EXISTS lets this run on a database that lacks some of the tables.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PARAMETRICAUTARE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLEANUNTURI);
			db.execSQL("DROP TABLE IF EXISTS " + TABLEMARCI);
			db.execSQL("DROP TABLE IF EXISTS " + TABLEMODELE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLECAROSERII);
			db.execSQL("DROP TABLE IF EXISTS " + TABLEPROMOTII);
			db.execSQL("DROP TABLE IF EXISTS " + TABLELOCATIE);
			db.execSQL("DROP TABLE IF EXISTS " + TABLENOTIFICARI);

			// Create tables again
			onCreate(db);
		}
	}

	/**
	 * Stores an unread notification (viewed 0), so it is counted by getNotificariCount and listed
	 * ahead of viewed ones by getAllNotificari. A title given as carId|title is split later by
	 * getAllNotificari.
	 */
	public void addNotificare(String type, String idFortype, String charSequence, String title, long timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TYPE_NOTIFICARE, type);
		values.put(KEY_ID_NOTIFICARE, idFortype);
		values.put(KEY_MESAJ_NOTIFICARE, charSequence);
		values.put(KEY_VIEWED_NOTIFICARE, 0);
		values.put(KEY_TITLU_NOTIFICARE, title);
		values.put(KEY_TIMESTAMP_NOTIFICARE, timestamp);

		db.insert(TABLENOTIFICARI, null, values);
		db.close();
	}
	
	/**
	 * Stores a notification of type "7" already marked viewed (1), so it shows in getAllNotificari
	 * but never raises getNotificariCount.
	 */
	public void addNotificareMasinaMea(String idFortype, String charSequence, String title, long timestamp) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// The type is stored as the text "7"; deleteAllNotificari(String) removes these rows when
		// passed "7".
		values.put(KEY_TYPE_NOTIFICARE,  String.valueOf(7));
		values.put(KEY_ID_NOTIFICARE, idFortype);
		values.put(KEY_MESAJ_NOTIFICARE, charSequence);
		values.put(KEY_VIEWED_NOTIFICARE, 1);
		values.put(KEY_TITLU_NOTIFICARE, title);
		values.put(KEY_TIMESTAMP_NOTIFICARE, timestamp);

		db.insert(TABLENOTIFICARI, null, values);
		db.close();
	}

	/**
	 * Marks one notification viewed by its row id (KEY_ID), not by its type id; an id that matches
	 * no row changes nothing.
	 */
	public void updateNotificare(String id) {		
		SQLiteDatabase db = this.getWritableDatabase();
		
		String strFilter = KEY_ID + "=?";
        ContentValues args = new ContentValues();
        args.put(KEY_VIEWED_NOTIFICARE, "1");
        db.update(TABLENOTIFICARI, args, strFilter, new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * The ad id goes into id_model, where getAnuntSalvat, getAnuntSalvatByToken and
	 * deleteAnunturiSalvateByID look it up. Adding the same ad again creates a second row, since
	 * the column has no unique constraint.
	 */
	public void addAnuntSalvat(String id, String price, String token) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID_MODEL, id);
		values.put(KEY_PRICE, price);
		values.put(KEY_TOKEN_SEARCH, token);

		db.insert(TABLEANUNTURI, null, values);
		db.close();
	}

	/**
	 * Adding the same location twice creates two rows, and getLocatiiSalvateCount counts both.
	 */
	public void addLocatieSalvat(String locatie) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID_LOCATIE, locatie);

		db.insert(TABLELOCATIE, null, values);
		db.close();
	}

	/**
	 * Inserts one row per promotion in list order on the same open database. Existing rows are
	 * kept, so adding a list that is already stored repeats every promotion unless
	 * deleteAllPromotii ran first.
	 */
	public void AddPromotii(ArrayList<Promotie> promotii) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < promotii.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(KEY_PROMOTIE_ID, promotii.get(i).getId());
			values.put(KEY_PROMOTIE_TITLE, promotii.get(i).getTitle());
			values.put(KEY_PROMOTIE_SHORT_TITLE, promotii.get(i)
					.getShort_title());
			values.put(KEY_PROMOTIE_DESCRIPTION, promotii.get(i)
					.getDescription());
			values.put(KEY_PROMOTIE_IMAGE, promotii.get(i).getImage());
			values.put(KEY_PROMOTIE_END, promotii.get(i).getEnd());
			values.put(KEY_PROMOTIE_SAVED, promotii.get(i).getSaved());
			values.put(KEY_PROMOTIE_UPDATED, promotii.get(i).getUpdated());
			values.put(KEY_PROMOTIE_DELETED, promotii.get(i).getDeleted());
			values.put(KEY_PROMOTIE_URL, promotii.get(i).getUrl());
			values.put(KEY_PROMOTIE_ID_LOCATION, promotii.get(i)
					.getId_location());
			values.put(KEY_PROMOTIE_ID_LOCATION_GROUP, promotii.get(i)
					.getId_location_group());
			values.put(KEY_PROMOTIE_DISTANCE, promotii.get(i).getDistance());
			values.put(KEY_PROMOTIE_STATUS, promotii.get(i).getStatus());
			values.put(KEY_PROMOTIE_START, promotii.get(i).getStart());

			db.insert(TABLEPROMOTII, null, values);
		}
		db.close();
	}

	/**
	 * Each brand's id goes into id_model and every row of the call is tagged with the same body2
	 * value, which getAllMarci and deleteAllMarci match on.
	 */
	public void addMarca(ArrayList<Marci> marci, String body2) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < marci.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(KEY_ID_MODEL, marci.get(i).getId());
			values.put(KEY_NAME, marci.get(i).getName());
			values.put(KEY_BODY2, body2);

			db.insert(TABLEMARCI, null, values);
		}
		db.close();
	}

	/**
	 * Every model row gets the same marca value in marca_name; getAllModele, getSeriiForMarca,
	 * getAllModeleCategSlug and deleteAllModele select by that exact string.
	 */
	public void addModele(ArrayList<Modele> modele, String marca) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < modele.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(KEY_ID_MODEL, modele.get(i).getId());
			values.put(KEY_NAME, modele.get(i).getName());
			values.put(KEY_CATEGORY_NAME, modele.get(i).getCategory_name());
			values.put(KEY_MARCA_NAME, marca);
			values.put(KEY_CATEGORY_SLUG, modele.get(i).getCategory_slug());

			db.insert(TABLEMODELE, null, values);
		}
		db.close();
	}

	/**
	 * The Caroserii id is stored in the caroserie column and the shared categ_caroserie argument
	 * in categ_caroserii, the key getAllCaroserii and deleteAllCaroserii filter on.
	 */
	public void addCaroserii(ArrayList<Caroserii> caroserii,
			String categ_caroserie) {
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < caroserii.size(); i++) {
			ContentValues values = new ContentValues();
			values.put(KEY_NAME, caroserii.get(i).getName());
			values.put(KEY_CAROSERIE, caroserii.get(i).getId());
			values.put(KEY_CATEGORIE_CAROSERII, categ_caroserie);

			db.insert(TABLECAROSERII, null, values);
		}
		db.close();
	}

	// Adding new set of search parameters
	public void addParametriCautare(ParametriCautare parametri) {
		// The row id is left out, so SQLite assigns the next one; getCategory and
		// deleteAllSetParameterByID use that id later.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID_BRAND, parametri.getId_brand());
		values.put(KEY_ID_MODEL, parametri.getId_model());
		values.put(KEY_PRICE_MIN, parametri.getPrice_min());
		values.put(KEY_PRICE_MAX, parametri.getPrice_max());
		values.put(KEY_YEAR_MIN, parametri.getYear_min());
		values.put(KEY_YEAR_MAX, parametri.getYear_max());
		values.put(KEY_KM_MIN, parametri.getKm_min());
		values.put(KEY_KM_MAX, parametri.getKm_max());
		values.put(KEY_FUEL, parametri.getFuel());
		values.put(KEY_BODY, parametri.getBody());
		values.put(KEY_COUNTRY, parametri.getCountry());
		values.put(KEY_FLEET, parametri.getFleet());
		values.put(KEY_FLEET_ID, parametri.getFleet_id());
		values.put(KEY_BODY2, parametri.getBody2());
		values.put(KEY_ORDERBY, parametri.getOrderby());
		values.put(KEY_ORDERDIR, parametri.getOrder_dir());
		values.put(KEY_OFFSET, parametri.getOffset());
		values.put(KEY_COUNT, parametri.getCount());
		values.put(KEY_CAROSERIEBUGET, parametri.getCaroserieBuget());
		values.put(KEY_BUGET, parametri.getBuget());
		values.put(KEY_TIP_SORT, parametri.getTip_sort());
		values.put(KEY_MARCA_NAME, parametri.getMarca_name());
		values.put(KEY_MODEL_NAME, parametri.getModel_name());
		values.put(KEY_CAROSERIE, parametri.getCaroserie());
		// The holder's numar_cautari value is kept in the nr_articole column and read back into it
		// from index 25.
		values.put(KEY_NUMAR_ARTICOLE, parametri.getNumar_cautari());
		values.put(KEY_TOKEN_SEARCH, parametri.getToken_search());
		values.put(KEY_COUNTRY_OF_ORIGIN, parametri.getCountryOfOrigin());

		// Inserting Row
		db.insert(TABLE_PARAMETRICAUTARE, null, values);
		db.close(); // Closing database connection
	}

	/**
	 * Same mapping as addParametriCautare but keeps the holder's own id, for example one read back
	 * by getCategory. If that id already exists the insert breaks the primary key;
	 * SQLiteDatabase.insert reports that by returning -1, and no row is written.
	 */
	public void addParametriCautareWithId(ParametriCautare parametri) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, parametri.getId());
		values.put(KEY_ID_BRAND, parametri.getId_brand());
		values.put(KEY_ID_MODEL, parametri.getId_model());
		values.put(KEY_PRICE_MIN, parametri.getPrice_min());
		values.put(KEY_PRICE_MAX, parametri.getPrice_max());
		values.put(KEY_YEAR_MIN, parametri.getYear_min());
		values.put(KEY_YEAR_MAX, parametri.getYear_max());
		values.put(KEY_KM_MIN, parametri.getKm_min());
		values.put(KEY_KM_MAX, parametri.getKm_max());
		values.put(KEY_FUEL, parametri.getFuel());
		values.put(KEY_BODY, parametri.getBody());
		values.put(KEY_COUNTRY, parametri.getCountry());
		values.put(KEY_FLEET, parametri.getFleet());
		values.put(KEY_FLEET_ID, parametri.getFleet_id());
		values.put(KEY_BODY2, parametri.getBody2());
		values.put(KEY_ORDERBY, parametri.getOrderby());
		values.put(KEY_ORDERDIR, parametri.getOrder_dir());
		values.put(KEY_OFFSET, parametri.getOffset());
		values.put(KEY_COUNT, parametri.getCount());
		values.put(KEY_CAROSERIEBUGET, parametri.getCaroserieBuget());
		values.put(KEY_BUGET, parametri.getBuget());
		values.put(KEY_TIP_SORT, parametri.getTip_sort());
		values.put(KEY_MARCA_NAME, parametri.getMarca_name());
		values.put(KEY_MODEL_NAME, parametri.getModel_name());
		values.put(KEY_CAROSERIE, parametri.getCaroserie());
		values.put(KEY_NUMAR_ARTICOLE, parametri.getNumar_cautari());
		values.put(KEY_TOKEN_SEARCH, parametri.getToken_search());
		values.put(KEY_COUNTRY_OF_ORIGIN, parametri.getCountryOfOrigin());

		// Inserting Row
		db.insert(TABLE_PARAMETRICAUTARE, null, values);
		db.close(); // Closing database connection
	}

	// Getting single saved ad
	public String getAnuntSalvat(int idanunt) {
		// Matches the ad id in id_model and returns that same id from column 1, so a non-null
		// result only says the ad is saved; null means no row.
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLEANUNTURI, new String[] { KEY_ID,
				KEY_ID_MODEL, KEY_PRICE, KEY_TOKEN_SEARCH }, KEY_ID_MODEL
				+ "=?", new String[] { String.valueOf(idanunt) }, null, null,
				null, null);
		// An empty result goes to the else branch, so moveToFirst and getString run only when at
		// least one row exists.
		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();

			String value = cursor.getString(1);
			cursor.close();
			db.close();
			return value;
		} else {
			if (cursor != null)
				cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * Scans every saved ad and returns the ad id of the first row whose token contains idanunt or
	 * is contained in it. For example, a stored "abc123" matches both "abc" and "xabc123y".
	 * Returns null when nothing matches or the table is empty.
	 */
	public String getAnuntSalvatByToken(String idanunt) {
		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLEANUNTURI, new String[] { KEY_ID,
				KEY_ID_MODEL, KEY_PRICE, KEY_TOKEN_SEARCH }, null, null, null,
				null, null, null);
		String id = null;
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(3).contains(idanunt)
						|| idanunt.contains(cursor.getString(3))) {

					id = cursor.getString(1);
					break;
				}
			} while (cursor.moveToNext());
			cursor.close();
			db.close();
			return id;
		}
		cursor.close();
		db.close();
		return id;
	}

	/**
	 * Returns the location value itself when it is saved, otherwise null. Any exception while
	 * opening or querying also becomes null, so callers cannot tell an error from a missing
	 * location.
	 */
	public String getLocatieSalvat(int idLocatie) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query(TABLELOCATIE, new String[] { KEY_ID,
					KEY_ID_LOCATIE }, KEY_ID_LOCATIE + "=?",
					new String[] { String.valueOf(idLocatie) }, null, null,
					null, null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();

				String locatie = cursor.getString(1);

				cursor.close();
				db.close();
				return locatie;
			} else {
				if (cursor != null)
					cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Loads one parameter set by row id. The projection lists all 28 columns in table order, so
	 * setter indexes 0–27 match onCreate. With no matching row moveToFirst returns false and the
	 * first getString throws, so the id must exist.
	 */
	public ParametriCautare getCategory(String anuntDinSalvariId) {
		SQLiteDatabase db = this.getReadableDatabase();
		ParametriCautare parametri = null;
		Cursor cursor = db.query(TABLE_PARAMETRICAUTARE, new String[] { KEY_ID,
				KEY_ID_BRAND, KEY_ID_MODEL, KEY_PRICE_MIN, KEY_PRICE_MAX,
				KEY_YEAR_MIN, KEY_YEAR_MAX, KEY_KM_MIN, KEY_KM_MAX, KEY_FUEL,
				KEY_BODY, KEY_COUNTRY, KEY_FLEET, KEY_FLEET_ID, KEY_BODY2,
				KEY_ORDERBY, KEY_ORDERDIR, KEY_OFFSET, KEY_COUNT,
				KEY_CAROSERIEBUGET, KEY_BUGET, KEY_TIP_SORT, KEY_MARCA_NAME,
				KEY_MODEL_NAME, KEY_CAROSERIE, KEY_NUMAR_ARTICOLE,KEY_TOKEN_SEARCH,KEY_COUNTRY_OF_ORIGIN }, KEY_ID + "=?",
				new String[] { String.valueOf(anuntDinSalvariId) }, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			parametri = new ParametriCautare();
			parametri.setID(cursor.getString(0));
			parametri.setId_brand(cursor.getString(1));
			parametri.setId_model(cursor.getString(2));
			parametri.setPrice_min(cursor.getString(3));
			parametri.setPrice_max(cursor.getString(4));
			parametri.setYear_min(cursor.getString(5));
			parametri.setYear_max(cursor.getString(6));
			parametri.setKm_min(cursor.getString(7));
			parametri.setKm_max(cursor.getString(8));
			parametri.setFuel(cursor.getString(9));
			parametri.setBody(cursor.getString(10));
			parametri.setCountry(cursor.getString(11));
			parametri.setFleet(cursor.getString(12));
			parametri.setFleet_id(cursor.getString(13));
			parametri.setBody2(cursor.getString(14));
			parametri.setOrderby(cursor.getString(15));
			parametri.setOrder_dir(cursor.getString(16));
			parametri.setOffset(cursor.getString(17));
			parametri.setCount(cursor.getString(18));
			parametri.setCaroserieBuget(cursor.getString(19));
			parametri.setBuget(cursor.getString(20));
			parametri.setTip_sort(cursor.getString(21));
			parametri.setMarca_name(cursor.getString(22));
			parametri.setModel_name(cursor.getString(23));
			parametri.setCaroserie(cursor.getString(24));
			parametri.setNumar_cautari(cursor.getString(25));
			parametri.setToken_search(cursor.getString(26));
			parametri.setCountryOfOrigin(cursor.getString(27));
			cursor.close();
		}
		db.close();
		return parametri;
	}

	// Getting single set of search parameters by token
	public ParametriCautare getCategoryByToken(String anuntDinSalvariId) {
		// Same mapping as getCategory but selects by exact token_search equality, unlike the
		// substring match of getAnuntSalvatByToken. If several rows share a token the first row of
		// the result is used; a missing token makes getString throw as in getCategory.
		SQLiteDatabase db = this.getReadableDatabase();
		ParametriCautare parametri = null;
		Cursor cursor = db.query(TABLE_PARAMETRICAUTARE, new String[] { KEY_ID,
				KEY_ID_BRAND, KEY_ID_MODEL, KEY_PRICE_MIN, KEY_PRICE_MAX,
				KEY_YEAR_MIN, KEY_YEAR_MAX, KEY_KM_MIN, KEY_KM_MAX, KEY_FUEL,
				KEY_BODY, KEY_COUNTRY, KEY_FLEET, KEY_FLEET_ID, KEY_BODY2,
				KEY_ORDERBY, KEY_ORDERDIR, KEY_OFFSET, KEY_COUNT,
				KEY_CAROSERIEBUGET, KEY_BUGET, KEY_TIP_SORT, KEY_MARCA_NAME,
				KEY_MODEL_NAME, KEY_CAROSERIE, KEY_NUMAR_ARTICOLE,KEY_TOKEN_SEARCH,KEY_COUNTRY_OF_ORIGIN }, KEY_TOKEN_SEARCH + "=?",
				new String[] { String.valueOf(anuntDinSalvariId) }, null, null,
				null, null);
		if (cursor != null) {
			cursor.moveToFirst();

			parametri = new ParametriCautare();
			parametri.setID(cursor.getString(0));
			parametri.setId_brand(cursor.getString(1));
			parametri.setId_model(cursor.getString(2));
			parametri.setPrice_min(cursor.getString(3));
			parametri.setPrice_max(cursor.getString(4));
			parametri.setYear_min(cursor.getString(5));
			parametri.setYear_max(cursor.getString(6));
			parametri.setKm_min(cursor.getString(7));
			parametri.setKm_max(cursor.getString(8));
			parametri.setFuel(cursor.getString(9));
			parametri.setBody(cursor.getString(10));
			parametri.setCountry(cursor.getString(11));
			parametri.setFleet(cursor.getString(12));
			parametri.setFleet_id(cursor.getString(13));
			parametri.setBody2(cursor.getString(14));
			parametri.setOrderby(cursor.getString(15));
			parametri.setOrder_dir(cursor.getString(16));
			parametri.setOffset(cursor.getString(17));
			parametri.setCount(cursor.getString(18));
			parametri.setCaroserieBuget(cursor.getString(19));
			parametri.setBuget(cursor.getString(20));
			parametri.setTip_sort(cursor.getString(21));
			parametri.setMarca_name(cursor.getString(22));
			parametri.setModel_name(cursor.getString(23));
			parametri.setCaroserie(cursor.getString(24));
			parametri.setNumar_cautari(cursor.getString(25));
			parametri.setToken_search(cursor.getString(26));
			parametri.setCountryOfOrigin(cursor.getString(27));
			cursor.close();
			db.close();
		}
		return parametri;
	}

	// Getting all saved ads
	public ArrayList<ElementdinAnunt> getAllAnunturiSalvate() {
		// Builds one ElementdinAnunt per row from ad id, price and token (columns 1–3); an empty
		// table gives an empty list.
		ArrayList<ElementdinAnunt> pageList = new ArrayList<ElementdinAnunt>();
		String selectQuery = "SELECT  * FROM " + TABLEANUNTURI;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ElementdinAnunt eda = new ElementdinAnunt(cursor.getString(1),
						cursor.getString(2), cursor.getString(3));
				pageList.add(eda);

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pageList;
	}
	
	
	/**
	 * Lists notifications unread first (viewed 0 before 1) and newest first within each group. A
	 * title of the form carId|title is split: "42|Oil change" gives car id 42 and title "Oil
	 * change".
	 */
	public ArrayList<Notificare> getAllNotificari() {
		ArrayList<Notificare> pageList = new ArrayList<Notificare>();
		// The ORDER BY names the columns as literals, so they have to stay equal to
		// KEY_VIEWED_NOTIFICARE and KEY_TIMESTAMP_NOTIFICARE.
		String selectQuery = "SELECT  * FROM " + TABLENOTIFICARI + " ORDER BY viewed_notificare, timestamp_notificare DESC ";

	
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

	
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				// title may be stored as "carId|title"
				String[] title = cursor.getString(5).split("\\|", -1);
				if (title.length>1) {
					// Rows whose car-id or title part is empty are left out of the list entirely,
					// not shown with the raw title. Only parts 0 and 1 are used, so "42|A|B"
					// yields the title "A".
					if (title[0].length()!=0  && title[1].length()!=0 && title[0]!=null && title[1]!=null) {
						Notificare eda = new Notificare(cursor.getString(0),
								cursor.getString(1), cursor.getString(2),
								cursor.getString(3),
								cursor.getInt(4),title[1]);
						// The part before the separator must be a decimal long; anything else
						// makes Long.parseLong throw a NumberFormatException out of this method.
						eda.setCarID(Long.parseLong(title[0]));
						pageList.add(eda);
					}
				} else {
					// A title without a separator is used as it is, and no car id is set.
					Notificare eda = new Notificare(cursor.getString(0),
							cursor.getString(1), cursor.getString(2),
							cursor.getString(3),
							cursor.getInt(4), cursor.getString(5));
					pageList.add(eda);
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pageList;
	}


	// Getting all saved locations
	public ArrayList<String> getAllLocatiiSalvate() {
		// Returns the stored location values in scan order, duplicates included.
		ArrayList<String> pageList = new ArrayList<String>();
		String selectQuery = "SELECT  * FROM " + TABLELOCATIE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				String string = cursor.getString(1);
				pageList.add(string);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pageList;
	}

	/**
	 * Returns the brands cached under one body2 group, with the name from column 1 and the id from
	 * column 2; a group with no rows gives an empty list.
	 */
	public ArrayList<Marci> getAllMarci(String body2) {
		ArrayList<Marci> marciList = new ArrayList<Marci>();
		String selectQuery = "SELECT * FROM " + TABLEMARCI + " WHERE "
				+ KEY_BODY2 + "=?";

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(body2) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Marci marca = new Marci();
				marca.setName(cursor.getString(1));
				marca.setId(cursor.getString(2));
				marciList.add(marca);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return marciList;
	}

	/**
	 * Returns the body types of one category. Unlike the other list getters it returns null rather
	 * than a list when opening or reading fails, so callers must check for null.
	 */
	public ArrayList<Caroserii> getAllCaroserii(String categ_caroserii) {
		try {
			ArrayList<Caroserii> list = new ArrayList<Caroserii>();
			String selectQuery = "SELECT * FROM " + TABLECAROSERII + " WHERE "
					+ KEY_CATEGORIE_CAROSERII + "=?";

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(categ_caroserii) });

			// looping through all rows and adding to list
			if (cursor.moveToFirst()) {
				do {
					Caroserii model = new Caroserii();
					model.setName(cursor.getString(1));
					model.setId(cursor.getString(2));
					list.add(model);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Models for one brand name, with the id read from column 5 of the SELECT * row;
	 * getWritableDatabase also serves this read-only query.
	 */
	public ArrayList<Modele> getAllModele(String marca) {
		ArrayList<Modele> marciList = new ArrayList<Modele>();
		String selectQuery = "SELECT * FROM " + TABLEMODELE + " WHERE "
				+ KEY_MARCA_NAME + "=?";

		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(marca) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Modele model = new Modele();
				model.setName(cursor.getString(1));
				model.setId(cursor.getString(5));
				model.setCategory_name(cursor.getString(2));
				model.setCategory_slug(cursor.getString(3));
				marciList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return marciList;
	}
	
	/**
	 * Returns each category of the brand's models once, as a Serie whose name is the category name
	 * and whose id is the category slug. DISTINCT and GROUP BY over the same two columns both
	 * merge duplicates, so five models in two categories give two entries.
	 */
	public ArrayList<Serie> getSeriiForMarca(String marca) {
		ArrayList<Serie> serii = new ArrayList<Serie>();
		String selectQuery = "SELECT distinct "+ KEY_CATEGORY_NAME + " , " + KEY_CATEGORY_SLUG + " FROM " + TABLEMODELE + " WHERE "	+ KEY_MARCA_NAME + "=?" + " GROUP BY " + KEY_CATEGORY_NAME + " , " + KEY_CATEGORY_SLUG;
		
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery,
				new String[] { String.valueOf(marca) });

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Serie serie = new Serie();
				serie.setName(cursor.getString(0));
				serie.setId(cursor.getString(1));
				serii.add(serie);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return serii;
	}
	
	/**
	 * Models of one brand within one category slug. idbrand is compared with marca_name, so it has
	 * to be the same value that was passed as marca to addModele. The explicit projection puts the
	 * model id at index 4.
	 */
	public ArrayList<Modele> getAllModeleCategSlug(String categslug,String idbrand) {
		ArrayList<Modele> marciList = new ArrayList<Modele>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor cursor = db.query(TABLEMODELE, new String[] { KEY_ID,
				KEY_NAME, KEY_CATEGORY_NAME, KEY_CATEGORY_SLUG,
				KEY_ID_MODEL }, KEY_CATEGORY_SLUG
				+ "=? AND " + KEY_MARCA_NAME + "=?", new String[] { String.valueOf(categslug),String.valueOf(idbrand) }, null, null,
				null, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				Modele model = new Modele();
				model.setName(cursor.getString(1));
				model.setId(cursor.getString(4));
				model.setCategory_name(cursor.getString(2));
				model.setCategory_slug(cursor.getString(3));
				marciList.add(model);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return marciList;
	}

	// Getting All promotii
	public ArrayList<Promotie> getAllPromotii() {
		// Rebuilds Promotie objects from columns 1–15 in table order; the row id at 0 is not
		// copied. Any exception gives null instead of a list.
		try {
			ArrayList<Promotie> list = new ArrayList<Promotie>();
			String selectQuery = "SELECT  * FROM " + TABLEPROMOTII;

			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);

			// looping through all rows and adding to list
			if (cursor != null && cursor.moveToFirst()) {
				do {
					Promotie promotie = new Promotie();
					promotie.setId(cursor.getString(1));
					promotie.setTitle(cursor.getString(2));
					promotie.setShort_title(cursor.getString(3));
					promotie.setDescription(cursor.getString(4));
					promotie.setImage(cursor.getString(5));
					promotie.setEnd(cursor.getString(6));
					promotie.setSaved(cursor.getString(7));
					promotie.setUpdated(cursor.getString(8));
					promotie.setDeleted(cursor.getString(9));
					promotie.setUrl(cursor.getString(10));
					promotie.setId_location(cursor.getString(11));
					promotie.setId_location_group(cursor.getString(12));
					promotie.setDistance(cursor.getString(13));
					promotie.setStart(cursor.getString(14));
					promotie.setStatus(cursor.getString(15));

					list.add(promotie);
				} while (cursor.moveToNext());
			}
			if (cursor != null)
				cursor.close();
			db.close();
			return list;
		} catch (Exception e) {
		}
		return null;

	}

	// Getting All Sets and parameters
	public ArrayList<ParametriCautare> getAllSetsParameters() {
		// Reads every saved set with SELECT *, which depends on the onCreate column order for
		// indexes 0–27; the mapping is the same as in getCategory.
		ArrayList<ParametriCautare> pageList = new ArrayList<ParametriCautare>();
		String selectQuery = "SELECT  * FROM " + TABLE_PARAMETRICAUTARE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);

		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				ParametriCautare parametri = new ParametriCautare();
				parametri.setID(cursor.getString(0));
				parametri.setId_brand(cursor.getString(1));
				parametri.setId_model(cursor.getString(2));
				parametri.setPrice_min(cursor.getString(3));
				parametri.setPrice_max(cursor.getString(4));
				parametri.setYear_min(cursor.getString(5));
				parametri.setYear_max(cursor.getString(6));
				parametri.setKm_min(cursor.getString(7));
				parametri.setKm_max(cursor.getString(8));
				parametri.setFuel(cursor.getString(9));
				parametri.setBody(cursor.getString(10));
				parametri.setCountry(cursor.getString(11));
				parametri.setFleet(cursor.getString(12));
				parametri.setFleet_id(cursor.getString(13));
				parametri.setBody2(cursor.getString(14));
				parametri.setOrderby(cursor.getString(15));
				parametri.setOrder_dir(cursor.getString(16));
				parametri.setOffset(cursor.getString(17));
				parametri.setCount(cursor.getString(18));
				parametri.setCaroserieBuget(cursor.getString(19));
				parametri.setBuget(cursor.getString(20));
				parametri.setTip_sort(cursor.getString(21));
				parametri.setMarca_name(cursor.getString(22));
				parametri.setModel_name(cursor.getString(23));
				parametri.setCaroserie(cursor.getString(24));
				parametri.setNumar_cautari(cursor.getString(25));
				parametri.setToken_search(cursor.getString(26));
				parametri.setCountryOfOrigin(cursor.getString(27));

				pageList.add(parametri);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return pageList;
	}

	/**
	 * Counts saved ads, duplicates included, from the row count of a SELECT * cursor.
	 */
	public int getAnunturiSalvateCount() {
		String countQuery = "SELECT  * FROM " + TABLEANUNTURI;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int number = cursor.getCount();
		cursor.close();
		db.close();
		return number;
	}

	/**
	 * Counts unread notifications only; rows from addNotificareMasinaMea start out viewed, and
	 * updateNotificare takes a row out of this count.
	 */
	public int getNotificariCount() {
		String countQuery = "SELECT  * FROM " + TABLENOTIFICARI + " WHERE " + KEY_VIEWED_NOTIFICARE + "=0";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int number = cursor.getCount();
		cursor.close();
		db.close();
		return number;
	}

	/**
	 * Counts saved locations, duplicates included.
	 */
	public int getLocatiiSalvateCount() {
		String countQuery = "SELECT  * FROM " + TABLELOCATIE;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int number = cursor.getCount();
		cursor.close();
		db.close();
		return number;
	}

	/**
	 * Counts saved parameter sets from the row count of a SELECT * cursor.
	 */
	public int getSetsParametersCount() {
		
		String countQuery = "SELECT  * FROM " + TABLE_PARAMETRICAUTARE;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int number = cursor.getCount();

		cursor.close();
		db.close();

		return number;
	}

	// Deleting rows
	public void deleteAllAnunturiSalvate() {
		// A null where clause removes every saved ad.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLEANUNTURI, null, null);

		db.close();
	}

	/**
	 * Removes every saved parameter set. The id is INTEGER PRIMARY KEY without AUTOINCREMENT, so
	 * sets added after this get ids that start again from 1.
	 */
	public void deleteAllSetsParameters() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PARAMETRICAUTARE, null, null);

		db.close();
	}

	/**
	 * Removes notifications of every type, read or unread.
	 */
	public void deleteAllNotificari() {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLENOTIFICARI, null, null);

		db.close();
	}

	/**
	 * Despite sharing the name, this overload removes only notifications whose type equals id; for
	 * example "7" removes those written by addNotificareMasinaMea.
	 */
	public void deleteAllNotificari(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLENOTIFICARI, KEY_TYPE_NOTIFICARE + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}

	/**
	 * Clears all promotions; any exception is caught and dropped, so the caller is not told when
	 * the clear fails.
	 */
	public void deleteAllPromotii() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLEPROMOTII, null, null);
			db.close();
		} catch (Exception e) {
		}

	}

	/**
	 * Deletes by the promotion's own id (promotie_id), not the row id, so every duplicate row with
	 * that id goes.
	 */
	public void deletePromotieById(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLEPROMOTII, KEY_PROMOTIE_ID + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}

	/**
	 * Clears one body2 group of cached brands, so that group can be added again with addMarca
	 * without repeated rows.
	 */
	public void deleteAllMarci(String bodyString) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLEMARCI, KEY_BODY2 + "=?", new String[] { String
				.valueOf(bodyString) });

		db.close();
	}

	/**
	 * Clears the body types of one category, the same key addCaroserii writes.
	 */
	public void deleteAllCaroserii(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLECAROSERII, KEY_CATEGORIE_CAROSERII + "=?",
				new String[] { String.valueOf(id) });

		db.close();
	}

	/**
	 * Clears the cached models of one brand name, the same value addModele writes to marca_name.
	 */
	public void deleteAllModele(String marca) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLEMODELE, KEY_MARCA_NAME + "=?", new String[] { String
				.valueOf(marca) });

		db.close();
	}

	/**
	 * Deletes by the ad id in id_model, so every duplicate row of that ad is removed.
	 */
	public void deleteAnunturiSalvateByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLEANUNTURI, KEY_ID_MODEL + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}

	/**
	 * Matches id_type_notificare (the idFortype value given when adding), not the row id that
	 * updateNotificare uses.
	 */
	public void deleteNotificareByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLENOTIFICARI, KEY_ID_NOTIFICARE + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}



	// Keeps at most 20 notifications by removing the first row once the limit is reached
	public void deleteTheOldestNotificareByTYPe() {

		// The query has no ORDER BY, so the row deleted is whichever one SQLite returns first from
		// the table scan.
		String selectQuery = "SELECT  * FROM " + TABLENOTIFICARI
				+ " ";
	
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// Below 20 rows nothing happens. From 20 on, one call deletes exactly one row, so 25 rows
		// become 24, not 19; holding the table at 20 needs a call before every insert.
		if (cursor.getCount()<20) {
			
		} else {
			// Move to first row
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
            
                db.delete(TABLENOTIFICARI, KEY_ID + "=?",
                        new String[]{String.valueOf(id)});
            }
		}
		cursor.close();
		db.close();
	}

	/**
	 * Deletes by the location value, not the row id, so duplicates of that location all go.
	 */
	public void deleteLocatiiSalvateByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLELOCATIE, KEY_ID_LOCATIE + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}

	/**
	 * Deletes one parameter set by its row id, the id getCategory reads at index 0.
	 */
	public void deleteAllSetParameterByID(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_PARAMETRICAUTARE, KEY_ID + "=?", new String[] { String
				.valueOf(id) });

		db.close();
	}

}
