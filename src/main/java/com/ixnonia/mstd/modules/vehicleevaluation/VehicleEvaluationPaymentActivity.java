/*
 * Loads the web payment page for the order held in SollenoApplication.vehicleEvaluationOrderInfo
 * in a WebView and checks every page the WebView starts for a success or failure address. The
 * order's id, price and email go into the query string, together with the logged-in user's email
 * when there is one. On success it opens the result screen and finishes itself; on failure it
 * shows a non-cancelable dialog whose OK button goes back.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.quaterio.solleno.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

public class VehicleEvaluationPaymentActivity extends MSTDBaseActivity {

    static final String TAG = "VE_PaymentActivity";
    /**
     * Intent extra key; goToNextScreen always sets it to true.
     */
    public static final String KEY_PAYMENT_MADE = "paymentMade";

    WebView webview;
    /**
     * Set at the first success or failure address; later page starts such as further redirects are
     * then ignored, so the outcome is handled once.
     */
    boolean responseReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_evaluation_payment);

        setTitle("Plata evaluare auto");

        AnalyticsUtils.sendView("/application/evaluare_auto/cumpara_evaluare");

        webview = (WebView) findViewById(R.id.webview);

        // The host depends on the debug flag, and the path picks the SMS or card checkout from the
        // order's payment method.
        String url = SollenoApplication.IS_DEBUG_MODE ? "http://www.staging.example/" : "https://www.shop.example/";
        url = url + (SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.isSMSPayment() ? "mobile/index/shop-evaluareauto-sms" : "mobile/index/shop-evaluareauto");

        // Stays empty for guests and users who are not logged in, so user_email is then sent with
        // an empty value.
        String userEmail = "";
        if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn) {
            userEmail = DataStore.getInstance().user.email;
        }
        // Only the two email values are percent-encoded; id and price are appended as they are.
        url = url + "?id_order=" + SollenoApplication.vehicleEvaluationOrderInfo.id;
        url = url + "&price=" + SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.price;
        url = url + "&email=" + Uri.encode(SollenoApplication.vehicleEvaluationOrderInfo.email);
        url = url + "&user_email=" + Uri.encode(userEmail);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("MOBILPAY", "onPageStarted *** " + url);
                if (!responseReceived) {
                    if (url.contains("shop.example/ok")) {
                        responseReceived = true;
                        webview.stopLoading();
                        view.stopLoading();

                        goToNextScreen();
                    } else if (url.contains("shop.example/not-ok")) {
                        responseReceived = true;
                        webview.stopLoading();
                        view.stopLoading();

                        // The dialog can only be left through OK, which calls onBackPressed to
                        // leave this screen.
                        SimpleDialog dialog = new SimpleDialog(VehicleEvaluationPaymentActivity.this);
                        dialog.title("Eroare");
                        dialog.message("Plata " + (SollenoApplication.vehicleEvaluationOrderInfo.paymentMethod.isSMSPayment() ? "SMS" : "card") + " esuata. Va rugam sa reluati procesul.");
                        dialog.positiveAction("OK");
                        dialog.positiveActionClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                        dialog.cancelable(false);
                        dialog.show();
                    }
                }
            }
        });

        webview.loadUrl(url);
    }

    /**
     * Puts a continue button in the base activity's action bar container; it takes the same path
     * as a successful payment.
     */
    void addContinueBtn() {
        Button continueBtn = new Button(this);
        continueBtn.applyStyle(R.style.LightRaiseColorButtonRippleStyle);
        continueBtn.setText("Continua");
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextScreen();
            }
        });
        actionBarRightContainer.addView(continueBtn);
    }

    /**
     * finish() removes the payment screen, so back from the result screen does not return to the
     * payment page.
     */
    public void goToNextScreen() {
        Intent nextActivity = new Intent(this, VehicleEvaluationResultActivity.class);
        nextActivity.putExtra(KEY_PAYMENT_MADE, true);
        startActivity(nextActivity);
        finish();
    }
}
