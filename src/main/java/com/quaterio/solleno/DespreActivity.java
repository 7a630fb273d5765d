/*
 * Shows the contact and about screen: an HTML about text, phone and email fields that start a call
 * or an email chooser when tapped, and the app's version name and code read from the package
 * manager. When opened from a push notification, it marks that notification entry as viewed. On
 * resume it forwards a pending push intent held in SolleNoActivity.intent.
 */
package com.quaterio.solleno;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixnonia.mstd.tables.DBNotifications;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.utils.Logger;

public class DespreActivity extends BaseActivity
{
	TextView phone;
	TextView email;
	TextView about;
	TextView versionDetails;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.despre2);
		super.onCreate(savedInstanceState);
		
		String versionName = "";
		String versionCode = "";
		
		phone	 = (TextView)findViewById(R.id.valuePhone);
		email	 = (TextView)findViewById(R.id.valueEmail);
		about	 = (TextView)findViewById(R.id.valueAbout);
		versionDetails	 = (TextView)findViewById(R.id.valueVersionDetails);

		//daca este venim din PUSH
		if(getIntent().getBooleanExtra("pushnotification", false)){
	
			DBNotifications notification = new DBNotifications();	
			// push_entry identifies the stored notification entry; 0 is used when the extra is
			// missing.
			notification.setViewed(getIntent().getLongExtra("push_entry", 0));		
		}

		about.setText(Html.fromHtml(getResources().getString(R.string.contact_about)));
		
		phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_CALL places the call directly instead of opening the dialer, which needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+40700000000"));
				startActivity(intent);
			}
		});
		
		email.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
				  emailIntent.setType("text/plain");
				  emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "office@contact.example" });
                  emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Send from my Android");

                  // A chooser lets the user pick which app sends the plain-text message.
                  startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			}
		});
		
		try
		{
			// If the package lookup throws, both strings stay empty and the version line shows
			// blank values.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = versionName + pInfo.versionName;
			versionCode = versionCode + pInfo.versionCode;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
				
		versionDetails.setText(Html.fromHtml("<b>Versiune aplicatie:</b> "+ versionName + "<br><b>Cod versiune:</b> "+versionCode));

		setTitle("Contact");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		Logger.d("onResume().intent: "+SolleNoActivity.intent);
		// The pending intent is a static field shared with SolleNoActivity. It is cleared right
		// after being started, so it is forwarded only once.
		if(SolleNoActivity.intent != null)
		{
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: "+SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: "+SolleNoActivity.intent.getExtras());

			if(SolleNoActivity.intent.getBooleanExtra("pushnotification", false))
			{
				Logger.e("START onCreate().createNotification");

				startActivity(SolleNoActivity.intent);

				SolleNoActivity.intent = null;

				NotificationManager notificationManager = (NotificationManager)
						getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the matching notification from the status bar once its intent has been
				// forwarded.
				notificationManager.cancel(SollenoApplication.notificationId - 1);

				Logger.e("END onCreate().createNotification");
			}
		}
	}
	@Override
	public void initialize() throws Exception
	{
	}

	@Override
	public void setAction() throws Exception
	{
	}

}
