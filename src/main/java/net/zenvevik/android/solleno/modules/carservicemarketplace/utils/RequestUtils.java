/*
 * Groups static helpers for the service request form and its related screens. The add* methods
 * prefill form text from an existing Cerere when one is given and otherwise from the Masina
 * vehicle record. The visibility methods return View constants for the caller to apply. Other
 * helpers fill option inputs for counties, localities and vehicles. Network helpers go through API
 * with WebRequest listeners: requestOrase loads localities, deleteWithDialog confirms and then
 * deletes a request, and getCategoriesAsync parses the catalogue response into the CSMDataStore
 * singleton, which must already be initialised. Server failures are shown in an error dialog or
 * toast.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.model.District;
import net.zenvevik.android.solleno.model.constants.CsmJudete;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMCity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Piesa;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.net.API;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestUtils {

    /**
     * org.json's isNull is true both for a missing key and for JSON null, so either case gives 0
     * without an exception; a value that cannot be read as an int is logged and also gives 0.
     */
    public static int getValueOfJSON(JSONObject jobj, String tag) {
        int value = 0;
        try {
            value = jobj.isNull(tag) ? 0 : jobj.getInt(tag);
        } catch (Exception e) {
            Logger.e(e);
        }
        return value;
    }

    /**
     * Uses the iterator rather than get(i), so the cost stays linear for any List implementation;
     * a null element fails when it is unboxed.
     */
    public static int[] convertIntegers(List<Integer> integers) {
        int[] ret = new int[integers.size()];
        Iterator<Integer> iterator = integers.iterator();
        for (int i = 0; i < ret.length; i++) {
            ret[i] = iterator.next().intValue();
        }
        return ret;
    }

    /**
     * Joins the ids with a trailing separator, e.g. {12, 34} becomes "12;34;". An empty array also
     * yields "", since the loop adds nothing.
     */
    public static void addSubcategories(int[] subcategories, WebRequest webRequest) {
        String subcategoriesAsString = "";
        int[] subcategurieZero = {0};

        for (int i = 0; i < subcategories.length; i++) {
            subcategoriesAsString += subcategories[i] + ";";
        }

        // the default {0} selection means no subcategory filter
        if (Arrays.equals(subcategories, subcategurieZero)) {
            subcategoriesAsString = "";
        }

        webRequest.addParam("id-subcategory", subcategoriesAsString);
    }

    /**
     * Like the other add* helpers below, prefers the request's values and uses the car only when
     * myRequest is null, so car must then be non-null or a NullPointerException follows.
     */
    public static String addCarName(Cerere myRequest, Masina car) {
        String carName = "";

        if (myRequest != null) {
            carName = myRequest.car_make + " " + myRequest.car_model;
        } else {
            carName = car.brand_name + " " + car.model_name;
        }

        return carName;
    }

    public static String addCmc(Cerere myRequest, Masina car) {
        String cmc = "";

        if (myRequest != null) {
            // The request branch copies car_cc even when it is 0, while the car branch below
            // leaves the text empty unless the capacity is positive.
            cmc = String.valueOf(myRequest.car_cc);
        } else {
            int engineCapacity = car.vehicle_info.engine_capacity;

            if (engineCapacity > 0) {
                cmc = "" + engineCapacity;
            }
        }

        return cmc;
    }

    public static String addKm(Cerere myRequest, Masina car) {
        String km = "";

        if (myRequest != null) {
            int carKm = myRequest.car_km;

            // Both branches treat zero or negative mileage as unknown and return an empty string.
            if (carKm > 0) {
                km = "" + myRequest.car_km;
            }
        } else {
            long kmNo = car.usage_info.km_no;

            if (kmNo > 0) {
                km = "" + car.usage_info.km_no;
            }
        }

        return km;
    }

    public static String addPower(Cerere myRequest, Masina car) {
        String power = "";

        if (myRequest != null) {
            int carHp = myRequest.car_hp;

            // Only a positive power is shown; otherwise the field stays empty.
            if (carHp > 0) {
                power = "" + myRequest.car_hp;
            }
        } else {
            int enginePower = car.vehicle_info.power;

            if (enginePower > 0) {
                power = "" + car.vehicle_info.power;
            }
        }

        return power;
    }

    public static String addVIN(Cerere myRequest, Masina car) {
        String vin = "";

        if (myRequest != null) {
            String carVin = myRequest.car_vin;

            // The request VIN is checked for null and empty, while the car branch checks only for
            // empty.
            if (carVin != null && !carVin.isEmpty()) {
                vin = "" + myRequest.car_vin;
            }
        } else {
            String carChassis = car.vehicle_info.chassis;

            if (!carChassis.isEmpty()) {
                vin = "" + car.vehicle_info.chassis;
            }
        }

        return vin;
    }

    public static String addPhone(Cerere myRequest, Masina car) {
        String phone = "";

        if (myRequest != null) {
            String requestPhone = myRequest.car_phone;

            // A missing or empty request phone leaves the result empty instead of falling back to
            // the car owner's phone.
            if (requestPhone != null && !requestPhone.isEmpty()) {
                phone = "" + myRequest.car_phone;
            }
        } else {
            String carPhone = car.owner_info.phone_no;

            if (!carPhone.isEmpty()) {
                phone = "" + car.owner_info.phone_no;
            }

        }

        return phone;

    }

    public static String addYear(Cerere myRequest, Masina car){
        String year = "";

        // No range check in either branch, so a year of 0 is returned as the text "0".
        if (myRequest != null  )
            year = String.valueOf(myRequest.car_year);
        else
            year = "" + car.manufacture_year;

        return year;
    }

    /**
     * Sets the title text as a side effect only for an existing request; the caller must still
     * apply the returned visibility.
     */
    public static int addTitleVisibility(Cerere myRequest, TextView pageTitle){
        int visibility = View.GONE;
        if (myRequest != null){

            pageTitle.setText(myRequest.title);
            visibility = View.VISIBLE;
        }
        return visibility;
    }

    public static int addCarModelYearVisibility(Cerere myRequest){
        int visibility = View.GONE;

        // Shown only when editing an existing request, the opposite of addSelectCarVisibility, so
        // exactly one of the two parts is visible.
        if (myRequest != null){
            visibility = View.VISIBLE;
        }

        return visibility;
    }
    public static int addSelectCarVisibility(Cerere myRequest){
        int visibility = View.VISIBLE;
        if (myRequest != null  )
            visibility = View.GONE;

        return visibility;
    }
    /**
     * Delete is offered only for an existing request with zero offers and zero messages, e.g.
     * oferte 0 and mesaje 2 keeps it GONE; each outcome is logged.
     */
    public static int addDeleteVisibility(Cerere myRequest){
        int visibility = View.GONE;

        Log.e("DELETE BTN", "start logic");
        if (myRequest != null){
            if (myRequest.oferte > 0 || myRequest.mesaje > 0){
                Log.e("DELETE BTN", "request has offers or messages *** offers = " + myRequest.oferte + " messages = " + myRequest.mesaje);
            } else {
                visibility = View.VISIBLE;
            }
        }
        else{
            Log.e("DELETE BTN", "request is null");
        }

        return visibility;
    }
    public static int attachServiceVisibility(Masina masina){
        int visibility = View.GONE;

        if (masina != null && new DBService().getList(masina.ID).size() > 0){
        }
        return visibility;

    }

    /**
     * Loads the localities of the county selected in csmJudet, whose value must be a CsmJudete,
     * since it is cast without a check. On success it fills csmDistrict and preselects the
     * locality saved in myRequest. A parse failure or network error shows an error dialog and
     * leaves the input empty.
     */
    public static void requestOrase(final Context context, final OptionInput csmDistrict, final EnumOptionInput csmJudet, final Cerere myRequest) {
        final List<District> districtList = new ArrayList<District>();
        // Empties the locality choices at once, so localities from a previously chosen county
        // cannot be picked while the new ones load.
        csmDistrict.setContent(districtList.toArray(new District[districtList.size()]));

        API.getLocalities(context, ((CsmJudete) csmJudet.getValue()).getTypeId(), new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.getContent());
                    JSONArray orase = jsonObject.getJSONObject("response").getJSONArray("data");
                    for (int i = 0; i < orase.length(); i++) {
                        JSONObject jobj = orase.getJSONObject(i);

                        District d = new District();
                        // A missing id or name throws a JSONException, which lands in the catch
                        // below, so a partial list is never shown.
                        d.code = jobj.getInt("id");
                        d.name = jobj.getString("name");
                        districtList.add(d);
                    }
                    csmDistrict.setContent(districtList.toArray(new District[districtList.size()]));


                    // Every matching locality is set in turn, so if ids repeat the last match
                    // stays selected; without a request nothing is preselected.
                    for (District d : districtList) {
                        if (myRequest != null && myRequest.localityID == d.getCode())
                            csmDistrict.setValue(d);

                    }

                } catch (Exception e) {
                    new AlertDialog.Builder(context)
                            .setTitle("Eroare")
                            .setMessage("A aparut o eroare la preluarea datelor de pe server")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                            .show();
                    Logger.e(e);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("There was an error while loading cities...");
                new AlertDialog.Builder(context)
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Linear search by numeric fuel id over all VehicleFuel values; returns null when no value has
     * that id.
     */
    public static VehicleFuel getFuel ( int id){
        for (int i = 0; i < VehicleFuel.values().length; i++)
            if (VehicleFuel.values()[i].getFuelId() == id)
                return VehicleFuel.values()[i];

        return null;
    }

    /**
     * Counts only non-empty paths, e.g. ["a.jpg", "", "b.jpg"] shows "(2)"; a list with no usable
     * entries shows "(optional)".
     */
    public static void setNoOfPictures(TextView txtButtonPhotos, List<String> pictureList) {
        int noOfPictures = 0;
        for (String pic : pictureList) {
            if (pic.length() > 0) {
                noOfPictures++;
            }
        }

        if (noOfPictures > 0) {
            txtButtonPhotos.setText("(" + String.valueOf(noOfPictures) + ")");
        } else {
            txtButtonPhotos.setText("(optional)");
        }
    }

    /**
     * Matches by the constant's toString text rather than by id, and returns null when nothing
     * matches exactly.
     */
    public static VehicleFuel getFuelID(String fuel) {
        for (int i = 0; i < VehicleFuel.values().length; i++)
            if (VehicleFuel.values()[i].toString().equals(fuel))
                return VehicleFuel.values()[i];

        return null;
    }
    /**
     * Copies the request's saved photos into newPhotosList only while that list is still empty, so
     * calling it again does not duplicate entries; paths one character long or shorter are
     * skipped.
     */
    public static void addOldPhotosToList(ArrayList<String> oldPhotosList, ArrayList<String> newPhotosList, Cerere cerere) {
        if (cerere != null) {

            oldPhotosList = new ArrayList<>(Arrays.asList(cerere.photo));
            if (oldPhotosList.size() > 0 && newPhotosList.isEmpty()) {
                for (String tempPhoto : oldPhotosList) {
                    if (tempPhoto.length() > 1) {
                        newPhotosList.add(tempPhoto);
                    }
                }
            }
        }
    }
    /**
     * Fills the county input with every CsmJudete and registers the listener on it. It keeps the
     * locality input disabled unless a county matches. For an existing request the matching county
     * is also selected; for a new one, a county equal to the owner's county only enables the
     * locality input.
     */
    public static void addJudete(EnumOptionInput csmJudet, OptionInput csmDistrict, PropertyChangeListener listenerContext, Cerere myRequest, Masina car) {
        csmJudet.setContent(CsmJudete.class, CsmJudete.values());
        csmJudet.addListener(listenerContext);
        csmDistrict.setEnabled(false);
        csmDistrict.setFocusable(false);
        for (CsmJudete j : CsmJudete.values()) {

            if (myRequest != null) {
                if (myRequest.location == j.getTypeId()) {
                    csmJudet.setValue(j);
                    csmDistrict.setEnabled(true);
                    csmDistrict.setFocusable(true);
                }
            } else {
                if (car != null && car.owner_info != null) {
                    if (car.owner_info.county == j.getTypeId()) {
                        csmDistrict.setEnabled(true);
                        csmDistrict.setFocusable(true);
                    }
                }
            }
        }
    }
    /**
     * Fills the vehicle picker from the local database, listing the default vehicle first and
     * showing each car's name or, when the name is empty, its brand and model.
     */
    public static void addCarList(final Context context, OptionInput csmMasina) {
        DBMasina dbManager = new DBMasina();
        List<Masina> myCarList = dbManager.getList();
        Preferences pref = new Preferences(context);

        // move the default vehicle to the front of the list
        for (Masina car : myCarList) {
            // Swaps the default vehicle into index 0, e.g. [A, B, C] with default C becomes [C, B,
            // A]; set does not change the list size, so the loop goes on without error.
            if (car.ID == pref.getDefaultVehicleId()) {
                int indexCar = myCarList.indexOf(car);
                Masina auxCar = myCarList.get(0);
                myCarList.set(0, car);
                myCarList.set(indexCar, auxCar);
            }
        }

        csmMasina.setFormatter(new ValueFormatter() {
            @Override
            public CharSequence toString(Object data) {
                Masina m = (Masina)data;
                return m.name.equals("")? m.brand_name + " " + m.model_name : m.name;
            }
        });

        csmMasina.setContent(myCarList.toArray());

        // A lone vehicle is preselected; with several, the user must choose.
        if (myCarList.size() == 1) {
            csmMasina.setValue(myCarList.get(0));
        }
    }

    /**
     * The request is deleted only after the user confirms; cancelling just closes the dialog.
     */
    public static void deleteWithDialog(final Context context,final Cerere tempCurrentCerere,final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                .setMessage("Sunteti sigur ca doriti sa stergeti aceasta cerere?")
                .setPositiveButton("Sterge", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        deleteRequest(context, tempCurrentCerere, activity);
                    }
                })
                .setNegativeButton("Anuleaza", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        dialog.show();
    }
    /**
     * Shows a progress dialog while the server deletes the request. On success it sets
     * ViewOffersActivity.needsRefresh and closes the given activity. On error it dismisses the
     * progress and shows a toast, leaving the activity open.
     */
    private static void deleteRequest(final Context context, final Cerere tempCurrentCerere, final Activity activity) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Stergere date");
        progressDialog.show();
        if (Integer.valueOf(tempCurrentCerere.ID) != null) {
            API.deleteRequest(context, tempCurrentCerere.ID, new WebRequest.WebRequestListener() {

                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    progressDialog.dismiss();
                    ViewOffersActivity.needsRefresh = true;
                    activity.finish();
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    progressDialog.dismiss();
                    Toast.makeText(context, "A aparut o eroare", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Fetches the catalogue and stores categories, districts and their cities in CSMDataStore. The
     * subcategories of categories 60 and 80 become repairsList and pieseList. Each list is
     * replaced only when its parsed version is non-empty, so earlier data survives an empty
     * response.
     */
    public static void getCategoriesAsync (final Context context) {
        final ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage("Incarcare date");
        progress.show();

        API.nomenclator(context, new WebRequest.WebRequestListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    Log.e("CSM NOMENCLATOR", response.getContent());

                    List<Category> nomenclatorCategories = new ArrayList<Category>();
                    ArrayList<RepairType> repairs = new ArrayList<>();
                    ArrayList<Piesa> piese = new ArrayList<>();
                    JSONObject jObject = new JSONObject(response.getContent());
                    JSONObject jObjResponse = jObject.getJSONObject("response");
                    JSONObject jObjCategories = jObjResponse.getJSONObject("data");
                    JSONArray jCategoriesArray = jObjCategories.getJSONArray("categories");
                    JSONArray jDistricts = jObjCategories.getJSONArray("districts");
                    for (int i = 0; i < jCategoriesArray.length(); i++) {
                        JSONObject jobj = jCategoriesArray.getJSONObject(i);
                        nomenclatorCategories.add(new Category(RequestUtils.getValueOfJSON(jobj,
                                "id_category"), jobj.getString("category_name")));
                        // Reads id_category again with getInt, so a category without that key
                        // throws and aborts parsing, unlike getValueOfJSON, which would give 0.
                        if (jCategoriesArray.getJSONObject(i).getInt("id_category") == 60) {
                            JSONArray jReparations = jCategoriesArray.getJSONObject(i).getJSONArray("subcategories");
                            for (int j = 0; j < jReparations.length(); j++) {
                                JSONObject jReparation = jReparations.getJSONObject(j);
                                repairs.add(new RepairType(jReparation.getString("subcategory_name"), RequestUtils.getValueOfJSON(jReparation,
                                        "id_subcategory")));
                            }
                            if (!repairs.isEmpty()) {
                                CSMDataStore.getInstance().repairsList = repairs;
                            }
                        }
                        if (jCategoriesArray.getJSONObject(i).getInt("id_category") == 80) {
                            JSONArray jPiese = jCategoriesArray.getJSONObject(i).getJSONArray("subcategories");
                            for (int j = 0; j < jPiese.length(); j++) {
                                JSONObject jPiesa = jPiese.getJSONObject(j);
                                piese.add(new Piesa(jPiesa.getString("subcategory_name"), RequestUtils.getValueOfJSON(jPiesa,
                                        "id_subcategory")));
                            }
                            if (!piese.isEmpty()) {
                                CSMDataStore.getInstance().pieseList = piese;
                            }
                        }
                    }
                    // Clearing first keeps repeated loads from duplicating districts, but a JSON
                    // error after this point leaves only the districts read so far.
                    CSMDataStore.getInstance().districts.clear();
                    for (int i = 0; i < jDistricts.length(); i++) {
                        JSONObject jDistrict = jDistricts.getJSONObject(i);
                        CSMDistrict district = new CSMDistrict();
                        district.id = jDistrict.getString("id_district");
                        district.name = jDistrict.getString("district_name");
                        JSONArray jCities = jDistrict.getJSONArray("cities");

                        for (int j = 0; j < jCities.length(); j++) {
                            JSONObject jCity = jCities.getJSONObject(j);
                            CSMCity city = new CSMCity();
                            city.id = jCity.getString("id");
                            city.name = jCity.getString("name");
                            district.cities.add(city);
                        }

                        CSMDataStore.getInstance().districts.add(district);
                    }

                    if (!nomenclatorCategories.isEmpty()) {
                        ArrayList<Category> myList = new ArrayList<Category>();
                        myList.addAll(nomenclatorCategories);
                        // Assigns a new list instead of changing the existing one, so a list a
                        // caller obtained earlier keeps its old contents.
                        CSMDataStore.getInstance().categoryList = new ArrayList<Category>();
                        CSMDataStore.getInstance().categoryList.addAll(myList);
                    }

                } catch (JSONException e) {
                    Logger.e(e);
                    new AlertDialog.Builder(context)
                            .setTitle("Eroare")
                            .setMessage("A aparut o eroare la preluarea datelor de pe server")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                }
                            })
                            .show();
                }

                // Runs after both success and JSON failure; dismiss throws
                // IllegalArgumentException when the dialog's window is no longer attached, so that
                // exception is logged rather than allowed to crash the app.
                try {
                    progress.dismiss();
                } catch (IllegalArgumentException e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // On network error the stores in CSMDataStore are left as they were and only the
                // response is logged, with no dialog shown.
                try {
                    progress.dismiss();
                } catch (IllegalArgumentException e) {
                    Logger.e(e);
                }
                Logger.e(response);
            }
        });
    }
}
