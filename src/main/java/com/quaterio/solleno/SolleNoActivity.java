/*
 * Serves as the app's homepage on top of HomepageActivity. On creation it loads user data from
 * preferences, sets the boot alarm, and clears the "com.solleno.ui" preferences once. It also
 * resets shared selections, sends a page statistic, starts watching connectivity and registers for
 * push messages. Each resume opens a pending push intent if this screen is on top, then calls
 * loadNomenclator. Connectivity changes arrive as local broadcasts, and they show or hide a
 * full-screen no-connection dialog.
 */
package com.quaterio.solleno;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.solleno.services.NetworkStateReceiver;
import com.solleno.storage.Selectii;
import com.solleno.storage.Storage;
import com.google.android.gcm.GCMRegistrar;
import com.ixnonia.mstd.modules.homepage.HomepageActivity;

import java.util.List;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.notifier.Alarm;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.UserUtils;
import net.zenvevik.android.utils.Logger;

public class SolleNoActivity extends HomepageActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		manageOlderHomepageOnCreateActions();		
	}
	
	void manageOlderHomepageOnCreateActions(){		
		UserUtils.fetchDataFromSharedPrefs(getApplicationContext());
		
		Alarm a = new Alarm();
		a.setOnBootAlarm(this);
		
		// The flag is false only when it was never written, so the whole preferences file is
		// cleared once. The clear is applied before the flag is put, so the flag survives and
		// later launches skip this.
		SharedPreferences settings = getSharedPreferences("com.solleno.ui", Context.MODE_PRIVATE);
		Boolean oldAppVersion = settings.getBoolean("updated", false);
		if (!oldAppVersion) {
			
			settings.edit().clear().apply();
			settings.edit().putBoolean("updated", true).apply();
		}
		
		// Cross-screen selections start unset each time the homepage is created, so earlier picks
		// do not carry over.
		Selectii.selectedMarcaCauta = -1;
		Selectii.selectedMarcaPublica = -1;
		Selectii.selectedSerie = -1;
		Selectii.selectedModel = -1;

		
		new SollenoApi(SolleNoActivity.this).vodafoneMStats("Prima pagina");
		
		startNetworkMonitorization();
		
		//Get c2dm id
		register();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
		manageOlderHomepageOnResumeActions();
	}

	void manageOlderHomepageOnResumeActions(){
		//This part for push notification recived when the app is opened
		
		//Get info from memory of the running apps from the system to see what foreground process is active.
		 ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		 // Element 0 is the most recently active task. Its top activity decides whether a pending
		 // push may be opened now.
		 List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE); 
		
		 //check if the current foreground task is our app.
		 boolean foregroundThreadIsApp = taskList.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName()); 
		 
		 //check if the current activity in top is Homepage
		 boolean topActivityIsHomepage = taskList.get(0).topActivity.getClassName().equalsIgnoreCase(SolleNoActivity.class.getName());
		 
		 Logger.d("onResume().intent: " + intent);
		// The push is opened here only while this homepage is on top. Otherwise the shared intent
		// stays set for another screen, such as the add-location form, to open on its resume.
		if (intent != null && topActivityIsHomepage) {
			Logger.d("onResume().intent.getExtras(): " + intent.getExtras());
			Logger.e("onResume().pushnotification: " + intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + intent.getExtras());
			
			// isFromHistory is only logged and does not change what follows.
			Boolean isFromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0; 
			if (isFromHistory) {
				Logger.e("onResume() From history");
			}
			
			if (intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				startActivity(intent);
				// Clearing the shared intent also keeps AdaugaLocatieActivity.onResume from
				// starting it a second time.
				intent = null;
				
				NotificationManager nmA = (NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
				nmA.cancel(SollenoApplication.notificationId - 1);
				Logger.e("END onCreate().createNotification");
			}
		}
		
		// This runs on every resume, whether or not a push was handled.
		loadNomenclator();		
	}
	
	
	public void register() {
		try {
			GCMRegistrar.checkDevice(this);
			GCMRegistrar.checkManifest(this);
			String regId = GCMRegistrar.getRegistrationId(this);
			// This id is what AdaugaLocatieActivity sends with a new location. Any exception from
			// these calls is swallowed. If it comes from the device or manifest check,
			// Storage.C2DM keeps its earlier value.
			Storage.C2DM = regId;
			GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
		} catch (Exception e) {

		}
	}	
	
	
	void startNetworkMonitorization() {
		
		mNoInternetConnectionDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
		mNoInternetConnectionDialog.setContentView(R.layout.no_internet_error_screen);
		mNoInternetConnectionDialogRetryBtn = (Button) mNoInternetConnectionDialog.findViewById(R.id.btn_screen_error_reincerca);
		mNoInternetConnectionDialogRetryBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				NetworkStateReceiver.checkInternetConnection(SolleNoActivity.this);
			}
		});

		((Button) mNoInternetConnectionDialog.findViewById(R.id.btn_screen_error_back)).setVisibility(View.GONE);

		mNetworkStateBroadcastReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Statuses other than the two handled below are ignored.
				String status = intent.getStringExtra("status");
				
				if (status.equalsIgnoreCase("NO_INTERNET_CONNECTION"))
				{
					runOnUiThread(new Runnable() {
						public void run() {
							// The dialog is never shown twice at once, and never while the
							// activity is finishing.
							if (!mNoInternetConnectionDialog.isShowing() && !SolleNoActivity.this.isFinishing())
							{
								mNoInternetConnectionDialog.show();
							}
						}
					});
				}
				else if (status.equalsIgnoreCase("INTERNET_CONNECTION_ON"))
				{
					if (mNoInternetConnectionDialog.isShowing() && !SolleNoActivity.this.isFinishing())
						mNoInternetConnectionDialog.dismiss();
				}
			}
		};
		// Registering through LocalBroadcastManager means only broadcasts sent inside this app
		// reach the receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mNetworkStateBroadcastReceiver, new IntentFilter("NETWORK_CONNECTION_CHANGED"));	
	}
	
		
	/**
	 * Nothing to bind here. The homepage's setup runs from onCreate and onResume.
	 */
	@Override
	public void initialize() throws Exception {
		
	}
	
	@Override
	public void setAction() throws Exception {
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
