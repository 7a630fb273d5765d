package com.ixnonia.mstd.modules.bridgetoll;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

/**
 * Shows the terms of the bridge toll purchase. Accepting them is the confirmation screen's
 * checkbox, so OK only closes this screen.
 */
public class BridgeTollTermsActivity extends ActivityBaseWhite {
    WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
