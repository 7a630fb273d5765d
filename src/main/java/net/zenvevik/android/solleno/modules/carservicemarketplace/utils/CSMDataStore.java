/*
 * Holds one process-wide store of the state for a car service request being composed: the chosen
 * vehicle and its fuel, engine and mileage figures, category and subcategory choices, location,
 * photos, and the offer or request currently shown. init must run before getInstance, which
 * returns null until then; the private constructor loads the vehicle whose id Preferences reports
 * as current. RequestUtils.getCategoriesAsync later fills categoryList, repairsList, pieseList and
 * districts from the server, and getDistrictById searches the districts it stored.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMCity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Piesa;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;

public class CSMDataStore {
    private static CSMDataStore _instance = null;

    private Context applicationContext;
    public ArrayList<Category> categoryList;
    public ArrayList<String> pictureList;
    public ArrayList<RepairType> repairsList;
    public Masina masina = null;
    public int fuel = 0;
    public int userID = 0;
    public int categoryID = 0;
    /**
     * Starts as the single value 0, which RequestUtils.addSubcategories sends as an empty filter
     * rather than as "0;".
     */
    public int[] subcategoryID = {0};
    public int tip_cerere_id = 0;
    public String tip_cerere = "";
    public String descriere = "";
    public String phone = "";
    public CSMDistrict judet = null;
    public CSMCity oras = null;
    public long km = -1;
    public int cmc = -1;
    public int kw = -1;
    public String vin = "";
    public boolean attach_service_history = false;
    public long timestampITP = 0;
    public int manufactureYear = 0;
    public boolean showRoute = false;
    public Oferta detailedOffer = null;
    public Cerere currentCerere = null;
    public ArrayList<Piesa> pieseList;

    public static boolean hideSplash = false;

    public ArrayList<CSMDistrict> districts = new ArrayList<>();

    /**
     * Only the first call builds the instance, so a context passed on a later call is ignored and
     * the vehicle is not reloaded.
     */
    public static void init(Context applicationContext){
        if (_instance == null) {
            _instance = new CSMDataStore(applicationContext);
        }
    }

    /**
     * masina is set to whatever DBMasina.get returns for the current vehicle id, so it reflects
     * the database only at the moment init first runs.
     */
    private CSMDataStore(Context c){
        this.applicationContext = c;
        Preferences pref = new Preferences(c);

        DBMasina db = new DBMasina();
        masina = db.get(pref.getCurrentVehicleID());
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Returns null until init has run, and callers such as RequestUtils.getCategoriesAsync
     * dereference the result directly.
     */
    public static CSMDataStore getInstance(){
        return _instance;
    }

    /**
     * Builds a new list on each call from a fixed set of names and ids, so callers may change the
     * result without affecting later calls.
     */
    public static ArrayList<RepairType> getRepairs (){
        ArrayList<RepairType> repairTypes = new ArrayList<>();
        repairTypes.add(new RepairType("Electrica",305));
        repairTypes.add(new RepairType("Aer conditionat",163));
        repairTypes.add(new RepairType("Diagnoza",313));
        repairTypes.add(new RepairType("Instalatie GPL",165));
        repairTypes.add(new RepairType("Mecanica",314));
        repairTypes.add(new RepairType("Motor",181));
        repairTypes.add(new RepairType("Geometrie",308));
        repairTypes.add(new RepairType("Vopsitorie, Tinichigerie",250));
        repairTypes.add(new RepairType("Nu stiu",315));
        return repairTypes;
    }
    /**
     * Like getRepairs, returns a fresh fixed three-entry list on each call.
     */
    public static ArrayList<Piesa> getPiese(){
        ArrayList<Piesa> piese = new ArrayList<>();
        piese.add(new Piesa("Uzata",1));
        piese.add(new Piesa("Noua",2));
        piese.add(new Piesa("Ambele",3));

        return piese;
    }
    /**
     * Scans districts in order and returns the first whose id matches without regard to case, or
     * null when the list is empty, no id matches or districtId is null.
     */
    public CSMDistrict getDistrictById (String  districtId) {
        if (this.districts != null) {
            for (CSMDistrict d : this.districts) {
                if (d.id.equalsIgnoreCase(districtId)) {
                    return d;
                }
            }
        }

        return null;
    }

}
