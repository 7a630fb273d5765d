/*
 * Confirms a vignette order before payment: it reads the order from intent extras, shows a summary
 * and checks it against the server. Two requests run together, a search for a vignette already
 * held by the registration number and the price list for the vehicle category; they share the
 * semaphore counter, and tryShowData shows a result only after both have succeeded. The result is
 * either the price with a Continue button, or the expiry of the current vignette with a button to
 * go back and change the input. Continue requires the terms checkbox, then either records the
 * order and opens an SMS composer or opens a card payment dialog whose success starts
 * RovinietaBoughtActivity. onCreate must call getExtras, wrapToView and attachData in that order,
 * since each needs the state the one before sets.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterio.solleno.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.VignetteDuration;
import net.zenvevik.android.solleno.usercontrols.PayDialog;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.DateTimbruMediu;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.utils.DisplayUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RovinietaConfirmActivity extends ActivityBaseWhite {
    public static final String EXTRA_VEHICLE_CATEGORY = "net.zenvevik.android.solleno.solleno.intent.extra.vehicle_category";
    public static final String EXTRA_START_DATE = "net.zenvevik.android.solleno.solleno.intent.extra.start_date";
    public static final String EXTRA_DURATION = "net.zenvevik.android.solleno.solleno.intent.extra.duration";
    public static final String EXTRA_CHASSIS = "net.zenvevik.android.solleno.intent.extra.chassis";
    public static final String EXTRA_REGISTRATION_NUMBER = "net.zenvevik.android.solleno.intent.extra.registration_number";
    public static final String EXTRA_BUYER_NAME = "net.zenvevik.android.solleno.intent.extra.buyer_name";
    public static final String EXTRA_BUYER_PHONE = "net.zenvevik.android.solleno.intent.extra.buyer_phone";
    public static final String EXTRA_BUYER_EMAIL = "net.zenvevik.android.solleno.intent.extra.buyer_email";
    public static final String EXTRA_COUNTRY = "net.zenvevik.android.solleno.intent.extra.country";
    public static final String EXTRA_SMS_PAYMENT = "net.zenvevik.android.solleno.intent.extra.sms_payment";
    public static final String EXTRA_SMS_CATEGORY = "net.zenvevik.android.solleno.intent.extra.sms_category";

    /**
     * Request codes told apart in onActivityResult: the terms screen and the SMS composer.
     */
    public static final int TERMENI_SI_CONDITII_RESULT = 1234;
    public static final int SMS_PAYMENT = 1235;

    /**
     * Romanian locale gives Romanian month names: day number, full month name, four-digit year.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("d MMMM yyyy", new Locale("ro"));
    private TextView tvVehicleCategory;
    private TextView tvTermination;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvStatus;
    private TextView tvInfo;
    private Button btnContinue;
    private Button btnModifyInput;
    private CheckBox cbTerms;
    private TextView tvEmail;
    private LinearLayout llName;
    private LinearLayout llEmail;
    /**
     * Chooses between the SMS and card flows: it changes the summary text, hidden rows, price
     * field, currency and checkout path.
     */
    private boolean isSmsPayment;

    /**
     * Filled from the one price-list item whose id matches the chosen duration; periodId takes the
     * item's availability value while id takes its id.
     */
    public static class PaymentData {
        public int periodId;

        public int id = 0;
        public int category = 0;
        public int vehicle_category = 0;
        public double price = 0;
        public String currency = "RON";
        public String period = "";
        public Date start_date = null;
        public Date end_date = null;
        public String registration_number = "";
        public Integer chassis = 0;
    }

    /**
     * Result of the registration-number search; expiresOn is set only when hasVignette is true.
     */
    public static class SearchResult {
        public boolean hasVignette = false;
        public Date expiresOn;
    }

    private Calendar startDate;
    private VignetteDuration duration;
    private DateTimbruMediu.CategorieSolleNoVinieta vehicleCategory;
    private String registrationNumber;
    private String chassis;
    private String buyerName;
    private String buyerPhone;
    private String buyerEmail;
    private String country;
    private String smsCategory;

    /**
     * Counts finished requests; reset to 0 before both start, and the result is shown only when it
     * reaches 2.
     */
    private volatile int semaphore;
    /**
     * Replaced wholesale by parsePaymentData when prices arrive, so afterwards it holds only the
     * fields that method fills; goToCheckout reads id and chassis from it.
     */
    private volatile PaymentData paymentData;
    private volatile SearchResult searchResult;
    private ProgressDialog requestProgressDialog;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._rovinieta_confirm_activity);

        // Created before attachData, which writes the vehicle category into it that asyncGetPrice
        // then sends.
        paymentData = new PaymentData();

        getExtras();
        wrapToView();
        attachData();
    }

    /**
     * Formats the arguments into the string resource first, then renders the whole result as HTML,
     * so an argument containing markup is rendered too.
     */
    private Spanned getFormattedString(int id, Object... args) {
        return Html.fromHtml(getString(id, args));
    }

    @Override protected void attachData() {
        // The category text is HTML-escaped because the formatted string is parsed as HTML; the
        // SMS variant also shows the SMS category code.
        if (isSmsPayment) tvVehicleCategory.setText(getFormattedString(R.string.rovinieta_confirm_vehicle_categ_sms, smsCategory, TextUtils.htmlEncode(vehicleCategory.toString()), registrationNumber));
        else tvVehicleCategory.setText(getFormattedString(R.string.rovinieta_confirm_vehicle_categ, TextUtils.htmlEncode(vehicleCategory.toString()), registrationNumber));

        Log.i("categorieV", "" + vehicleCategory.toString() + " - " + tvVehicleCategory.getText());

        // The end date comes from getEndDate, which treats the last day as included in the period.
        tvTermination.setText(getFormattedString(R.string.rovinieta_confirm_termination, DATE_FORMAT.format(startDate.getTime()), DATE_FORMAT.format(getEndDate().getTime()), duration.getDurationTitle()));
        tvName.setText(getFormattedString(R.string.rovinieta_confirm_buyer_name, buyerName));
        // In the SMS flow the name and email rows are hidden, although their text is still set.
        if (isSmsPayment) llName.setVisibility(View.GONE);
        tvPhone.setText(getFormattedString(R.string.rovinieta_confirm_buyer_phone, buyerPhone));
        tvEmail.setText(getFormattedString(R.string.rovinieta_confirm_buyer_email, buyerEmail));
        if (isSmsPayment) llEmail.setVisibility(View.GONE);

        paymentData.vehicle_category = vehicleCategory.getTypeId();
        paymentData.start_date = startDate.getTime();
        paymentData.end_date = getEndDate().getTime();
        paymentData.registration_number = registrationNumber;

        // Started last, because asyncGetPrice reads paymentData.vehicle_category set just above.
        startAsyncRequests();
    }

    private void startAsyncRequests() {
        showProgressDialog();
        // Reset before either request starts, so every callback counts from zero; the two requests
        // may finish in either order.
        semaphore = 0;
        asyncVignetteSearch();
        asyncGetPrice();
    }

    private void showProgressDialog() {
        requestProgressDialog = new ProgressDialog(this);
        requestProgressDialog.setMessage("Verific...");
        requestProgressDialog.show();
    }

    private void dismissProgressDialog() {
        // Guarded because both onError and tryShowData dismiss this dialog, and one failing
        // request followed by another would dismiss it twice.
        if (requestProgressDialog.isShowing()) {
            requestProgressDialog.dismiss();
        }
    }

    private void asyncGetPrice() {
        SollenoApi getPrice = new SollenoApi(this);
        getPrice.getVignettePrices(paymentData.vehicle_category,
                new WebRequest.WebRequestListener() {
                    @Override public void onRequestSuccessful(WebRequest.Response response) {
                        try {
                            Log.e("ROVINIETA", " getVignettePrices *** " + response.getContent());

                            // JSONUtils extracts the data part of the response; null is treated as
                            // a failed request.
                            String stringData = JSONUtils.getDataFromJson(response.getContent());

                            if (stringData == null) {
                                RovinietaConfirmActivity.this.onError("Request error");
                            } else {
                                JSONArray data = new JSONArray(stringData);
                                // The item for the chosen duration is picked from the price list
                                // and replaces the whole PaymentData.
                                paymentData = parsePaymentData(data, duration);
                                tryShowData();
                            }
                        } catch (JSONException e) {
                            Logger.e(e);
                            RovinietaConfirmActivity.this.onError("Request error");
                        }
                    }

                    @Override public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        RovinietaConfirmActivity.this.onError("Internet error");
                    }
                }
        );
    }

    private void asyncVignetteSearch() {
        SollenoApi search = new SollenoApi(this);
        search.searchVignette(registrationNumber,
                new WebRequest.WebRequestListener() {
                    @Override public void onRequestSuccessful(WebRequest.Response response) {
                        try {
                            // The data part is either empty, "[]" or an expiry timestamp, which
                            // parseSearchResult tells apart.
                            String date = JSONUtils.getDataFromJson(response.getContent());
                            if (date == null) {
                                RovinietaConfirmActivity.this.onError("Request error");
                            } else {
                                searchResult = parseSearchResult(date);
                                tryShowData();
                            }
                        } catch (JSONException e) {
                            Logger.e(e);
                            RovinietaConfirmActivity.this.onError("Request error");
                        } catch (ParseException e) {
                            Logger.e(e);
                            RovinietaConfirmActivity.this.onError("Request error");
                        }
                    }

                    @Override public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        RovinietaConfirmActivity.this.onError("Internet error");
                    }
                });
    }

    /**
     * Null, empty or "[]" means no vignette; any other value is read as Unix seconds and
     * multiplied by 1000 for Date, so "60" becomes 60000 ms.
     */
    private static SearchResult parseSearchResult(String date) throws ParseException {
        SearchResult searchResult = new SearchResult();

        if (StringUtils.isNullOrEmpty(date) || date.equals("[]")) {
            searchResult.hasVignette = false;
        } else {
            searchResult.hasVignette = true;
            searchResult.expiresOn = new Date(Long.parseLong(date) * 1000);
         }

        return searchResult;
    }

    /**
     * Takes the first item whose "id" equals the duration's id and stops there; with no match the
     * defaults stay (id 0, price 0, currency RON). Numeric fields arrive as strings and go through
     * Integer.parseInt.
     */
    private PaymentData parsePaymentData(JSONArray data, VignetteDuration duration) throws JSONException {
        PaymentData paymentData = new PaymentData();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);

            int periodId = Integer.parseInt(item.getString("id"));
            if (periodId != duration.getId()) {
                continue;
            }
            paymentData.periodId = Integer.parseInt(item.getString("availability"));
            paymentData.category = Integer.parseInt(item.getString("category"));
            // SMS payment always uses EUR and the sms_price field; card payment takes currency and
            // price from the item.
            if (isSmsPayment) paymentData.currency = "EUR"; else paymentData.currency = item.getString("currency");
            paymentData.id = Integer.parseInt(item.getString("id"));
            paymentData.period = item.getString("availability_name");
            if (isSmsPayment) paymentData.price = item.getDouble("sms_price"); else paymentData.price = item.getDouble("price");

            paymentData.chassis = 0;
            // The chassis field is optional: if it is missing or not a number, any exception is
            // swallowed and chassis stays 0, so no chassis number is sent at checkout.
            try {
                paymentData.chassis = Integer.parseInt(item.getString("chassis"));
            } catch (Exception e) {}
            break;
        }

        return paymentData;
    }

    // Shows the result only once both the search and the price request have finished.
    private synchronized void tryShowData() {
        semaphore++;
        // A failed request calls onError instead of this method, so the count never reaches 2 and
        // neither price nor existing-vignette info is shown.
        if (semaphore == 2) {
            dismissProgressDialog();
            showData();
        }
    }

    /**
     * Sells when there is no vignette or when the current one expires at or before the chosen
     * start; an expiry equal to the start time gives compareTo 0 and still shows the price.
     */
    private void showData() {
        if(!searchResult.hasVignette) {
            showPrice();
        } else if(searchResult.hasVignette && searchResult.expiresOn.compareTo(startDate.getTime()) <= 0) {
            showPrice();
        } else {
            showExistingVignetteInfo();
        }
    }

    /**
     * The Continue button becomes visible only here, so checkout cannot start before both requests
     * have succeeded and the start date is free.
     */
    private void showPrice() {
        if (isSmsPayment) {
            tvStatus.setText(getFormattedString(R.string.rovinieta_confirm_status_ok_price_sms, paymentData.price));
            // In the SMS flow the price goes into the SMS status text and the description and
            // warning frames are revealed; the card flow shows the info text instead.
            DisplayUtils.scaleHorizontally(findViewById(R.id.ivSmsDescription), this, 480);
            findViewById(R.id.flSmsDescription).setVisibility(View.VISIBLE);
            DisplayUtils.scaleHorizontally(findViewById(R.id.ivSmsWarning), this, 480);
            findViewById(R.id.flSmsWarning).setVisibility(View.VISIBLE);
        } else {
            tvStatus.setText(getFormattedString(R.string.rovinieta_confirm_status_ok_price, paymentData.price));
            tvInfo.setText(getFormattedString(R.string.rovinieta_confirm_status_ok_message));
            tvInfo.setVisibility(View.VISIBLE);
        }

        btnContinue.setVisibility(View.VISIBLE);
    }

    /**
     * The earliest valid new start is the day after the current vignette expires; Continue stays
     * hidden and only the modify button is shown.
     */
    private void showExistingVignetteInfo() {
        Calendar canStart = Calendar.getInstance();
        canStart.setTime(searchResult.expiresOn);
        canStart.add(Calendar.DAY_OF_YEAR, 1);

        tvStatus.setText(getFormattedString(R.string.rovinieta_confirm_status_error, registrationNumber, DATE_FORMAT.format(searchResult.expiresOn), DATE_FORMAT.format(canStart.getTime())));
        btnModifyInput.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves both action buttons hidden, so after an error the user can only leave the screen.
     */
    private void onError(String message) {
        dismissProgressDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Needs the layout already set; it binds views and attaches the click handlers for Continue,
     * Modify and the terms link.
     */
    private void wrapToView() {
        tvVehicleCategory = (TextView) findViewById(R.id.tvVehicleCateg);
        tvTermination = (TextView) findViewById(R.id.tvTermination);
        tvName = (TextView) findViewById(R.id.tvName);
         llName = (LinearLayout) findViewById(R.id.rov_confirm_name_ll);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
         llEmail = (LinearLayout) findViewById(R.id.rov_confirm_email_ll);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvInfo = (TextView) findViewById(R.id.tvInfo);

        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                goToCheckout();
            }
        });

        btnModifyInput = (Button) findViewById(R.id.btnModifyInput);
        btnModifyInput.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Modify closes this screen and returns to the form that started it, keeping no
                // changes here.
                finish();
            }
        });

        cbTerms = (CheckBox) findViewById(R.id.cbTerms);
        findViewById(R.id.tvTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RovinietaConfirmActivity rca = RovinietaConfirmActivity.this;
                // The terms screen is opened for a result, and onActivityResult ticks the checkbox
                // when it returns RESULT_OK.
                TermeniSiConditiiRovinieta_.intent(rca).isSmsPayment(rca.isSmsPayment).startForResult(TERMENI_SI_CONDITII_RESULT);
            }
        });
    }

    /**
     * The terms checkbox must be ticked before either payment path runs; otherwise only a notice
     * dialog is shown.
     */
    private void goToCheckout() {
        if (!cbTerms.isChecked())
            DialogUtils.showYesDialog(RovinietaConfirmActivity.this, "Trebuie sa acceptati termenii si conditiile ca sa puteti continua", "Ok", null);
        else if (isSmsPayment) {
            showProgressDialog();

            SollenoApi search = new SollenoApi(this);
            // The SMS flow first records the order on the server; the composer opens only if that
            // request succeeds.
            search.saveVignetteSMS(vehicleCategory,
                                   startDate,
                                   duration,
                                   registrationNumber.replace(" ", ""),
                                   buyerName,
                                   buyerEmail,
                                   buyerPhone,
                                   new WebRequest.WebRequestListener() {
                                       @Override public void onRequestSuccessful(WebRequest.Response response) {
                                           dismissProgressDialog();
                                           Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                           sendIntent.setData(Uri.parse("sms:7500"));
                                           // The SMS body is the registration number without
                                           // spaces plus the SMS category, so "B 12 ABC" with
                                           // category "X" becomes "B12ABC X".
                                           sendIntent.putExtra("sms_body", String.format("%s %s", registrationNumber.replace(" ", ""), smsCategory));
                                           // Started for a result so onActivityResult can show the
                                           // SMS follow-up instructions when the composer does not
                                           // return RESULT_OK.
                                           startActivityForResult(sendIntent, SMS_PAYMENT);
                                       }

                                       @Override public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                                           dismissProgressDialog();
                                           RovinietaConfirmActivity.this.onError("Internet error");
                                       }
                                   });
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            String userEmail = "";
            // The logged-in user's email is sent separately from the buyer email, and as an empty
            // string when no user is logged in.
            if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn) {
                userEmail = DataStore.getInstance().user.email;
            }
            params.put("nume", buyerName);
            params.put("telefon", buyerPhone);
            params.put("email", buyerEmail);
            // The chassis number is sent only when the matched price item sets chassis to 1.
            if (paymentData.chassis == 1) {
                params.put("chassis", chassis);
            }
            params.put("id_categorie", String.valueOf(vehicleCategory.getTypeId()));
            params.put("nr_inmatriculare", registrationNumber.replace(" ", ""));
            params.put("id_perioada", String.valueOf(paymentData.id));
            // The start date is sent in Unix seconds, not milliseconds.
            params.put("data_start", String.valueOf(startDate.getTimeInMillis() / 1000));
            params.put("country", country);
            params.put("user_email", userEmail);

            String get_data = "";
            // HashMap iteration order is unspecified, so parameter order in the query can vary;
            // each value is URL-encoded as UTF-8, and a pair whose encoding throws is left out.
            for (String key : params.keySet()) {
                try {
                    get_data += key + "=" + URLEncoder.encode(params.get(key), "UTF-8") + "&";
                } catch (UnsupportedEncodingException e) {
                    Logger.e(e.getMessage());
                }
            }
            // Removes the trailing '&' that the loop leaves after the last pair.
            get_data = get_data.substring(0, get_data.length() - 1);

            final String urlToLoad = "https://m.vignetteshop.example/test-shop?" + get_data;

            analyticsUtils.trackUiAction("rovinieta_continue_confirm");

            // PayDialog loads the checkout URL and reports a Boolean outcome: true opens the
            // success screen with that status as an extra, false shows a failure alert and keeps
            // this screen open.
            new PayDialog(this, urlToLoad, new Delegates.Action1<Boolean>() {
                @Override
                public void run(Boolean status) {
                    if(status) {
                        analyticsUtils.trackUiAction("rovinieta_payment_ok");

                        Utils.startActivity1(RovinietaConfirmActivity.this,
                                RovinietaBoughtActivity.class,
                                RovinietaBoughtActivity.EXTRA_STATUS,
                                status);
                    } else {
                        analyticsUtils.trackUiAction("rovinieta_payment_failed");

                        new AlertDialog.Builder(RovinietaConfirmActivity.this).setMessage("Tranzactia a esuat.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                                )
                                .show();
                    }
                }
            }).show();
        }
    }

    /**
     * Assumes the intent carries extras; category and start date are read as serialized objects
     * and duration as a Parcelable, while the SMS category is read only in the SMS flow.
     */
    private void getExtras() {
        Bundle extras = getIntent().getExtras();

        vehicleCategory = (DateTimbruMediu.CategorieSolleNoVinieta) extras.get(EXTRA_VEHICLE_CATEGORY);
        startDate = (Calendar) extras.get(EXTRA_START_DATE);
        duration = (VignetteDuration) extras.getParcelable(EXTRA_DURATION);
        registrationNumber = extras.getString(EXTRA_REGISTRATION_NUMBER);
        chassis = extras.getString(EXTRA_CHASSIS);
        buyerName = extras.getString(EXTRA_BUYER_NAME);
        buyerPhone = extras.getString(EXTRA_BUYER_PHONE);
        buyerEmail = extras.getString(EXTRA_BUYER_EMAIL);
        country = extras.getString(EXTRA_COUNTRY);
        isSmsPayment = extras.getBoolean(EXTRA_SMS_PAYMENT);
        if(isSmsPayment) smsCategory = extras.getString(EXTRA_SMS_CATEGORY);
    }

    /**
     * Adds the duration's days, then its months, then takes off one day so the end date is the
     * last day covered; a start on day 10 with a one-month duration gives day 10 of the next month
     * minus one, so day 9.
     */
    private Calendar getEndDate() {
        Calendar calendar = (Calendar) startDate.clone();
        calendar.add(Calendar.DAY_OF_YEAR, duration.getDaysAvailable());
        calendar.add(Calendar.MONTH, duration.getMonthsAvailable());
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the terms screen with RESULT_OK ticks the checkbox, the same as the user
        // accepting by hand.
        if(requestCode == TERMENI_SI_CONDITII_RESULT && resultCode == RESULT_OK) cbTerms.setChecked(true);
        // Any result other than RESULT_OK from the SMS composer shows a dialog telling the user to
        // follow the SMS instructions and wait for confirmation by SMS.
        if(requestCode == SMS_PAYMENT && resultCode != RESULT_OK) DialogUtils.showYesDialog(RovinietaConfirmActivity.this, "Urmati indicatiile primite prin SMS! Confirmarea platii o veti primi tot prin SMS!", "Ok", null);
    }
}
