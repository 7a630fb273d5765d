/*
 * Confirmation screen of the vehicle evaluation flow, shown before the payment screen,
 * VehicleEvaluationPaymentActivity. onCreate binds the views, loads the car icon with Picasso,
 * fills the texts through loadTexts and starts with the terms box ticked. The continue button then
 * opens the payment screen only while that box is checked. saveData sends the order with the save
 * method and stores the id the server returns on the shared order info. On success it opens the
 * payment screen; otherwise it shows an error dialog.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.ixnonia.mstd.widgets.VehicleEvaluationResultListCell;
import com.quaterio.solleno.R;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;
import com.squareup.picasso.Picasso;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Shows a summary of SollenoApplication.vehicleEvaluationOrderInfo and asks the user to accept the
 * terms before payment. That order info, its carIconUrl and its paymentMethod must already be set
 * before this screen opens.
 */
public class VehicleEvaluationConfirmationActivity extends MSTDBaseActivity {

    /**
     * Tag used when logging the raw saveData response.
     */
    static final String TAG = "VE_ConfirmationActivity";

    /**
     * VAT rate as a fraction, so the total is the net price times 1.20.
     */
    static final double VAT_VALUE = 0.20;

    ImageView carIcon;

    TextView vehicleInfo;
    TextView email;
    TextView phone;
    TextView productName;
    TextView productPrice;

    /**
     * Both cells are turned into header rows in onCreate: one titles the order summary, and the
     * other shows the order total.
     */
    VehicleEvaluationResultListCell listItem1;
    VehicleEvaluationResultListCell listItem5;

    TextView viewTermsBtn;
    CheckBox termsCheckbox;
    Button continueBtn;

    /**
     * The checkbox itself holds the real state; this field is only refreshed from it when the
     * terms container is pressed or continue is pressed.
     */
    boolean termsChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_evaluation_confirmation_activity);
        setTitle("Evaluare auto");
        AnalyticsUtils.sendView("/application/evaluare_auto/confirmare_evaluare");

        carIcon = (ImageView) findViewById(R.id.carIcon);

        vehicleInfo = (TextView) findViewById(R.id.vehicleInfo);
        email = (TextView) findViewById(R.id.email);
        phone = (TextView) findViewById(R.id.phone);
        productName = (TextView) findViewById(R.id.productName);
        productPrice = (TextView) findViewById(R.id.productPrice);

        viewTermsBtn = (TextView) findViewById(R.id.viewTermsBtn);
        termsCheckbox = (CheckBox) findViewById(R.id.termsCheckbox);
        continueBtn = (Button) findViewById(R.id.continueBtn);

        listItem1 = (VehicleEvaluationResultListCell) findViewById(R.id.listItem1);
        listItem5 = (VehicleEvaluationResultListCell ) findViewById(R.id.listItem5);

        // ORs in the underline flag so that the view's existing paint flags are kept.
        viewTermsBtn.setPaintFlags(viewTermsBtn.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);

        listItem1.setDisplayHeaderCell();
        listItem1.label.setText("Sumar comanda");
        listItem5.setDisplayHeaderCell();
        // The arrow is hidden and the value view is shown, because this header row displays the
        // total computed in loadTexts.
        listItem5.arrow.setVisibility(View.GONE);
        listItem5.value.setVisibility(View.VISIBLE);
        listItem5.label.setText("Total comanda");

        // Only spaces in the icon URL are encoded as %20 before Picasso loads it; other characters
        // are passed through unchanged.
        Picasso.with(this).load(SollenoApplication.vehicleEvaluationOrderInfo.carIconUrl.replaceAll(" ","%20")).into(carIcon);

        loadTexts();

        // The box starts ticked, so pressing continue without touching it goes straight on.
        termsCheckbox.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the counter view's sample button is hidden again each time this
        // screen comes back.
        setVehicleEvaluationCounterView();

        vehicleEvaluationCounterView.sampleBtn.setVisibility(View.GONE);
    }

    public void onTermsContainerPressed(View v) {
        // toggle based on the checkbox's actual state, which starts checked
        termsChecked = !termsCheckbox.isChecked();

        // Writing the inverted state back makes a tap anywhere in the container flip the box. A
        // checked box, for example, gives termsChecked false and becomes unchecked.
        termsCheckbox.setChecked(termsChecked);
    }

    public void onViewTermsBtnPressed(View v) {
        // show terms
        Intent nextActivity = new Intent(this, VehicleEvaluationTermsActivity.class);
        startActivity(nextActivity);
    }

    public void onContinueBtnPressed(View v) {
        // Reads the checkbox again instead of trusting termsChecked, so a direct tap on the box
        // itself also counts.
        termsChecked = termsCheckbox.isChecked();

        if (!termsChecked) {
            // Shows the dialog with a null title; the screen stays open until the terms are
            // accepted.
            showSimpleDialog(this, null, "Pentru a continua va rugam sa acceptati termenii achizitiei.");
        }
        else {
            Intent nextActivity = new Intent(this, VehicleEvaluationPaymentActivity.class);
            startActivity(nextActivity);
        }
    }

    /**************************************** Helpers *****************************************************************/

    void loadTexts() {
        vehicleInfo.setText(SollenoApplication.vehicleEvaluationOrderInfo.getVehicleInfo());
        email.setText(SollenoApplication.vehicleEvaluationOrderInfo.email);
        phone.setText(SollenoApplication.vehicleEvaluationOrderInfo.phone);

        productName.setText(SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.text);
        // Shows the net price with a "+ TVA" suffix. Html.fromHtml lets an HTML entity in the
        // currency text render as its character.
        productPrice.setText(SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.price + " " + Html.fromHtml(SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.currency) + " + TVA");
        // For example, if getFloatValue yields 100 for the price, 100 × (1 + 0.20) = 120.0, which
        // is shown as "120.00" followed by the currency. "%.2f" rounds to two decimals and uses
        // the default locale's decimal separator.
        listItem5.value.setText(String.format("%.2f", SollenoApplication.getFloatValue(SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.price) * (1+VAT_VALUE)) + " " + Html.fromHtml(SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.currency));
        continueBtn.setText("Plateste prin " + SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.name);
    }

    void saveData() {
        // The progress view stays up until the response is handled; both listener paths hide it.
        showProgress(getResources().getString(R.string.loading_text));
        VehicleEvaluationAPI.sendOrder(this, SollenoApplication.vehicleEvaluationOrderInfo, VehicleEvaluationAPI.SEND_ORDER_METHOD_SAVE_DATA, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response r) {
                // Both values start empty, and an empty status is not "ok", so any path that sets
                // no status ends as a failure.
                String wsCallMessage = "";
                String wsCallStatus = "";

                try {
                    Log.e(TAG, "RESPONSE: " + r.getContent());

                    // The response is expected to have the form
                    // {"response":{"status":..,"message":..,"data":{"id":..}}}. If status is "ok"
                    // but there is no data, the call is treated as an error. If status is anything
                    // other than "ok", the server's own message is the one shown to the user.
                    if (!r.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(r.getContent());

                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");

                            if (obj.has("message")) {
                                wsCallMessage = obj.getString("message");
                            }

                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");

                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        // Stores the server's order id on the shared order info;
                                        // getPrices sends this id as "order-id".
                                        SollenoApplication.vehicleEvaluationOrderInfo.id = obj.getJSONObject("data").getString("id");
                                    }
                                    else {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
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
                catch (Exception e) {
                    // Any exception, such as invalid JSON or a missing "id" in data, turns into an
                    // error whose message is the exception's localized message.
                    Logger.e(e);

                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")) {

                    // No dialog is shown once the activity is finishing. The dialog is posted
                    // through runOnUiThread so that it is created on the UI thread whichever
                    // thread runs this callback.
                    if (!isFinishing()) {

                        // The message is copied into a final local because wsCallMessage is
                        // reassigned, and the anonymous Runnable can only capture a final or
                        // effectively final variable.
                        final String errorMessage = wsCallMessage;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSimpleDialog(VehicleEvaluationConfirmationActivity.this, "Eroare", errorMessage);
                            }
                        });
                    }
                } else {
                    Intent nextActivity = new Intent(VehicleEvaluationConfirmationActivity.this, VehicleEvaluationPaymentActivity.class);
                    startActivity(nextActivity);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response r) {
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        showSimpleDialog(VehicleEvaluationConfirmationActivity.this, "Eroare", getResources().getString(R.string.Request_Timeout));
                    }
                });
            }
        });
    }
}
