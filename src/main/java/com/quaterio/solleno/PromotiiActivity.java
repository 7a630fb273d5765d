/*
 * Shows promotions near the device's current position: onCreate builds the fetch runnable, and
 * updatePromotii reruns it on a fresh thread. The runnable clears stored promotions, requests new
 * ones for lat/lon, then uses mHandler to hop between background threads and the UI thread: write
 * the results to the database, read them back, then fill the list and hide the progress bar. The
 * fields promotii and promotiiFromDb carry data between these steps, so each step reads what the
 * previous one left. Push-notification intents are handled here at creation and, through the
 * static SolleNoActivity.intent, on resume.
 */
package com.quaterio.solleno;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.PromotiiListAdapter;
import com.solleno.serviceObjects.Promotie;
import com.solleno.services.GetPromotiiService;
import com.solleno.storage.Storage;
import com.ixnonia.mstd.tables.DBNotifications;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

public class PromotiiActivity extends BaseActivity {

	private ListView lv_promotii;
	private ArrayList<Promotie> promotii;
	private ProgressBar  pb_progress;
	DatabaseHandler database;
	ArrayList<Promotie> promotiiFromDb;
	 Thread t;
	 /**
	  * Kept so updatePromotii can rerun the same fetch chain; it is assigned only in onCreate.
	  */
	 Runnable fetch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.promotii);

		super.onCreate(savedInstanceState);
		setTitle(R.string.promotii);

		database= new DatabaseHandler (this);

	t = new Thread(fetch = new Runnable() {

			public void run() {
				GetPromotiiService gps = new GetPromotiiService();

			try {
				// Clearing before the request means the read-back step shows only rows added in
				// this run.
				database.deleteAllPromotii();
				// If the request throws, promotii keeps its previous value (null on the first
				// run), and the chain below still runs with it.
				promotii = gps.addParametersGetPromotionsByCoordinates(PromotiiActivity.this, String.valueOf(lat), String.valueOf(lon), "200", null, Storage.C2DM);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each stage posts to mHandler and then starts the next database step on a new thread, so
		// database work stays off the UI thread while the steps still run strictly in order.
		mHandler.post(new Runnable() {
			@Override
			public void run() {

				Thread addToDb;
					addToDb = new Thread(new Runnable() {

						public void run() {

							try {

								database.AddPromotii(promotii);
							} catch (Exception e) {
								e.printStackTrace();


							}

							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Thread get = new Thread(new Runnable() {

										public void run() {

											try {

												// On failure promotiiFromDb keeps its earlier value,
												// so the UI step may show the previous list or
												// nothing.
												promotiiFromDb = database.getAllPromotii();
											} catch (Exception e) {


											}

											mHandler.post(new Runnable() {
												@Override
												public void run() {
													// A null or empty result only hides the progress bar
													// and leaves the list without an adapter.
													if (promotiiFromDb != null && promotiiFromDb.size() > 0) {
														pb_progress.setVisibility(View.GONE);



														PromotiiListAdapter promotiiAdapter = new PromotiiListAdapter(PromotiiActivity.this, promotiiFromDb, String.valueOf(lat), String.valueOf(lon));
														lv_promotii.setAdapter(promotiiAdapter);

													}else{
														pb_progress.setVisibility(View.GONE);

													}
												}
											});
										}
									});

									get.start();
								}
							});
						}
					});

					addToDb.start();
				}});

							}


		});
	// pb_progress must already be assigned by initialize() when this runs, because it is passed
	// here and used in the UI step.
	startThreadAndReconnectOnOk(t, this, pb_progress);

	 activity.analyticsUtils.trackUiAction("promo_homepage");
		// Opened from a push: the entry id from "push_entry" (default 0) is marked as viewed.
		boolean pushNotification = getIntent().getBooleanExtra("pushnotification", false);
	    if(pushNotification) {
	        DBNotifications not = new DBNotifications();
	        not.setViewed(getIntent().getLongExtra("push_entry", 0));
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
	        if (SolleNoActivity.intent != null) {
	            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
	            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
	            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
	            if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
	                Logger.e("START onCreate().createNotification");
	                startActivity(SolleNoActivity.intent);
	                // Clearing the shared static makes sure a pending push intent is started only
	                // once.
	                SolleNoActivity.intent = null;

	                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	                // This cancels the notification whose id is one below the current
	                // SollenoApplication.notificationId.
	                mNotificationManager.cancel(SollenoApplication.notificationId - 1);

	                Logger.e("END onCreate().createNotification");
	            }
	        }
	}
	
	@Override
	public void initialize() throws Exception {
		lv_promotii = (ListView) findViewById(R.id.lv_promotii);
		pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
	}

	@Override
	public void setAction() throws Exception {

	}

	@Override
	public void updatePromotii() {
		// A Thread can be started only once, so the stored runnable is wrapped in a new Thread on
		// each refresh.
		startThreadAndReconnectOnOk(new Thread(fetch), this, pb_progress);
	}
	
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		} else {
			super.commandDispatched(command);
		}
	}
}
