/*
 * Shows a summary of a pending road assistance card order and submits it. Once the layout's views
 * are injected, afterViews fills the summary rows from the shared application-level selected card
 * and order info, inflates a payment-details panel chosen by payment type, and draws the terms
 * checkbox. The submit button checks the termsChecked flag, which only the terms button flips.
 * Once it is set, placeOrder copies the shared order fields into a parameter map, sends them
 * through RoadAssistanceAPI and parses the JSON reply. A successful reply stores the order id back
 * into the shared order info, and processOrder then reads it to pick the next screen.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Confirmation screen for a road assistance card order. It reads the shared
 * SollenoApplication.roadAssistanceSelectedCard and roadAssistanceOrderInfo, so both must be filled
 * in before this activity starts.
 */
@EActivity(R.layout.road_assistance_card_confirmation_activity)
public class RoadAssistanceCardConfirmationActivity extends ActivityBaseWhite {

    /**
     * Starts false for every new activity instance; only onTermsBtnPressed flips it, and
     * onSubmitBtnPressed refuses to place the order while it is false.
     */
    boolean termsChecked = false;

    @Click(R.id.termsText)
    public void termTextClicked() {
        // Only opens the terms screen; reading the terms does not tick the checkbox, which changes
        // solely through termsBtn.
        RoadAssistanceTOSActivity_.intent(getContext()).start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop, so the analytics tool sees each visible period of
        // this screen.
        AnalyticsUtils.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    /**
     * These view fields are filled by AndroidAnnotations in the generated subclass before
     * afterViews runs, so they are still null in any code that runs earlier.
     */
    @ViewById(R.id.listValue1)
    TextView listValue1;

    @ViewById(R.id.listValue2)
    TextView listValue2;

    @ViewById(R.id.listValue3)
    TextView listValue3;

    @ViewById(R.id.listValue4)
    TextView listValue4;

    @ViewById(R.id.listValue41)
    TextView listValue41;

    @ViewById(R.id.listValue5)
    TextView listValue5;

    @ViewById(R.id.listValue6)
    TextView listValue6;

    @ViewById(R.id.listLabel6b)
    TextView listLabel6b;

    @ViewById(R.id.paymentDetailsContainer)
    RelativeLayout paymentDetailsContainer;

    @ViewById(R.id.termsBtn)
    ImageButton termsBtn;

    @ViewById(R.id.termsText)
    TextView termsText;

    /**
     * Runs once the injected views exist. It assumes roadAssistanceSelectedCard and
     * roadAssistanceOrderInfo are non-null and that their numeric string fields parse, since parse
     * failures here throw and nothing catches them.
     */
    @AfterViews
    public void afterViews() {

        //track screen
        AnalyticsUtils.sendView("/application/9695/" + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CardAnual" : "CardVacanta") + SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "") + "ConfirmareCard");

        // isAnnual picks between the two card kinds in the same way for the analytics path, the
        // title and the first row.
        setTitle("Confirmare - " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta"));

        listValue1.setText((SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta") + " - " + SollenoApplication.roadAssistanceSelectedCard.cardTitle);

        // finalizationStartDate holds epoch milliseconds as a decimal string; a non-numeric value
        // makes parseLong throw NumberFormatException and stops the screen setup.
        long startDateLong = Long.parseLong(SollenoApplication.roadAssistanceOrderInfo.finalizationStartDate);
        // Calendar.getInstance uses the device's default time zone, so the shown start and end
        // days follow the device setting.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startDateLong);

        String startDate = sdf.format(calendar.getTime());
        String endDate;

        // Adds 364 or 14 days so the range counts both ends: the start day plus 364 more days is
        // the 365 shown in the label below for an annual card, and 14 added days give the 15 shown
        // for a vacation card.
        calendar.add(Calendar.DAY_OF_MONTH, SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? 364 : 14);
        endDate = sdf.format(calendar.getTime());


        listValue2.setText(startDate + " - " + endDate + " (" + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? 365 : 15) + " zile)");
        listValue3.setText(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategoryName + " - " + SollenoApplication.roadAssistanceOrderInfo.vehicleInfoNumber);
        listValue4.setText(SollenoApplication.roadAssistanceOrderInfo.getOwnerName());
        listValue41.setText(SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone);


        float discount = SollenoApplication.roadAssistanceOrderInfo.getVoucherValue();
        float cardPriceFlt;
        float finalPriceFlt;
        String currency;
        if (SollenoApplication.roadAssistanceOrderInfo.isCardPayment() || SollenoApplication.roadAssistanceOrderInfo.isDeliveryPayment()) {
            cardPriceFlt = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.cardOriginalPrice);
            finalPriceFlt = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentPrice());
            currency  = SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrency;
        } else {
            cardPriceFlt = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.cardOriginalPriceSMS);
            finalPriceFlt = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentSMSPrice());
            currency  = SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrencySMS;
        }

        currency = " " + currency;

        float finalPrice = finalPriceFlt - (cardPriceFlt * discount);

        listValue5.setText("" + finalPrice + currency + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? " + TVA" : ""));

        if (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() && discount > 0) {
            listValue5.setText(discount  + currency + " + TVA");
        }

        // the price computed by the order info is the one finally shown
        listValue5.setText("" + SollenoApplication.roadAssistanceOrderInfo.finalPrice + currency + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ?  " + TVA" : ""));


        // SMS payments get an asterisk after the payment type name, and listLabel6b is made
        // visible only in that same case.
        listValue6.setText(SollenoApplication.roadAssistanceOrderInfo.getPaymentTypeName() + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? "*" : ""));
        listLabel6b.setVisibility(SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? View.VISIBLE : View.GONE);

        // Clearing first keeps a single details panel even if this runs again on the same
        // container. The layout check runs in order: card payment, then SMS, and anything else
        // gets the delivery layout. Inflating with attachToRoot false applies the container's
        // layout params while addView does the attaching.
        paymentDetailsContainer.removeAllViews();
        View paymentDetailsView = getLayoutInflater().inflate(
                SollenoApplication.roadAssistanceOrderInfo.isCardPayment()
                        ? R.layout.road_assistance_card_confirmation_card_payment_details
                        : (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? R.layout.road_assistance_card_confirmation_sms_payment_details : R.layout.road_assistance_card_confirmation_delivery_payment_details)
                ,  paymentDetailsContainer, false);
        paymentDetailsContainer.addView(paymentDetailsView);

        // Draws the checkbox image for the current termsChecked value, which is false for a new
        // instance.
        toggleTermsBtn();
    }

    @Click(R.id.submitButton)
    void onSubmitBtnPressed() {

        // Without accepted terms the user only gets a dismiss-only dialog; no request is sent and
        // no progress indicator appears in this branch.
        if (!termsChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Pentru a continua va rugam sa acceptati termenii achizitiei.");
            builder.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return;
        }

        placeOrder();

    }

    @Click(R.id.termsBtn)
    void onTermsBtnPressed() {
        // The flag is flipped before toggleTermsBtn runs, so the image shows the new state.
        termsChecked = !termsChecked;
        toggleTermsBtn();
    }

    /**
     * Mirrors termsChecked into termsBtn's image and holds no state of its own, so callers must
     * change the flag before calling it.
     */
    void toggleTermsBtn() {
        termsBtn.setImageResource(termsChecked ? R.drawable.csm_checkbox_checked : R.drawable.csm_checkbox_unchecked);
    }

    void placeOrder() {
        // The progress indicator is hidden again in both listener callbacks, after the response is
        // handled.
        showProgress(getResources().getString(R.string.loading_text));

        HashMap<String, String> params = new HashMap<String, String>();

        // Stays 0 when paymentType is null or not an integer; the exception is only printed and
        // the order is still sent with payment_type 0.
        int paymentType = 0;

        try {
            paymentType = Integer.parseInt(SollenoApplication.roadAssistanceOrderInfo.paymentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Annual cards never send payment type 1: a stored "1" on an annual card goes out as "2",
        // while on a vacation card it stays "1".
        if (SollenoApplication.roadAssistanceSelectedCard.isAnnual() && paymentType == 1) {
            paymentType = 2;
        }

        // Every value is copied as a string from the shared state; HashMap accepts null values, so
        // nothing here rejects a field the user left unset.
        params.put("card_type", SollenoApplication.roadAssistanceSelectedCard.cardType);
        params.put("card_id", SollenoApplication.roadAssistanceSelectedCard.cardID);

        params.put("car_number", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoNumber);
        params.put("car_year", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoYear);
        params.put("car_seats", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoSeats);
        params.put("car_color_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColor);
        params.put("car_color_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColorName);
        params.put("car_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory);
        params.put("car_type_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategoryName);
        params.put("car_brand_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand);
        params.put("car_brand_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrandName);
        params.put("car_model_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel);
        params.put("car_model_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName);
        params.put("usage_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUsage);
        params.put("usage_type_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUsageName);
        params.put("leasing_company", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoLeasingCompany);
        params.put("client_type_id", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwner);
        params.put("client_type_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwnerName);

        params.put("contact_first_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoFirstName);
        params.put("contact_last_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName);
        params.put("contact_email", SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail);
        params.put("contact_phone", SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone);
        params.put("client_cnp", SollenoApplication.roadAssistanceOrderInfo.ownerInfoCNP);
        params.put("client_county_id", SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict);

        params.put("client_county_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrictName);
        params.put("client_city_id", SollenoApplication.roadAssistanceOrderInfo.ownerInfoCity);
        params.put("client_city_name", SollenoApplication.roadAssistanceOrderInfo.ownerInfoCityName);

        params.put("company_name", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoName);
        params.put("company_cui", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCUI);
        params.put("company_email", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail);
        params.put("company_phone", SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone);

        params.put("payment_type", "" + paymentType);
        // The start date is sent through RoadAssistanceAPI.formatDate instead of as the raw
        // milliseconds string that afterViews parses.
        params.put("start_date", RoadAssistanceAPI.formatDate(SollenoApplication.roadAssistanceOrderInfo.finalizationStartDate));

        params.put("details", SollenoApplication.roadAssistanceOrderInfo.finalizationDetails);
        params.put("voucher", SollenoApplication.roadAssistanceOrderInfo.finalizationVoucherCode);

        params.put("user_type", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserType);
        params.put("user_type_name", SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserTypeName);

        // The listener has two paths: onRequestSuccessful parses the body, and onError, whatever
        // the status, only hides the progress indicator and then shows a timeout toast.
        RoadAssistanceAPI.placeOrder(params, this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {

                // The status starts empty, so any path that neither reads a status nor sets
                // "error" still fails the ok check below.
                String wsCallStatus = "";
                String wsCallMessage = "";


                try {
                    Logger.d("RESPONSE: " + response.getContent());

                    Log.e("PLACE ORDER RESPONSE", response.getContent());

                    // The expected body is {"response":{"status":"ok","data":{"order_id":...}}};
                    // each missing level sets the status to error with a fixed message, and an
                    // empty body gets its own message.
                    if (!response.getContent().isEmpty()) {

                        JSONObject container = new JSONObject(response.getContent());
                        if (container.has("response")) {
                            JSONObject responseContainer = container.getJSONObject("response");

                            if (responseContainer.has("status")) {
                                wsCallStatus = responseContainer.getString("status");
                                // The comparison ignores case, so "OK" or "Ok" from the server
                                // also count as success.
                                if (wsCallStatus.equalsIgnoreCase("ok")) {

                                    if (responseContainer.has("data")) {
                                        JSONObject dataContainer = responseContainer.getJSONObject("data");
                                        // getString throws if order_id is absent, which lands in
                                        // the catch below and turns the call into an error.
                                        String orderId = dataContainer.getString("order_id");
                                        SollenoApplication.roadAssistanceOrderInfo.orderID = orderId;
                                    }
                                    else {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                                else {
                                    // For a status other than ok, the server's message is shown;
                                    // if message is missing, getString throws and the exception
                                    // text is shown instead.
                                    wsCallMessage = responseContainer.getString("message");
                                }
                            }
                            else {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch (Exception ex) {
                    // Catches JSON parse errors and any exception from reading the content; the
                    // localized exception message becomes the dialog text.
                    Logger.e(ex);
                    wsCallStatus = "error";
                    wsCallMessage = ex.getLocalizedMessage();
                }

                // isFinishing skips the dialog when the activity is closing, because a dialog
                // cannot be shown on a finishing activity's window; the progress indicator is
                // still hidden below.
                if (!wsCallStatus.equalsIgnoreCase("ok") && !isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Eroare");
                    builder.setMessage(wsCallMessage);
                    builder.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
                else if (wsCallStatus.equalsIgnoreCase("ok")) {
                    // processOrder starts the next activity or shows its own error dialog before
                    // hideProgress runs on the following line.
                    processOrder();
                }

                hideProgress();
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // The toast is passed as the callback to hideProgress, so it appears only after
                // the progress indicator is gone.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RoadAssistanceCardConfirmationActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    void processOrder() {

        // An order id of "" or "0" is not treated as usable; the user gets a dialog and stays on
        // this screen, where submitting again sends a new request.
        if (SollenoApplication.roadAssistanceOrderInfo.orderID.equalsIgnoreCase("") || SollenoApplication.roadAssistanceOrderInfo.orderID.equalsIgnoreCase("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Cererea nu a putut fi procesata.");
            builder.setNeutralButton("OK",  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            return;
        }

        // Annual cards with any payment type other than card go straight to the payment result
        // screen; every other case, meaning an annual card paid by card or any vacation card,
        // starts the activity in the else branch.
        if (SollenoApplication.roadAssistanceSelectedCard.isAnnual() && !SollenoApplication.roadAssistanceOrderInfo.isCardPayment()) {
            RoadAssistancePaymentResultActivity_.intent(this).start();
        }
        else {
            RoadAssistanceMobilPayActivity_.intent(this).start();
        }
    }
}
