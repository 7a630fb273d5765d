/*
 * Collects the car owner's identity, contact and address details for an RCA order, either as a
 * private person or as a business, and checks them before moving on. After view injection, doAfter
 * loads the stored car for carID, prefills empty contact fields from the logged-in user, starts
 * the district download and sets up the pickers. wrapToView must run before restoreErrorLabels,
 * because the listeners attach to pickers found there. Picking a district triggers a city
 * download, and switching person type reshapes the form through propertyChanged. On Continue,
 * saveData copies the values into the shared DataStore only when validateInput passes, and the
 * insurance-info screen opens next.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.City;
import net.zenvevik.android.solleno.model.District;
import net.zenvevik.android.solleno.model.RCAOrderParams;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.Children;
import net.zenvevik.android.solleno.model.constants.OwnerType;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._rca_owner_info)
public class RCAOwnerInfoActivity extends ActivityBaseWhite {

    @ViewById(R.id.RCA_Owner_FirstName)
    protected EditText firstName;
    @ViewById(R.id.RCA_Owner_LastName)
    protected EditText lastName;
    @ViewById(R.id.RCA_Owner_Phone)
    protected EditText phone;
    @ViewById(R.id.RCA_Owner_Email)
    protected EditText email;
    @ViewById(R.id.RCA_Owner_CNP_CUI)
    protected EditText cnpCUI;
    @ViewById(R.id.RCA_Owner_RegCom)
    protected EditText regCom;
    /**
     * Offers every year from 1930 to the current year, newest first; saveData turns the chosen
     * year into a date string.
     */
    @ViewById(R.id.di_licence_since)
    protected OptionInput diLicenceSince;
    @ViewById(R.id.RCA_Owner_Stret)
    protected EditText street;
    @ViewById(R.id.RCA_Owner_StreetNo)
    protected EditText streetNo;
    @ViewById(R.id.RCA_Owner_Building)
    protected EditText building;
    @ViewById(R.id.RCA_Owner_Entry)
    protected EditText entry;
    @ViewById(R.id.RCA_Owner_Floor)
    protected EditText floor;
    @ViewById(R.id.RCA_Owner_Apt)
    protected EditText apt;
    @ViewById(R.id.RCA_Owner_PublicServant)
    protected CheckBox publicServant;
    @ViewById(R.id.RCA_Owner_Retired)
    protected CheckBox retired;
    @ViewById(R.id.RCA_Owner_Unemployed)
    protected CheckBox unemployed;
    /**
     * hideKeyboard moves focus to this view so that no text field keeps it after the keyboard
     * closes.
     */
    @ViewById(R.id.RCA_Owner_focusStealer)
    public View focusStealer;

    /**
     * These four pickers are not injected: wrapToView looks them up by id, and the person-type tab
     * handlers look up spPersonType again.
     */
    protected EnumOptionInput<Children> spChildren;
    protected EnumOptionInput<OwnerType> spPersonType;
    protected OptionInput<District> spDistricts;
    protected OptionInput<City> spCities;

    /**
     * Zero means no saved car was passed in; any other value is looked up through DBMasina in
     * doAfter.
     */
    @Extra
    public long carID;
    protected Masina masina;
    /**
     * Counts hideKeyboard calls so that only the first call hides the keyboard and moves focus.
     */
    private int counter = 0;
    /**
     * Labels flagged by the latest validateInput run; resetErrors restores each one and empties
     * the list before the next check.
     */
    private List<TextView> errorLabels = new ArrayList<>();

    @AfterViews
    public void doAfter() {
        // Becomes true only when a carID was supplied and the car was loaded, and it selects
        // whether saved owner data is passed on.
        Boolean existingCar = false;

        setTitle("RCA: Info proprietar");

        // Loading the car first lets attachData and the @AttachText methods below read
        // masina.owner_info.
        if (carID != 0) {
            masina = new DBMasina().get(carID);
            existingCar = true;
            attachData();
        }
        if (existingCar) {
            insertUserDataInOwnerInfo(masina.owner_info);
        } else {
            insertUserDataInOwnerInfo(null);
        }
        // The request finishes later; its callback fills spDistricts, which wrapToView assigns on
        // the next line.
        asyncGetDistricts();
        wrapToView();
        restoreErrorLabels();
        // Picks the tab from the stored owner. legal_person 1 selects business and any other value
        // selects personal. The tab handler restyles both tabs and sets the picker value.
        if (masina != null) {
            if (masina.owner_info.legal_person == 1) {
                spPersonType.setValue(OwnerType.OWNER_BUSINESS);
                persJuridicaClicked();
            } else {
                spPersonType.setValue(OwnerType.OWNER_PERSONAL);
                persFizicaClicked();
            }
        } else {
            spPersonType.setValue(OwnerType.OWNER_PERSONAL);
            persFizicaClicked();
        }

    }

    @AttachText(R.id.RCA_Owner_Phone)
    public String autoCompletePhone() {
        String text = "";
        if (masina.owner_info.phone_no != null) {
            text = masina.owner_info.phone_no;
        }
        return text;
    }

    @AttachText(R.id.RCA_Owner_Email)
    public String autoCompleteEmail() {
        String text = "";
        if (masina.owner_info.email != null) {
            text = masina.owner_info.email;
        }
        return text;
    }

    @AttachText(R.id.RCA_Owner_FirstName)
    public String autoCompleteName() {
        String text = "";
        if (masina.owner_info.name != null) {
            text = masina.owner_info.name;
        }
        return text;
    }

    /**
     * Copies the logged-in user's name, email and phone into the form, but only into fields whose
     * stored owner value is empty, so saved car data wins over account data. A null owner_info is
     * replaced by a fresh OwnerInfo. Nothing happens when no user is logged in.
     */
    private void insertUserDataInOwnerInfo(OwnerInfo owner_info) {
        User user = DataStore.getInstance().user;
        if (user != null && user.loggedIn) {
            if (owner_info == null) {
                owner_info = new OwnerInfo();
            }
            if (owner_info.name.equalsIgnoreCase("")) {
                firstName.setText(user.nameAndSurname);
            }
            if (owner_info.email.equalsIgnoreCase("")) {
                email.setText(user.email);
            }
            if (owner_info.phone_no.equalsIgnoreCase("")) {
                phone.setText(user.phone);
            }
        }
    }

    /**
     * Selects the private-person tab. It looks up the picker again, reloads the OwnerType values,
     * registers this activity as listener and sets OWNER_PERSONAL. It then makes this tab white
     * with black text and a visible underline, and grays the business tab and hides its underline.
     * persJuridicaClicked below mirrors this for OWNER_BUSINESS.
     */
    @Click(R.id.RCA_Owner_persFizica)
    public void persFizicaClicked() {
        spPersonType = (EnumOptionInput) findViewById(R.id.RCA_Owner_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        spPersonType.addListener(this);
        spPersonType.setValue(OwnerType.OWNER_PERSONAL);

        findViewById(R.id.RCA_Owner_persFizica).setBackgroundColor(getResources().getColor(R.color.white));
        TextView persFizicaText = (TextView) findViewById(R.id.persFizicaText);
        persFizicaText.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.persFizicaUnderline).setVisibility(View.VISIBLE);

        findViewById(R.id.RCA_Owner_persJuridica).setBackgroundColor(getResources().getColor(R.color.background_gray2));
        TextView persJuridicaText = (TextView) findViewById(R.id.persJuridicaText);
        persJuridicaText.setTextColor(getResources().getColor(R.color.GroupTitle_TextColor));
        findViewById(R.id.persJuridicaUnderline).setVisibility(View.INVISIBLE);
    }

    @Click(R.id.RCA_Owner_persJuridica)
    public void persJuridicaClicked() {
        spPersonType = (EnumOptionInput) findViewById(R.id.RCA_Owner_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        spPersonType.addListener(this);
        spPersonType.setValue(OwnerType.OWNER_BUSINESS);

        findViewById(R.id.RCA_Owner_persFizica).setBackgroundColor(getResources().getColor(R.color.background_gray2));
        TextView persFizicaText = (TextView) findViewById(R.id.persFizicaText);
        persFizicaText.setTextColor(getResources().getColor(R.color.GroupTitle_TextColor));
        findViewById(R.id.persFizicaUnderline).setVisibility(View.INVISIBLE);

        findViewById(R.id.RCA_Owner_persJuridica).setBackgroundColor(getResources().getColor(R.color.white));
        TextView persJuridicaText = (TextView) findViewById(R.id.persJuridicaText);
        persJuridicaText.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.persJuridicaUnderline).setVisibility(View.VISIBLE);
    }

    /**
     * The three occupation checkboxes behave as a single choice: a click on any one clears the
     * other two. The clicked box keeps whatever state the click gave it.
     */
    @Click(R.id.RCA_Owner_PublicServant)
    public void publicServantClicked() {
        retired.setChecked(false);
        unemployed.setChecked(false);
    }

    @Click(R.id.RCA_Owner_Unemployed)
    public void unemployedClicked() {
        retired.setChecked(false);
        publicServant.setChecked(false);
    }

    @Click(R.id.RCA_Owner_Retired)
    public void retiredClicked() {
        unemployed.setChecked(false);
        publicServant.setChecked(false);
    }

    /**
     * Prepares the pickers. The city picker stays disabled until a district is chosen. The
     * children and person-type pickers get their enum values, and a saved car with legal_person 1
     * or 2 presets business or personal; any other value leaves the type unset.
     */
    private void wrapToView() {
        spCities = (OptionInput) findViewById(R.id.RCA_Owner_City);
        spCities.setClickable(false);
        spCities.setEnabled(false);
        spChildren = (EnumOptionInput) findViewById(R.id.RCA_Owner_Children);
        spChildren.setContent(Children.class, Children.values());
        spPersonType = (EnumOptionInput) findViewById(R.id.RCA_Owner_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        spPersonType.addListener(this);
        if (carID != 0) {
            if (masina.owner_info.legal_person == 1) {
                spPersonType.setValue(OwnerType.OWNER_BUSINESS);
            } else {
                if (masina.owner_info.legal_person == 2) {
                    spPersonType.setValue(OwnerType.OWNER_PERSONAL);
                }
            }
        }
        spDistricts = (OptionInput) findViewById(R.id.RCA_Owner_District);
        spDistricts.addListener(this);
        Calendar cal = Calendar.getInstance();
        // One slot per year from 1930 through the current year, with index = year - 1930. If the
        // current year were 1932, the array would have 1932 + 1 - 1930 = 3 slots holding 1930,
        // 1931 and 1932.
        Integer[] anFabricatie = new Integer[cal.get(Calendar.YEAR) + 1 - 1930];
        for (int i = 1930; i <= cal.get(Calendar.YEAR); i++) {
            anFabricatie[i - 1930] = i;
        }

        // newest years first
        diLicenceSince.setComparator(new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                // rhs - lhs sorts larger years first. Year values are small, so the subtraction
                // cannot overflow.
                return rhs - lhs;
            }
        });
        diLicenceSince.setContent(anFabricatie);

        // Children defaults to none, so a private owner passes the children check without touching
        // the picker.
        spChildren.setValue(Children.NO_CHILDREN);

    }

    /**
     * A district change clears the chosen city, loads that district's cities by code and enables
     * the city picker. A person-type change switches between two layouts. Business shows the trade
     * register and CUI fields, hides the personal rows and allows 10 text characters. Personal
     * hides the register, shows the occupation, children, licence, first-name and discount rows
     * and allows 13 digits. Events from other sources go to the base class.
     */
    @Override
    public void propertyChanged(PropertyChange event) {
        if (event.confirmIssuer(spDistricts)) {
            spCities.setValue(null);
            asyncGetCities(spDistricts.getValue().code);
            spCities.setEnabled(true);
            spCities.setFocusable(true);
        } else if (event.confirmIssuer(spPersonType)) {
            LinearLayout llRegCom = (LinearLayout) findViewById(R.id.RCA_Owner_llRegCom);
            LinearLayout llPublicWorker = (LinearLayout) findViewById(R.id.ll_public_servant);
            LinearLayout llRetired = (LinearLayout) findViewById(R.id.ll_retired);
            LinearLayout llUnemployed = (LinearLayout) findViewById(R.id.ll_unemployed);
            LinearLayout llChidren = (LinearLayout) findViewById(R.id.ll_children);
            LinearLayout llCNPCUI = (LinearLayout) findViewById(R.id.ll_cnp_cui);
            LinearLayout llYear = (LinearLayout) findViewById(R.id.ll_licence);
            LinearLayout llName = (LinearLayout) findViewById(R.id.ll_first_name);
            RelativeLayout llDiscount = (RelativeLayout) findViewById(R.id.ll_discount);
            if (spPersonType.getValue() == OwnerType.OWNER_BUSINESS) {
                llRegCom.setVisibility(View.VISIBLE);
                llCNPCUI.setVisibility(View.VISIBLE);
                llPublicWorker.setVisibility(View.GONE);
                llRetired.setVisibility(View.GONE);
                llUnemployed.setVisibility(View.GONE);
                llChidren.setVisibility(View.GONE);
                llYear.setVisibility(View.GONE);
                llDiscount.setVisibility(View.GONE);
                llName.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI)).setText("Codul de identificare fiscal (CUI)");
                // Text input is allowed here so that a prefix such as "RO" can be typed;
                // validateInput strips that prefix before checking the digits.
                createLengthFilter(cnpCUI, 10);
                cnpCUI.setInputType(InputType.TYPE_CLASS_TEXT);
                ((TextView) findViewById(R.id.RCA_Owner_tvLastName)).setText("Denumire societate");

            } else {
                llRegCom.setVisibility(View.GONE);
                llPublicWorker.setVisibility(View.VISIBLE);
                llCNPCUI.setVisibility(View.VISIBLE);
                llRetired.setVisibility(View.VISIBLE);
                llUnemployed.setVisibility(View.VISIBLE);
                llChidren.setVisibility(View.VISIBLE);
                llYear.setVisibility(View.VISIBLE);
                llDiscount.setVisibility(View.VISIBLE);
                llName.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI)).setText(R.string.cnp);
                // A CNP has 13 digits, which matches what checkCNP requires, and numeric input
                // keeps letters out.
                createLengthFilter(cnpCUI, 13);
                cnpCUI.setInputType(InputType.TYPE_CLASS_NUMBER);
                ((TextView) findViewById(R.id.RCA_Owner_tvLastName)).setText(R.string.lastname);
            }
        } else {
            super.propertyChanged(event);
        }
    }

    /**
     * Replaces every existing input filter on the field with a single maximum-length filter, so
     * repeated person-type switches do not stack limits.
     */
    public static void createLengthFilter(EditText et, int length) {
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(length);
        et.setFilters(FilterArray);
    }

    /**
     * Each change of window focus clears the focused view and hides the soft keyboard, so the form
     * never opens or returns with the keyboard up.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
            final InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * Acts only on its first call. Any exception from hiding the keyboard is swallowed, including
     * the case where getCurrentFocus returns null. focusStealer then takes focus from the fields
     * in either case.
     */
    private void hideKeyboard() {
        if (counter == 0) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(INPUT_METHOD_SERVICE);
            try {
                View focusedView = getCurrentFocus();
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
            focusStealer.requestFocusFromTouch();
        }
        counter++;
    }


    /**
     * Shows progress and requests the district list. A non-null data payload is read as an array
     * of objects with DistrictName and DistrictCode; null data leaves the list empty. The list is
     * published and pushed into spDistricts only inside the hideProgress callback.
     */
    private void asyncGetDistricts() {
        showProgress();

        final List<District> districts = new ArrayList<>();

        SollenoApi api = new SollenoApi(this);
        api.getDistricts(new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {
                        JSONArray jsonDistrictList = new JSONArray(data);
                        for (int i = 0; i < jsonDistrictList.length(); i++) {
                            District district = new District();
                            JSONObject jDistrict = jsonDistrictList.getJSONObject(i);
                            district.name = jDistrict.getString("DistrictName");
                            district.code = jDistrict.getInt("DistrictCode");
                            districts.add(district);
                        }
                    }
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            // districtsList is later handed to the DataStore by saveData, so it
                            // must hold the same list the picker shows.
                            districtsList = districts;
                            refreshDistricts();
                        }
                    });
                    Logger.e("OK !");
                } catch (JSONException e) {
                    Logger.e(e);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status s, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCAOwnerInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    List<District> districtsList;

    List<City> citiesList;

    /**
     * Requests the cities of one district, identified by the code chosen in spDistricts.
     */
    private void asyncGetCities(final int districtID) {
        showProgress();

        final List<City> cities = new ArrayList<>();
        // Publishing the new list before the request lets the callback spot stale replies. If
        // district A is picked and then district B, A's reply finds citiesList pointing to B's
        // list and returns without touching the picker.
        citiesList = cities;

        SollenoApi api = new SollenoApi(this);
        api.getCities(districtID, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {
                        // In the cities payload the data array wraps the real list, so the first
                        // element is the array of city objects.
                        JSONArray jsonCitiesList = new JSONArray(data).getJSONArray(0);
                        for (int i = 0; i < jsonCitiesList.length(); i++) {
                            City city = new City();
                            JSONObject jDistrict = jsonCitiesList.getJSONObject(i);
                            city.name = jDistrict.getString("CityName");
                            city.code = jDistrict.getInt("CityCode");
                            cities.add(city);
                        }
                    }
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            if (citiesList != cities) {
                                return;
                            }
                            refreshCities();
                            spCities.setClickable(true);
                            spCities.setEnabled(true);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(WebRequest.Response.Status s, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCAOwnerInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Converts the list to an array because the picker takes array content.
     */
    private void refreshDistricts() {
        District[] arr = districtsList.toArray(new District[districtsList.size()]);
        spDistricts.setContent(arr);
    }

    /**
     * Clears the selection before loading new content so that a city from the previous district
     * cannot stay selected.
     */
    private void refreshCities() {
        City[] arr = citiesList.toArray(new City[citiesList.size()]);
        spCities.setValue(null);
        spCities.setContent(arr);
    }

    /**
     * Takes every label flagged by the previous validation out of its error state and forgets it.
     */
    private void resetErrors() {
        for (TextView label : errorLabels) {
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Any edit in the field, at either change callback, takes its matching label out of the error
     * state.
     */
    private void restoreErrorOnClick(EditText editText, final int textViewId) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                restoreFromError(textViewId);
            }

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(textViewId);
            }
        });
    }


    /**
     * Pairs each validated text field with its label. The district, city and licence pickers clear
     * their labels on click instead, because they have no text to watch.
     */
    private void restoreErrorLabels() {
        restoreErrorOnClick(lastName, R.id.RCA_Owner_tvLastName);
        restoreErrorOnClick(firstName, R.id.RCA_Owner_tvFirstName);
        restoreErrorOnClick(phone, R.id.RCA_Owner_tvPhone);
        restoreErrorOnClick(email, R.id.RCA_Owner_tvEmail);
        restoreErrorOnClick(cnpCUI, R.id.RCA_Owner_tvCNP_CUI);
        restoreErrorOnClick(street, R.id.RCA_Owner_tvStreet);
        restoreErrorOnClick(streetNo, R.id.RCA_Owner_tvStreetNo);

        spDistricts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(R.id.RCA_Owner_tvDistrict);
            }
        });

        spCities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(R.id.RCA_Owner_tvCity);
            }
        });

        diLicenceSince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreFromError(R.id.tv_licence_since);
            }
        });


    }

    /**
     * Collects the label of every failing field into errorLabels, puts them all in the error state
     * and scrolls to the first one. It returns true only when nothing failed.
     */
    protected boolean validateInput() {
        boolean retVal;

        resetErrors();


        // The length check below 2 already covers the empty case; a single character fails.
        if (lastName.getText().toString().isEmpty() || lastName.getText().toString().length() < 2) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvLastName));
        }
        // The phone must be 10 to 15 characters inclusive. 9 characters fails, 10 passes, 16
        // fails.
        if (phone.getText().toString().length() < 10 || phone.getText().toString().length() > 15) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvPhone));
        }

        if (email.getText().toString().isEmpty() || !verifyEmail(email.getText().toString())) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvEmail));
        }

        if (cnpCUI.getText().toString().isEmpty()) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI));
        }

        if (spPersonType.getValue() != null) {
            if (spPersonType.getValue() == OwnerType.OWNER_PERSONAL) {
                // The first name, licence year, CNP checksum and children choice are only checked
                // for private persons, because the business layout hides those rows.
                if (firstName.getText() != null && (firstName.getText().toString().isEmpty() || firstName.getText().toString().length() < 2)) {
                    errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvFirstName));
                }
                if (diLicenceSince.getValue() == null) {
                    errorLabels.add((TextView) findViewById(R.id.tv_licence_since));
                }

                if (cnpCUI.getText() != null && !checkCNP(cnpCUI.getText().toString())) {
                    errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI));
                }

                if (spChildren.getValue() == null) {
                    errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvChildren));
                }
            } else {
                // A leading "ro" is dropped regardless of case, so "RO123" becomes "123". What
                // remains must be 1 to 10 digits; a bare "RO" leaves "" and fails, since the
                // pattern needs at least one digit. Passing this check also keeps Long.parseLong
                // within range before verifyCUI runs.
                if (cnpCUI.getText() != null) {
                    String cui;
                    if (cnpCUI.getText().toString().toLowerCase().startsWith("ro")) {
                        cui = cnpCUI.getText().toString().substring(2, cnpCUI.getText().length());
                    } else {
                        cui = cnpCUI.getText().toString();
                    }
                    if (cui.length() > 10 || !cui.matches("[0-9]+")) {
                        errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI));
                    } else {
                        if (!verifyCUI(Long.parseLong(cui))) {
                            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvCNP_CUI));
                        }
                    }
                }
            }
        }

        // District and city are needed by every owner type, and saveData reads both without null
        // checks.
        if (spDistricts.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvDistrict));
        }

        if (spCities.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvCity));
        }

        if (street.getText().toString().isEmpty() || street.getText().toString().length() < 2) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvStreet));
        }

        if (streetNo.getText().toString().isEmpty()) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvStreetNo));
        }

        if (spPersonType.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Owner_tvPersonType));
        }


        // Every flagged label is styled as an error. The scroll view moves to 10 pixels above the
        // first flagged label so the user sees the topmost problem.
        if (errorLabels.size() > 0) {
            for (TextView label : errorLabels) {
                getErrorUtils().setInError(label);
                if (errorLabels.get(0) != null) {
                    errorLabels.get(0).setFocusable(true);
                    ((ScrollView) findViewById(R.id.rca_owner_sv)).smoothScrollTo(1, Utils.getTopToScrollView(errorLabels.get(0)) - 10);
                }
            }
            retVal = false;
        } else {
            retVal = true;
        }

        return retVal;
    }

    private Utils.Errors errorUtils;

    /**
     * Created on first use and reused, so resetErrors and restoreFromError share one helper.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    // Checks the control digit of a fiscal code (CUI) against the weighted sum of its other digits.
    public static boolean verifyCUI(long cui) {
        // c1 is the control digit, taken as the last digit. The other digits are then read right
        // to left, each multiplied by the next digit of v, also taken from the right. For cui =
        // 19: c1 = 9, and the single remaining digit 1 times 2 gives t = 2.
        long c1 = cui % 10;
        long t = 0;
        long v = 753217532;
        BigDecimal bcV = new BigDecimal(cui);
        BigDecimal bc2 = bcV.divideToIntegralValue(new BigDecimal(10));
        long longValue = bc2.longValue();
        // divideToIntegralValue by 10 works as integer division here, so each pass drops one digit
        // from both longValue and v. The loop stops when the digits of cui run out.
        while (longValue > 0) {
            t += (longValue % 10) * (v % 10);
            BigDecimal bcV1 = new BigDecimal(longValue);
            longValue = bcV1.divideToIntegralValue(new BigDecimal(10)).longValue();
            BigDecimal bcV2 = new BigDecimal(v);
            v = bcV2.divideToIntegralValue(new BigDecimal(10)).longValue();
        }
        // t is multiplied by 10 and taken modulo 11, with 10 mapped to 0. For the example t = 2,
        // 20 % 11 = 9 equals c1, so 19 passes.
        long c2 = (t * 10) % 11;
        if (c2 == 10) {
            c2 = 0;
        }
        return c1 == c2;
    }

    private boolean verifyEmail(String email) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();

    }

    // Validates a personal numeric code (CNP): format, control digit and birth month.
    private boolean checkCNP(String cnp) {
        boolean isCnpValid = false;
        // Requires exactly 13 digits. The first digit is 1-9, digits 4-5 must be 00-12 and digits
        // 6-7 must be 01-31; a wrong length therefore fails before any arithmetic.
        String regex = "[1-9]\\d{2}(0\\d|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{6}";
        String controlString = "279146358279";
        int controlDigit = 0;
        int length = 12;
        if (cnp.matches(regex)) {
            // Each of the first 12 digits is multiplied by the digit at the same position in
            // controlString. The sum modulo 11 is the expected last digit, with 10 mapped to 1. A
            // sum of 65 gives 65 % 11 = 10, so the 13th digit must be 1.
            for (int i = 0; i < length; i++) {
                controlDigit += Integer.parseInt(cnp.substring(i, i + 1)) * Integer.parseInt(controlString.substring(i, i + 1));
            }
            controlDigit = controlDigit % 11;
            if (controlDigit == 10) {
                controlDigit = 1;
            }
            int digit13 = Integer.parseInt(cnp.substring(12, 13));
            if (digit13 == controlDigit) {
                Date date = null;
                // SimpleDateFormat is lenient by default, so impossible days roll over rather than
                // fail. The month check below catches that: "0431" parses as the first of May, and
                // 5 differs from 04. Month 00 rolls back to December and fails the same way.
                SimpleDateFormat formater = new SimpleDateFormat("yyMMdd");
                try {
                    date = formater.parse(cnp.substring(1, 7));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int date2 = date.getMonth() + 1;
                if (date2 == Integer.parseInt(cnp.substring(3, 5))) {
                    isCnpValid = true;
                }
            }
        }

        return isCnpValid;
    }

    /**
     * Copies the form into the shared order parameters held by DataStore and also stores the
     * chosen district, city and both loaded lists. It dereferences the district, city and
     * person-type values without null checks, so it relies on validateInput having passed first.
     */
    private void saveData() {
        DataStore dataStore = DataStore.getInstance();
        RCAOrderParams rcaOrderParams = dataStore.rcaOrderParams;
        if (diLicenceSince.getValue() != null) {
            // The licence year becomes a full date string with a fixed month and day: a chosen
            // year of 1990 becomes "1990-07-01".
            rcaOrderParams.licenceSince = diLicenceSince.getValue() + "-07-01";
        }
        rcaOrderParams.firstname = firstName.getText().toString();
        rcaOrderParams.lastname = lastName.getText().toString();
        rcaOrderParams.phone = phone.getText().toString();
        rcaOrderParams.email = email.getText().toString();
        rcaOrderParams.cnpOrCui = cnpCUI.getText().toString();
        // County and district_id both receive the district code, and city and locality_id both
        // receive the city code.
        rcaOrderParams.county = String.valueOf(spDistricts.getValue().code);
        rcaOrderParams.city = String.valueOf(spCities.getValue().code);
        rcaOrderParams.district_id = String.valueOf(spDistricts.getValue().code);
        rcaOrderParams.locality_id = String.valueOf(spCities.getValue().code);
        rcaOrderParams.street = street.getText().toString();
        rcaOrderParams.streetNo = streetNo.getText().toString();
        rcaOrderParams.building = building.getText().toString();
        rcaOrderParams.entry = entry.getText().toString();
        rcaOrderParams.floor = floor.getText().toString();
        rcaOrderParams.apartment = apt.getText().toString();
        // Private persons are sent as "PF" with children and occupation flags written as
        // "TRUE"/"FALSE" strings. ONE_CHILD and MORE_CHILDREN set exactly one flag; any other
        // choice leaves both "FALSE".
        if (spPersonType.getValue().getOwnerType().equalsIgnoreCase(OwnerType.OWNER_PERSONAL.getOwnerType())) {
            rcaOrderParams.personType = "PF";
            if (spChildren.getValue() == Children.MORE_CHILDREN) {
                rcaOrderParams.moreChildren = "TRUE";
                rcaOrderParams.oneChild = "FALSE";
            } else if (spChildren.getValue() == Children.ONE_CHILD) {
                rcaOrderParams.oneChild = "TRUE";
                rcaOrderParams.moreChildren = "FALSE";
            } else {
                rcaOrderParams.oneChild = "FALSE";
                rcaOrderParams.moreChildren = "FALSE";
            }

            if (((CheckBox) findViewById(R.id.RCA_Owner_PublicServant)).isChecked()) {
                rcaOrderParams.publicServant = "TRUE";
            } else {
                rcaOrderParams.publicServant = "FALSE";
            }

            if (((CheckBox) findViewById(R.id.RCA_Owner_Retired)).isChecked()) {
                rcaOrderParams.retired = "TRUE";
            } else {
                rcaOrderParams.retired = "FALSE";
            }

            if (((CheckBox) findViewById(R.id.RCA_Owner_Unemployed)).isChecked()) {
                rcaOrderParams.unemployed = "TRUE";
            } else {
                rcaOrderParams.unemployed = "FALSE";
            }
        } else {
            // Businesses are sent as "PJ" with their trade register number, and every personal
            // flag is forced to "FALSE" so values from an earlier private-person entry cannot
            // carry over.
            rcaOrderParams.personType = "PJ";
            rcaOrderParams.regCom = regCom.getText().toString();
            rcaOrderParams.oneChild = "FALSE";
            rcaOrderParams.moreChildren = "FALSE";
            rcaOrderParams.publicServant = "FALSE";
            rcaOrderParams.retired = "FALSE";
            rcaOrderParams.unemployed = "FALSE";
        }
        dataStore.rcaOrderParams = rcaOrderParams;
        dataStore.rcaDistrict = spDistricts.getValue();
        dataStore.rcaCity = spCities.getValue();
        dataStore.rcaDistrics = districtsList;
        dataStore.rcaCities = citiesList;
    }

    /**
     * Fills every field with fixed sample values, selects private person with no children and
     * passes a Calendar instance as the licence value.
     */
    private void populateFields() {
        firstName.setText("Test");
        lastName.setText("Exemplu");
        phone.setText("0700000000");
        email.setText("test@mail.example");
        cnpCUI.setText("1900101000000");
        street.setText("Strada Exemplu");
        streetNo.setText("4");
        building.setText("56");
        entry.setText("C");
        floor.setText("2");
        apt.setText("223");
        regCom.setText("");
        diLicenceSince.setValue(Calendar.getInstance());
        spPersonType.setValue(OwnerType.OWNER_PERSONAL);
        spChildren.setValue(Children.NO_CHILDREN);
    }

    /**
     * Validation gates the whole step: only a passing form is saved and leads to the
     * insurance-info screen, which receives the same carID. Otherwise the flagged labels stay
     * marked and a short toast explains the failure.
     */
    @Click(R.id.RCA_Owner_Continue)
    public void gotoRCAShipping() {
        analyticsUtils.trackUiAction("rovinieta_continue_confirm");
        if (validateInput()) {
            saveData();
            RCAInsuranceInfoActivity_.intent(this).carID(carID).start();
        } else {
            Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Opens the system chooser for a plain-text e-mail to one fixed recipient, with an empty
     * subject and body.
     */
    @Click(R.id.btnRetired)
    void onRetiredEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"office@insurance.example"});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Trimite e-mail:"));
    }

}
