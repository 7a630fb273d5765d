/*
 * Collects the billing details for an RCA order, for either a private person or a business, checks
 * them, and stores them in the shared DataStore order before starting the shipping step. After the
 * views are injected, doAfter loads the car, starts fetching the district list, wires the pickers
 * and the error-label reset listeners, and switches to business mode if the stored owner is a
 * business. Picking a district fetches that district's cities, and the isloadingOwnerInfo flag
 * keeps a programmatic district change from wiping the chosen city. The same-info toggle copies
 * the owner's data already held in DataStore into the inputs, or clears them. Continue runs
 * validateInput first, so saveData only reads pickers that are known to hold a value.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.City;
import net.zenvevik.android.solleno.model.District;
import net.zenvevik.android.solleno.model.RCAOrderParams;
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

/**
 * Activity whose layout and annotated members are bound by AndroidAnnotations; the person-type,
 * district and city pickers report changes to this activity through propertyChanged.
 */
@EActivity(R.layout._rca_billing_info)
public class RCABillingInfoActivity extends ActivityBaseWhite {

    /**
     * Car id passed in the launching intent; 0 means no car was given, and then masina stays unset
     * and attachData is skipped.
     */
    @Extra
    public long carID;

    protected Masina masina;

    /**
     * Picker reference set in wrapToView; validateInput and saveData read its selected District,
     * and its changes trigger the city fetch.
     */
    protected OptionInput<District> spDistricts;
    /**
     * Starts disabled and is enabled only once a district is chosen or a city list has arrived for
     * the current request.
     */
    protected OptionInput<City> spCities;
    /**
     * Last district list received from the server; saveData copies it to DataStore along with
     * citiesList.
     */
    List<District> districtsList;
    /**
     * Replaced by a new list at the start of each city request; the list object also marks which
     * request is the newest.
     */
    List<City> citiesList;

    /**
     * Created on first use by getErrorUtils; always read it through that method.
     */
    private Utils.Errors errorUtils;


    @ViewById(R.id.RCA_Billing_Bank)
    protected EditText bank;

    @ViewById(R.id.RCA_Billing_IBAN)
    protected EditText iban;

    @ViewById(R.id.RCA_Billing_RegCom)
    protected EditText regCom;

    @ViewById(R.id.RCA_Billing_FirstName)
    protected EditText firstName;

    @ViewById(R.id.RCA_Billing_LastName)
    protected EditText lastName;

    @ViewById(R.id.RCA_Billing_CNP_CUI)
    protected EditText cnpCUI;

    @ViewById(R.id.RCA_Billing_Phone)
    protected EditText phone;

    @ViewById(R.id.RCA_Billing_Stret)
    protected EditText street;

    @ViewById(R.id.RCA_Billing_StreetNo)
    protected EditText streetNo;

    @ViewById(R.id.RCA_Billing_Building)
    protected EditText building;

    @ViewById(R.id.RCA_Billing_Entry)
    protected EditText entry;

    @ViewById(R.id.RCA_Billing_Floor)
    protected EditText floor;

    @ViewById(R.id.RCA_Billing_Apt)
    protected EditText apt;

    @ViewById(R.id.RCA_Billing_ZipCode)
    protected EditText zipCode;

    /**
     * Holds the chosen OwnerType; validateInput and saveData branch on it, and a null value is
     * reported as an error.
     */
    protected EnumOptionInput<OwnerType> spPersonType;

    @ViewById(R.id.RCA_Billing_focusStealer)
    public View focusStealer;


    /**
     * Counts hideKeyboard calls; only the call made while it is 0 hides the keyboard and moves
     * focus.
     */
    private int counter = 0;

    /**
     * Set while owner data is loaded or cleared in code, so the next district change keeps the
     * city picker instead of resetting it and fetching again; propertyChanged turns it off after
     * that change.
     */
    private boolean isloadingOwnerInfo = false;

    /**
     * Current state of the same-info toggle: true after the owner's data has been copied in, false
     * after it has been cleared or at start.
     */
    private boolean loadedOwnedInfo = false;

    /**
     * Continue button: logs the analytics event on each press, then saves and opens the shipping
     * screen only when every check passes; otherwise only a short toast is shown, and the failing
     * labels are already marked.
     */
    @Click(R.id.RCA_Billing_btnContinue)
    public void gotoRCAShipping() {
        analyticsUtils.trackUiAction("rovinieta_continue_confirm");

        if (validateInput()) {
            saveData();
            // Passes carID on as the next screen's masinaID; saveData has already updated the
            // DataStore order it will read.
            RCAShippingActivity_.intent(this).masinaID(carID).start();
        } else {
            Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_SHORT).show();
        }

    }

    @AfterViews
    public void doAfter() {
        // The title is a literal string, not a string resource.
        setTitle("RCA: Date facturare");
        if (carID != 0) {
            // Loads the car before attachData, since the bound methods such as autoCompletePhone
            // read masina.
            masina = new DBMasina().get(carID);
            attachData();
        }
        // Starts the district request before wrapToView sets spDistricts; this works because
        // refreshDistricts only runs from the request's callback.
        asyncGetDistricts();
        wrapToView();
        // Must follow wrapToView, because it adds click listeners to spDistricts and spCities,
        // which wrapToView looks up.
        restoreErrorLabels();

        // The person type stored by the earlier owner step decides the starting mode; "PJ"
        // switches the whole form to business mode.
        if (DataStore.getInstance().rcaOrderParams.personType.equals("PJ")) {
            persJuridicaClicked();
        }

    }

    /**
     * Bound text for the phone input: the car owner's phone number, or empty text when none is
     * stored; it reads masina, which doAfter sets only for a nonzero carID.
     */
    @AttachText(R.id.RCA_Billing_Phone)
    public String autoCompletePhone() {
        return masina.owner_info.phone_no != null ? masina.owner_info.phone_no : "";
    }

    /**
     * Labels marked as errors by the last validateInput run; resetErrors clears them at the start
     * of the next run.
     */
    private List<TextView> errorLabels = new ArrayList<>();


    /**
     * Private-person tab: selects OWNER_PERSONAL, styles this tab as active and the other as
     * inactive, hides the business block, shows the first-name row and sets the personal labels.
     */
    @Click(R.id.RCA_Owner_persFizica)
    public void persFizicaClicked() {
        LinearLayout llBusinnesAdditionalInfo = (LinearLayout) findViewById(R.id.RCA_Billing_BusinessAdditionalInfo);
        LinearLayout llFirstName = (LinearLayout) findViewById(R.id.RCA_Billing_ll_FirstName);

        // The picker is looked up, filled and given a listener again on every click, and only then
        // set to the personal value.
        spPersonType = (EnumOptionInput<OwnerType>) findViewById(R.id.RCA_Billing_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        spPersonType.addListener(this);
        spPersonType.setValue(OwnerType.OWNER_PERSONAL);

        findViewById(R.id.RCA_Billing_persFizica).setBackgroundColor(getResources().getColor(R.color.white));
        TextView persFizicaText = (TextView) findViewById(R.id.persFizicaText);
        persFizicaText.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.persFizicaUnderline).setVisibility(View.VISIBLE);

        findViewById(R.id.RCA_Billing_persJuridica).setBackgroundColor(getResources().getColor(R.color.background_gray2));
        TextView persJuridicaText = (TextView) findViewById(R.id.persJuridicaText);
        persJuridicaText.setTextColor(getResources().getColor(R.color.GroupTitle_TextColor));
        findViewById(R.id.persJuridicaUnderline).setVisibility(View.INVISIBLE);

        llBusinnesAdditionalInfo.setVisibility(View.GONE);
        llFirstName.setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.RCA_Billing_tvLastName)).setText(getResources().getString(R.string.lastname));
        ((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI)).setText(getResources().getString(R.string.CodNumericPersonal));
        ((TextView) findViewById(R.id.RCA_Billing_tvTitle)).setText(getResources().getString(R.string.RCA_Billing_title_personal));
        ((TextView) findViewById(R.id.RCA_Billing_tvSubTitle)).setText(getResources().getString(R.string.RCA_Billing_subtitle_personal));
        ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_personal));
        ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_personal));

        // Personal code limit: at most 13 characters, digits only, to match the 13-digit pattern
        // in checkCNP.
        RCAOwnerInfoActivity.createLengthFilter(cnpCUI, 13);
        cnpCUI.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * Business tab: mirrors persFizicaClicked but selects OWNER_BUSINESS, shows the bank, IBAN and
     * trade-register block, hides the first-name row and switches the code field to 10 text
     * characters.
     */
    @Click(R.id.RCA_Owner_persJuridica)
    public void persJuridicaClicked() {
        LinearLayout llBusinnesAdditionalInfo = (LinearLayout) findViewById(R.id.RCA_Billing_BusinessAdditionalInfo);
        LinearLayout llFirstName = (LinearLayout) findViewById(R.id.RCA_Billing_ll_FirstName);

        spPersonType = (EnumOptionInput<OwnerType>) findViewById(R.id.RCA_Billing_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        spPersonType.addListener(this);
        spPersonType.setValue(OwnerType.OWNER_BUSINESS);

        findViewById(R.id.RCA_Billing_persFizica).setBackgroundColor(getResources().getColor(R.color.background_gray2));
        TextView persFizicaText = (TextView) findViewById(R.id.persFizicaText);
        persFizicaText.setTextColor(getResources().getColor(R.color.GroupTitle_TextColor));
        findViewById(R.id.persFizicaUnderline).setVisibility(View.INVISIBLE);

        findViewById(R.id.RCA_Billing_persJuridica).setBackgroundColor(getResources().getColor(R.color.white));
        TextView persJuridicaText = (TextView) findViewById(R.id.persJuridicaText);
        persJuridicaText.setTextColor(getResources().getColor(R.color.black));
        findViewById(R.id.persJuridicaUnderline).setVisibility(View.VISIBLE);

        llBusinnesAdditionalInfo.setVisibility(View.VISIBLE);
        llFirstName.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.RCA_Billing_tvLastName)).setText(getResources().getString(R.string.business_name));
        ((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI)).setText(getResources().getString(R.string.CodIdentificareFiscala));
        ((TextView) findViewById(R.id.RCA_Billing_tvTitle)).setText(getResources().getString(R.string.RCA_Billing_title_business));
        ((TextView) findViewById(R.id.RCA_Billing_tvSubTitle)).setText(getResources().getString(R.string.RCA_Billing_subtitle_business));
        ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_business));

        // The 10-character limit matches the largest CUI accepted by validateInput once any "ro"
        // prefix is removed.
        RCAOwnerInfoActivity.createLengthFilter(cnpCUI, 10);
        cnpCUI.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * Toggles between copying the owner's data into the form and clearing it, updating the
     * checkbox image and its label text and color to match.
     */
    @Click(R.id.RCA_BillingSameInfo_Button)
    public void sameInfoClicked() {
        if (!loadedOwnedInfo) {
            loadOwnerAdress();
            findViewById(R.id.RCA_BillingSameInfo_Button_Image).setBackgroundResource(R.drawable.check_on);
            ((TextView) findViewById(R.id.RCA_BillingSameInfo_Button_Text)).setText("DA");
            ((TextView) findViewById(R.id.RCA_BillingSameInfo_Button_Text)).setTextColor(getResources().getColor(R.color.black));
        } else {
            clearOwnerAdress();
            findViewById(R.id.RCA_BillingSameInfo_Button_Image).setBackgroundResource(R.drawable.check_off);
            ((TextView) findViewById(R.id.RCA_BillingSameInfo_Button_Text)).setText("NU");
            ((TextView) findViewById(R.id.RCA_BillingSameInfo_Button_Text)).setTextColor(getResources().getColor(R.color.text_gray));
        }

        // Flipped after the branch, so the branch above acted on the state from before this click.
        loadedOwnedInfo = !loadedOwnedInfo;

    }


    /**
     * Empties the address and identity inputs and leaves the city picker empty and disabled until
     * a district is picked again.
     */
    private void clearOwnerAdress() {

        // Set before the district is cleared so propertyChanged does not fetch cities for a null
        // district.
        isloadingOwnerInfo = true;

        spDistricts.setValue(null);
        spCities.setContent(new City[]{});
        spCities.setClickable(false);
        spCities.setEnabled(false);
        spCities.setValue(null);

        firstName.setText("");
        lastName.setText("");
        cnpCUI.setText("");
        phone.setText("");
        street.setText("");
        streetNo.setText("");
        building.setText("");
        entry.setText("");
        floor.setText("");
        apt.setText("");
        zipCode.setText("");


    }

    /**
     * Copies the owner fields of the shared order (firstname, street, zipCode and the rest, not
     * the billing_ ones) and the stored district and city into the billing inputs.
     */
    private void loadOwnerAdress() {
        DataStore dataStore = DataStore.getInstance();
        RCAOrderParams rcaOrderParams = dataStore.rcaOrderParams;
        // Set before the district is changed so that propertyChanged keeps the stored city instead
        // of clearing it and starting a new city request.
        isloadingOwnerInfo = true;


        spDistricts.setValue(dataStore.rcaDistrict);
        // The city is set directly from DataStore; the city list shown is whatever the picker
        // already holds.
        spCities.setValue(dataStore.rcaCity);
        firstName.setText(rcaOrderParams.firstname);
        lastName.setText(rcaOrderParams.lastname);
        cnpCUI.setText(rcaOrderParams.cnpOrCui);
        phone.setText(rcaOrderParams.phone);
        street.setText(rcaOrderParams.street);
        streetNo.setText(rcaOrderParams.streetNo);
        building.setText(rcaOrderParams.building);
        entry.setText(rcaOrderParams.entry);
        floor.setText(rcaOrderParams.floor);
        apt.setText(rcaOrderParams.apartment);
        zipCode.setText(rcaOrderParams.zipCode);
        regCom.setText(rcaOrderParams.regCom);

        // Applies the owner's person type last, so the labels, visible rows and code-field limits
        // match the copied data.
        if (rcaOrderParams.personType.equals("PJ")) {
            persJuridicaClicked();
        } else {
            persFizicaClicked();
        }
    }

    /**
     * Adds a watcher that clears the error look on the label with textViewId whenever the text
     * changes; both onTextChanged and afterTextChanged call it, so each edit clears it twice,
     * which has no further effect.
     */
    private void restoreErrorOnClick(EditText txtView, final int textViewId) {
        txtView.addTextChangedListener(new TextWatcher() {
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

    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Clears a field's error mark as soon as the user edits it; the two pickers clear theirs on
     * click instead, since they have no text to watch.
     */
    private void restoreErrorLabels() {
        restoreErrorOnClick(phone, R.id.RCA_Billing_tvPhone);
        restoreErrorOnClick(apt, R.id.RCA_Billing_tvApt);
        restoreErrorOnClick(building, R.id.RCA_Billing_tvBuilding);
        restoreErrorOnClick(street, R.id.RCA_Billing_tvStreet);
        restoreErrorOnClick(streetNo, R.id.RCA_Billing_tvStreetNo);
        restoreErrorOnClick(entry, R.id.RCA_Billing_tvEntry);
        restoreErrorOnClick(floor, R.id.RCA_Billing_tvFloor);
        restoreErrorOnClick(zipCode, R.id.RCA_Billing_tvZipCode);
        restoreErrorOnClick(lastName, R.id.RCA_Billing_tvLastName);
        restoreErrorOnClick(cnpCUI, R.id.RCA_Billing_tvCNP_CUI);

        spDistricts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.RCA_Billing_tvDistrict);
            }
        });

        spCities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restoreFromError(R.id.RCA_Billing_tvCity);
            }
        });

    }

    /**
     * Looks up the city, person-type and district pickers and registers this activity as listener
     * on the person-type and district pickers; the city picker starts disabled.
     */
    private void wrapToView() {

        // A newly built RCAOrderParams, not the DataStore one, so only its initial personType
        // affects the branch below.
        RCAOrderParams rcaOrderParams = new RCAOrderParams();

        spCities = (OptionInput<City>) findViewById(R.id.RCA_Billing_City);
        spCities.setClickable(false);
        spCities.setEnabled(false);

        spPersonType = (EnumOptionInput<OwnerType>) findViewById(R.id.RCA_Billing_PersonType);
        spPersonType.setContent(OwnerType.class, OwnerType.values());
        // Personal is the default value; the checks below can override it.
        spPersonType.setValue(OwnerType.OWNER_PERSONAL);
        spPersonType.addListener(this);

        if (rcaOrderParams.personType.equals("PJ")) {
            spPersonType.setValue(OwnerType.OWNER_BUSINESS);
        } else if (rcaOrderParams.personType.equals("PF")) {
            spPersonType.setValue(OwnerType.OWNER_PERSONAL);
        }

        // The district picker gets its content later, from refreshDistricts after the request
        // returns.
        spDistricts = (OptionInput<District>) findViewById(R.id.RCA_Billing_District);
        spDistricts.addListener(this);

    }

    /**
     * Routes picker changes by source: a district change resets and reloads cities unless owner
     * data is being loaded, a person-type change switches the form between personal and business
     * layouts, and any other event goes to the base class.
     */
    @Override
    public void propertyChanged(PropertyChange event) {

        if (event.confirmIssuer(spDistricts)) {

            // User-made district change: clear the city, fetch the new district's cities and
            // enable the picker; asyncGetCities enables it again once the list arrives.
            if (!isloadingOwnerInfo) {
                spCities.setValue(null);
                asyncGetCities(spDistricts.getValue().code);
                spCities.setEnabled(true);
                spCities.setFocusable(true);

            } else {
                spCities.setEnabled(true);
                spCities.setFocusable(true);
            }
            // Turned off after one district event, so later user changes start a city fetch again.
            isloadingOwnerInfo = false;
        } else if (event.confirmIssuer(spPersonType)) {

            final LinearLayout llBusinnesAdditionalInfo = (LinearLayout) findViewById(R.id.RCA_Billing_BusinessAdditionalInfo);
            LinearLayout llFirstName = (LinearLayout) findViewById(R.id.RCA_Billing_ll_FirstName);

            // Any value other than OWNER_BUSINESS, including null, takes the personal layout.
            if (spPersonType.getValue() == OwnerType.OWNER_BUSINESS) {
                llBusinnesAdditionalInfo.setVisibility(View.VISIBLE);
                llFirstName.setVisibility(View.GONE);

                ((TextView) findViewById(R.id.RCA_Billing_tvLastName)).setText(getResources().getString(R.string.business_name));
                ((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI)).setText(getResources().getString(R.string.CodIdentificareFiscala));
                ((TextView) findViewById(R.id.RCA_Billing_tvTitle)).setText(getResources().getString(R.string.RCA_Billing_title_business));
                ((TextView) findViewById(R.id.RCA_Billing_tvSubTitle)).setText(getResources().getString(R.string.RCA_Billing_subtitle_business));
                ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_business));

                // In this branch a business code is limited to 10 characters. Text input still
                // allows the "RO" prefix.
                RCAOwnerInfoActivity.createLengthFilter(cnpCUI, 10);
                cnpCUI.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                llBusinnesAdditionalInfo.setVisibility(View.GONE);
                llFirstName.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.RCA_Billing_tvLastName)).setText(getResources().getString(R.string.lastname));
                ((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI)).setText(getResources().getString(R.string.CodNumericPersonal));
                ((TextView) findViewById(R.id.RCA_Billing_tvTitle)).setText(getResources().getString(R.string.RCA_Billing_title_personal));
                ((TextView) findViewById(R.id.RCA_Billing_tvSubTitle)).setText(getResources().getString(R.string.RCA_Billing_subtitle_personal));
                ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_personal));
                ((TextView) findViewById(R.id.RCA_Billing_tvTitle2)).setText(getResources().getString(R.string.RCA_Billing_title2_personal));

                // Personal mode: 13 digits, numeric keyboard.
                RCAOwnerInfoActivity.createLengthFilter(cnpCUI, 13);
                cnpCUI.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

        } else {
            super.propertyChanged(event);
        }
    }


    /**
     * Whenever window focus changes, drops focus from the focused view and hides the soft keyboard
     * for its window; nothing happens if no view has focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();

            InputMethodManager input = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            input.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }


    /**
     * Runs only on the first call: hides the keyboard for the focused view, then gives focus to
     * focusStealer; every call increments counter.
     */
    private void hideKeyboard() {
        if (counter == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            try {
                View v = getCurrentFocus();
                // Any exception here is ignored, for example when no view has focus and v is null,
                // so focusStealer still takes focus.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }

            focusStealer.requestFocusFromTouch();

        }
        counter++;
    }

    /**
     * Fetches the district list and fills spDistricts on success, or shows a timeout toast on a
     * request error; a progress indicator stays up until either path calls hideProgress.
     */
    private void asyncGetDistricts() {
        showProgress();
        final List<District> districts = new ArrayList<District>();

        SollenoApi api = new SollenoApi(this);
        WebRequest.WebRequestListener listener = new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {

                try {

                    // getDataFromJson gives the payload as a JSON array string; a null payload
                    // skips parsing and leaves an empty list.
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {

                        JSONArray jsonDistrictList = new JSONArray(data);

                        for (int i = 0; i < jsonDistrictList.length(); i++) {
                            District district = new District();

                            JSONObject jDistrict = jsonDistrictList.getJSONObject(i);

                            // Each entry needs the "DistrictName" and "DistrictCode" keys; a
                            // missing key throws JSONException, which drops the whole list.
                            district.name = jDistrict.getString("DistrictName");
                            district.code = jDistrict.getInt("DistrictCode");

                            districts.add(district);
                        }
                    }

                    // The list is assigned and shown inside the action passed to hideProgress,
                    // after parsing has finished.
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            districtsList = districts;
                            refreshDistricts();
                        }
                    });
                    Logger.e("OK !");
                } catch (JSONException e) {
                    // On bad JSON the progress is hidden and the district picker keeps its old
                    // content.
                    Logger.e(e);
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                        }
                    });
                }

            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCABillingInfoActivity.this,
                                RCABillingInfoActivity.this.getResources().getString(R.string.Request_Timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // The listener is passed to the request; results come back through its two callbacks.
        api.getDistricts(listener);
    }


    /**
     * Fetches the cities of one district and shows them only if no newer city request has started
     * since.
     */
    private void asyncGetCities(int districtID) {

        showProgress();
        final List<City> cities = new ArrayList<>();
        // Assigned before the request so a later call replaces citiesList and makes this request's
        // result stale.
        citiesList = cities;

        SollenoApi api = new SollenoApi(this);
        WebRequest.WebRequestListener listener = new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {

                try {

                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {

                        // The city entries are the first element of the top-level array, so the
                        // payload is an array that holds an array.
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
                            // Identity check against the newest list: if the user picked district
                            // A and then B, A's late reply fails this check and cannot overwrite
                            // B's cities.
                            if (cities == citiesList) {
                                refreshCities();
                                spCities.setClickable(true);
                                spCities.setEnabled(true);
                            }
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                Logger.e("Error timeout");

                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RCABillingInfoActivity.this,
                                RCABillingInfoActivity.this.getResources().getString(R.string.Request_Timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        // districtID is the code of the selected District.
        api.getCities(districtID, listener);
    }


    /**
     * Copies districtsList into the array form the picker takes.
     */
    private void refreshDistricts() {
        District[] arr = districtsList.toArray(new District[districtsList.size()]);
        spDistricts.setContent(arr);
    }

    /**
     * Clears the chosen city before swapping in the new list, so a city from another district is
     * not kept.
     */
    private void refreshCities() {
        City[] arr = citiesList.toArray(new City[citiesList.size()]);
        spCities.setValue(null);
        spCities.setContent(arr);
    }

    /**
     * Unmarks every label marked by the previous validation and empties the list, so labels of
     * fields that are now correct lose their error look.
     */
    private void resetErrors() {

        for (TextView label : errorLabels) {
            getErrorUtils().restoreFromError(label);
        }

        errorLabels.clear();
    }


    /**
     * Checks each field, collects a label for each failure, then marks them all, scrolls to the
     * first one and returns false if any failed.
     */
    protected boolean validateInput() {
        boolean valid = true;

        resetErrors();

        // Name or business name needs at least 2 characters.
        if (lastName.getText().toString().isEmpty() || lastName.getText().toString().length() < 2) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvLastName));
        }


        // Phone length must be between 10 and 15 characters inclusive, for example 10 digits pass
        // and 9 fail.
        if (phone.getText().toString().length() < 10 || phone.getText().toString().length() > 15) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvPhone));
        }

        // An empty code adds the label here and may add it again in the checks below; marking the
        // same label twice does no extra harm.
        if (cnpCUI.getText().toString().isEmpty()) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI));
        }

        if (spPersonType.getValue() != null) {
            if (spPersonType.getValue() == OwnerType.OWNER_PERSONAL) {
                if (cnpCUI.getText() != null) {
                    if (!checkCNP(cnpCUI.getText().toString())) {
                        errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI));
                    }
                }
            } else {
                if (cnpCUI.getText() != null) {
                    final String cui;
                    // The "ro" prefix is matched in any case: "RO12345678" becomes "12345678", 8
                    // digits, which then goes to verifyCUI.
                    if (cnpCUI.getText().toString().toLowerCase().startsWith("ro")) {
                        cui = cnpCUI.getText().toString().substring(2, cnpCUI.getText().length());
                    } else {
                        cui = cnpCUI.getText().toString();
                    }
                    // Only 1 to 10 digits reach Long.parseLong, so the parse cannot fail; an empty
                    // or non-digit value is an error here.
                    if (cui.length() > 10 || !cui.matches("[0-9]+")) {
                        errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI));
                    } else {
                        if (!RCAOwnerInfoActivity.verifyCUI(Long.parseLong(cui))) {
                            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvCNP_CUI));
                        }
                    }
                }
            }
        }

        if (spDistricts.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvDistrict));
        }
        if (spCities.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvCity));
        }
        if (street.getText().toString().isEmpty() || street.getText().toString().length() < 2) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvStreet));
        }
        if (streetNo.getText().toString().isEmpty()) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvStreetNo));
        }

        if (iban.getText() != null) {
            // IBAN is optional: empty or exactly 24 characters pass, so 23 fails; the label marked
            // is the IBAN input itself.
            if (iban.getText().toString().length() != 0 && iban.getText().toString().length() != 24) {
                errorLabels.add((TextView) findViewById(R.id.RCA_Billing_IBAN));
            }
        }

        if (spPersonType.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.RCA_Billing_tvPersonType));
        }


        // valid becomes false on the first label; every label is marked and the view scrolls to
        // the first one, 10 pixels above its top.
        if (errorLabels.size() > 0) {
            for (TextView label : errorLabels) {
                valid = false;
                getErrorUtils().setInError(label);
                if (errorLabels.get(0) != null) {
                    errorLabels.get(0).setFocusable(true);
                    ((ScrollView) findViewById(R.id.rca_billing_sv)).smoothScrollTo(1, Utils.getTopToScrollView(errorLabels.get(0)) - 10);
                }
            }
        }

        return valid;

    }


    /**
     * Creates the error helper on first use and reuses it afterwards.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }

        return errorUtils;
    }

    // Validates the personal numeric code: format, weighted control digit and birth month.
    private boolean checkCNP(String cnp) {

        boolean result = false;
        // Thirteen digits: a nonzero first digit, two digits, a month 00 to 12, a day 01 to 31 and
        // six more digits.
        String regex = "[1-9]\\d{2}(0\\d|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{6}";
        String controlString = "279146358279";
        int controlDigit = 0;

        if (cnp.matches(regex)) {
            // Multiplies each of the first 12 digits by the weight at the same position in
            // controlString and adds the products.
            for (int i = 0; i < 12; i++) {
                controlDigit += Integer.parseInt(cnp.substring(i, i + 1)) * Integer.parseInt(controlString.substring(i, i + 1));
            }
            // The check digit is the sum mod 11, with 10 counted as 1; for example a sum of 208
            // gives 208 % 11 = 10, so the 13th digit must be 1.
            controlDigit = controlDigit % 11;
            if (controlDigit == 10) controlDigit = 1;
            if (Integer.parseInt(cnp.substring(12, 13)) == controlDigit) {

                Date date = null;
                // Parses digits 2 to 7 as year, month and day; the parse is lenient, so an
                // impossible date rolls over into another month.
                SimpleDateFormat formater = new SimpleDateFormat("yyMMdd");

                try {
                    date = formater.parse(cnp.substring(1, 7));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // getMonth is zero-based, hence the +1; a rolled-over date fails here, for example
                // day 31 of April (0431) parses as 1 May, giving 5, not 4, and month 00 parses
                // into the previous December, giving 12, not 0.
                if (date.getMonth() + 1 == Integer.parseInt(cnp.substring(3, 5))) {
                    result = true;
                }
            }
        }
        return result;
    }


    /**
     * Writes the billing inputs into the shared order's billing_ fields and stores the chosen
     * district, city and both lists in DataStore; it reads the picker values without null checks,
     * so it runs only after validateInput passed.
     */
    private void saveData() {
        DataStore dataStore = DataStore.getInstance();
        RCAOrderParams rcaOrderParams = dataStore.rcaOrderParams;

        rcaOrderParams.billing_firstname = firstName.getText().toString();
        rcaOrderParams.billing_lastname = lastName.getText().toString();
        rcaOrderParams.billing_phone = phone.getText().toString();
        rcaOrderParams.billing_cnpOrCui = cnpCUI.getText().toString();
        rcaOrderParams.billing_district = String.valueOf(spDistricts.getValue().name);
        rcaOrderParams.billing_city = String.valueOf(spCities.getValue().name);
        rcaOrderParams.billing_district_id = String.valueOf(spDistricts.getValue().code);
        rcaOrderParams.billing_city_id = String.valueOf(spCities.getValue().code);
        rcaOrderParams.billing_street = street.getText().toString();
        rcaOrderParams.billing_streetNo = streetNo.getText().toString();
        rcaOrderParams.billing_building = building.getText().toString();
        rcaOrderParams.billing_entry = entry.getText().toString();
        rcaOrderParams.billing_floor = floor.getText().toString();
        rcaOrderParams.billing_apartment = apt.getText().toString();
        rcaOrderParams.billing_zipCode = zipCode.getText().toString();

        // Matches by comparing the owner-type strings case-insensitively; anything other than
        // personal is saved as business.
        if (spPersonType.getValue().getOwnerType().equalsIgnoreCase(OwnerType.OWNER_PERSONAL.getOwnerType())) {
            rcaOrderParams.billing_personType = "PF";
        } else {
            rcaOrderParams.billing_personType = "PJ";
            // Trade register, bank and IBAN are written only for a business; for a private person
            // the earlier billing_ values of these fields stay as they were.
            rcaOrderParams.billing_regCom = regCom.getText().toString();

            if (bank.getText().toString().length() > 0) {
                rcaOrderParams.billing_bank = bank.getText().toString();
            } else {
                rcaOrderParams.billing_bank = "";
            }
            if (iban.getText().toString().length() > 0) {
                rcaOrderParams.billing_iban = iban.getText().toString();
            } else {
                rcaOrderParams.billing_iban = "";
            }
        }

        dataStore.rcaOrderParams = rcaOrderParams;
        dataStore.rcaDistrict = spDistricts.getValue();
        dataStore.rcaCity = spCities.getValue();
        // The lists stored here are the ones last fetched, which may include cities from a request
        // for an earlier district.
        dataStore.rcaDistrics = districtsList;
        dataStore.rcaCities = citiesList;

    }

}
