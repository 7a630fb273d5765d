/*
 * Shows the terms in a WebView with JavaScript enabled, loading a fixed page once the views are
 * bound and setting the screen title; it has no buttons and sets no result.
 */
package net.zenvevik.android.solleno.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

@EActivity(R.layout._reset_pass)
public class TermeniSiConditiiAccount extends ActivityBaseWhite{

	@ViewById(R.id.webView) protected WebView webView;

	@AfterViews
	public void loadTAndC(){
		setTitle("Termeni si conditii");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("http://m.portal.example/termeni");
	}
}
