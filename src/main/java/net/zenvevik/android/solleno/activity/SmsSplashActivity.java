/*
 * Optional screen shown before ParkingSMSActivity_, also used to forward a pending push
 * notification. startRovinietaOrSplash reads the stored preference and opens either this screen or
 * the parking screen directly, passing the registration number and masinaID to both. The confirm
 * button saves the checkbox choice and moves on. onCreate marks its own push entry viewed, while
 * onResume forwards the static SolleNoActivity.intent and clears it.
 */
package net.zenvevik.android.solleno.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.activity.BaseActivity;
import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.utils.DisplayUtils;
import net.zenvevik.android.utils.Logger;

@EActivity(R.layout.sms_splash_activity)
public class SmsSplashActivity extends BaseActivity {
	
	@Extra protected String regNumber;
	@Extra long masinaID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// When started from a push, the entry with the push_entry id is marked viewed; a missing
		// id gives 0.
		if(getIntent().getBooleanExtra("pushnotification", false))
		{
			DBNotifications dBNotifications = new DBNotifications();
			dBNotifications.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.d("onResume().intent: "+SolleNoActivity.intent);
		if(SolleNoActivity.intent!=null)
			Logger.d("onResume().intent.getExtras(): "+SolleNoActivity.intent.getExtras());
		if(null!=SolleNoActivity.intent)
		{
			Logger.e("onResume().pushnotification: "+SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: "+SolleNoActivity.intent.getExtras());
			
			// forward a pending push notification intent and clear its notification
			if(SolleNoActivity.intent.getBooleanExtra("pushnotification", false))
			{
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				// Cleared after forwarding, so a later onResume does not start the same intent
				// again.
				SolleNoActivity.intent=null;
				
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        // Cancels the notification whose id is one below
		        // SollenoApplication.notificationId.
		        notificationManager.cancel(SollenoApplication.notificationId-1);
		        
		        Logger.e("END onCreate().createNotification");
			}
		}
		
	}
	
	@AfterViews
	protected void wrapToView() {
		@SuppressWarnings("deprecation")
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		if (back_btn != null) {
			// The back button image is swapped for the home drawable only when the layout has a
			// back_btn view.
			back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
		}

		DisplayUtils.scaleHorizontally(this, R.id.sms_splash_imageView, 480);
		DisplayUtils.scaleHorizontally(this, R.id.sms_splash_rlContainer, 480);
		
	}

	@Click(R.id.confirmBtn)
	protected void goToInputData() {
		Preferences preferences = new Preferences(this);
		// A checked box turns the splash off, so later calls to startRovinietaOrSplash go straight
		// to the parking screen.
		preferences.setShowSmsSplash(!((CheckBox)findViewById(R.id.cbHideSplash)).isChecked());
		ParkingSMSActivity_.intent(this).registrationNumber(regNumber).masinaID(masinaID).start();
		finish();
	}

	public static void startRovinietaOrSplash(Context context, String regNumber, long masinaID) {
		Preferences preferences = new Preferences(context);
		if (preferences.showSmsSplash()){
			SmsSplashActivity_.intent(context).regNumber(regNumber).masinaID(masinaID).start();
		} else {
			ParkingSMSActivity_.intent(context).registrationNumber(regNumber).masinaID(masinaID).start();
		}
	}
}
