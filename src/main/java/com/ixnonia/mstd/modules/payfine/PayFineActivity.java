/*
 * Collects the fined person's details, the fine report data and the amount, validates them and
 * submits them through PayFineAPI.payFine. On success it opens PayFineCheckActivity_ with the form
 * values, the receiving institution and the computed commission and total. A nomenclator JSON
 * supplies holidays, commission, payment limits, counties with their localities and institutions,
 * and fine types. It is held in static fields of the application class and filled from an earlier
 * start, from the server or from the copy cached in Preferences. Local and server errors share
 * errorLabels, lastError and errorMessage to mark labels and scroll to the first bad field.
 */
package com.ixnonia.mstd.modules.payfine;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.adapters.AutoCompleteAdapter;
import com.ixnonia.mstd.models.City;
import com.ixnonia.mstd.models.County;
import com.ixnonia.mstd.models.FineType;
import com.ixnonia.mstd.models.Institution;
import com.ixnonia.mstd.widgets.DateInput;
import com.ixnonia.mstd.widgets.InstantAutoComplete;
import com.ixnonia.mstd.widgets.OptionInput;
import com.quaterio.solleno.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

@EActivity(R.layout.pay_fine_activity)
public class PayFineActivity extends ActivityBaseWhite {

    static final String TAG = "PayFineActivity";

    /**
     * Starting budget for the address length. getAddressMaxLength subtracts the county short name
     * and the locality name or short name from it, so the allowed address gets shorter as county
     * and city are chosen.
     */
    static final int ADDRESS_MAX_LENGTH = 55;

    Masina currentCar;

    @ViewById(R.id.pf_header_layout)
    RelativeLayout pfHeaderView;

    @ViewById(R.id.pf_scroll_view)
    ScrollView pfScrollView;

    @ViewById(R.id.pf_person_details_view)
    RelativeLayout pfPersonDetailsView;

    @ViewById(R.id.pf_name_layout)
    RelativeLayout pfNameView;

    @ViewById(R.id.pf_name_label)
    TextView pfNameLabel;

    @AttachText(R.id.pf_name)
    public String setName() {
        if (user != null && user.loggedIn && user.nameAndSurname != null && !user.nameAndSurname.isEmpty()) {
            return user.nameAndSurname;
        }
        return currentCar.owner_info.name;
    }

    @ViewById(R.id.pf_cnp_layout)
    LinearLayout pfCNPView;

    @ViewById(R.id.pf_cnp_label)
    TextView pfCNPLabel;

    @ViewById(R.id.pf_email_layout)
    LinearLayout pfEmailView;

    @ViewById(R.id.pf_email_label)
    TextView pfEmailLabel;

    /**
     * Same rule as setName for the email: a logged-in user's non-empty email first, otherwise
     * owner_info.email.
     */
    @AttachText(R.id.pf_email)
    public String setEmail() {
        if (user != null && user.loggedIn && user.email != null && !user.email.isEmpty()) {
            return user.email;
        }
        return currentCar.owner_info.email;
    }

    @ViewById(R.id.pf_phone_layout)
    LinearLayout pfPhoneView;

    @ViewById(R.id.pf_phone_label)
    TextView pfPhoneLabel;

    /**
     * Same rule for the phone: a logged-in user's non-empty phone first, otherwise
     * owner_info.phone_no. The digit filter and the 13-character cap installed in afterViews do
     * not reformat a value set this way.
     */
    @AttachText(R.id.pf_phone)
    public String setPhone() {
        if (user != null && user.loggedIn && user.phone != null && !user.phone.isEmpty()) {
            return user.phone;
        }
        return currentCar.owner_info.phone_no;
    }

    @ViewById(R.id.pf_address_layout)
    RelativeLayout pfAddressView;

    @ViewById(R.id.pf_address_label)
    TextView pfAddressLabel;

    /**
     * The warning and its spacer are always shown and hidden together: shown when the address
     * reaches getAddressMaxLength, hidden when it drops below. updateAddressMaxLength writes the
     * current limit into the warning text.
     */
    @ViewById(R.id.pf_address_warning)
    TextView pfAddressWarning;

    @ViewById(R.id.pf_address_warning_spacer)
    ImageView pfAddressWarningSpacer;

    @ViewById(R.id.pf_pv_serial_layout)
    LinearLayout pfPvSerialView;

    @ViewById(R.id.pf_pv_serial_label)
    TextView pfPvSerialLabel;

    @ViewById(R.id.pf_pv_number_label)
    TextView pfPvNumberLabel;

    @ViewById(R.id.pf_issue_date_layout)
    RelativeLayout pfIssueDateView;

    @ViewById(R.id.pf_issue_date_label)
    TextView pfIssueDateLabel;

    @ViewById(R.id.pf_view_date_layout)
    RelativeLayout pfViewDateView;

    @ViewById(R.id.pf_view_date_label)
    TextView pfViewDateLabel;

    @ViewById(R.id.pf_pay_value_layout)
    RelativeLayout pfPayValueView;

    @ViewById(R.id.pf_pay_value_label)
    TextView pfPayValueLabel;

    @ViewById(R.id.pf_btn_continue)
    Button pfButtonContinue;

    //region User Input Fields

    @ViewById(R.id.pf_fine_type_label)
    TextView pfFineTypeLabel;

    @ViewById(R.id.pf_fine_type_layout)
    RelativeLayout pfFineTypeView;

    /**
     * Picker filled by getFineTypes with FineType values. A new selection reaches propertyChanged,
     * which stores it and calls getInstitutionDetails. The whole row is hidden in onStart while
     * activateFineType is false.
     */
    @ViewById(R.id.pf_fine_type)
    OptionInput pfFineType;

    @ViewById(R.id.pf_county_label)
    TextView pfCountyLabel;

    @ViewById(R.id.pf_county_layout)
    RelativeLayout pfCountyView;

    /**
     * Picker filled by getCounties with County values. A selection arrives twice: as a text change
     * handled by pfCountyChanged and as a PropertyChange handled by propertyChanged, which
     * rebuilds the locality list.
     */
    @ViewById(R.id.pf_county)
    OptionInput pfCounty;

    @ViewById(R.id.pf_city_label)
    TextView pfCityLabel;

    @ViewById(R.id.pf_city_layout)
    RelativeLayout pfCityView;

    /**
     * Free-text autocomplete over the chosen county's locality names. Typed text becomes
     * selectedCity only when applyCity finds a case-insensitive match in citiesList; until then
     * the form treats the locality as unset.
     */
    @ViewById(R.id.pf_city)
    InstantAutoComplete pfCity;

    /**
     * updateInstitution fills and clears these institution labels. btnContinueClick forwards the
     * IBAN and CUI label texts and the institution label text to the check screen, so they hold
     * whatever updateInstitution last wrote, possibly empty.
     */
    @ViewById(R.id.pf_iban_label)
    TextView pfIBANLabel;

    @ViewById(R.id.pf_cui_label)
    TextView pfCUILabel;

    @ViewById(R.id.pf_institution_label)
    TextView pfInstitutionLabel;

    @ViewById(R.id.pf_institution_info_label)
    TextView pfInstitutionInfoLabel;

    @ViewById(R.id.pf_name)
    EditText pfName;

    @ViewById(R.id.pf_cnp)
    EditText pfCNP;

    @ViewById(R.id.pf_email)
    EditText pfEmail;

    @ViewById(R.id.pf_phone)
    EditText pfPhone;

    @ViewById(R.id.pf_address)
    EditText pfAddress;

    @ViewById(R.id.pf_pv_serial)
    EditText pfPvSerial;

    @ViewById(R.id.pf_pv_number)
    EditText pfPvNumber;

    /**
     * Both date fields show dd.MM.yyyy text, set in afterViews. issueDateChanged bounds the view
     * date: no earlier than the issue date and no later than now.
     */
    @ViewById(R.id.pf_issue_date)
    DateInput pfIssueDate;

    @ViewById(R.id.pf_view_date)
    DateInput pfViewDate;

    @ViewById(R.id.pf_pay_value)
    EditText pfPayValue;
    //endregion

    private User user = DataStore.getInstance().user;

    /**
     * Created on first use by getErrorUtils. Always reach it through that method, because the
     * field stays null until the first error is marked or restored.
     */
    private Utils.Errors errorUtils;

    /**
     * Labels currently shown in error. validData and the server-error branch fill it. resetErrors
     * restores every entry and then empties it, so a label stays here only while it is marked.
     */
    private ArrayList<TextView> errorLabels = new ArrayList<TextView>();

    /**
     * Fine type sent with the payment. It is set from pfFineType on a picker change and again on
     * continue. It is replaced by a new FineType with id 1 when activateFineType is false.
     */
    private FineType selectedFineType;

    private List<FineType> fineTypeList = new ArrayList<FineType>();

    /**
     * Set on every county text change and again on continue. getAddressMaxLength subtracts its
     * shortName and getInstitutionDetails sends its id, so it must match the picker before either
     * runs.
     */
    private County selectedCounty;

    private List<County> countiesList = new ArrayList<County>();

    /**
     * Holiday dates read from the nomenclator, compared by checkHoliday as yyyy-MM-dd text. When
     * the list is empty, every weekday counts as working.
     */
    private List<String> holidaysList = new ArrayList<String>();

    /**
     * Locality names for the autocomplete, in the same order as citiesList for the chosen county.
     * getCities replaces the whole array instead of resizing it.
     */
    private String[] citiesStrings = new String[0];

    private ArrayAdapter<String> cityAdapter;

    /**
     * Locality matched by applyCity. It is null until a match is made and is reset by any county
     * or city text change. Its id holds the nomenclator's institution_id, which getInstitution
     * uses to find the institution.
     */
    private City selectedCity;

    /**
     * Receiving institution. It comes from the local nomenclator through applyCity, or from the
     * server through getInstitutionDetails when fine types are active. It is cleared on every
     * county or city change, and btnContinueClick replaces it with an empty Institution if it is
     * still null.
     */
    private Institution selectedInstitution;

    /**
     * Static switch shared by every instance, false unless set elsewhere. While false: onStart
     * hides the fine type row, getInstitutionDetails returns at once, applyCity shows the locally
     * found institution, and the payment is sent with fine type id 1.
     */
    public static boolean activateFineType = false;

    private String showDialog = "";
    /**
     * Focus flags copied from the focus listeners. The click handlers read them because tapping a
     * field that already has focus raises no new focus event, so the click handler must clear the
     * field and open its picker itself.
     */
    private boolean issueDateHasFocus = false;
    private boolean viewDateHasFocus = false;
    private boolean countyHasFocus = false;
    private boolean cityHasFocus = false;
    private boolean addressHasFocus = false;
    /**
     * Code of the field to scroll to. Values 1 to 12 match the server error codes minus 300 and
     * the cases in requestFocusError. 13 marks the fine type and 0 means no error.
     */
    private int lastError = 0;
    /**
     * Message for the next error dialog. validData, the server-error branch and both dialogs in
     * btnContinueClick use this one field. When the server sends no message and no field list, the
     * dialog shows the text last stored here.
     */
    private String errorMessage = "";
    private List<City> citiesList = new ArrayList<City>();

    /**
     * Amount bounds in RON. These defaults apply until getPaymentMinMax reads minAmount and
     * maxAmount. The number of digits in maxPayment also caps the integer digits in the amount
     * filter: 1800 has 4 digits, so a fifth integer digit is refused.
     */
    private int minPayment = 170;
    private int maxPayment = 1800;

    /**
     * Label texts and commission percentage passed to the check screen. getCommission overwrites
     * commissionLabel and commission from the nomenclator; payValueLabel is never overwritten.
     * With commission 5, an amount of 200 gives a commission of 10 and a total of 210.
     */
    private String payValueLabel = "Amenda circulatie auto";
    private String commissionLabel = "Comision tranzactie 5%";
    private int commission = 5;

    /**
     * Every info button shows a fixed message in a plain dialog. The isFinishing check keeps a
     * dialog from being attached to an activity that is already closing.
     */
    @Click(R.id.pf_info_button_general_section)
    public void btnGeneralInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Completati in formular datele persoanei amendate, conform procesului verbal.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Click(R.id.pf_info_button_issue_date)
    public void btnIssueDateInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Completeaza data incheierii procesului verbal, mentionata in partea de sus a acestuia.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Click(R.id.pf_info_button_view_date)
    public void btnViewDateInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Completeaza data primirii procesului verbal.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Click(R.id.pf_btn_address_section)
    public void btnAddressSectionInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Introduceti adresa de domiciliu din actul de identitate.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * The only info dialog with a title. Its message comes from the
     * payfine_fine_type_popup_message string resource instead of a literal.
     */
    @Click(R.id.pf_info_button_fine_type)
    public void btnFineTypeInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setTitle("Tip amenda")
                    .setMessage(getResources().getString(R.string.payfine_fine_type_popup_message))
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Click(R.id.pf_info_button_address)
    public void btnAddressInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Completati adresa din actul de identitate astfel: Strada Numar Bloc Apartament.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Closed with cancel rather than dismiss. For this dialog both close it; cancel would also run
     * a cancel listener, and none is set.
     */
    @Click(R.id.pf_info_button_pay_value)
    public void btnPayValueInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Contravenientul, cu exceptia persoanei juridice, poate achita, in termen de cel mult 2 zile lucratoare de la data primirii procesului-verbal de constatare a contraventiei, jumatate din minimul amenzii prevazute de lege. (cf. art. 109 alin. (5) Cod Rutier).")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    @Click(R.id.pf_info_button_location)
    public void btnLocationInfoClick() {
        if (!isFinishing()) {
            new AlertDialog.Builder(getContext())
                    .setMessage("Plata amenzii se face conform cu localitatea de domiciliu (conf. cu art. 31 alin. (1) lit. a) din Codul de Procedura Fiscala).")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * Runs local validation, then submits the payment and handles the JSON reply. A reply with
     * status ok and a data id opens the check screen, after an optional confirmation dialog. A
     * reply with a field error list marks those fields. The action bar's continue command calls
     * this method too.
     */
    @Click(R.id.pf_btn_continue)
    public void btnContinueClick() {

        if (validData()) {
            // Both selections are read again from the pickers, so the request uses the values
            // shown. selectedCity is not read again here; validData set it through applyCity
            // moments earlier.
            selectedCounty = (County) County.class.cast(pfCounty.getValue());
            selectedFineType = (FineType) FineType.class.cast(pfFineType.getValue());

            // Logging selectedCity.id assumes validData's applyCity found a match, which it does
            // whenever checkCity passed.
            Logger.d("selectedCounty: " + selectedCounty.id);
            Logger.d("selectedCity: " + selectedCity.id);

            // Modal progress dialog that the user cannot cancel (last argument false). Every reply
            // branch below dismisses it; a branch that did not would leave the form blocked.
            final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Se incarca...", true, false);

            // The pickers show dd.MM.yyyy, while the request carries yyyy-MM-dd. Each date is
            // parsed with the first format and written with the second.
            SimpleDateFormat fromDateFormat = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // The raw field text is the fallback. If the first parse throws, both dates are sent
            // unconverted. If only the second parse throws, the issue date is converted and the
            // view date is sent as typed.
            String parsedIssueDate = pfIssueDate.getText().toString();
            String parsedViewDate = pfViewDate.getText().toString();
            try {
                Date fromDate = fromDateFormat.parse(pfIssueDate.getText().toString());
                parsedIssueDate = toDateFormat.format(fromDate);
                Logger.e("issueDate: " + parsedIssueDate);

                fromDate = fromDateFormat.parse(pfViewDate.getText().toString());
                parsedViewDate = toDateFormat.format(fromDate);
                Logger.e("viewDate: " + parsedViewDate);

            } catch (ParseException e) {
                e.printStackTrace();
                Logger.e(e.getMessage());
            }

            // An empty Institution sends its default field values for id, name, cui and iban, so
            // the request still has every argument.
            if (selectedInstitution == null) {
                Log.e(TAG, "CONTINUE *** INSTITUTION IS NULL");
                // nu am continut la obiect cand nu se activeaza schema asta
                selectedInstitution = new Institution();
            }

            // Without fine types the request always carries fine type id 1, replacing the value
            // just read from the hidden picker.
            if (!activateFineType) {
                selectedFineType = new FineType();
                selectedFineType.id = 1;
            }

            // The amount is sent as a float after swapping the decimal comma for a dot, so 170,50
            // becomes 170.5. The field's filters allow only one comma, which keeps
            // Float.parseFloat from seeing two separators.
            PayFineAPI.payFine(getContext(),
                    selectedInstitution.id, selectedInstitution.name,
                    selectedCounty.id,
                    selectedCounty.shortName, selectedInstitution.cui,
                    selectedInstitution.iban,
                    pfName.getText().toString(), pfAddress.getText().toString(),
                    pfEmail.getText().toString(), pfPhone.getText().toString(), pfCNP.getText().toString(),
                    pfPvSerial.getText().toString(), pfPvNumber.getText().toString(), parsedIssueDate, parsedViewDate,
                    Float.parseFloat(pfPayValue.getText().toString().replace(",", ".")), "" + selectedFineType.id,
                    new WebRequest.WebRequestListener() {

                        @Override
                        public void onRequestSuccessful(WebRequest.Response response) {

                            try {
                                Logger.d("RESPONSE: " + response.getContent());
                                // The reply is checked level by level: response, then status, then
                                // data, then id. An ok status with data and an id leads to the
                                // check screen. Any missing level, and an empty body, ends in the
                                // generic error dialog below.
                                if (!response.getContent().isEmpty()) {
                                    JSONObject jsResponse = new JSONObject(response.getContent());
                                    if (jsResponse.has("response")) {
                                        JSONObject jsResponseJSON = jsResponse.getJSONObject("response");

                                        if (jsResponseJSON.has("status")) {
                                            if (jsResponseJSON.getString("status").equalsIgnoreCase("ok")) {
                                                if (jsResponseJSON.has("data")) {
                                                    JSONObject jsData = jsResponseJSON.getJSONObject("data");
                                                    String alertMessage = "";
                                                    // The optional popup-msg is a confirmation the user
                                                    // must accept. When present, the check screen opens
                                                    // only from that dialog's confirm button.
                                                    if (jsData.has("popup-msg")) {
                                                        alertMessage = jsData.getString("popup-msg");
                                                    }
                                                    if (jsData.has("id")) {
                                                        progressDialog.dismiss();
                                                        final Intent intent = new Intent(getContext(), PayFineCheckActivity_.class);
                                                        // The request id is passed as a string made from the
                                                        // integer id. The other extras copy the form fields,
                                                        // the institution and the chosen county, city and
                                                        // fine type.
                                                        intent.putExtra("pf_request_id", String.valueOf(jsData.getInt("id")));
                                                        intent.putExtra("pf_name", pfName.getText().toString());
                                                        intent.putExtra("pf_cnp", pfCNP.getText().toString());
                                                        intent.putExtra("pf_address", pfAddress.getText().toString());
                                                        intent.putExtra("pf_email", pfEmail.getText().toString());
                                                        intent.putExtra("pf_phone", pfPhone.getText().toString());
                                                        intent.putExtra("pf_pv_serial", pfPvSerial.getText().toString());
                                                        intent.putExtra("pf_pv_number", pfPvNumber.getText().toString());
                                                        intent.putExtra("pf_issue_date", pfIssueDate.getText().toString());
                                                        intent.putExtra("pf_view_date", pfViewDate.getText().toString());
                                                        intent.putExtra("pf_institution_label", pfInstitutionLabel.getText().toString());
                                                        intent.putExtra("pf_institution_id", selectedInstitution.id);
                                                        intent.putExtra("pf_institution_name", selectedInstitution.name);
                                                        intent.putExtra("pf_institution_county", selectedInstitution.county);
                                                        intent.putExtra("pf_institution_county_id", selectedCounty.id);
                                                        intent.putExtra("pf_institution_iban", selectedInstitution.iban);
                                                        intent.putExtra("pf_institution_cui", selectedInstitution.cui);
                                                        intent.putExtra("pf_iban_label", pfIBANLabel.getText().toString());
                                                        intent.putExtra("pf_cui_label", pfCUILabel.getText().toString());
                                                        intent.putExtra("pf_pay_value_label", payValueLabel + ":");
                                                        intent.putExtra("pf_pay_value", Float.parseFloat(pfPayValue.getText().toString().replace(",", ".")));
                                                        intent.putExtra("pf_commission_value_label", commissionLabel + ":");

                                                        // Commission is a whole-number percentage of the
                                                        // amount, for example 200 × 5 / 100 = 10, so
                                                        // pf_total_value becomes 210. The amount is parsed
                                                        // again from the field with the comma replaced,
                                                        // exactly as in the request.
                                                        float commissionValue = (Float.parseFloat(pfPayValue.getText().toString().replace(",", ".")) * commission) / 100;

                                                        intent.putExtra("pf_commission_value", commissionValue);
                                                        intent.putExtra("pf_total_value", Float.parseFloat(pfPayValue.getText().toString().replace(",", "."))
                                                                + commissionValue);
                                                        intent.putExtra("pf_district", selectedCounty.name);
                                                        intent.putExtra("pf_district_code", selectedCounty.shortName);
                                                        intent.putExtra("pf_city", selectedCity.name);
                                                        intent.putExtra("pf_fine_type_id", selectedFineType.id);
                                                        intent.putExtra("pf_fine_type_name", selectedFineType.name);

                                                        // With a popup message, nothing is started until
                                                        // Confirm is pressed. If the activity is finishing,
                                                        // no dialog appears and the check screen is not
                                                        // opened.
                                                        if (alertMessage.length() > 0) {
                                                            if (!isFinishing()) {
                                                                final Intent nextActivity = intent;
                                                                AlertDialog.Builder builder1 = new AlertDialog.Builder(PayFineActivity.this);
                                                                builder1.setMessage(alertMessage);
                                                                builder1.setNeutralButton("Confirm suma",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                startActivity(nextActivity);
                                                                            }
                                                                        });

                                                                // On API 14 up to, but not including, KitKat the
                                                                // Modify button goes into the positive slot;
                                                                // otherwise it goes into the negative slot. Both
                                                                // handlers behave the same; only the button's slot
                                                                // differs.
                                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

                                                                    builder1.setPositiveButton("Modific suma",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                                    // Focus and keyboard are requested 500 ms later,
                                                                                    // after the dialog has closed, so the amount field
                                                                                    // receives them.
                                                                                    new Handler().postDelayed(new Runnable() {
                                                                                        public void run() {
                                                                                            pfPayValue.requestFocus();
                                                                                            showKeyboardOnField(pfPayValue);
                                                                                        }
                                                                                    }, 500);
                                                                                }
                                                                            });
                                                                } else {
                                                                    builder1.setNegativeButton("Modific suma",
                                                                            new DialogInterface.OnClickListener() {
                                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                                    new Handler().postDelayed(new Runnable() {
                                                                                        public void run() {
                                                                                            pfPayValue.requestFocus();
                                                                                            showKeyboardOnField(pfPayValue);
                                                                                        }
                                                                                    }, 500);
                                                                                }
                                                                            });
                                                                }
                                                                builder1.show();
                                                            }
                                                        } else {
                                                            startActivity(intent);
                                                        }
                                                    } else {
                                                        progressDialog.dismiss();
                                                        if (!isFinishing()) {
                                                            new AlertDialog.Builder(getContext())
                                                                    .setTitle("Eroare")
                                                                    .setMessage("A aparut o eroare la trimiterea cererii")
                                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    })
                                                                    .show();
                                                        }
                                                    }
                                                } else {
                                                    progressDialog.dismiss();
                                                    if (!isFinishing()) {
                                                        new AlertDialog.Builder(getContext())
                                                                .setTitle("Eroare")
                                                                .setMessage("A aparut o eroare la trimiterea cererii")
                                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.dismiss();
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                }
                                            } else {
                                                // Non-ok status. The server message, if present,
                                                // becomes errorMessage. data.fines may then list
                                                // field errors to mark.
                                                progressDialog.dismiss();
                                                if (jsResponseJSON.has("message")) {
                                                    errorMessage = jsResponseJSON.getString("message");
                                                }
                                                if (jsResponseJSON.has("data")) {
                                                    Logger.e("data");
                                                    JSONObject jsData = jsResponseJSON.getJSONObject("data");
                                                    if (jsData.has("fines")) {
                                                        Logger.e("fines");
                                                        JSONArray errorArray = jsData.getJSONArray("fines");
                                                        if (errorArray.length() > 0) {
                                                            Logger.e("length");
                                                            // Earlier marks and the previous lastError are
                                                            // cleared before the server's list is applied, so
                                                            // only the fields it names end up marked.
                                                            resetErrors();
                                                            lastError = 0;

                                                            errorLabels.clear();
                                                            // The array is walked from last to first, so
                                                            // lastError ends as the code of the first entry and
                                                            // that field receives focus. Each code minus 300
                                                            // picks a label: 301 the name, 303 the address, 310
                                                            // the amount, 312 the city. Other codes mark nothing
                                                            // but still set lastError.
                                                            for (int pos = errorArray.length() - 1; pos >= 0; --pos) {
                                                                JSONObject errorRow = errorArray.getJSONObject(pos);
                                                                if (errorRow.has("code")) {
                                                                    lastError = errorRow.getInt("code") - 300;
                                                                    Logger.e("lastError: " + lastError);
                                                                    switch (lastError) {
                                                                        case 1:
                                                                            errorLabels.add(pfNameLabel);
                                                                            break;
                                                                        case 2:
                                                                            errorLabels.add(pfCNPLabel);
                                                                            break;
                                                                        case 3:
                                                                            errorLabels.add(pfAddressLabel);
                                                                            break;
                                                                        case 4:
                                                                            errorLabels.add(pfEmailLabel);
                                                                            break;
                                                                        case 5:
                                                                            errorLabels.add(pfPhoneLabel);
                                                                            break;
                                                                        case 6:
                                                                            errorLabels.add(pfPvSerialLabel);
                                                                            break;
                                                                        case 7:
                                                                            errorLabels.add(pfPvNumberLabel);
                                                                            break;
                                                                        case 8:
                                                                            errorLabels.add(pfIssueDateLabel);
                                                                            break;
                                                                        case 9:
                                                                            errorLabels.add(pfViewDateLabel);
                                                                            break;
                                                                        case 10:
                                                                            errorLabels.add(pfPayValueLabel);
                                                                            break;
                                                                        case 11:
                                                                            errorLabels.add(pfCountyLabel);
                                                                            break;
                                                                        case 12:
                                                                            errorLabels.add(pfCityLabel);
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                            // Once the server lists field errors, the generic
                                                            // message replaces any server message. The exception
                                                            // is when the amount is the only marked field; then
                                                            // a message about the amount is used.
                                                            errorMessage = getResources().getString(R.string.FieldsIncorrectCompletedMessage);
                                                            if (errorLabels.size() == 1 && errorLabels.get(0) == pfPayValueLabel) {
                                                                errorMessage = "Suma introdusa NU este conforma cu valoarea punctului de amenda SAU nu ati introdus intreaga suma a amenzii. Verficati suma!";
                                                            }
                                                            for (TextView label : errorLabels) {
                                                                getErrorUtils().setInError(label);
                                                            }
                                                            requestFocusError(lastError);
                                                        }
                                                    }
                                                }
                                                // This dialog is shown for every non-ok status,
                                                // whether or not fines were parsed, with the
                                                // errorMessage chosen above.
                                                if (!isFinishing()) {
                                                    new AlertDialog.Builder(getContext())
                                                            .setTitle("Eroare")
                                                            .setMessage(errorMessage)
                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            }
                                        } else {
                                            progressDialog.dismiss();
                                            if (!isFinishing()) {
                                                new AlertDialog.Builder(getContext())
                                                        .setTitle("Eroare")
                                                        .setMessage("A aparut o eroare la trimiterea cererii")
                                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int id) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                        .show();
                                            }
                                        }
                                    } else {
                                        progressDialog.dismiss();
                                        if (!isFinishing()) {
                                            new AlertDialog.Builder(getContext())
                                                    .setTitle("Eroare")
                                                    .setMessage("A aparut o eroare la trimiterea cererii")
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    }
                                } else {
                                    progressDialog.dismiss();
                                    if (!isFinishing()) {
                                        new AlertDialog.Builder(getContext())
                                                .setTitle("Eroare")
                                                .setMessage("A aparut o eroare la trimiterea cererii")
                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception inside the success handler, such as a missing key,
                                // a wrong JSON type or a bad amount parse, ends here with the
                                // generic error after the progress dialog is dismissed.
                                progressDialog.dismiss();
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Eroare")
                                            .setMessage("A aparut o eroare la trimiterea cererii")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                Logger.e(e);
                            }
                        }

                        @Override
                        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                            // Transport or HTTP failure: the progress dialog is dismissed and a
                            // generic dialog without title is shown. No field is marked.
                            progressDialog.dismiss();
                            if (!isFinishing()) {
                                new AlertDialog.Builder(getContext())
                                        .setMessage("A aparut o eroare la trimiterea cererii")
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    });
        } else {
            // validData has already marked the labels, scrolled to the first one and set
            // errorMessage; this branch only shows the message.
            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setMessage(errorMessage)
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Tapping a row or its label moves focus to its field. The field's focus listener installed in
     * afterViews then opens the keyboard.
     */
    @Click(R.id.pf_name_layout)
    public void nameViewClicked() {
        pfName.requestFocus();
    }

    @Click(R.id.pf_name_label)
    public void nameLabelClicked() {
        pfName.requestFocus();
    }

    @Click(R.id.pf_cnp_layout)
    public void CNPViewClicked() {
        pfCNP.requestFocus();
    }

    @Click(R.id.pf_cnp_label)
    public void CNPLabelClicked() {
        pfCNP.requestFocus();
    }

    @Click(R.id.pf_email_layout)
    public void emailViewClicked() {
        pfEmail.requestFocus();
    }

    @Click(R.id.pf_email_label)
    public void emailLabelClicked() {
        pfEmail.requestFocus();
    }

    @Click(R.id.pf_phone_layout)
    public void phoneViewClicked() {
        pfPhone.requestFocus();
    }

    @Click(R.id.pf_phone_label)
    public void phoneLabelClicked() {
        pfPhone.requestFocus();
    }

    @Click(R.id.pf_pv_serial_layout)
    public void serialViewClicked() {
        pfPvSerial.requestFocus();
    }

    @Click(R.id.pf_pv_serial_label)
    public void serialLabelClicked() {
        pfPvSerial.requestFocus();
    }

    @Click(R.id.pf_pv_number_label)
    public void numberLabelClicked() {
    }

    /**
     * If the field already has focus, no focus event will follow, so both dates are cleared and
     * the picker is opened here. Otherwise requestFocus lets the focus listener do the same work.
     * The view date is always cleared with the issue date because its range depends on it.
     */
    @Click(R.id.pf_issue_date_layout)
    public void issueDateViewClicked() {
        Logger.e("issueDateViewClicked()");
        if (issueDateHasFocus) {
            pfIssueDate.setValue(null);
            pfViewDate.setValue(null);
            pfIssueDate.performClick();
        } else {
            pfIssueDate.requestFocus();
        }
    }

    /**
     * Label tap: same rule as issueDateViewClicked.
     */
    @Click(R.id.pf_issue_date_label)
    public void issueDateLabelClicked() {
        Logger.e("issueDateLabelClicked()");
        if (issueDateHasFocus) {
            pfIssueDate.setValue(null);
            pfViewDate.setValue(null);
            pfIssueDate.performClick();
        } else {
            pfIssueDate.requestFocus();
        }
    }

    @Click(R.id.pf_issue_date)
    public void issueDateClicked() {
        Logger.e("issueDateClicked()");
    }

    /**
     * Row and label taps on the view date go through viewDateClicked, so the check for a filled
     * issue date applies to them too.
     */
    @Click(R.id.pf_view_date_layout)
    public void viewDateViewClicked() {
        Logger.e("viewDateViewClicked()");
        viewDateClicked();
    }

    @Click(R.id.pf_view_date_label)
    public void viewDateLabelClicked() {
        Logger.e("viewDateLabelClicked()");
        viewDateClicked();
    }

    /**
     * canShowPopup is turned off first and turned back on only when an issue date exists, so the
     * view date picker cannot open before the issue date is set. Without an issue date, focus
     * moves to the row and a prompt asks for the issue date.
     */
    @Click(R.id.pf_view_date)
    public void viewDateClicked() {
        Logger.e("viewDateClicked()");
        pfViewDate.canShowPopup = false;
        ViewUtils.hideSoftKeyboard(this);
        if (pfIssueDate.getText().toString().isEmpty()) {
            pfViewDateView.requestFocus();
            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setMessage("Va rugam completati campul \"Data emitere:\"")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        } else {
            pfViewDate.canShowPopup = true;
            pfViewDate.requestFocus();
        }
    }

    @Click(R.id.pf_pay_value_layout)
    public void payValueViewClicked() {
        pfPayValue.requestFocus();
    }

    @Click(R.id.pf_pay_value_label)
    public void payValueLabelClicked() {
        pfPayValue.requestFocus();
    }

    @Click(R.id.pf_fine_type_layout)
    public void fineTypeViewClicked() {
        Logger.e("fineTypeViewClicked()");
        fineTypeClicked();
    }

    @Click(R.id.pf_fine_type_label)
    public void fineTypeLabelClicked() {
        Logger.e("fineTypeLabelClicked()");
        fineTypeClicked();
    }

    /**
     * The keyboard is hidden before focusing the picker, which opens a list rather than taking
     * typed text.
     */
    @Click(R.id.pf_fine_type)
    public void fineTypeClicked() {
        ViewUtils.hideSoftKeyboard(this);
        pfFineType.requestFocus();
    }

    /**
     * Same already-focused rule as the issue date. A repeat tap clears county, city and
     * institution and reopens the list; a first tap lets the focus listener clear and open it.
     */
    @Click(R.id.pf_county_layout)
    public void countyViewClicked() {
        Logger.e("countyViewClicked()");
        ViewUtils.hideSoftKeyboard(this);
        if (countyHasFocus) {
            pfCounty.setText("");
            pfCity.setText("");
            Log.e(TAG, "countyViewClicked *** INSTITUTION SET NULL");
            selectedInstitution = null;
            updateInstitution();
            pfCounty.performClick();
        } else {
            pfCounty.requestFocus();
        }
    }

    @Click(R.id.pf_county_label)
    public void countyLabelClicked() {
        Logger.e("countyLabelClicked()");
        countyViewClicked();
    }

    @Click(R.id.pf_county)
    public void countyClicked() {
        ViewUtils.hideSoftKeyboard(this);
        pfCounty.requestFocus();
    }

    // county dropdown arrow
    @Click(R.id.pf_county_arrow)
    public void countyArrowClicked() {
        // The arrow opens the county list directly, without the clearing done by the focus
        // listener or by countyViewClicked.
        Log.e("PAYFINE", "countyArrowClicked");
        pfCounty.performClick();
    }

    @Click(R.id.pf_city_layout)
    public void cityViewClicked() {
        cityClicked();
    }

    @Click(R.id.pf_city_label)
    public void cityLabelClicked() {
        cityClicked();
    }

    /**
     * Focus is requested first; if the field then holds it, the county must be set. The
     * institution is then cleared and the dropdown reopened, but only when the county gave at
     * least one locality. Without focus the dropdown is closed.
     */
    @Click(R.id.pf_city)
    public void cityClicked() {
        pfCity.requestFocus();
        if (cityHasFocus) {
            if (pfCounty.getText().toString().isEmpty()) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Selecteaza \"Judetul\"")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            } else {
                Log.e(TAG, "cityClicked *** INSTITUTION SET NULL");
                selectedInstitution = null;
                updateInstitution();
                if (citiesList.size() > 0) {
                    pfCity.showDropDown();
                }
            }
        } else {
            pfCity.dismissDropDown();
        }
    }

    @Click(R.id.pf_address_layout)
    public void addressViewClicked() {
        if (!addressHasFocus) {
            pfAddress.requestFocus();
        }
    }

    @Click(R.id.pf_address_label)
    public void addressLabelClicked() {
        if (!addressHasFocus) {
            pfAddress.requestFocus();
        }
    }

    /**
     * Handles taps on an address that already has focus; the first tap is handled by the focus
     * listener. canEditAddress may call applyCity to resolve a typed locality. The keyboard opens
     * only when a locality with a non-zero id is set.
     */
    @Click(R.id.pf_address)
    public void addressClicked() {
        if (addressHasFocus) {
            if (!canEditAddress()) {
                ViewUtils.hideSoftKeyboard(this);
                if (!isFinishing()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(pfCity.getText().length() > 0 ?
                                    "Completati corect campul Localitate." : "Trebuie completate Judet si Localitate inainte.")
                            .setPositiveButton("OK", null)
                            .show();
                }
            } else {
                showKeyboardOnField(pfAddress);
            }
        }
    }

    /**
     * Each text change clears the error mark of the matching label, so a marked field turns normal
     * as soon as the user edits it.
     */
    @TextChange(R.id.pf_name)
    public void nameChanged() {
        restoreFromError(R.id.pf_name_label);
    }

    @TextChange(R.id.pf_cnp)
    public void cnpChanged() {
        restoreFromError(R.id.pf_cnp_label);
    }

    @TextChange(R.id.pf_email)
    public void emailChanged() {
        restoreFromError(R.id.pf_email_label);
    }

    @TextChange(R.id.pf_phone)
    public void phoneChanged() {
        restoreFromError(R.id.pf_phone_label);
    }

    @TextChange(R.id.pf_fine_type)
    public void pfFineTypeChanged() {
        restoreFromError(R.id.pf_fine_type_label);
    }

    /**
     * A new county invalidates the city, the institution and, indirectly, the address. Clearing
     * the city text fires pvCityChanged, which also empties the address.
     */
    @TextChange(R.id.pf_county)
    public void pfCountyChanged() {
        pfCity.setText("");
        selectedCounty = (County) County.class.cast(pfCounty.getValue());
        selectedCity = null;
        Log.e(TAG, "pfCountyChanged *** INSTITUTION SET NULL");
        selectedInstitution = null;
        updateInstitution();
    }

    /**
     * Any edit of the city text clears selectedCity, so a locality counts as chosen only after
     * applyCity runs again: on item click, editor action, validation or canEditAddress. The
     * address is cleared because its length limit depends on the locality.
     */
    @TextChange(R.id.pf_city)
    public void pvCityChanged() {
        selectedCity = null;
        Log.e(TAG, "pvCityChanged *** INSTITUTION SET NULL");
        selectedInstitution = null;
        updateInstitution();
        pfAddress.setText("");
    }

    /**
     * When the address reaches the limit, showing the warning is posted to the scroll view so it
     * runs after layout, and the view scrolls to the bottom of the city row to bring it into
     * sight. Example: with a limit of 46, length 46 shows the warning and 45 hides it.
     */
    @TextChange(R.id.pf_address)
    public void addressChanged() {
        if (pfAddress.getText().toString().length() >= getAddressMaxLength()) {
            pfScrollView.post(new Runnable() {
                public void run() {
                    pfAddressWarning.setVisibility(View.VISIBLE);
                    pfAddressWarningSpacer.setVisibility(View.VISIBLE);
                    pfScrollView.smoothScrollTo(0, pfCityView.getBottom());
                }
            });
        } else {
            restoreFromError(R.id.pf_address_label);
            pfAddressWarning.setVisibility(View.GONE);
            pfAddressWarningSpacer.setVisibility(View.GONE);
        }
    }

    @TextChange(R.id.pf_pv_serial)
    public void pvSerialChanged() {
        restoreFromError(R.id.pf_pv_serial_label);
    }

    @TextChange(R.id.pf_pv_number)
    public void pvNumberChanged() {
        restoreFromError(R.id.pf_pv_number_label);
    }

    @TextChange(R.id.pf_pay_value)
    public void payValueChanged() {
        restoreFromError(R.id.pf_pay_value_label);
    }

    /**
     * The log line prints the view date text although its label names the issue date.
     */
    @TextChange(R.id.pf_issue_date)
    public void issueDateChanged() {
        Logger.e("issueDateChanged()");
        Logger.e("pfIssueDate.getText().toString(): " + pfViewDate.getText().toString());
        restoreFromError(R.id.pf_issue_date_label);
        if (pfIssueDate.getValue() != null) {
            Calendar selectedDate = pfIssueDate.getValue();
            // The chosen issue date is moved to 00:00:01, so the view date bound built from it
            // starts just after midnight of that day.
            selectedDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
            showDialog = "issueDate";
            // The view date picker will open at the issue date.
            pfViewDate.setHintDate(pfIssueDate.getValue());

            // the view date can't be before the issue date nor in the future
            Calendar minDate = Calendar.getInstance();
            // The view date range becomes the issue date at 00:00:01 up to this moment.
            minDate.set(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
                    selectedDate.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
            pfViewDate.setMinDate(minDate);
            pfViewDate.setMaxDate(Calendar.getInstance());
        }
    }

    /**
     * Decides whether the half-minimum payment still applies. It counts working days after the
     * view date up to now and shows one of two messages. It runs only when both dates have text
     * and the view date has a value.
     */
    @TextChange(R.id.pf_view_date)
    public void viewDateChanged() {
        Logger.e("viewDateChanged()");
        Logger.e("pfViewDate.getText().toString(): " + pfViewDate.getText().toString());
        restoreFromError(R.id.pf_view_date_label);
        if (!pfViewDate.getText().toString().isEmpty() && !pfIssueDate.getText().toString().isEmpty()
                && pfViewDate.getValue() != null) {
            // count the working days passed since the view date
            ArrayList<Date> dates = new ArrayList<Date>();
            Calendar start = pfViewDate.getValue();
            Calendar end = Calendar.getInstance();
            int counter = 0;
            // Counting starts the day after the view date and stops once start passes now. start
            // keeps the view date's time of day, so today is included only if that time of day has
            // already passed.
            start.add(Calendar.DAY_OF_MONTH, 1);
            while (!start.after(end)) {
                dates.add(start.getTime());
                start.add(Calendar.DAY_OF_MONTH, 1);
            }
            for (Date date : dates) {
                Logger.e("DATES: " + date.toString());
                Calendar procCal = Calendar.getInstance();
                procCal.setTime(date);
                int dayOfWeek = procCal.get(Calendar.DAY_OF_WEEK);
                SimpleDateFormat formatIn = new SimpleDateFormat("dd.MM.yyyy");
                String dateString = formatIn.format(date);
                // A day counts if it is a weekday and not a holiday, or once two days have already
                // been counted. Example: view date on a Friday, today Tuesday. Saturday and Sunday
                // are skipped, Monday is 1 and Tuesday 2, so the half-minimum message shows. By
                // Wednesday the count is 3 and the full amount applies.
                if (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY && checkHoliday(dateString)
                        || counter >= 2) {
                    counter++;
                }
            }
            Logger.e("DATES.counter: " + counter);
            // After two working days every later day counts, so this test only asks whether any
            // day follows the second working day.
            if (counter <= 2) {
                showDialog = "viewDate";
                Logger.e("viewDateChanged().alert()");
                if (!isFinishing()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Se achita jumatate din minimul amenzii prevazute de lege. Nu s-a depasit termenul de 2 zile lucratoare de la data primirii procesului verbal de constatare a contraventiei.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Clearing showDialog on OK.
                                    showDialog = "";
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            } else {
                showDialog = "viewDate";
                if (!isFinishing()) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Se achita suma intreaga a amenzii. S-a depasit termenul de 2 zile lucratoare de la data primirii procesului verbal de constatare a contraventiei.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    showDialog = "";
                                    dialog.cancel();
                                }
                            })
                            .show();
                }
            }
        }
    }

    /**
     * Runs once the views are bound. It prepares the car, sets the date formats and bounds, fills
     * the bound texts, installs filters, focus, key and item listeners, and starts the city row
     * timer. Nomenclator data arrives later, through onStart.
     */
    @AfterViews
    public void afterViews() {

        AnalyticsUtils.sendView("/application/PlataAmendaFormular");

        setTitle(R.string.mstd_pf_label);

        // A missing car or owner_info is replaced by new empty objects, so the @AttachText methods
        // can read owner fields.
        currentCar = SollenoApplication.getCurrentCar(this);
        if (currentCar == null) {
            currentCar = new Masina();
        }
        if (currentCar.owner_info == null) {
            currentCar.owner_info = new OwnerInfo();
        }

        pfIssueDate.setDateFormat("dd.MM.yyyy");
        pfViewDate.setDateFormat("dd.MM.yyyy");

        // Issue dates are limited to between a fixed minimum and today. Calendar.set with three
        // arguments leaves the time of day as it was, so the minimum keeps the current time.
        Calendar minDate = Calendar.getInstance();
        minDate.set(2014, 0, 1);
        pfIssueDate.setMinDate(minDate);
        pfIssueDate.setMaxDate(Calendar.getInstance());
        pfIssueDate.setHintDate(Calendar.getInstance());

        // Runs after currentCar is prepared, because the @AttachText methods read it.
        this.attachData();


        //********cities**********
        citiesStrings = new String[0];
        // The city autocomplete starts with an empty adapter. getCities replaces it when a county
        // is picked.
        cityAdapter = new AutoCompleteAdapter(getContext(), R.layout.pay_fine_drowdown_list, citiesStrings);

        pfCity.setAdapter(cityAdapter);


        // name: only letters, spaces and hyphens
        InputFilter nameFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i))
                            && (source.charAt(i) != ' ')
                            && (source.charAt(i) != '-')) {
                        return "";
                    }
                }
                return null;
            }
        };
        InputFilter addressFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!canEditAddress()) {
                    return "";
                }
                if (source.toString().matches("[0-9a-zA-Z\\s\\-]*") && pfAddress.getText().length() + 1 <= getAddressMaxLength()) {
                    return null;
                }
                pfScrollView.post(new Runnable() {
                    public void run() {
                        pfAddressWarning.setVisibility(View.VISIBLE);
                        pfAddressWarningSpacer.setVisibility(View.VISIBLE);
                        pfScrollView.smoothScrollTo(0, pfCityView.getBottom());
                    }
                });
                return "";
            }
        };

        // Used on the fine report serial: the whole inserted chunk must be ASCII letters and
        // digits, or nothing is inserted.
        InputFilter addressFilter2 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!source.toString().matches("[0-9a-zA-Z]*")) {
                    return "";
                }
                return null;
            }
        };


        InputFilter letterFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isLetter(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Used on the phone: every inserted character must be a digit, so a pasted "+40…" is
        // refused as a whole.
        InputFilter digitFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (!Character.isDigit(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Filters run in array order, so a chunk refused by the character filter never reaches the
        // length cap. The name is capped at 30 characters, the phone at 13 and the serial at 4.
        pfName.setFilters(new InputFilter[]{
                nameFilter,
                new InputFilter.LengthFilter(30)
        });

        pfPhone.setFilters(new InputFilter[]{
                digitFilter,
                new InputFilter.LengthFilter(13)
        });

        pfPvSerial.setFilters(new InputFilter[]{
                addressFilter2,
                new InputFilter.LengthFilter(4)
        });

        // Trims the address to getAddressMaxLength after each edit. For example, with a limit of
        // 46 a paste reaching 50 characters keeps the first 46. The limit depends on the chosen
        // county and locality, which is why the cap is applied here instead of through a
        // fixed-length filter.
        pfAddress.addTextChangedListener(new TextWatcher() {
            boolean _ignore = false; // indicates if the change was made by the TextWatcher itself.

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {

                if (_ignore)
                    return;

                int maxAddressLength = getAddressMaxLength();

                if (s.length() > maxAddressLength) {
                    // setText enters afterTextChanged again. _ignore makes that nested call return
                    // at once instead of trimming in a loop.
                    _ignore = true; // prevent infinite loop
                    int cursorPosition = pfAddress.getSelectionEnd();
                    pfAddress.setText(s.subSequence(0, maxAddressLength));

                    // The cursor is clamped to the new end: a cursor at 50 with a limit of 46
                    // moves to 46, while a cursor inside the kept text stays where it was.
                    pfAddress.setSelection(cursorPosition > maxAddressLength ? maxAddressLength : cursorPosition);
                }

                _ignore = false; // release the lock
            }
        });

        // Amount filter. It blocks a leading separator, characters other than digits, dot and
        // comma, a second separator, a third decimal and extra integer digits. A typed dot becomes
        // a comma, so the field only ever holds a comma as separator.
        InputFilter payValueFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Logger.d("source:        " + source);
                Logger.d("source_length: " + source.length());
                Logger.d("start:         " + start);
                Logger.d("end:           " + end);
                Logger.d("dest:          " + dest);
                Logger.d("dest_length:   " + dest.length());
                Logger.d("dstart:        " + dstart);
                Logger.d("dend:          " + dend);

                // An empty source means a deletion. Deleting only the comma also drops the
                // decimals: removing the comma from "170,50" leaves "170", and the cursor goes to
                // the end.
                if (source.length() == 0) {
                    Logger.e("lastIndex: " + dest.toString().lastIndexOf(","));
                    if (dest.toString().contains(",")) {
                        if (dstart == dest.toString().lastIndexOf(",") && dend == dstart + 1) {
                            // deleting the decimal separator also drops the decimals after it
                            Logger.e("newString: " + dest.toString().substring(0, dstart));
                            pfPayValue.setText(dest.toString().substring(0, dstart));
                            pfPayValue.setSelection(pfPayValue.getText().toString().length());
                        }
                    }
                    return null;
                } else if (source.length() == 1) {
                    if (dest.toString().isEmpty()
                            && (source.charAt(0) == ',' || source.charAt(0) == '.')) {
                        // a separator can't be the first character
                        Logger.e("1st rule");
                        return "";
                    } else
                        if (Character.isDigit(source.charAt(0))
                                || source.charAt(0) == ','
                                || source.charAt(0) == '.') {

                        if (dest.toString().contains(",")) {

                            if (source.charAt(0) == ','
                                    || source.charAt(0) == '.') {
                                // only one decimal separator
                                Logger.e("3nd rule");
                                return "";
                            }

                            // An insertion after the comma is refused once two decimals exist. In
                            // "12,34" the text from the comma is ",34", length 3 > 2, so a fifth
                            // digit is rejected. Insertions before the comma are not limited by
                            // this rule.
                            if (dstart > dest.toString().lastIndexOf(",")) {
                                // at most 2 digits after the separator
                                if (dest.toString().substring(dest.toString().lastIndexOf(",")).length() >
                                        2) {
                                    Logger.e("4th rule");
                                    return "";
                                }
                            }
                        } else {
                            // Without a comma, integer digits stop at the length of maxPayment:
                            // for 1800 a field already holding 4 characters refuses a fifth digit.
                            // A comma or dot is still accepted, and a dot is returned as a comma.
                            if (dest.toString().length() >
                                    String.valueOf(maxPayment).length() - 1
                                    && source.charAt(0) != ','
                                    && source.charAt(0) != '.') {

                                Logger.e("5th rule");
                                return "";
                            } else if (source.charAt(0) == '.') {
                                Logger.e("6th rule");
                                return ",";
                            }
                        }
                    } else {
                        // only digits, '.' and ',' are accepted
                        Logger.e("2nd rule");
                        return "";
                    }
                }
                return null;
            }
        };

        // Plain text fields only open the keyboard when they gain focus; the input filters set
        // above do the checking.
        pfName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfName);
                }
            }
        });

        pfCNP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfCNP);
                }
            }
        });

        pfEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfEmail);
                }
            }
        });

        pfPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfPhone);
                }
            }
        });

        // The amount allows at most 7 characters, enough for four integer digits, a comma and two
        // decimals.
        pfPayValue.setFilters(new InputFilter[]{
                payValueFilter,
                new InputFilter.LengthFilter(7)
        });
        pfPayValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("onFocusChange().hasFocus: " + hasFocus);
                Logger.e("onFocusChange().contains(\",\"): " + pfPayValue.getText().toString().contains(","));
                Logger.e("onFocusChange().empty: " + pfPayValue.getText().toString().isEmpty());

                if (hasFocus) {
                    showKeyboardOnField(pfPayValue);
                }

                // On leaving the field the amount is rewritten with a comma and at least two
                // decimals. "170" → 170.0 → "170,0"; ",0" has length 2, so it becomes "170,00".
                // "170,5" becomes "170,50", and "170,25" stays as it is.
                if (!hasFocus && !pfPayValue.getText().toString().isEmpty()) {
                    String floatValue = String.valueOf(Float.parseFloat(pfPayValue.getText().toString().replace(',', '.')));

                    floatValue = floatValue.replace('.', ',');

                    if (floatValue.substring(floatValue.lastIndexOf(",")).length() <= 2) {
                        floatValue += "0";
                    }

                    Logger.e("floatValue: " + floatValue);

                    if (!floatValue.isEmpty()) {
                        pfPayValue.setText(floatValue);
                    }
                }
            }
        });

        // Gaining focus reopens the issue date picker from scratch. The previous value becomes the
        // hint so the picker starts there, then both dates are cleared because the view date
        // depends on the issue date.
        pfIssueDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("pfIssueDate.onFocusChange().hasFocus: " + hasFocus);

                issueDateHasFocus = hasFocus;
                if (hasFocus) {
                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    );
                    pfIssueDate.setHintDate(pfIssueDate.getValue());
                    pfIssueDate.setValue(null);
                    pfViewDate.setValue(null);
                    pfIssueDate.performClick();
                }
            }
        });

        // canShowPopup is reset on every focus change and re-enabled only when an issue date
        // exists. Without one, focus moves to the row and a prompt appears instead of the picker.
        pfViewDate.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("pfViewDate.onFocusChange().hasFocus: " + hasFocus);

                viewDateHasFocus = hasFocus;
                pfViewDate.canShowPopup = false;

                if (hasFocus) {
                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    );

                    if (pfIssueDate.getText().toString().isEmpty()) {

                        pfViewDateView.requestFocus();

                        if (!isFinishing()) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("Va rugam completati campul \"Data emitere:\"")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        }

                    } else {
                        pfViewDate.canShowPopup = true;
                        pfViewDate.setValue(null);
                        pfViewDate.performClick();
                    }
                }
            }
        });


        // Focus clears county and city and opens the list, so every county pick starts with an
        // empty locality.
        pfCounty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("pfCounty.onFocusChange().hasFocus: " + hasFocus);

                countyHasFocus = hasFocus;

                if (hasFocus) {

                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);

                    pfCounty.setText("");
                    pfCity.setText("");

                    pfCounty.performClick();
                }
            }
        });

        // Focus requires a county, otherwise a prompt is shown. With a county, the keyboard opens,
        // the view scrolls so the city row sits under the county row, and suggestions show if
        // there are any.
        pfCity.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.e("pfCity.onFocusChange().hasFocus: " + hasFocus);
                cityHasFocus = hasFocus;

                if (hasFocus) {
                    if (pfCounty.getText().toString().isEmpty()) {
                        if (!isFinishing()) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage("Selecteaza \"Judetul\"")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    })
                                    .show();
                        }
                    } else {
                        showKeyboardOnField(pfCity);
                        pfScrollView.smoothScrollTo(0, pfCountyView.getBottom());
                        if (citiesList.size() > 0) {
                            pfCity.showDropDown();
                        }
                    }
                } else {
                    pfCity.dismissDropDown();
                    // When focus leaves, the city row is resized for the closed dropdown right
                    // away, instead of waiting for the timer tick.
                    fixAutocompleteContainer();
                }
            }
        });

        // Done, Next or Go commit the typed locality through applyCity. Returning false lets the
        // platform still perform its own handling of the action.
        pfCity.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.e("pfCity.onEditorAction()");

                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                    pfCity.dismissDropDown();
                    applyCity();
                }
                return false;
            }
        });

        // Picking a suggestion sets the row back to 50 dp before committing the choice, so the
        // form closes up even before the timer's next tick.
        pfCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e("pfCity.onItemClick()");

                pfCityView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());


                ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                pfCity.dismissDropDown();
                applyCity();

            }
        });

        // Focusing the address requires a resolved locality. Otherwise a message says whether the
        // locality text is wrong or county and locality are still missing. With a locality, the
        // warning text is updated to the current limit before the keyboard opens.
        pfAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                addressHasFocus = focus;
                Log.e("ADDRESS FOCUS", "focus = " + focus);
                if (focus) {
                    if (!canEditAddress()) {
                        ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                        if (!isFinishing()) {
                            new AlertDialog.Builder(getContext())
                                    .setMessage(pfCity.getText().length() > 0 ?
                                            "Completati corect campul Localitate." : "Trebuie completate Judet si Localitate inainte.")
                                    .setPositiveButton("OK", null)
                                    .show();
                        }
                    } else {
                        updateAddressMaxLength();

                        showKeyboardOnField(pfAddress);
                    }
                }
            }
        });

        // Enter is consumed, so no line break is inserted into the address, and focus moves to the
        // serial field after 300 ms.
        pfAddress.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // "enter" moves the focus to the serial field
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    new CountDownTimer(300, 100) {
                        @Override
                        public void onTick(long l) {
                        }

                        @Override
                        public void onFinish() {
                            pfPvSerial.requestFocus();
                        }
                    }.start();
                    return true;
                }
                return false;
            }
        });

        pfPvSerial.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfPvSerial);
                }
            }
        });

        // Enter on the fine report number hides the keyboard and is consumed; focus does not move.
        pfPvNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {

                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    );
                    return true;
                }
                return false;
            }
        });

        pfPvNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showKeyboardOnField(pfPvNumber);
                }
            }
        });

        // Enter on the amount hides the keyboard and is consumed. The formatting in the focus
        // listener still waits until focus actually leaves the field.
        pfPayValue.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // "enter" hides the keyboard
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    ViewUtils.hideSoftKeyboard(PayFineActivity.this);
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    );
                    return true;
                }
                return false;
            }
        });

        // Calls fixAutocompleteContainer every 500 ms. onFinish restarts the timer after each 60
        // s, so it keeps running until onDestroy cancels it.
        cityRowTimer = new CountDownTimer(60000, 500) {
            @Override
            public void onTick(long l) {
                fixAutocompleteContainer();
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();
    }


    /**
     * Flag 1 is InputMethodManager.SHOW_IMPLICIT, a request the system may ignore when the user
     * did not ask for input explicitly.
     */
    void showKeyboardOnField(final EditText field) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(field, 1);
    }

    /**
     * Keeps the city row 250 dp tall while the suggestion list is showing, giving the list room
     * inside the scroll view, and 50 dp otherwise. runOnUiThread runs the body at once when called
     * from the UI thread and posts it otherwise.
     */
    void fixAutocompleteContainer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (pfCity.isPopupShowing() && pfCityView.getLayoutParams().height != (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                        getResources().getDisplayMetrics())) {
                    Log.e("PAYFINE", "CITY AUTOCOMPLETE - OPEN ROW");
                    pfCityView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250,
                            getResources().getDisplayMetrics());
                    pfCityView.requestLayout();
                }
                // This second test shrinks the row when the address row top lies more than 51 dp
                // below the city row top, even if the stored height already reads 50 dp.
                // requestLayout then measures the row again.
                if (!pfCity.isPopupShowing() && pfAddressView.getTop() - pfCityView.getTop() > (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 51,
                        getResources().getDisplayMetrics())) {
                    Log.e("PAYFINE", "CITY AUTOCOMPLETE - CLOSE ROW2");
                    pfCityView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
                    pfCityView.requestLayout();
                } else if (!pfCity.isPopupShowing() && pfCityView.getLayoutParams().height != (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics())) {
                    Log.e("PAYFINE", "CITY AUTOCOMPLETE - CLOSE ROW");
                    pfCityView.getLayoutParams().height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                            getResources().getDisplayMetrics());
                    pfCityView.requestLayout();
                }
            }
        });
    }

    /**
     * Receives selection changes from the county and fine type pickers, which register this
     * activity through addListener in getCounties and getFineTypes. A county pick rebuilds the
     * locality list; a fine type pick fetches institution details once county and city are known.
     */
    @Override
    public void propertyChanged(PropertyChange event) {
        super.propertyChanged(event);

        if (event.confirmIssuer(pfCounty)) {
            restoreFromError(R.id.pf_county_label);
            getCities();
        }
        if (event.confirmIssuer(pfFineType)) {
            restoreFromError(R.id.pf_fine_type_label);
            selectedFineType = (FineType) FineType.class.cast(pfFineType.getValue());
            getInstitutionDetails();
        }
    }

    /**
     * Sets the default time zone for the whole process. Every later Calendar and SimpleDateFormat,
     * here and anywhere else in the app, uses that zone, so the working-day count and date
     * formatting follow it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Set default timezone
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Bucharest"));

        AnalyticsUtils.activityStart(this);

        // Nomenclator data kept in SollenoApplication from an earlier start is used at once;
        // otherwise prepareCache fetches it. Both paths read holidays, commission, payment limits
        // and counties, and loading counties also loads the fine types.
        if (SollenoApplication.nomenclatorLoaded && !SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equals("{}")
                && SollenoApplication.nomenclatorJSON != null) {
            Logger.e("LOAD DIRECT");
            getHolidays();
            getCommission();
            getPaymentMinMax();
            getCounties();
        } else {
            prepareCache();
        }

        // The fine type row is hidden on every start while activateFineType is false. Nothing here
        // makes it visible again.
        if (!activateFineType) {
            pfFineTypeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }

    private CountDownTimer cityRowTimer;

    /**
     * Cancelling stops the self-restarting timer, which would otherwise keep ticking and resizing
     * views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        if (cityRowTimer != null) {
            cityRowTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_continue_button;
    }

    /**
     * The action bar's right button runs the same continue flow as the form button. Every other
     * command goes to the base class.
     */
    @Override
    public void commandDispatched(Command command) {
        // Continue button triggers the same method as btnContinue
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            btnContinueClick();
        } else {
            super.commandDispatched(command);
        }
    }

    /**
     * Creates the helper on first use with this activity's context and reuses it afterwards.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(getContext());
        }
        return errorUtils;
    }

    /**
     * Restoring must come before clearing; clearing first would leave labels styled as errors with
     * no record left to restore them.
     */
    private void resetErrors() {
        for (TextView label : errorLabels) {
            getErrorUtils().restoreFromError(label);
        }
        errorLabels.clear();
    }

    /**
     * Restores one label by id whether or not it is in errorLabels; the list is not changed.
     */
    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Hides the keyboard, parks focus on the header, then 100 ms later scrolls to the row for the
     * given code and, for plain text fields, focuses the field. Code 0 or 13 leaves the view where
     * it is.
     */
    private void requestFocusError(int lastError) {
        Log.e("requestFocusError", "error code = " + lastError);
        ViewUtils.hideSoftKeyboard(PayFineActivity.this);
        pfHeaderView.requestFocus();
        switch (lastError) {
            case 1:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfNameView.getTop());
                        pfName.requestFocus();
                    }
                }, 100);

                break;
            case 2:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfCNPView.getTop());
                        pfCNP.requestFocus();
                    }
                }, 100);
                break;
            case 3:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfAddressView.getTop());
                        pfAddress.requestFocus();
                    }
                }, 100);
                break;
            case 4:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfEmailView.getTop());
                        pfEmail.requestFocus();
                    }
                }, 100);
                break;
            case 5:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfPhoneView.getTop());
                        pfPhone.requestFocus();
                    }
                }, 100);
                break;
            case 6:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfPvSerialView.getTop());
                        pfPvSerial.requestFocus();
                    }
                }, 100);
                break;
            // Codes 7, 8, 9, 11 and 12 only scroll. For the date, county and city fields a focus
            // request would fire the listeners above, which clear their values and open pickers.
            case 7:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfPvNumber.getTop());
                    }
                }, 100);
                break;
            case 8:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfIssueDateView.getTop());
                    }
                }, 100);
                break;
            case 9:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfViewDateView.getTop());
                    }
                }, 100);
                break;
            case 10:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfPayValueView.getTop());
                        pfPayValue.requestFocus();
                    }
                }, 100);
                break;
            case 11:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfCountyView.getTop());
                    }
                }, 100);
                break;
            case 12:
                pfScrollView.postDelayed(new Runnable() {
                    public void run() {
                        pfScrollView.smoothScrollTo(0, pfCityView.getTop());
                    }
                }, 100);
                break;
        }
    }

    /**
     * Checks run from code 10 down to 1, so lastError ends as the lowest failing code, which
     * belongs to the topmost field, and requestFocusError scrolls there. Every failing label is
     * collected and marked. Returns true only when none failed.
     */
    private boolean validData() {

        boolean validFineData = true;

        resetErrors();
        lastError = 0;
        // Generic message by default. It is replaced below only when the amount is the sole error.
        errorMessage = getResources().getString(R.string.FieldsIncorrectCompletedMessage);


        //region "Validare 10: Suma de plata (RON)"


        if (pfPayValue.getText().toString().isEmpty()
                || Float.parseFloat(pfPayValue.getText().toString().replace(",", ".")) < minPayment
                || Float.parseFloat(pfPayValue.getText().toString().replace(",", ".")) > maxPayment) {
            // Fails when the amount is empty, below minPayment or above maxPayment. With the
            // defaults, 169,99 fails, 170 passes and 1800,01 fails.
            errorLabels.add(pfPayValueLabel);
            lastError = 10;
        }

        //endregion

        //region "Validare 9: Data primirii PV"
        if (pfViewDate.getText().toString() == null
                || pfViewDate.getText().toString().isEmpty()) {
            // The view date fails when empty or when DateInput.isValid rejects it.
            errorLabels.add(pfViewDateLabel);
            lastError = 9;
        } else {
            if (!pfViewDate.isValid()) {
                errorLabels.add(pfViewDateLabel);
                lastError = 9;
            }
        }
        //endregion

        //region "Validare 8: Data emiterii PV"
        if (pfIssueDate.getText().toString() == null
                || pfIssueDate.getText().toString().isEmpty()) {
            errorLabels.add(pfIssueDateLabel);
            lastError = 8;
        } else {
            if (!pfIssueDate.isValid()) {
                errorLabels.add(pfIssueDateLabel);
                lastError = 8;
            }
        }
        //endregion

        //region "Validare 7: No PV"

        if (pfPvNumber.getText().toString().isEmpty() || pfPvNumber.getText().toString().length() < 5) {
            // The fine report number needs at least 5 characters. It has no filter, so any
            // characters count towards that length.
            errorLabels.add(pfPvNumberLabel);
            lastError = 7;
        }
        //endregion

        //region "Validare 6: MM No PV"

        if (pfPvSerial.getText().toString().isEmpty() || pfPvSerial.getText().toString().length() < 1) {
            // The serial needs at least one character; its filter already limits it to 4 letters
            // or digits.
            errorLabels.add(pfPvSerialLabel);
            lastError = 6;
        }
        //endregion

        //region "Validare 3: Domiciliul"

        if (pfAddress.getText().toString().isEmpty() || pfAddress.getText().toString().length() < 10) {
            // The address needs at least 10 characters. Its upper limit is enforced while typing
            // by the watcher in afterViews.
            errorLabels.add(pfAddressLabel);
            lastError = 3;
        }
        //endregion

        //region "Validare 12: Localitate neselectata"

        if (pfCity.getText().toString().isEmpty() || !checkCity()) {
            // The locality must match a name in citiesList, ignoring case. On success applyCity
            // resolves selectedCity and the institution again; it resets both first and, with fine
            // types active, starts a server fetch during validation.
            errorLabels.add(pfCityLabel);
            lastError = 12;
        } else {
            // Save the location
            applyCity();
        }
        //endregion

        //region "Validare 11: DE neselectata"
        if (pfCounty.getValue() == null || pfCounty.getText().toString().isEmpty()) {
            // The county fails when the picker has no value or no text.
            errorLabels.add(pfCountyLabel);
            lastError = 11;
        }
        //endregion

        // validare tip amenda
        if (activateFineType) {

            if (pfFineType.getValue() == null || pfFineType.getText().toString().isEmpty()) {
                // Code 13 has no scroll target in requestFocusError. Any later failing check in
                // this method overrides it.
                errorLabels.add(pfFineTypeLabel);
                lastError = 13;
            }
        }

        //region "Validare 5: Incorect completed phone number"
        if (pfPhone.getText().toString().isEmpty() || pfPhone.getText().toString().length() < 10
                || pfPhone.getText().toString().charAt(0) != '0') {
            // The phone needs at least 10 characters and must start with 0. The digit filter and
            // the 13-character cap apply while typing.
            errorLabels.add(pfPhoneLabel);
            lastError = 5;
        }
        //endregion

        //region "Validare 4: Incorect completed email"
        if (pfEmail.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(pfEmail.getText().toString()).matches()) {
            // The email must match the platform's Patterns.EMAIL_ADDRESS.
            errorLabels.add(pfEmailLabel);
            lastError = 4;
        }
        //endregion

        //region "Validare 2: Incorect completed CNP"
        if (pfCNP.getText().toString().isEmpty() || pfCNP.getText().toString().length() < 13 || !checkCNP(pfCNP.getText().toString())) {
            // The CNP needs 13 characters and must pass checkCNP; the length test runs first.
            errorLabels.add(pfCNPLabel);
            lastError = 2;
        }
        //endregion

        //region "Validare 1: Incorect completed Name"
        if (pfName.getText().toString().isEmpty() || pfName.getText().toString().length() < 5) {
            // The name needs at least 5 characters; its filter allows only letters, spaces and
            // hyphens.
            errorLabels.add(pfNameLabel);
            lastError = 1;
        }
        //endregion

        requestFocusError(lastError);

        // With a single error, the amount label is recognised by its visible text "Suma de plata
        // (RON):". If the layout changes that text, the amount-specific message is no longer
        // chosen.
        if (errorLabels.size() == 1) {

            for (TextView label : errorLabels) {
                if (label.getText().toString().equals("Suma de plata (RON):")) {
                    errorMessage = "Suma introdusa NU este conforma cu valoarea punctului de amenda SAU nu ati introdus intreaga suma a amenzii. Verficati suma!";
                }
                getErrorUtils().setInError(label);
            }
            validFineData = false;

        } else if (errorLabels.size() > 1) {

            for (TextView label : errorLabels) {
                getErrorUtils().setInError(label);
            }
            validFineData = false;

        } else {
            validFineData = true;
        }
        return validFineData;
    }

    /**
     * Checks a 13-digit code in three steps. First the regex: a first digit 1–9, a month of 01–12
     * in positions 4–5 and a day of 01–31 in positions 6–7. Then the control digit. Then a real
     * calendar date.
     */
    public static boolean checkCNP(String text) {
        int j = 0;
        String str = "279146358279";

        if (!text.matches("[1-9]\\d{2}(0\\d|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{6}")) {
            return false;
        }

        // control digit: weighted sum of the first 12 digits modulo 11
        for (int i = 0; i < 12; i += 1) {
            // Each of the first 12 digits is multiplied by the digit at the same position of the
            // weight string, and the products are summed.
            j += Integer.parseInt(text.substring(i, i + 1)) * Integer.parseInt(str.substring(i, i + 1));
        }

        // Example: a weighted sum of 142 gives 142 % 11 = 10, which becomes 1, so the 13th digit
        // must be 1. A sum of 130 gives 9.
        j %= 11;

        if (j == 10) {
            j = 1;
        }

        if (Integer.parseInt(text.substring(12, 13)) != j) {
            return false;
        }

        Date date = null;
        // Digits 2–7 are parsed as yyMMdd. SimpleDateFormat is lenient by default, so an
        // impossible day rolls into the next month. For example, month 02 with day 31 parses into
        // March, and the month check below rejects it.
        DateFormat dFormatter = new SimpleDateFormat("yyMMdd");
        try {
            date = dFormatter.parse(text.substring(1, 7));
        } catch (ParseException e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTime(date);
        // age holds the zero-based month of the parsed date; adding 1 lets it be compared with the
        // month digits in positions 4–5.
        int age = calendar.get(Calendar.MONTH);

        if (age + 1 != Integer.parseInt(text.substring(3, 5))) {
            return false;
        }

        return true;
    }

    /**
     * Loads the nomenclator when no usable copy is in memory. It first asks the server for the
     * nomenclator's last-update stamp, downloads the full nomenclator only when the stamp differs
     * from the one in Preferences, and otherwise uses the cached response. Every success path runs
     * the same four loaders.
     */
    private void prepareCache() {
        Logger.e(new StringBuilder().append("nomenclatorLoaded: ").append(SollenoApplication.nomenclatorLoaded).toString());
        Logger.e(new StringBuilder().append("nomenclator: ").append(!SollenoApplication.nomenclator.isEmpty()).toString());
        // This progress dialog cannot be cancelled by the user. Each branch below dismisses it,
        // some more than once.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", "Se incarca...", true, false);
        final Preferences preferences = new Preferences(getContext());
        Logger.e("LOAD FIRST");
        // Posted to the scroll view's queue, so the request starts after the current layout pass.
        pfScrollView.post(new Runnable() {
            @Override
            public void run() {
                PayFineAPI.modules(getContext(), new WebRequest.WebRequestListener() {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {
                        Logger.d("RESPONSE: " + response.getContent());
                        if (!response.getContent().isEmpty()) {
                            try {
                                boolean handled = false;
                                JSONObject jsResponse = new JSONObject(response.getContent());
                                if (jsResponse.has("response")) {
                                    JSONObject jsResponseJSON = jsResponse.getJSONObject("response");

                                    if (jsResponseJSON.has("status")) {
                                        if (jsResponseJSON.getString("status").equalsIgnoreCase("ok")) {
                                            if (jsResponseJSON.has("data")) {
                                                JSONObject jsData = jsResponseJSON.getJSONObject("data");
                                                if (jsData.has("fineNomenclatorLastUpdate")) {
                                                    handled = true;
                                                    final String pf_last_update = jsData.getString("fineNomenclatorLastUpdate");
                                                    // A stamp equal to the stored one skips the download
                                                    // and goes to the cached copy in the else branch
                                                    // below.
                                                    if (!pf_last_update.equalsIgnoreCase(preferences.pfNomenclatorDate())) {
                                                        Logger.e("From WebService");
                                                        PayFineAPI.nomenclator(getContext(), new WebRequest.WebRequestListener() {
                                                            @Override
                                                            public void onRequestSuccessful(WebRequest.Response response) {
                                                                Logger.d("RESPONSE: " + response.getContent());
                                                                if (!response.getContent().isEmpty()) {
                                                                    try {
                                                                        Logger.e("From WebService");
                                                                        JSONObject jsNomenclator = new JSONObject(response.getContent());
                                                                        JSONObject jsResponse = jsNomenclator.getJSONObject("response");
                                                                        String nomenclatorStatus = jsResponse.getString("status");
                                                                        if (nomenclatorStatus.equalsIgnoreCase("ok")) {
                                                                            // The new stamp is stored before the body is
                                                                            // checked. If the body is empty or "{}", the stamp
                                                                            // is still saved and the cached response is used
                                                                            // instead.
                                                                            preferences.setPfNomenclatorDate(pf_last_update);
                                                                            SollenoApplication.nomenclator = response.getContent();
                                                                            if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                                preferences.setPfNomenclatorResponse(SollenoApplication.nomenclator);
                                                                                SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                                SollenoApplication.nomenclatorLoaded = true;
                                                                                // The same four loaders run on every path, in this
                                                                                // order; getCounties also loads the fine types.
                                                                                getHolidays();
                                                                                getCommission();
                                                                                getPaymentMinMax();
                                                                                getCounties();
                                                                                progressDialog.dismiss();
                                                                            } else {

                                                                                // Fallback to the cached response. If the cache is
                                                                                // empty too, an error dialog is shown and the form
                                                                                // has no counties.
                                                                                SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                                if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                                    try {
                                                                                        Logger.e("From Cache1");
                                                                                        SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                                        SollenoApplication.nomenclatorLoaded = true;
                                                                                        getHolidays();
                                                                                        getCommission();
                                                                                        getPaymentMinMax();
                                                                                        getCounties();
                                                                                    } catch (Exception e1) {
                                                                                        Logger.e(e1);
                                                                                        e1.printStackTrace();
                                                                                    }
                                                                                } else {
                                                                                    if (!isFinishing()) {
                                                                                        new AlertDialog.Builder(getContext())
                                                                                                .setTitle("Eroare")
                                                                                                .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                                        dialog.dismiss();
                                                                                                    }
                                                                                                })
                                                                                                .show();
                                                                                    }
                                                                                }
                                                                                progressDialog.dismiss();
                                                                            }
                                                                        } else {

                                                                            SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                            if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                                try {
                                                                                    Logger.e("From Cache1");
                                                                                    SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                                    SollenoApplication.nomenclatorLoaded = true;
                                                                                    getHolidays();
                                                                                    getCommission();
                                                                                    getPaymentMinMax();
                                                                                    getCounties();
                                                                                } catch (Exception e1) {
                                                                                    Logger.e(e1);
                                                                                    e1.printStackTrace();
                                                                                }
                                                                            } else {
                                                                                if (!isFinishing()) {
                                                                                    new AlertDialog.Builder(getContext())
                                                                                            .setTitle("Eroare")
                                                                                            .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                                    dialog.dismiss();
                                                                                                }
                                                                                            })
                                                                                            .show();
                                                                                }
                                                                            }
                                                                            progressDialog.dismiss();
                                                                        }
                                                                    } catch (Exception e) {

                                                                        SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                        if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                            try {
                                                                                Logger.e("From Cache2");
                                                                                SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                                SollenoApplication.nomenclatorLoaded = true;
                                                                                getHolidays();
                                                                                getCommission();
                                                                                getPaymentMinMax();
                                                                                getCounties();
                                                                            } catch (Exception e1) {
                                                                                Logger.e(e1);
                                                                                e1.printStackTrace();
                                                                            }
                                                                        } else {
                                                                            if (!isFinishing()) {
                                                                                new AlertDialog.Builder(getContext())
                                                                                        .setTitle("Eroare")
                                                                                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                                dialog.dismiss();
                                                                                            }
                                                                                        })
                                                                                        .show();
                                                                            }
                                                                        }
                                                                    }
                                                                    // Dismissed again after the try and catch; a second
                                                                    // dismiss of the same dialog does nothing.
                                                                    progressDialog.dismiss();
                                                                } else {
                                                                    SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                    if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                        try {
                                                                            Logger.e("From Cache3");
                                                                            SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                            SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                            SollenoApplication.nomenclatorLoaded = true;
                                                                            getHolidays();
                                                                            getCommission();
                                                                            getPaymentMinMax();
                                                                            getCounties();
                                                                        } catch (Exception e1) {
                                                                            Logger.e(e1);
                                                                            e1.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        if (!isFinishing()) {
                                                                            new AlertDialog.Builder(getContext())
                                                                                    .setTitle("Eroare")
                                                                                    .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    })
                                                                                    .show();
                                                                        }
                                                                    }
                                                                }
                                                                progressDialog.dismiss();
                                                            }

                                                            @Override
                                                            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                                                                try {
                                                                    SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                                    if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                                        Logger.e("From Cache4");
                                                                        SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                                        SollenoApplication.nomenclatorLoaded = true;
                                                                        getHolidays();
                                                                        getCommission();
                                                                        getPaymentMinMax();
                                                                        getCounties();
                                                                    } else {
                                                                        if (!isFinishing()) {
                                                                            new AlertDialog.Builder(getContext())
                                                                                    .setTitle("Eroare")
                                                                                    .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    })
                                                                                    .show();
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    Logger.e(e);
                                                                    e.printStackTrace();
                                                                    if (!isFinishing()) {
                                                                        new AlertDialog.Builder(getContext())
                                                                                .setTitle("Eroare")
                                                                                .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        dialog.dismiss();
                                                                                    }
                                                                                })
                                                                                .show();
                                                                    }
                                                                }
                                                                progressDialog.dismiss();
                                                            }
                                                        });
                                                    } else {
                                                        // The stamp matches, so the cached response from
                                                        // Preferences is parsed. With no cache an error
                                                        // dialog is shown instead.
                                                        SollenoApplication.nomenclator = preferences.pfNomenclator();
                                                        if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                                            Logger.e("From Cache5");
                                                            SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                                            SollenoApplication.nomenclatorLoaded = true;
                                                            getHolidays();
                                                            getCommission();
                                                            getPaymentMinMax();
                                                            getCounties();
                                                        } else {
                                                            if (!isFinishing()) {
                                                                new AlertDialog.Builder(getContext())
                                                                        .setTitle("Eroare")
                                                                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        })
                                                                        .show();
                                                            }
                                                        }
                                                        progressDialog.dismiss();
                                                    }

                                                }
                                            }

                                        }
                                    }
                                }
                                // handled becomes true only when fineNomenclatorLastUpdate was
                                // found. Any other reply shape falls back to the cache. With no
                                // cache, the thrown exception reaches the generic error dialog
                                // below.
                                if (!handled) {
                                    SollenoApplication.nomenclator = preferences.pfNomenclator();
                                    if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                        SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                        SollenoApplication.nomenclatorLoaded = true;
                                        getHolidays();
                                        getCommission();
                                        getPaymentMinMax();
                                        getCounties();
                                        progressDialog.dismiss();
                                    } else {
                                        throw new Exception("Raspuns invalid");
                                    }
                                }
                            } catch (Exception e) {

                                Logger.e(e);
                                e.printStackTrace();
                                if (!isFinishing()) {
                                    new AlertDialog.Builder(getContext())
                                            .setTitle("Eroare")
                                            .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            })
                                            .show();
                                }
                                progressDialog.dismiss();
                            }
                        }
                        else
                        {
                            // Empty reply to the stamp request: the cache is used if present.
                            // Without a cache, this branch shows no error dialog, only dismisses
                            // the progress.
                            SollenoApplication.nomenclator = preferences.pfNomenclator();
                            if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                                try {
                                    Logger.e("From Cache6");
                                    SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                    SollenoApplication.nomenclatorLoaded = true;
                                    getHolidays();
                                    getCommission();
                                    getPaymentMinMax();
                                    getCounties();
                                } catch (Exception e11) {
                                    Logger.e(e11);
                                    e11.printStackTrace();
                                }
                            }
                            progressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                        // Request failure: the cached response is used if present, otherwise an
                        // error dialog is shown.
                        SollenoApplication.nomenclator = preferences.pfNomenclator();
                        if (!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")) {
                            try {
                                Logger.e("From Cache7");
                                SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
                                SollenoApplication.nomenclatorLoaded = true;
                                getHolidays();
                                getCommission();
                                getPaymentMinMax();
                                getCounties();
                            } catch (Exception e11) {
                                Logger.e(e11);
                                e11.printStackTrace();
                            }
                        } else {
                            if (!isFinishing()) {
                                new AlertDialog.Builder(getContext())
                                        .setTitle("Eroare")
                                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                        progressDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Reads response.data.commision, taking its text and its integer value. On any failure an
     * error dialog appears and the previous label and percentage stay, 5 by default.
     */
    private void getCommission() {
        try {

            JSONObject jsCommission = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONObject("commision");
            commissionLabel = jsCommission.getString("text");
            commission = jsCommission.getInt("value");

            Logger.d("commissionLabel: " + commissionLabel);
            Logger.d("commission: " + commission);

        } catch (Exception e) {

            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }
    }

    /**
     * The list is cleared before reading, so if the "holydays" key is missing the list stays empty
     * and only weekends count as non-working days. Each entry is stored with toString, as given by
     * the server.
     */
    private void getHolidays() {
        try {
            JSONObject jsData = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data");
            holidaysList.clear();
            JSONArray jsHolidays = jsData.getJSONArray("holydays");
            if (jsHolidays != null) {
                for (int i = 0; i < jsHolidays.length(); i++) {
                    String holiday = jsHolidays.get(i).toString();
                    holidaysList.add(holiday);
                }
            }
            Logger.d("holidaysList: " + holidaysList);
        } catch (Exception e) {

            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    // returns false when the date is a holiday
    private boolean checkHoliday(String validateHolydayString) {
        // Converts the dd.MM.yyyy input to yyyy-MM-dd and compares it exactly with each entry, so
        // holidays stored in any other form never match. An empty list or unparseable input
        // returns true, and the day counts as working.
        if (holidaysList.size() > 0) {

            SimpleDateFormat formatDate1 = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat formatDate2 = new SimpleDateFormat("yyyy-MM-dd");

            for (String holiday : holidaysList) {
                try {
                    Date fromDate = formatDate1.parse(validateHolydayString);
                    String toDateString = formatDate2.format(fromDate);
                    if (holiday.equals(toDateString)) {
                        return false;
                    }
                } catch (ParseException e) {
                    Logger.e(e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Reads data.amount.minAmount and maxAmount as integers. On failure the previous bounds stay,
     * 170 and 1800 by default.
     */
    private void getPaymentMinMax() {
        try {
            JSONObject jsAmount = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONObject("amount");

            minPayment = jsAmount.getInt("minAmount");
            maxPayment = jsAmount.getInt("maxAmount");

            Logger.d("minPayment: " + minPayment);
            Logger.d("maxPayment: " + maxPayment);

        } catch (Exception e) {

            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }
    }

    /**
     * Builds FineType entries from data.categories, using id_category and category_name, then
     * fills the picker and registers this activity for selection changes.
     */
    private void getFineTypes() {
        try {
            JSONArray jsFineTypes = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONArray("categories");
            Log.e(TAG, "fine types = " + jsFineTypes.toString());
            fineTypeList.clear();
            for (int i = 0; i < jsFineTypes.length(); i++) {
                JSONObject jsFineType = jsFineTypes.getJSONObject(i);
                FineType fineType = new FineType();
                fineType.id = jsFineType.getInt("id_category");
                fineType.name = jsFineType.getString("category_name");
                fineTypeList.add(fineType);
            }
            pfFineType.setContent(fineTypeList.toArray(new FineType[fineTypeList.size()]));
            pfFineType.addListener(this);
        } catch (Exception e) {

            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }
    }

    /**
     * Builds County entries from data.districts. shortName is empty when district_code is missing,
     * so getAddressMaxLength then subtracts nothing. Fine types are loaded afterwards even when
     * this step failed.
     */
    private void getCounties() {
        try {
            JSONArray jsCounties = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONArray("districts");
            countiesList.clear();
            for (int i = 0; i < jsCounties.length(); i++) {
                JSONObject jsCounty = jsCounties.getJSONObject(i);

                County county = new County();
                county.id = jsCounty.getInt("id_district");
                county.name = jsCounty.getString("district_name");
                county.shortName = jsCounty.has("district_code") ? jsCounty.getString("district_code") : "";
                countiesList.add(county);
            }
            pfCounty.setContent(countiesList.toArray(new County[countiesList.size()]));
            pfCounty.addListener(this);
        } catch (Exception e) {

            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }

        // luam si tipurile de amenda
        getFineTypes();
    }

    /**
     * Clears the institution, finds the district whose id matches the picked county and turns each
     * of its institutions into a City. Each City takes institution_id as id, locality as name and
     * the optional locality_short as short name. The adapter is then rebuilt and the city text
     * cleared.
     */
    private void getCities() {
        try {
            JSONArray jsCounties = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONArray("districts");
            citiesList.clear();

            Log.e(TAG, "getCities *** INSTITUTION SET NULL");
            selectedInstitution = null;
            updateInstitution();

            for (int i = 0; i < jsCounties.length(); i++) {

                // The picked county is read on every pass, and the loop stops at the first
                // matching district.
                County selectedCounty = (County) County.class.cast(pfCounty.getValue());
                JSONObject jsCounty = jsCounties.getJSONObject(i);

                if (jsCounty.getInt("id_district") == selectedCounty.getId()) {

                    JSONArray jsInstitutions = jsCounty.getJSONArray("institutions");
                    Logger.d("County: " + selectedCounty);
                    Logger.d("County: " + selectedCounty.getId());
                    Logger.d(jsInstitutions);
                    citiesStrings = new String[jsInstitutions.length()];
                    for (int j = 0; j < jsInstitutions.length(); j++) {
                        JSONObject jsInstitution = jsInstitutions.getJSONObject(j);
                        City city = new City();
                        city.id = jsInstitution.getInt("institution_id");
                        city.name = jsInstitution.getString("locality");
                        city.shortName = jsInstitution.has("locality_short") ? jsInstitution.getString("locality_short") : "";
                        citiesList.add(city);
                        citiesStrings[j] = city.name;
                        Logger.e(new StringBuilder().append("getCities().citiesStrings[").append(j).append("]: ").append(citiesStrings[j]).toString());
                    }
                    break;
                }
            }

            cityAdapter = new AutoCompleteAdapter(getContext(), R.layout.pay_fine_drowdown_list, citiesStrings);
            pfCity.setAdapter(cityAdapter);
            // Clearing the city text also fires pvCityChanged, which empties the address.
            pfCity.setText("");

        } catch (Exception e) {
            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }
    }

    /**
     * Case-insensitive exact match of the typed text against the names in citiesList. An empty
     * list always gives false.
     */
    private boolean checkCity() {
        for (City city : citiesList) {
            if (city.name.toUpperCase().equals(pfCity.getText().toString().toUpperCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets city and institution, then, if the typed text matches a locality, stores it and looks
     * up its institution. A blocked institution shows a message and clears the city; an open one
     * clears the city error mark and, with fine types active, fetches details from the server.
     */
    private void applyCity() {
        Logger.e("pfCity.applyCity()");
        Log.e(TAG, "applyCity *** INSTITUTION SET NULL");
        selectedInstitution = null;
        selectedCity = null;
        updateInstitution();

        if (checkCity()) {
            Logger.e("pfCity.applyCity().checked");
            for (City city : citiesList) {
                if (city.name.toUpperCase().equals(pfCity.getText().toString().toUpperCase())) {
                    Logger.e(city.getId());
                    selectedCity = city;
                    break;
                }
            }

            Logger.e(selectedCity);

            if (selectedCity != null) {


                // The city id is the nomenclator's institution_id, so this finds the institution
                // locally. It returns null when no entry matches.
                selectedInstitution = getInstitution(selectedCity.getId());

                // With fine types active the locally found institution is not displayed;
                // getInstitutionDetails replaces it with the server's answer.
                if (!activateFineType) {
                    updateInstitution();
                }

                Logger.d("selectedInstitution");
                Logger.d(selectedInstitution.id);
                Logger.d(selectedInstitution.county);
                Logger.d(selectedInstitution.city);
                Logger.d(selectedInstitution.name);
                Logger.d(selectedInstitution.blocked);

                // blocked is true only when the nomenclator field equals exactly 1.
                if (!selectedInstitution.blocked) {
                    restoreFromError(R.id.pf_city_label);
                    getInstitutionDetails();
                } else {
                    Logger.e("pfCity.applyCity().blocked");
                    if (!isFinishing()) {
                        new AlertDialog.Builder(getContext())
                                .setMessage("Serviciul Plateste Amenda este temporar indisponibil pentru " + selectedInstitution.city + ". Va rugam sa reveniti!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                        // Clearing the city text fires pvCityChanged, which drops selectedCity,
                        // the institution and the address.
                        pfCity.setText("");
                    }
                }
            }
        }
    }

    /**
     * Writes the CUI, IBAN and name labels and shows their joined text in pfInstitutionInfoLabel.
     * The three single labels get text but no visibility change here, so after a clear they stay
     * hidden while only the info label shows.
     */
    void updateInstitution() {
        if (selectedInstitution != null) {

            pfCUILabel.setText("CUI: " + selectedInstitution.cui);

            pfIBANLabel.setText("IBAN: " + selectedInstitution.iban);

            pfInstitutionLabel.setText("INSTITUTIE: " + selectedInstitution.name);

            pfInstitutionInfoLabel.setText(pfInstitutionLabel.getText().toString() + "\n" + pfCUILabel.getText().toString() + "\n" + pfIBANLabel.getText().toString());
            pfInstitutionInfoLabel.setVisibility(View.VISIBLE);

        } else {
            pfCUILabel.setText("");
            pfIBANLabel.setText("");
            pfInstitutionLabel.setText("");
            pfInstitutionInfoLabel.setText("");

            pfCUILabel.setVisibility(View.GONE);
            pfIBANLabel.setVisibility(View.GONE);
            pfInstitutionLabel.setVisibility(View.GONE);
            pfInstitutionInfoLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Searches the picked county's institutions for the given institution_id and builds an
     * Institution from the matching entry. It returns null when nothing matches, and also after
     * showing an error dialog when parsing fails.
     */
    private Institution getInstitution(int id) {
        try {
            JSONArray jsCounties = SollenoApplication.nomenclatorJSON
                    .getJSONObject("response").getJSONObject("data").getJSONArray("districts");
            for (int i = 0; i < jsCounties.length(); i++) {

                County selectedCounty = (County) County.class.cast(pfCounty.getValue());
                JSONObject jsCounty = jsCounties.getJSONObject(i);
                if (jsCounty.getInt("id_district") == selectedCounty.getId()) {
                    JSONArray jsInstitutions = jsCounty.getJSONArray("institutions");
                    for (int j = 0; j < jsInstitutions.length(); j++) {
                        JSONObject jsInstitution = jsInstitutions.getJSONObject(j);
                        if (jsInstitution.getInt("institution_id") == id) {
                            Institution institution = new Institution();
                            institution.id = jsInstitution.getInt("institution_id");
                            institution.county = jsInstitution.getString("locality_belongs_to");
                            institution.city = jsInstitution.getString("locality");
                            institution.iban = jsInstitution.getString("iban");
                            institution.cui = jsInstitution.getString("cui");
                            institution.blocked = (jsInstitution.getInt("blocked") == 1);
                            institution.name = jsInstitution.getString("institution_name");
                            Logger.d(institution.id);
                            Logger.d(institution.name);
                            Logger.d(institution.county);
                            Logger.d(institution.city);
                            Logger.d(institution.iban);
                            Logger.d(institution.cui);
                            Logger.d(institution.blocked);
                            return institution;
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (!isFinishing()) {
                new AlertDialog.Builder(getContext())
                        .setTitle("Eroare")
                        .setMessage("A aparut o eroare la preluarea datelor de pe server")
                        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            Logger.e(e);
        }
        return null;
    }

    /**
     * The limit is 55 minus the county short name length minus the locality short name length, or
     * the full locality name length when there is no short name. Example: a 2-character county
     * code and a 7-character locality name with no short name give 55 − 2 − 7 = 46.
     */
    private int getAddressMaxLength() {
        int maxLength = ADDRESS_MAX_LENGTH;
        if (selectedCounty != null) {
            maxLength -= selectedCounty.shortName.length();
        }
        if (selectedCity != null) {
            if (selectedCity.shortName.length() > 0) {
                maxLength -= selectedCity.shortName.length();
            } else {
                maxLength -= selectedCity.name.length();
            }
        }
        Log.e("PAY FINE", "ADDRESS MAX LENGTH = " + maxLength);
        return maxLength;
    }

    /**
     * Puts the current limit into the warning string by replacing its "###" marker.
     */
    private void updateAddressMaxLength() {
        int maxLength = getAddressMaxLength();
        pfAddressWarning.setText(getResources().getString(R.string.mstd_pf_address_warning).replace("###", "" + maxLength));
    }

    /**
     * A typed but unresolved locality is resolved here through applyCity. Editing is allowed only
     * when a locality with a non-zero id is set.
     */
    private boolean canEditAddress() {
        if ((selectedCity == null || selectedCity.getId() == 0) && pfCity.getText().toString().length() > 0) {
            applyCity();
        }
        return (selectedCity != null) && (selectedCity.getId() != 0);
    }

    /**
     * Guards getInstitutionDetails against a second request while one is running. It is cleared on
     * both success and error.
     */
    boolean isLoadingInstitutionDetails = false;

    /**
     * Fetches the institution for the chosen county, locality and fine type from the server. It
     * runs only while fine types are active, no fetch is pending, and all three selections are
     * set.
     */
    void getInstitutionDetails() {

        if (!activateFineType) {
            return;
        }

        if (isLoadingInstitutionDetails) {
            return;
        }

        if (selectedFineType == null || selectedCounty == null || selectedCity == null) {

            if (selectedCounty == null) {
                Log.e(TAG, "GET INSTITUTION *** COUNTY IS NULL");
            }
            if (selectedCity == null) {
                Log.e(TAG, "GET INSTITUTION *** CITY IS NULL");
            }
            if (selectedFineType == null) {
                Log.e(TAG, "GET INSTITUTION *** FINE TYPE IS NULL");
            }
            return;
        }
        isLoadingInstitutionDetails = true;
        showProgress(getResources().getString(R.string.loading_text));
        PayFineAPI.getInstitutionData(this, "" + selectedCounty.id,
                "" + selectedCity.id, "" + selectedFineType.id, new WebRequest.WebRequestListener() {

                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {

                        String wsCallStatus = "";
                        String wsCallMessage = "";

                        try {

                            Log.e("GET INSTITUTION", "RESPONSE: " + response.getContent());
                            if (!response.getContent().isEmpty()) {

                                JSONObject jsonObject = new JSONObject(response.getContent());

                                if (jsonObject.has("response")) {

                                    JSONObject jsonObjectResponse = jsonObject.getJSONObject("response");

                                    if (jsonObjectResponse.has("status")) {

                                        wsCallStatus = jsonObjectResponse.getString("status");
                                        // optString falls back to the generic message when the
                                        // server sends none.
                                        wsCallMessage = jsonObjectResponse.optString("message", "A aparut o eroare la preluarea datelor de pe server");

                                        // On a non-ok status the server message is kept and
                                        // selectedInstitution is left as it was.
                                        if (wsCallStatus.equalsIgnoreCase("ok")) {

                                            if (jsonObjectResponse.has("data")) {

                                                JSONObject jsData = jsonObjectResponse.getJSONObject("data");

                                                selectedInstitution = new Institution();
                                                selectedInstitution.id = jsData.getInt("institution_id");
                                                selectedInstitution.name = jsData.getString("institution_name");
                                                selectedInstitution.county = jsData.getString("locality_belongs_to");
                                                selectedInstitution.city = jsData.getString("locality");
                                                selectedInstitution.iban = jsData.getString("iban");
                                                selectedInstitution.cui = jsData.getString("cui");
                                                // Here any positive value counts as blocked, while
                                                // the local lookup in getInstitution needs exactly
                                                // 1.
                                                selectedInstitution.blocked = (jsData.getInt("blocked") > 0);

                                            } else {

                                                wsCallStatus = "error";
                                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                                            }

                                        }

                                    } else {

                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }

                                } else {

                                    wsCallStatus = "error";
                                    wsCallMessage = "Structura raspunsului serverului este invalida.";
                                }

                            } else {

                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                            }

                        } catch (Exception ex) {

                            Logger.e(ex);
                            wsCallStatus = "error";
                            wsCallMessage = ex.getLocalizedMessage();
                        }

                        // dismiss  the progress
                        hideProgress();
                        // Called on every outcome, so a failed request still shows the institution
                        // that was set before it.
                        updateInstitution();

                        if (!wsCallStatus.equalsIgnoreCase("ok")) {

                            if (!isFinishing()) {

                                final String errorMessage = wsCallMessage;
                                // The error dialog is posted through runOnUiThread and uses a
                                // local copy of the message, leaving the errorMessage field
                                // untouched.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        new AlertDialog.Builder(PayFineActivity.this)
                                                .setTitle("Eroare")
                                                .setMessage(errorMessage)
                                                .setNeutralButton("OK", null)
                                                .show();
                                    }
                                });
                            }
                        }

                        // The guard is released only at the end, after the dialog has been queued.
                        isLoadingInstitutionDetails = false;
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                        // The toast shows once the progress is hidden. The institution is then
                        // cleared, so continuing without one sends an empty Institution.
                        hideProgress(new Delegates.Action0() {
                            public void run() {
                                Toast.makeText(PayFineActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                            }
                        });

                        selectedInstitution = null;
                        updateInstitution();
                        isLoadingInstitutionDetails = false;
                    }
                });
    }

}
