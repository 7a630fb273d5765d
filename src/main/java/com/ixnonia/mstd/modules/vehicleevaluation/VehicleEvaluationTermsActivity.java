package com.ixnonia.mstd.modules.vehicleevaluation;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.quaterio.solleno.R;

/**
 * Shows the terms of the vehicle evaluation purchase. Accepting them is the confirmation screen's
 * checkbox, so OK only closes this screen.
 */
public class VehicleEvaluationTermsActivity extends MSTDBaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mstd_terms_activity);
        setTitle("Termeni si conditii");

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://m.portal.example/termeni");

        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
