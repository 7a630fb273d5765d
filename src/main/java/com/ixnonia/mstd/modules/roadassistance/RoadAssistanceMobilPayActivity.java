/*
 * Opens a payment page in a WebView for the selected road assistance card and reacts to its result
 * redirect. afterViews reads the shared order info and selected card from SollenoApplication, plus
 * the logged-in user's email. It builds the query string and loads the page. The WebViewClient
 * checks each page start for the success or failure URL: success opens the payment result
 * activity, and failure shows an error dialog whose OK goes back.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@EActivity(R.layout.road_assistance_mobil_pay_activity)
public class RoadAssistanceMobilPayActivity extends ActivityBaseWhite
{
	@ViewById(R.id.webview)
	WebView webview;
	/**
	 * Set when the first result URL is seen, so a later page start matching a result URL is
	 * ignored instead of opening a second result screen or dialog.
	 */
	boolean responseReceived = false;
	
	@Override
	public void onStart()
	{
		super.onStart();
		AnalyticsUtils.activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		AnalyticsUtils.activityStop(this);
	}
	
	@AfterViews
	public void afterViews()
	{
		AnalyticsUtils.sendView("/application/RoadAssistanceCardConfirmationScreen");
		
		setTitle("Plata " + ( SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta"));
		
		Log.e("MOBILPAY", "*** afterViews ***");
		
		// Stays empty for guests and users who are not logged in, and is still sent as an empty
		// user_email parameter.
		String userEmail = "";
		if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn)
		{
			userEmail = DataStore.getInstance().user.email;
		}
		
		// The SMS payment option chooses a separate page; both pages get the same query
		// parameters.
		String url = (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? "https://m.shop.example/shop-9695-sms" : "https://m.shop.example/shop-9695");
        
        float payTotal = 0f;
		if (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment())
		{
			payTotal = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentSMSPrice());
		}
		else
		{
			payTotal = Float.parseFloat(SollenoApplication.roadAssistanceSelectedCard.getCurrentPrice());
		}
		
		// Name and email values are URL-encoded, so a first name "Ana Maria" is sent as
		// "Ana+Maria". The order id and final price are appended as they are.
		url += "?id_order=" + SollenoApplication.roadAssistanceOrderInfo.orderID;
		url += "&lastname=" + encodeParam(SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName);
		url += "&firstname=" + encodeParam(SollenoApplication.roadAssistanceOrderInfo.ownerInfoFirstName);
		url += "&price=" + SollenoApplication.roadAssistanceOrderInfo.finalPrice;

		url += "&user_email=" + encodeParam(userEmail);

		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				
				Log.e("MOBILPAY", "onPageStarted *** " + url);
				// Result URLs are matched by substring when the page starts loading. The redirect
				// is therefore caught before the result page renders, and loading is stopped.
				if (!responseReceived)
				{
					if (url.contains("shop.example/ok"))
					{
						responseReceived = true;
						webview.stopLoading();
						
						AnalyticsUtils.sendView("/application/RoadAssistanceCardConfirmationScreen/" + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? "SMS" : "Card") + "PaymentOK");
						
						//payment ok
						view.stopLoading();
						RoadAssistancePaymentResultActivity_.intent(RoadAssistanceMobilPayActivity.this).start();
					}
					else if (url.contains("shop.example/not-ok"))
					{
						responseReceived = true;
						webview.stopLoading();
						
						AnalyticsUtils.sendView("/application/RoadAssistanceCardConfirmationScreen/" + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? "SMS" : "Card") + "PaymentERROR");
						
                        //payment error
                        view.stopLoading();
						
						AlertDialog.Builder builder = new AlertDialog.Builder(RoadAssistanceMobilPayActivity.this);
						builder.setTitle("Eroare");
						builder.setMessage("Plata " + (SollenoApplication.roadAssistanceOrderInfo.isSMSPayment() ? "SMS" : "card") + " esuata. Va rugam sa reluati procesul.");
						builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialogInterface, int i)
							{
								// OK leaves through onBackPressed, so the user returns to the
								// previous screen to start over.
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
	
	// URL-encodes a query parameter value; null is passed on as "null"
	private static String encodeParam(String value)
	{
		if (value == null)
		{
			return "null";
		}
		try
		{
			// Every Java platform must support UTF-8, so the fallback to the raw value is not
			// expected to run.
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return value;
		}
	}
	
	@Override
	public void commandDispatched(Command command)
	{
		// The action bar right button opens the payment result screen directly, without waiting
		// for a result URL.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
		{
			RoadAssistancePaymentResultActivity_.intent(this).start();
		}
		else
		{
			super.commandDispatched(command);
		}
	}
}
