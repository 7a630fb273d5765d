/*
 * Builds a travel insurance payment URL from the order held in SollenoApplication.travelInsurance
 * and the logged-in user's e-mail, loads it in a WebView, and reacts to the gateway's final
 * redirect. The first page start whose URL contains the success marker opens
 * TravelInsuranceResultActivity and closes this screen, and the failure marker shows an error
 * dialog. responseReceived keeps either outcome from firing twice. The order must already carry
 * its id, offer and contact e-mail when this screen is created.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The payment page of the travel insurance order saved by the confirmation screen
 * (travelInsurance.sollenoOrderID). When the page reports success it opens the result screen.
 */
public class TravelInsurancePaymentActivity extends ActivityBaseWhite {
    WebView webview;
    boolean responseReceived = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mstd_payment_activity);
        AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Plata", null, null);

        setTitle("Asigurare de calatorie");

        webview = (WebView) findViewById(R.id.webview);

        // When no user is logged in, user_email is sent empty, so the parameter is always present.
        String userEmail = "";
        if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn) {
            userEmail = DataStore.getInstance().user.email;
        }

        String url = SollenoApplication.IS_DEBUG_MODE ? "https://www.staging.example/" : "https://www.shop.example/";
        url = url + "mobile/index/shop-asigurarecalatorie";
        url = url + "?id_order=" + SollenoApplication.travelInsurance.sollenoOrderID;
        url = url + "&price=" + SollenoApplication.travelInsurance.offer.price;
        url = url + "&email=" + encodeParam(SollenoApplication.travelInsurance.contactEmail);
        url = url + "&user_email=" + encodeParam(userEmail);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("MOBILPAY", "onPageStarted *** " + url);
                if (!responseReceived) {
                    if (url.contains("shop.example/ok")) {
                        // Set before navigating, so a later page start matching either marker is
                        // ignored.
                        responseReceived = true;
                        view.stopLoading();

                        Intent nextActivity = new Intent(TravelInsurancePaymentActivity.this, TravelInsuranceResultActivity.class);
                        startActivity(nextActivity);
                        // Finishing drops the payment page, so back from the result screen skips
                        // it.
                        finish();
                    } else if (url.contains("shop.example/not-ok")) {
                        responseReceived = true;
                        view.stopLoading();

                        new AlertDialog.Builder(TravelInsurancePaymentActivity.this)
                                .setTitle("Eroare")
                                .setMessage("Plata card esuata. Va rugam sa reluati procesul.")
                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        onBackPressed();
                                    }
                                })
                                .show();
                    }
                }
            }
        });
        webview.loadUrl(url);
    }

    // URL-encodes a query parameter value
    private static String encodeParam(String value) {
        try {
            // Form encoding is used, so a space becomes + and @ becomes %40. UTF-8 is a charset
            // every Java platform supports, so the raw-value fallback is reached only in theory.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
