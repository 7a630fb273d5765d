/*
 * Shows the password-reset page in a WebView with JavaScript turned on, building the page URL from
 * the end of the link extra.
 */
package net.zenvevik.android.solleno.activity;

import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

@EActivity(R.layout._reset_pass)
public class ResetPasswordActivity extends ActivityBaseWhite {

    @ViewById(R.id.webView)
    protected WebView webView;

    @Extra
    String link;

    @AfterViews
    public void loadTAndC() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Keep only the last path segment of the received link
        int index = link.lastIndexOf('/');
        // The slash is kept, so a link ending in "/abc" loads the base URL plus "/abc"; a link
        // with no slash makes substring(-1) throw.
        webView.loadUrl("https://m.shop.example/reseteaza-parola" + link.substring(index));
    }
}
