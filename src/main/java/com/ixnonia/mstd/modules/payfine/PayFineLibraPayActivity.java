/*
 * Runs a fine payment inside a WebView and turns the gateway's final redirect into app navigation.
 * afterViews reads the payment URL from the intent and loads it. The WebViewClient watches every
 * page start, and the first URL containing the success or failure marker decides the outcome. The
 * success path forwards the request id and e-mail extras that this screen itself received, and the
 * failure path shows an error dialog whose OK goes back.
 */
package com.ixnonia.mstd.modules.payfine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

/**
 * The payment page of a fine: loads the URL the check screen built (extra pf_libra_pay_url). When
 * the page reports success it opens PayFineSuccessActivity with the request id and e-mail.
 */
@EActivity(R.layout.mstd_payment_activity)
public class PayFineLibraPayActivity extends ActivityBaseWhite {

    @ViewById(R.id.webview)
    WebView webview;
    /**
     * Set once a success or failure URL is seen, so any later matching page start neither opens a
     * second success screen nor shows the dialog again.
     */
    boolean responseReceived = false;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    @AfterViews
    public void afterViews() {
        AnalyticsUtils.sendView("/application/PlataAmendaPlata");

        setTitle(R.string.mstd_pf_pay_check_label);

        String url = getIntent().getStringExtra("pf_libra_pay_url");

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.e("LIBRAPAY", "onPageStarted *** " + url);
                if (!responseReceived) {
                    if (url.contains("shop.example/ok")) {
                        responseReceived = true;
                        // Loading stops so the gateway's result page is not rendered behind the
                        // next screen or the dialog.
                        view.stopLoading();

                        Intent intent = new Intent(PayFineLibraPayActivity.this, PayFineSuccessActivity_.class);
                        intent.putExtra("pf_request_id", getIntent().getStringExtra("pf_request_id"));
                        intent.putExtra("pf_email", getIntent().getStringExtra("pf_email"));
                        startActivity(intent);
                        // Finishing removes the payment page from the back stack, so back from the
                        // success screen does not return to it.
                        finish();
                    } else if (url.contains("shop.example/not-ok")) {
                        responseReceived = true;
                        view.stopLoading();

                        AlertDialog.Builder builder = new AlertDialog.Builder(PayFineLibraPayActivity.this);
                        builder.setTitle("Eroare");
                        builder.setMessage("Plata amenzii esuata. Va rugam sa reluati procesul.");
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // OK acts like the back key and leaves the payment page.
                                onBackPressed();
                            }
                        });
                        builder.show();
                    }
                }
            }
        });
        webview.loadUrl(url);
    }
}
