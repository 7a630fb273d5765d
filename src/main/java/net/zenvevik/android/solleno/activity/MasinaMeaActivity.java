/*
 * Extends the home-page car screen with a stats call on creation and push-notification handling.
 * When launched from a push, it marks the stored notification entry as viewed. On each resume it
 * starts the static intent held by SolleNoActivity if that intent carries the push flag, then
 * clears it and cancels the related notification.
 */
package net.zenvevik.android.solleno.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.googlecode.androidannotations.annotations.EActivity;
import com.ixnonia.mstd.modules.homepage.HomepageMyCarActivity;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.utils.Logger;

@EActivity
public class MasinaMeaActivity extends HomepageMyCarActivity {
	
	public static int ADD_CAR_REQUEST_CODE = 1001;
	public static int EDIT_CAR_REQUEST_CODE = 1002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Sends a stats call labelled with this screen's name each time the activity is created.
		new SollenoApi(this).vodafoneMStats("Masina mea");
		
		// Mark the notification entry as viewed when opened from a push
		Boolean fromNotification = getIntent().getBooleanExtra("pushnotification", false);
		if (fromNotification) {
			DBNotifications notif1 = new DBNotifications();
			// A missing push_entry extra defaults to 0, and that id is still passed to setViewed.
			Long entryId = getIntent().getLongExtra("push_entry", 0);
			notif1.setViewed(entryId);
		}
		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    Preferences pref = new Preferences(this);
	    // Checked on every resume; a stored intent without the push flag is neither started nor
	    // cleared.
	    if (SolleNoActivity.intent != null) {
	    	Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
	    	Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
	    	Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
	    	// SolleNoActivity.intent is a static pending intent. It is cleared after being started
	    	// so later resumes do not relaunch it.
	    	if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
	    		Logger.e("START onCreate().createNotification");
	    		startActivity(SolleNoActivity.intent);
	    		SolleNoActivity.intent = null;
	    		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    		// Only the notification whose id is one below SollenoApplication.notificationId is
	    		// cancelled.
	    		mNotificationManager.cancel(SollenoApplication.notificationId-1);
	    		Logger.e("END onCreate().createNotification");
	    	}
	    }
	}
}
