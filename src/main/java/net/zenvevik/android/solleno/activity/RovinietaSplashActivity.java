/*
 * Puts an optional intro screen in front of RovinietaActivity. The static startRovinietaOrSplash
 * reads the saved preference and opens either this screen or RovinietaActivity directly, with the
 * same registration number, chassis number and car id. The continue button saves the inverse of
 * the hide checkbox as that preference, forwards the three extras, and finishes this screen. The
 * activity also handles push notifications: onCreate marks an opened notification entry as viewed,
 * and onResume starts a pending intent held in SolleNoActivity's static field when it is flagged
 * as a push notification.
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

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.utils.DisplayUtils;
import net.zenvevik.android.utils.Logger;

@EActivity(R.layout._rovinieta_splash_activity)
public class RovinietaSplashActivity extends ActivityBaseWhite {

	/**
	 * The generated subclass injects these three extras, and they are passed unchanged to
	 * RovinietaActivity.
	 */
	@Extra
	protected String regNumber;

	@Extra
	protected String chassisNumber;

	@Extra
	long masinaID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// update notification as viewed
		if(getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications notifications = new DBNotifications();
			// If the push_entry extra is absent, the id defaults to 0.
			notifications.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// SolleNoActivity.intent is a static intent waiting to be opened. It is cleared right after
		// it starts, so a later onResume does not open it again.
		if(SolleNoActivity.intent != null) {
			
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			
			Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
			// A pending intent without the pushnotification flag is neither started nor cleared,
			// so it stays in the static field.
			if(SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				
				startActivity(SolleNoActivity.intent);
				SolleNoActivity.intent = null;
				
				NotificationManager mNotificationManager = (NotificationManager)
						getSystemService(Context.NOTIFICATION_SERVICE);
				// The id is computed from SollenoApplication.notificationId at this moment. If
				// that counter changes before this runs, a different notification is cancelled.
				mNotificationManager.cancel(SollenoApplication.notificationId - 1);
				
				
				Logger.e("END onCreate().createNotification");
			}
		}
	}

    @AfterViews
    protected void wrapToView() {
        ImageView back_btn = (ImageView)findViewById(R.id.back_btn);
        if (back_btn != null) {
            back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        }

        // Both views get the same 480f argument, so they are scaled alike.
        DisplayUtils.scaleHorizontally(this, R.id.rovinieta_splash_imageView, 480f);
        DisplayUtils.scaleHorizontally(this, R.id.rovinieta_splash_rlContainer, 480f);
    }
	
	@Click(R.id.rovinieta_splash_buton_continuare)
	protected void goToInputData() {
		
		Preferences preferences = new Preferences(this);
		// The checkbox means "hide", so its value is negated before saving. When it is checked,
		// showVignetteSplash becomes false, and startRovinietaOrSplash then opens
		// RovinietaActivity directly next time.
		preferences.setShowVignetteSplash(!((CheckBox) findViewById(R.id.cbHideSplash)).isChecked());

        // TRACK CONTINUE SPLASH
        analyticsUtils.trackUiAction("rovinieta_continue_splash");
		
		RovinietaActivity_.intent(this).registrationNumber(regNumber).chassisNumber(chassisNumber).masinaID(masinaID).start();
		// Finishing removes this screen from the back stack, so going back from RovinietaActivity
		// does not show it again.
		finish();
	}
	
	public static void startRovinietaOrSplash(Context context, final String regNumber, final String chassisNumber, final long masinaID) {
		
		Preferences preferences = new Preferences(context);
		
		if(preferences.showVignetteSplash()) {
			RovinietaSplashActivity_.intent(context).regNumber(regNumber).chassisNumber(chassisNumber).masinaID(masinaID).start();
		} else {
			RovinietaActivity_.intent(context).registrationNumber(regNumber).chassisNumber(chassisNumber).masinaID(masinaID).start();
		}
	}
}
