/*
 * Collects a shipping address for an RCA order and saves it into the shared order parameters
 * before the order screen opens. init runs after the views are bound: it takes rcaOrderParams from
 * DataStore, fills the county picker from DataStore's district list, and wires the error-label
 * watchers. Choosing a county, or turning on the delivery toggle, requests that county's cities
 * and refills the city picker. Pressing buy validates the fields into the shared errorLabels list,
 * then either copies the form into rcaOrderParams and starts RCAOrderActivity_, or marks the
 * failing labels and scrolls to the first one.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.City;
import net.zenvevik.android.solleno.model.District;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.model.TvEtTuple;
import net.zenvevik.android.solleno.model.TvSpTuple;
import net.zenvevik.android.solleno.model.constants.ShippingMethods;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachInputValue;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._rca_shipping)
public class RCAShippingActivity extends ActivityBaseWhite {

    /**
     * A nonzero value makes init load the matching Masina row from DBMasina; zero skips the
     * lookup.
     */
    @Extra
    protected long masinaID = 0;
    /**
     * Bound to the same view id as etPhone, so both fields refer to one EditText.
     */
    @ViewById(R.id.RCA_Shipping_Phone)
    protected EditText phone;
    /**
     * Takes focus in wrapToView so that no text field starts focused with the keyboard open.
     */
    @ViewById(R.id.RCA_Shipping_focusStealer)
    public View focusStealer;
    RCAOrderParams rcaOrderParams;
    private Masina masina;
    @ViewById(R.id.sp_shipping_city)
    protected OptionInput spCity;
    @ViewById(R.id.sp_shipping_county)
    protected OptionInput spCounty;
    @ViewById(R.id.et_shipping_building)
    protected EditText etBuilding;
    @ViewById(R.id.et_shipping_floor)
    protected EditText etFloor;
    @ViewById(R.id.et_shipping_entry)
    protected EditText etEntry;
    @ViewById(R.id.et_shipping_apt)
    protected EditText etApt;
    @ViewById(R.id.RCA_Shipping_Phone)
    protected EditText etPhone;
    @ViewById(R.id.et_shipping_street)
    protected EditText etStreet;
    @ViewById(R.id.et_shipping_streetNo)
    protected EditText etStreetNo;
    @ViewById(R.id.et_shipping_zipcode)
    protected EditText etZipCode;
    /**
     * Incremented on every non-null county change in propertyChanged.
     */
    private int countyChanges = 0;
    /**
     * Counts hideKeyboard calls; only the call made when the count is zero acts.
     */
    private int counter = 0;
    /**
     * Delivery toggle state, flipped on every click of the delivery button.
     */
    private boolean sameAddress = false;

    List<City> citiesList;
    /**
     * Labels found invalid by the latest buy attempt; both check methods append to it, and
     * clearLabels walks it first to undo the previous marking.
     */
    List<TextView> errorLabels;
    List<TvEtTuple> tvEtList;
    List<TvSpTuple> tvSpList;


    private Utils.Errors errorUtils;

    @Click(R.id.RCA_Delivery_Button)
    public void deliveryClicked() {
        // Each click flips the state, so on and off alternate.
        sameAddress = !sameAddress;

        if (sameAddress) {
            attachData();
            // DataStore's rcaDistrict must be non-null here, since getCode is called on it
            // directly; its cities then load asynchronously.
            asyncGetCities(DataStore.getInstance().rcaDistrict.getCode());
            findViewById(R.id.RCA_Delivery_Button_Image).setBackgroundResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.RCA_Delivery_Button_Text)).setText("DA");
            ((TextView) findViewById(R.id.RCA_Delivery_Button_Text)).setTextColor(getResources().getColor(R.color.black));
        } else {
            // Turning the toggle off disables the city picker until another cities request
            // finishes, and clears every field, including county and phone.
            spCity.setClickable(false);
            spCity.setEnabled(false);

            spCity.setValue(null);
            spCounty.setValue(null);
            etApt.setText("");
            etBuilding.setText("");
            etEntry.setText("");
            etFloor.setText("");
            etStreet.setText("");
            etStreetNo.setText("");
            etZipCode.setText("");
            etPhone.setText("");

            findViewById(R.id.RCA_Delivery_Button_Image).setBackgroundResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.RCA_Delivery_Button_Text)).setText("NU");
            ((TextView) findViewById(R.id.RCA_Delivery_Button_Text)).setTextColor(getResources().getColor(R.color.text_gray));
        }

    }

    @AttachInputValue(R.id.sp_shipping_county)
    public Object getCounty() {

        District dist = (DataStore.getInstance().rcaDistrict != null) ? DataStore.getInstance().rcaDistrict : null;

        return dist;
    }

    @AttachInputValue(R.id.sp_shipping_city)
    public Object getCity() {

        City city = (DataStore.getInstance().rcaCity != null) ? DataStore.getInstance().rcaCity : null;
        return city;
    }

    @AttachText(R.id.RCA_Shipping_Phone)
    public String getPhone() {

        // The getters below return the billing value unchanged, empty or not; each billing field
        // must be non-null, because equalsIgnoreCase is called on it.
        return !rcaOrderParams.billing_phone.equalsIgnoreCase("") ? rcaOrderParams.billing_phone : "";
    }

    @AttachText(R.id.et_shipping_street)
    public String getStreet() {

        return !rcaOrderParams.billing_street.equalsIgnoreCase("") ? rcaOrderParams.billing_street : "";
    }

    @AttachText(R.id.et_shipping_streetNo)
    public String getStreetNo() {

        return !rcaOrderParams.billing_streetNo.equalsIgnoreCase("") ? rcaOrderParams.billing_streetNo : "";
    }

    @AttachText(R.id.et_shipping_building)
    public String getBuilding() {

        return !rcaOrderParams.billing_building.equalsIgnoreCase("") ? rcaOrderParams.billing_building : "";
    }

    @AttachText(R.id.et_shipping_entry)
    public String getEntry() {

        return !rcaOrderParams.billing_entry.equalsIgnoreCase("") ? rcaOrderParams.billing_entry : "";
    }

    @AttachText(R.id.et_shipping_floor)
    public String getFloor() {

        return !rcaOrderParams.billing_floor.equalsIgnoreCase("") ? rcaOrderParams.billing_floor : "";
    }

    @AttachText(R.id.et_shipping_apt)
    public String getApt() {

        return !rcaOrderParams.billing_apartment.equalsIgnoreCase("") ? rcaOrderParams.billing_apartment : "";
    }

    @AttachText(R.id.et_shipping_zipcode)
    public String getZipCode() {

        return !rcaOrderParams.billing_zipCode.equalsIgnoreCase("") ? rcaOrderParams.billing_zipCode : "";
    }

    @AfterViews
    protected void init() {
        // Skipped when no masinaID extra was passed.
        if (masinaID != 0) {
            loadData();
        }
        setTitle("RCA: Adresa de livrare");
        // Assigned before any code that reads rcaOrderParams, such as the billing getters or
        // saveData, can run.
        rcaOrderParams = DataStore.getInstance().rcaOrderParams;
        // Created here so a buy click's clearLabels has a list to walk even before any validation.
        errorLabels = new ArrayList<TextView>();

        // Builds the label/field pairs that CheckIfEditTextInputsAreValid requires to be
        // non-empty.
        getItemLists();
        wrapToView();
        restoreErrorLabels();
    }

    private void loadData() {
        DBMasina dbMasina = new DBMasina();
        masina = dbMasina.get(masinaID);
    }

    private void wrapToView() {
        spCounty = (OptionInput) findViewById(R.id.sp_shipping_county);
        // Registers this activity so that county selections reach propertyChanged.
        spCounty.addListener(this);

        // The picker gets an array copy of DataStore's rcaDistrics list.
        District[] districts = DataStore.getInstance().rcaDistrics.toArray(new District[DataStore.getInstance().rcaDistrics.size()]);

        spCounty.setContent(districts);
        focusStealer.requestFocus();
        hideKeyboard();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Whenever the window gains or loses focus, the focused view loses focus and the keyboard
        // is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // Hides the keyboard only on the first call
    private void hideKeyboard() {
        if (counter == 0) {
            InputMethodManager inputManager = (InputMethodManager)
                    this.getSystemService(Context.INPUT_METHOD_SERVICE);
            try {
                // getCurrentFocus can return null; the exception this causes is caught, so
                // focusStealer still takes focus below.
                View view = this.getCurrentFocus();

                inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
            focusStealer.requestFocusFromTouch();
        }
        counter++;
    }

    private void getItemLists() {
        tvEtList = new ArrayList<TvEtTuple>();
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_shipping_street), this.etStreet));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.tv_shipping_streetNo), this.etStreetNo));
        tvEtList.add(new TvEtTuple((TextView) findViewById(R.id.RCA_Shipping_tvPhone), this.etPhone));
        // Created empty, so the loop in CheckIfSpinnersAreSet adds nothing; county and city are
        // checked by name there.
        tvSpList = new ArrayList<TvSpTuple>();
    }

    @Override
    public void propertyChanged(PropertyChange event) {

        // Only a non-null county from spCounty is handled here; a cleared county and other sources
        // go to the base class.
        if (event.confirmIssuer(spCounty) && spCounty.getValue() != null) {
            countyChanges++;
            if (countyChanges >= 1) {
                // The old city is cleared before the new list arrives, so a city from another
                // county can't stay selected. For a county whose code is 12, cities are then
                // requested with 12.
                spCity.setValue(null);
                asyncGetCities(((District) spCounty.getValue()).code);
            }
        } else {
            super.propertyChanged(event);
        }
    }

    private void refreshCities() {
        // citiesList must be set before this is called; both callers assign it just before.
        City[] arr = citiesList.toArray(new City[citiesList.size()]);
        spCity.setContent(arr);
    }

    private void asyncGetCities(final int districtID) {
        showProgress();

        // Filled on the network callback and handed to citiesList only inside the hideProgress
        // action, where the picker is updated.
        final List<City> cities = new ArrayList<City>();

        SollenoApi api = new SollenoApi(this);
        api.getCities(districtID, new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    // When no data comes back, the empty list is still applied and the picker is
                    // enabled with no options.
                    if (data != null) {
                        JSONArray array = new JSONArray(data);
                        // The payload is an array whose first element is the list of cities; data
                        // of [[{"CityName":"A","CityCode":5}]] yields one City named A with code
                        // 5.
                        array = array.getJSONArray(0);

                        for (int i = 0; i < array.length(); i++) {
                            City city = new City();
                            JSONObject jDistrict = array.getJSONObject(i);
                            city.name = jDistrict.getString("CityName");
                            city.code = jDistrict.getInt("CityCode");
                            cities.add(city);
                        }
                    }

                    hideProgress(new Delegates.Action0() {

                        @Override
                        public void run() {

                            citiesList = cities;
                            refreshCities();
                            spCity.setClickable(true);
                            spCity.setEnabled(true);
                            // The stored city is selected again after every load of its own county, if one exists.
                            if (DataStore.getInstance().rcaCity != null && DataStore.getInstance().rcaDistrict != null
                                    && DataStore.getInstance().rcaDistrict.getCode() == districtID)
                                spCity.setValue(DataStore.getInstance().rcaCity);
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure discards any cities read so far and shows an empty, enabled
                    // picker.
                    e.printStackTrace();
                    hideProgress(new Delegates.Action0() {

                        @Override
                        public void run() {
                            citiesList = new ArrayList<City>();
                            refreshCities();
                            spCity.setClickable(true);
                            spCity.setEnabled(true);
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // Every error status is logged as a timeout; the city picker keeps its previous
                // content and enabled state.
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {

                    @Override
                    public void run() {
                        Toast.makeText(RCAShippingActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Click(R.id.BuyRCA_Button)
    public void buyRCA() {
        // Labels marked by the previous attempt are restored before the list is replaced.
        clearLabels();
        errorLabels = new ArrayList<TextView>();
        boolean editTextInputsAreValid = CheckIfEditTextInputsAreValid();
        // Runs after the text check on the same errorLabels list, so it also returns false when
        // the text check found errors.
        boolean spinnersAreSet = CheckIfSpinnersAreSet();
        // Tracked on every click, whether or not validation passes.
        analyticsUtils.trackUiAction("rovinieta_continue_confirm");

        if (editTextInputsAreValid && spinnersAreSet) {
            // Validation guarantees that county and city are non-null, which the casts in saveData
            // need.
            saveData();

            RCAOrderActivity_.intent(this).start();
        } else {
            for (TextView label : errorLabels) {
                getErrorUtils().setInError(label);
                // The first label in the list gets focus and is scrolled to 10 pixels below the
                // scroll view's top.
                if (errorLabels.get(0) != null) {
                    errorLabels.get(0).setFocusable(true);
                    ((ScrollView) findViewById(R.id.rca_shipping_sv)).smoothScrollTo(1, Utils.getTopToScrollView(errorLabels.get(0)) - 10);
                }
            }
            // One toast is shown per failed attempt, whatever the number of invalid fields.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
        }
    }

    private void saveData() {
        // The shipping method is always set to the free courier option.
        rcaOrderParams.shipping_method = ShippingMethods.freeCourier.getShippingID();
        // District and city codes are stored as decimal strings, so a code of 12 becomes "12".
        rcaOrderParams.shipping_district_code = "" + ((District) spCounty.getValue()).getCode();
        rcaOrderParams.shipping_locality_id = "" + ((City) spCity.getValue()).getCode();
        rcaOrderParams.shipping_street = etStreet.getText().toString();
        rcaOrderParams.shipping_streetNo = etStreetNo.getText().toString();
        rcaOrderParams.shipping_building = etBuilding.getText().toString();
        rcaOrderParams.shipping_entry = etEntry.getText().toString();
        rcaOrderParams.shipping_floor = etFloor.getText().toString();
        rcaOrderParams.shipping_apartment = etApt.getText().toString();
        rcaOrderParams.shipping_postalCode = etZipCode.getText().toString();
        rcaOrderParams.shipping_phone = etPhone.getText().toString();

        // Writes the same object back to the shared store that init read it from.
        DataStore.getInstance().rcaOrderParams = rcaOrderParams;
    }


    /**
     * Every edit of the field clears the error state of the label with layoutId; both
     * onTextChanged and afterTextChanged do so, so one keystroke restores it twice.
     */
    private void restoreErrorOnClick(EditText etLayout, final int layoutId) {
        etLayout.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                restoreFromError(layoutId);
            }

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(layoutId);
            }
        });
    }

    private void restoreFromError(int viewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(viewId));
    }

    private void restoreErrorLabels() {
        // Watchers cover every text field, including the entry, floor, apartment, building and zip
        // code fields that validation never marks.
        restoreErrorOnClick(this.etPhone, R.id.RCA_Shipping_tvPhone);
        restoreErrorOnClick(this.etApt, R.id.tv_shipping_apt);
        restoreErrorOnClick(this.etBuilding, R.id.tv_shipping_building);
        restoreErrorOnClick(this.etStreet, R.id.tv_shipping_street);
        restoreErrorOnClick(this.etStreetNo, R.id.tv_shipping_streetNo);
        restoreErrorOnClick(this.etEntry, R.id.tv_shipping_entry);
        restoreErrorOnClick(this.etFloor, R.id.tv_shipping_floor);
        restoreErrorOnClick(this.etZipCode, R.id.tv_shipping_zipcode);

        // The pickers have no text to watch, so a click on them clears their labels instead.
        this.spCounty.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                restoreFromError(R.id.tv_shipping_county);

            }
        });

        this.spCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(R.id.tv_shipping_city);
            }
        });
    }

    private boolean CheckIfEditTextInputsAreValid() {

        for (TvEtTuple tvEt : tvEtList) {
            // A field counts as empty only when its text is exactly ""; a single space passes this
            // check.
            if (tvEt.et.getText().toString().equalsIgnoreCase("")) {
                errorLabels.add(tvEt.tv);
            }
        }

        // The phone must be 10 to 15 characters long, inclusive; 9 or 16 characters fail.
        if (phone.getText().toString().length() < 10 || phone.getText().toString().length() > 15)
            errorLabels.add((TextView) findViewById(R.id.RCA_Shipping_tvPhone));

        // Street needs at least 2 characters; an empty street therefore adds its label twice, once
        // from the loop and once here.
        if (etStreet.getText().length() < 2) {
            errorLabels.add((TextView) findViewById(R.id.tv_shipping_street));
        }
        return errorLabels.size() == 0;
    }

    private boolean CheckIfSpinnersAreSet() {
        for (TvSpTuple tvSp : tvSpList) {
            if (tvSp.sp.getValue() == null) {
                errorLabels.add(tvSp.tv);
            }
        }

        if (spCounty.getValue() == null)
            errorLabels.add((TextView) findViewById(R.id.tv_shipping_county));
        if (spCity.getValue() == null)
            errorLabels.add((TextView) findViewById(R.id.tv_shipping_city));


        // Returns true only when no label from either check is in the list.
        return errorLabels.size() > 0 ? false : true;
    }

    private void clearLabels() {
        for (TextView tv : errorLabels) {
            getErrorUtils().restoreFromError(tv);
        }
    }

    private Utils.Errors getErrorUtils() {
        // Created on first use and reused for marking and restoring all labels.
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

}
