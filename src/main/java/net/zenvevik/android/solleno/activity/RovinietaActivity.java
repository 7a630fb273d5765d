/*
 * Lets the user fill in and check an order form for a vehicle, then opens a confirmation screen
 * carrying every chosen value as intent extras. After the views are injected, doAfter loads a
 * Masina record, fills blank owner fields from the logged-in user and wires listeners to the
 * inputs. It then sends one country request and one duration-price request per
 * CategorieSolleNoVinieta value. The durations map and the country list are filled later by those
 * request callbacks, so the dropdowns get their content only when the responses arrive. Choosing a
 * category reloads the duration list, and the chosen duration decides whether the chassis row is
 * shown, which validateInput checks. The Continue button runs validateInput and only then
 * goToConfirm.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.OwnerInfo;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.VignetteDuration;
import net.zenvevik.android.solleno.usercontrols.RegistrationNumberInput;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.DateTimbruMediu.CategorieSolleNoVinieta;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.RovinetaUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DevelopmentUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.StringUtils;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import net.zenvevik.android.widget.inputs.OptionInput;
import net.zenvevik.android.widget.inputs.TextInput;
import net.zenvevik.android.widget.inputs.ValueFormatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._rovinieta_activity)
public class RovinietaActivity extends ActivityBaseWhite {
    /**
     * When above zero, doAfter loads this record from DBMasina; zero or less falls back to the
     * application's current car.
     */
    @Extra
    protected long masinaID = 0;
    /**
     * Overwritten in doAfter by the record's vehicle_info.chassis when present; read only by the
     * debug-mode prefill in attachData.
     */
    @Extra
    protected String chassisNumber;
    /**
     * Read only by the debug-mode prefill in attachData.
     */
    @Extra
    protected String registrationNumber;
    /**
     * Holds one list per vehicle category; each list is put in before its request returns and is
     * filled in place by the callback, so reads made before the response see an empty list.
     */
    private final Map<CategorieSolleNoVinieta, List<VignetteDuration>> durations = new EnumMap<CategorieSolleNoVinieta, List<VignetteDuration>>(CategorieSolleNoVinieta.class);
    private RovinetaUtils utils;
    private TextInput etEmail;
    private TextInput etName;
    private TextInput etChassis;
    private RegistrationNumberInput etNumber;
    /**
     * Masina pe care se face inscrierea vinietei
     */
    private Masina masina;
    private EnumOptionInput<CategorieSolleNoVinieta> spVehicleCategory;
    private OptionInput<VignetteDuration> spDuration;
    private OptionInput<Country> spCountries;
    private TextInput etPhone;
    private DateInput dpStartDate;
    /**
     * Captured in onCreate and used as the earliest start date that validateInput accepts, as well
     * as the debug prefill value.
     */
    private Calendar today;
    private View rootView;
    private Utils.Errors errorUtils;
    /**
     * Passed to each text input through setFocusThief.
     */
    private View focusThief;
    /**
     * Replaced with a new empty list each time getCountries runs, and grown by its success
     * callback.
     */
    List<Country> countries;

    /**
     * Bound to the name field; returns an empty string when owner_info or its name is missing, so
     * the view never gets null. The email and phone getters follow the same rule.
     */
    @AttachText(R.id.etName)
    public String getName() {
        return (masina.owner_info != null && masina.owner_info.name != null) ? masina.owner_info.name + "" : "";
    }

    @AttachText(R.id.et_email)
    public String getEmail() {
        return (masina.owner_info != null && masina.owner_info.email != null) ? masina.owner_info.email + "" : "";
    }

    @AttachText(R.id.etPhone)
    public String getPhone() {
        return (masina.owner_info != null && masina.owner_info.phone_no != null) ? masina.owner_info.phone_no + "" : "";
    }

    /**
     * Only checks registration_number for null, because owner_info is not involved here.
     */
    @AttachText(R.id.etRegistrationNumber)
    public String getRegNumber() {
        return masina.registration_number != null ? masina.registration_number + "" : "";
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before doAfter, so today and utils are ready when the views are wired.
        super.onCreate(savedInstanceState);

        today = DateUtils.getCurrentDate();
        utils = new RovinetaUtils(this);

        // When the activity was opened from a push notification, the matching stored entry is
        // marked viewed; a missing push_entry extra is read as 0.
        if (getIntent().getBooleanExtra("pushnotification", false)) {
            DBNotifications notifications = new DBNotifications();
            notifications.setViewed(getIntent().getLongExtra("push_entry", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // SolleNoActivity.intent is a static handoff shared with another activity; it is only
        // acted on when it carries the pushnotification flag.
        Logger.d("onResume().intent: " + SolleNoActivity.intent);
        if (SolleNoActivity.intent != null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());

            // start pushnotification
            if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
                Logger.e("START onCreate().createNotification");
                startActivity(SolleNoActivity.intent);
                // Cleared right after being started, so a later onResume does not open the same
                // screen again.
                SolleNoActivity.intent = null;

                // cancel notification
                NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification whose id is one below the current
                // SollenoApplication.notificationId.
                mNotificationManager.cancel(SollenoApplication.notificationId - 1);

                Logger.e("END onCreate().createNotification");
            }
        }

    }

    @AfterViews
    protected void doAfter() {
        // Chooses the record in this order: by masinaID, then the current car, then a new empty
        // Masina, so the bound getters always have an object to read.
        DBMasina dbm = new DBMasina();
        if (masinaID > 0)
            masina = dbm.get(masinaID);
        else {
            masina = SollenoApplication.getCurrentCar(this);
        }
        if (masina == null) {
            masina = new Masina();
        }
        // Must happen before attachData, so that the bound getters see the owner data filled in
        // from the user.
        masina.owner_info = insertUserDataInOwnerInfo(masina.owner_info);

        if (masina.vehicle_info != null) {
            chassisNumber = masina.vehicle_info.chassis;
        }
        // Must run before getCountries and asyncGetAllVignetteDurations, because their callbacks
        // use spCountries, spVehicleCategory and spDuration.
        wrapToView();

        getCountries();
        asyncGetAllVignetteDurations();

        attachData();
    }

    /**
     * Completeaza informatiile proprietarului cu datele userului logat.
     *
     * @return O instanta de <code>OwnerInfo</code> completa cu datele userului logat.
     */
    private OwnerInfo insertUserDataInOwnerInfo(OwnerInfo ownerInfo) {
        // Only fills fields that are empty, so values already stored on the car are kept. County
        // value -1 counts as unset and takes user.idCounty; Integer.parseInt throws
        // NumberFormatException if that string is not numeric. When no user is logged in, the
        // argument is returned as it was, possibly null.
        User user = DataStore.getInstance().user;
        if (user != null && user.loggedIn) {
            if (ownerInfo == null) {
                ownerInfo = new OwnerInfo();
            }
            if (ownerInfo.name.equalsIgnoreCase("")) {
                ownerInfo.name = user.nameAndSurname;
            }
            if (ownerInfo.email.equalsIgnoreCase("")) {
                ownerInfo.email = user.email;
            }
            if (ownerInfo.phone_no.equalsIgnoreCase("")) {
                ownerInfo.phone_no = user.phone;
            }

            if (ownerInfo.county == -1) {
                if (!user.idCounty.isEmpty()) {
                    ownerInfo.county = Integer.parseInt(user.idCounty);
                }
            }
        }
        return ownerInfo;
    }

    private void loadData() {
        DBMasina dbm = new DBMasina();
        masina = dbm.get(masinaID);
    }

    /**
     * Starts one request per enum value; each map entry is the same list object that its callback
     * fills later.
     */
    private void asyncGetAllVignetteDurations() {
        for (CategorieSolleNoVinieta category : CategorieSolleNoVinieta.values()) {
            durations.put(category, asyncGetVignetteDurations(category));
        }
    }

    /**
     * Returns an empty list at once; the listener adds the parsed durations to that same list when
     * the response arrives. Each call also shows the progress indicator.
     */
    private List<VignetteDuration> asyncGetVignetteDurations(CategorieSolleNoVinieta category) {
        showProgress();
        final List<VignetteDuration> durations = new ArrayList<VignetteDuration>();
        SollenoApi api = new SollenoApi(this);

        api.getVignettePrices(category.getTypeId(), new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    final String data = JSONUtils.getDataFromJson(response.getContent());

                    if (data != null) {
                        // The data payload is a JSON array with one object per duration.
                        final JSONArray array = new JSONArray(data);
                        final int len = array.length();
                        for (int i = 0; i < len; i++) {
                            VignetteDuration duration = RovinetaUtils.parseVignetteDurationFromJson(array
                                    .getJSONObject(i));
                            duration.setDurationTitle(duration
                                    .getDurationTitle());
                            durations.add(duration);
                        }

                        // Sorts by VignetteDuration's natural order, the same order that the
                        // spDuration comparator uses.
                        Collections.sort(durations);
                    }

                    // The UI work runs in the hideProgress callback, after the list is filled. For
                    // a CAR record, category A is preselected before the duration list is
                    // refreshed.
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            if (masina.type == Masina.Type.CAR) {
                                spVehicleCategory.setValue(CategorieSolleNoVinieta.A);
                            }
                            refreshVignetteDuration();
                        }
                    });

                } catch (JSONException e) {
                    Logger.e(e);
                    // A parse failure still dismisses the progress indicator, with no message; the
                    // list keeps any durations added before the failure.
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status responseCode, WebRequest.Response response) {
                // On a failed request the list stays empty and a timeout toast is shown.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(
                                RovinietaActivity.this,
                                getResources().getString(R.string.Request_Timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return durations;
    }

    /**
     * The response data is a JSON object whose keys are short country codes and whose values are
     * display names; each pair becomes a Country.
     */
    private void getCountries() {
        showProgress(getResources().getString(R.string.loading_text));
        SollenoApi api = new SollenoApi(this);
        countries = new ArrayList<Country>();
        api.getVignetteCountries(new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    final String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {
                        final JSONObject jsonCountries = new JSONObject(data);
                        Iterator<String> iter = jsonCountries.keys();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            try {
                                String value = jsonCountries.getString(key);

                                Country country = new Country();
                                country.fullName = value;
                                country.shortName = key;
                                countries.add(country);
                                // The "RO" entry is preselected as soon as it is read.
                                if (country.shortName.equals("RO")) {
                                    spCountries.setValue(country);
                                }
                                // The dropdown content is rebuilt and sorted by fullName after
                                // each key, so once the loop ends it holds all parsed countries in
                                // name order.
                                Country[] countriesList = countries.toArray(new Country[countries.size()]);
                                Arrays.sort(countriesList);
                                spCountries.setContent(countriesList);
                            } catch (JSONException e) {
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(e);
                }
                // Runs after both a full parse and a parse failure, so the indicator is always
                // dismissed on success; a key whose value cannot be read is skipped.
                hideProgress(new Delegates.Action0() {

                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onError(WebRequest.Response.Status responseCode, WebRequest.Response response) {
                Logger.e("Error timeout");
                hideProgress(new Delegates.Action0() {

                    @Override
                    public void run() {
                        Toast.makeText(
                                RovinietaActivity.this,
                                getResources().getString(R.string.Request_Timeout),
                                Toast.LENGTH_LONG).show();
                    }
                });

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final View view = getCurrentFocus();
        if (view != null) {
            view.clearFocus();
            final InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Looks up each input and adds a listener that clears the error mark on that input's label, so
     * a label flagged by validateInput goes back to normal once the user edits or taps the field.
     */
    private void wrapToView() {
        focusThief = findViewById(R.id.focusThief);
        etChassis = (TextInput) findViewById(R.id.et_chassis_sno);
        etChassis.setFocusThief(focusThief);
        etChassis.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(R.id.tvChassis);
            }
        });

        spVehicleCategory = (EnumOptionInput<CategorieSolleNoVinieta>) findViewById(R.id.spCarType);
        // Registering this activity sends category changes to propertyChanged, which reloads the
        // durations.
        spVehicleCategory.addListener(this);
        spVehicleCategory.setContent(CategorieSolleNoVinieta.class, CategorieSolleNoVinieta.values());

        spVehicleCategory.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                restoreFromError(R.id.tvVehicleCategoryLabel);
            }
        });

        spDuration = (OptionInput<VignetteDuration>) findViewById(R.id.spDuration);
        spDuration.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                restoreFromError(R.id.tvDurationLabel);
            }
        });
        // Delegates to VignetteDuration.compareTo, matching the sort done after parsing.
        spDuration.setComparator(new Comparator<VignetteDuration>() {
            @Override
            public int compare(VignetteDuration lhs, VignetteDuration rhs) {
                return lhs.compareTo(rhs);
            }
        });
        spDuration.addListener(this);
        spDuration.setEnabled(false); // Disable initially (until a vehicle category is selected)

        spCountries = (OptionInput<Country>) findViewById(R.id.Rovinieta_Countries);

        etNumber = (RegistrationNumberInput) findViewById(R.id.etRegistrationNumber);
        etNumber.setFocusThief(focusThief);
        etNumber.addTextChangedListener(new Delegates.Action1<CharSequence>() {

            @Override
            public void run(CharSequence text) {
                restoreFromError(R.id.tvRegNumberLabel);
            }
        });

        dpStartDate = (DateInput) findViewById(R.id.dpStartDate);
        dpStartDate.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                restoreFromError(R.id.tvStartDateLabel);
            }
        });

        etName = (TextInput) findViewById(R.id.etName);
        etName.setFocusThief(focusThief);
        etName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(R.id.tvNameLabel);
            }
        });

        etEmail = (TextInput) findViewById(R.id.et_email);
        etEmail.setFocusThief(focusThief);
        etEmail.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(R.id.tvEmailLabel);
            }
        });

        etPhone = (TextInput) findViewById(R.id.etPhone);
        etPhone.setFocusThief(focusThief);
        etPhone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {
                restoreFromError(R.id.tvPhoneLabel);
            }
        });

        rootView = findViewById(R.id.root_view);

        // Tracking and navigation happen only when every field passes validation.
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInput()) {
                    analyticsUtils.trackUiAction("rovinieta_continue");
                    goToConfirm();
                }
            }
        });
    }

    @Override
    public void propertyChanged(PropertyChange event) {
        if (event.confirmIssuer(spVehicleCategory)) {
            refreshVignetteDuration();
        } else if (event.confirmIssuer(spDuration) && spDuration.getValue() != null) {
            showChassis(spDuration.getValue()
                    .getChassis());
        } else {
            super.propertyChanged(event);
        }
    }

    /**
     * A value of 1 shows the chassis row and any other value hides it; a hidden row also skips the
     * chassis check in validateInput.
     */
    private void showChassis(int showOrNot) {
        if (showOrNot == 1) {
            findViewById(R.id.llChassis).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.llChassis).setVisibility(View.GONE);
        }
    }

    /**
     * Expects validateInput to have passed, so the start date, duration and country are set. The
     * date test compares day, month and year fields only; for example, a start date of today at
     * 18:00 against a current time of 09:00 counts as today.
     */
    private void goToConfirm() {
        final Calendar startDate = dpStartDate.getValue();
        final Calendar currentDate = DateUtils.getCurrentDate();
        final boolean isStartDateToday = startDate.get(Calendar.DAY_OF_MONTH) == currentDate
                .get(Calendar.DAY_OF_MONTH) &&
                startDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH) &&
                startDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR);

        // The payment choice dialog appears only when the duration allows SMS, the start date is
        // today and the country code is "RO"; otherwise card payment is chosen directly.
        final boolean allowsSMSPayment = spDuration.getValue().allowsSMSPayment() && isStartDateToday;

        if (allowsSMSPayment && spCountries.getValue().shortName.equals("RO")) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(new String[] {
                                     "Plata prin SMS",
                                     "Plata prin card"
                             },
                             new DialogInterface.OnClickListener() {

                                 @Override
                                 public void onClick(DialogInterface dialog, int which) {
                                     // The first list item (index 0) selects SMS payment; the
                                     // second selects card.
                                     if (which == 0) {
                                         startConfirmActivity(true);
                                     } else {
                                         startConfirmActivity(false);
                                     }
                                 }
                             });

            final AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            startConfirmActivity(false);
        }
    }

    /**
     * Sends the same extras as startConfirmActivity, without the payment fields, to another
     * screen; the receiving side must read exactly these key strings.
     */
    private void startSMSInfoActivity() {
        Intent i = new Intent(this, RovinietaSMSNotAllowedActivity_.class);
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.vehicle_category", spVehicleCategory.getValue());
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.start_date", dpStartDate.getValue());
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.duration", spDuration.getValue());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.registration_number", etNumber.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.chassis", etChassis.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_name", etName.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_phone", etPhone.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_email", etEmail.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.country", spCountries.getValue().shortName);
        startActivity(i);
    }

    /**
     * The extra keys are matched as exact strings by the confirm screen, so changing a prefix here
     * breaks the handoff.
     */
    private void startConfirmActivity(boolean isSmsPayment) {
        Intent i = new Intent(this, RovinietaConfirmActivity.class);
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.vehicle_category", spVehicleCategory.getValue());
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.start_date", dpStartDate.getValue());
        i.putExtra("net.zenvevik.android.solleno.solleno.intent.extra.duration", spDuration.getValue());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.registration_number", etNumber.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.chassis", etChassis.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_name", etName.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_phone", etPhone.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.buyer_email", etEmail.getText().toString());
        i.putExtra("net.zenvevik.android.solleno.intent.extra.country", spCountries.getValue().shortName);
        i.putExtra("net.zenvevik.android.solleno.intent.extra.sms_payment", isSmsPayment);
        // sms_category is added only for SMS payment, so the confirm screen cannot count on it
        // otherwise.
        if (isSmsPayment) {
            i.putExtra("net.zenvevik.android.solleno.intent.extra.sms_category", spDuration.getValue().getSmsPaymentCategory());
        }
        startActivity(i);
    }

    /**
     * Does nothing when no category is selected or its list is missing. Otherwise the dropdown is
     * enabled, filled with that category's list labelled by duration title, and cleared, so a
     * duration picked for another category is not kept. While that category's request is still
     * pending, the list is empty until the callback refreshes it again.
     */
    private void refreshVignetteDuration() {
        final CategorieSolleNoVinieta vehicleCategory = spVehicleCategory.getValue();
        if (vehicleCategory != null) {
            final List<VignetteDuration> durations = this.durations.get(spVehicleCategory.getValue());
            if (durations != null) {
                spDuration.setEnabled(true);
                spDuration.setContent(durations.toArray(new VignetteDuration[durations.size()]));
                spDuration.setFormatter(new ValueFormatter<VignetteDuration>() {
                    @Override
                    public CharSequence toString(VignetteDuration value) {
                        return value.getDurationTitle();
                    }
                });
                spDuration.setValue(null);
            }
        }
    }

    @Override
    protected void attachData() {
        refreshVignetteDuration();
        if (DevelopmentUtils.isInDebugMode()) {
            dpStartDate.setValue(today);
            etNumber.setText(registrationNumber);
            etChassis.setText(chassisNumber);
        }

        super.attachData();
    }

    /**
     * Checks every field and gathers all failing labels rather than stopping at the first. For
     * example, a 16-character chassis fails the 17-character letters-and-digits rule, and a
     * registration number of 4 characters fails the minimum of 5.
     */
    private boolean validateInput() {
        final List<TextView> errorLabels = new ArrayList<TextView>();

        if (StringUtils.isNullOrWhitespace(etName.getText()
                .toString())) {
            errorLabels.add((TextView) findViewById(R.id.tvNameLabel));
        }
        if (StringUtils.isNullOrWhitespace(etPhone.getText()
                .toString())) {
            errorLabels.add((TextView) findViewById(R.id.tvPhoneLabel));
        }
        if (findViewById(R.id.llChassis).getVisibility() == View.VISIBLE &&
                !etChassis.getText()
                        .toString().matches("[a-zA-Z0-9]{17}")) {
            errorLabels.add((TextView) findViewById(R.id.tvChassis));
        }
        if (spVehicleCategory.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.tvVehicleCategoryLabel));
        }
        if (spDuration.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.tvDurationLabel));
        }
        if (spCountries.getValue() == null) {
            errorLabels.add((TextView) findViewById(R.id.tvCountryLabel));
        }
        // The upper limit is the current moment plus 30 days; the lower limit is today from
        // onCreate, so a missing date, a date before that or a date past the limit all fail and
        // show the toast.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.DAY_OF_MONTH, 30);
        if ((dpStartDate.getValue() == null) ||
                (dpStartDate.getValue().before(today)) ||
                (dpStartDate.getValue().after(cal))) {
            errorLabels.add((TextView) findViewById(R.id.tvStartDateLabel));
            Toast.makeText(
                    this,
                    "Data de inceput trebuie sa fie mai mica de 30 zile.",
                    Toast.LENGTH_LONG).show();
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getValue())
                .matches()) {
            errorLabels.add((TextView) findViewById(R.id.tvEmailLabel));
        }
        if ((etNumber.getValue() == null) || (etNumber.getValue().length() < 5)) {
            errorLabels.add((TextView) findViewById(R.id.tvRegNumberLabel));
        }

        final boolean isValid;
        if (errorLabels.size() > 0) {
            // Scrolls to the top so that the flagged labels are in view.
            rootView.scrollTo(0, 0);
            for (TextView label : errorLabels) {
                getErrorUtils().setInError(label);
            }
            isValid = false;
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Created on first use and reused after that.
     */
    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Clears the error styling on the label with the given view id.
     */
    private void restoreFromError(int tvLabelId) {
        getErrorUtils().restoreFromError((TextView) findViewById(tvLabelId));
    }

    /**
     * One country option: shortName is the response key (for example "RO"), and fullName is the
     * text shown in the dropdown through toString and the field used for sorting.
     */
    private class Country implements Comparable<Country> {
        String shortName;
        String fullName;

        @Override
        public String toString() {
            return fullName;
        }

        @Override
        public int compareTo(Country another) {
            // Ordering compares the whole fullName, so "Albania" comes before "Austria".
            return fullName.compareTo(another.fullName);
        }

    }
}
