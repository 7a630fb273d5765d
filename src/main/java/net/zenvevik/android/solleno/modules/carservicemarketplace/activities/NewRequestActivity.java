/*
 * Entry screen of the car service module. It marks a push notification as viewed, prepares
 * CSMDataStore, starts the category load once per DataStore, and then either goes straight to
 * ViewOffersActivity when the splash is turned off or shows the splash with a continue button.
 * onResume replays an intent left in SolleNoActivity.intent when it carries the push flag.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.RequestUtils;
import net.zenvevik.android.utils.Logger;

@EActivity(R.layout.mr_car_service_marketplace__new_request_activity)
public class NewRequestActivity extends ActivityBaseWhite {

	/**
	 * Local copy of DataStore's flag; also set true when writing to DataStore fails.
	 */
	boolean nomenclatorLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The entry id comes from the "push_entry" extra, defaulting to 0 when absent.
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications n = new DBNotifications();
			n.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
	}

	@AfterViews
	public void doAfter() {
		Logger.e("AfterViews.doAfter()");

		setTitle("Cerere Service");

		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		if (back_btn != null) {
			back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
		}

		// Must run before ViewOffersActivity is started below and before attachData.
		CSMDataStore.init(getApplicationContext());

		final Preferences pref = new Preferences(getContext());

		// DataStore may not exist yet; in that case the categories are treated as not loaded.
		if (DataStore.getInstance() != null) {
			nomenclatorLoaded = DataStore.getInstance().nomenclatorLoaded;
		} else {
			nomenclatorLoaded = false;
		}
		// The flag is set as soon as the async load starts, not when it finishes, so a later
		// launch skips loading even if this one fails. If DataStore is null the assignment throws,
		// and only the local flag is set.
		if (!nomenclatorLoaded) {

			// incarca nomenclator
			RequestUtils.getCategoriesAsync(getContext());
			try {
				DataStore.getInstance().nomenclatorLoaded = true;
			} catch (Exception e) {
				Logger.e(e);
				nomenclatorLoaded = true;
			}
		}

		// With the splash off, offers open at once with a refresh requested; attachData below
		// still runs before the activity finishes.
		if (!pref.showCsmSplash()) {
			analyticsUtils.trackUiAction("csm_continue");
			ViewOffersActivity.needsRefresh = true;
			ViewOffersActivity_.intent(this).start();
			finish();
		}

		attachData();

	}

    @Override
    protected void onResume() {
        super.onResume();

        Logger.d("onResume().intent: " + SolleNoActivity.intent);
        // The stored intent is started and cleared only when its pushnotification extra is true;
        // otherwise it stays in place for the next resume.
        if (SolleNoActivity.intent != null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
            if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {

                Logger.e("START onCreate().createNotification");

                startActivity(SolleNoActivity.intent);
                SolleNoActivity.intent = null;

                NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancels the notification whose id is one below
                // SollenoApplication.notificationId.
                nm.cancel(SollenoApplication.notificationId - 1);
                Logger.e("END onCreate().createNotification");
            }
        }

    }

    @Click(R.id.csm_continua_btn)
	public void btnContinua() {
		Logger.e("btnContinua()");
		analyticsUtils.trackUiAction("csm_continue");
		Preferences p = new Preferences(this);

		// The checkbox means "hide", so its checked state is stored inverted: checked saves false.
		p.setShowCsmSplash(!((CheckBox) findViewById(R.id.csm_cb_hide_splash)).isChecked());

		ViewOffersActivity_.intent(this).start();

		finish();
	}
}
