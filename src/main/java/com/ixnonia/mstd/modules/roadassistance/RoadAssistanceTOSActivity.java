package com.ixnonia.mstd.modules.roadassistance;

import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

/**
 * Shows the terms of the road assistance purchase. Accepting them is the confirmation screen's
 * checkbox, so this screen returns nothing.
 */
@EActivity(R.layout.mstd_terms_activity)
public class RoadAssistanceTOSActivity extends ActivityBaseWhite {

    @ViewById(R.id.webView)
    WebView webView;

    @AfterViews
    public void loadTerms() {
        setTitle("Termeni si conditii");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://m.portal.example/termeni");
    }

    @Click(R.id.okButton)
    public void okPressed() {
        finish();
    }
}
