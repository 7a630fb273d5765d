/*
 * Shows the terms page in a JavaScript-enabled WebView and lets the user accept it. The OK button
 * returns RESULT_OK to the activity that started this one and closes this screen, while leaving
 * any other way, such as Back, sets no result in this class.
 */
package net.zenvevik.android.solleno.activity;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;

@EActivity(R.layout._termeni_si_conditii_rovinieta_activity)
public class TermeniSiConditiiRCA extends ActivityBaseWhite{

	@ViewById(R.id.webView) protected WebView webView;

	@AfterViews
	public void loadTAndC(){
		setTitle("Termeni si conditii");
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.loadUrl("http://m.portal.example/termeni");
	}

	@Click(R.id.okButton)
	public void returnWithOkResult(){
		setResult(Activity.RESULT_OK);
		finish();
	}
}
