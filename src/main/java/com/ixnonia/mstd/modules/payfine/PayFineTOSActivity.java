package com.ixnonia.mstd.modules.payfine;

import android.app.Activity;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

/**
 * Shows the terms of paying a fine. Accepting returns RESULT_OK, which ticks the check screen's
 * terms box; back returns RESULT_CANCELED.
 */
@EActivity(R.layout.mstd_terms_activity)
public class PayFineTOSActivity extends ActivityBaseWhite {

    @ViewById(R.id.webView)
    WebView webView;

    @AfterViews
    public void loadTerms() {
        setTitle("Termeni si conditii");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://m.portal.example/termeni");
    }

    @Click(R.id.okButton)
    public void returnWithOkResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
