/*
 * Handles Google Cloud Messaging (GCM) events for the app. On registration it stores the id in
 * Storage.C2DM and sends it to the server, and it also links the device to the user when one is
 * logged in. On unregistration it unlinks the device for the logged-in user. A message whose text
 * is force_sync starts a server sync through createNotification. Any other message is saved in
 * DBNotifications and shown in the status bar. The static createNotification builds the tap intent
 * from push_type and page, and both paths share the static SolleNoActivity.intent and the
 * SollenoApplication.notificationId counter.
 */
package com.quaterio.solleno;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.solleno.services.SentNotificationRegistration;
import com.solleno.storage.Storage;
import com.google.android.gcm.GCMBaseIntentService;
import com.ixnonia.mstd.models.Notification;
import com.ixnonia.mstd.modules.bridgetoll.BridgeTollSplashActivity;
import com.ixnonia.mstd.modules.payfine.PayFineActivity_;
import com.ixnonia.mstd.modules.payfine.PayFineSplashActivity_;
import com.ixnonia.mstd.modules.roadassistance.RoadAssistanceSplashActivity_;
import com.ixnonia.mstd.modules.travelinsurance.TravelInsuranceSplashActivity;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationSplashActivity;
import com.ixnonia.mstd.tables.DBNotifications;

import java.util.Calendar;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.CalculateTimbruActivity_;
import net.zenvevik.android.solleno.activity.CalculatorFinanciar_;
import net.zenvevik.android.solleno.activity.EditAccountActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.activity.ParkingSMSActivity_;
import net.zenvevik.android.solleno.activity.RCACarInfoActivity_;
import net.zenvevik.android.solleno.activity.RovinietaActivity_;
import net.zenvevik.android.solleno.activity.RovinietaSplashActivity_;
import net.zenvevik.android.solleno.activity.SmsSplashActivity_;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.tables.DBMasterSync;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.SyncPreferences_;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Logger;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * Constructor
	 */
	public GCMIntentService() {
		// Sender id handed to GCMBaseIntentService, which uses it when registering the device with
		// GCM.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registration) {
		Logger.e("GCMIntentService.onRegistered(): " + registration);

		// Salvam Registration ID-ul in storage
		Storage.C2DM = registration;

		// Trimitem registration ID catre server
		SentNotificationRegistration send = new SentNotificationRegistration();
		// startSendUpdate runs for every registration, whether or not a user is logged in;
		// addPushDevice below runs only when a user id is present.
		send.startSendUpdate(context, registration);

		// Daca avem login la cont atunci trimitem push id-ul si user-ul
		DataStore ds = DataStore.getInstance();
		// The checks short-circuit in order, so a null user or null id never reaches isEmpty; the
		// id sent is the one just stored in Storage.C2DM.
		if (ds.user != null && ds.user.idUser != null && !ds.user.idUser.isEmpty())
			send.addPushDevice(context, ds.user.idUser, Storage.C2DM);
	}

	@Override
	protected void onUnregistered(Context context, String registration) {
		Logger.e("GCMIntentService.onUnregistered(): " + registration);

		// Daca avem login la cont atunci stergem push id-ul pentru user
		DataStore ds = DataStore.getInstance();
		// The device removed is the id in Storage.C2DM, stored by onRegistered, not the
		// registration argument of this call.
		SentNotificationRegistration send = new SentNotificationRegistration();
		if (ds.user != null && ds.user.idUser != null && !ds.user.idUser.isEmpty())
			send.removePushDevice(context, ds.user.idUser, Storage.C2DM);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The counter is logged before the increment in the notify calls below, so it shows the id
		// the next notification will get.
		Logger.d("GCMIntentService.onMessage().notificationId: " + SollenoApplication.notificationId);
		Logger.d("GCMIntentService.onMessage().intent: " + intent);
		Logger.d("GCMIntentService.onMessage().intent.getExtras(): " + intent.getExtras());
		/*
		 * Mesajul este de 2 tipuri:
		 * 1. mesaj de sincronizare
		 *  - name: message, value: force_sync
		 * 2. mesaj ce trebuie afisat in bara systemului
		 */
		Bundle extras = intent.getExtras();
		// createNotification copies this flag into the intent it returns, reading it with a
		// default of false, so intents built from this bundle carry pushnotification=true.
		extras.putBoolean("pushnotification", true);
		// Any failure in this block drops the message after logging. This includes a missing or
		// non-numeric push_type, which is parsed before the force_sync check and so also blocks
		// force_sync messages.
		try {
			// Collect
			int type = Integer.parseInt(extras.getString("push_type"));
			String title = extras.getString("push_title");
			String message = extras.getString("message");
			// page falls back to 0 when it is absent or empty; a value such as "7" becomes 7.
			int page = 0;
			if (extras.getString("page") != null && !extras.getString("page").isEmpty())
				page = Integer.parseInt(extras.getString("page"));
			String link = extras.getString("push_link");
			// A force_sync message stores no row and posts no notification. createNotification
			// starts the sync and returns null, which is stored in the static field.
			if ("force_sync".equals(message)) {
				SolleNoActivity.intent = createNotification(context, extras);
				return;
			}

			// Save info
			Notification nt = new Notification();
			// category, icon and sound are always 0, and vibrate and lights are always on for
			// received pushes.
			nt.type = type;
			nt.category = 0;
			nt.icon = 0;
			nt.sound = 0;
			nt.vibrate = true;
			nt.lights = true;
			nt.title = title;
			nt.message = message;
			// Maps the numeric page to its Notification.PageType entry; 0 is used when the payload
			// had no page.
			nt.page = Notification.PageType.getByEntry(page);
			// The link is stored as "" rather than null when it is missing or empty.
			if (link != null && !link.isEmpty())
				nt.link = link;
			else
				nt.link = "";
			// Both dates are set to the arrival time; the row is still marked unviewed by the flag
			// below.
			nt.date_created = Calendar.getInstance();
			nt.date_viewed = Calendar.getInstance();
			nt.viewed = false;

			// Add in local database
			DBNotifications notif = new DBNotifications();
			// insert returns the row id. It is kept in the bundle as push_entry so
			// createNotification can pass it to setViewed for page 1 and copy it into the tap
			// intent.
			nt.entry = notif.insert(nt);
			extras.putLong("push_entry", nt.entry);

			NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			android.app.Notification notification;
			CharSequence tickerText;
			// The ticker gets a prefix only for a real title. A null title, an empty one or the
			// default title that createNotification substitutes gives the generic text. Example:
			// title "Oferta" gives "Notificare: Oferta".
			if (title != null && !title.equals("auto.ro") && !title.isEmpty())
				tickerText = "Notificare: " + title;
			else
				tickerText = "Ai primit o notificare!";
			long when = System.currentTimeMillis();

			// Uses the older constructor, which takes the icon, the ticker text and the post time
			// directly.
			notification = new android.app.Notification(R.drawable.icon_notificare, tickerText, when);
			// AUTO_CANCEL removes the notification when it is tapped, and ONLY_ALERT_ONCE keeps
			// updates from repeating the sound and vibration.
			notification.flags |= android.app.Notification.FLAG_SHOW_LIGHTS | android.app.Notification.FLAG_ONLY_ALERT_ONCE | android.app.Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= android.app.Notification.DEFAULT_SOUND;
			notification.defaults |= android.app.Notification.DEFAULT_VIBRATE;
			PendingIntent pi;

			// Look for running state
			ActivityManager am = (ActivityManager)getApplicationContext().getSystemService("activity");
			// getRunningTasks lists tasks most recent first, so index 0 is the task in front. The
			// "activity" string used above is the value of Context.ACTIVITY_SERVICE.
			List<ActivityManager.RunningTaskInfo> l = am.getRunningTasks(Integer.MAX_VALUE);
			// isFirst is true when the front task's top activity belongs to this package, which
			// means the app is in the foreground.
			boolean isFirst = l.get(0).topActivity.getPackageName().equalsIgnoreCase(getApplicationContext().getPackageName());

			// check if application is running & active
			Logger.e("START createNotification");
			// createNotification also carries out force_sync messages and returns null for them.
			// Its result is kept in the static SolleNoActivity.intent in both branches below.
			SolleNoActivity.intent = createNotification(context, extras);
			Logger.e("END createNotification");
			// The notification opens the built target only when the app is in front and an intent
			// exists. Otherwise it opens SolleNoActivity plainly, and the built intent is held
			// only in the static field.
			if (isFirst && SolleNoActivity.intent != null) {
				// The request code comes from the current time, so messages posted in different
				// milliseconds get separate PendingIntents. FLAG_UPDATE_CURRENT then cannot
				// overwrite an older notification's extras.
				pi = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), SolleNoActivity.intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, message, pi);
				// Post-increment gives each notification a new id, so a new one never replaces one
				// already shown.
				nm.notify(SollenoApplication.notificationId++, notification);
				Logger.e("direct");
			}
			else {
				// show notification in status bar
				Intent startServiceIntent = new Intent(context, SolleNoActivity.class);
				// This intent carries none of the push extras, unlike the direct branch.
				pi = PendingIntent.getActivity(context, (int)System.currentTimeMillis(), startServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, message, pi);
				nm.notify(SollenoApplication.notificationId++, notification);
				Logger.e("not direct");
			}
		}
		catch (Exception e) {
			// Parse, database and notify failures all end here; the message is then lost apart
			// from the log.
			e.printStackTrace();
			Logger.e("GCMIntentService.onMessage().exception: " + e.getMessage());
		}
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		// GCM reports dropped messages here; they are only logged and nothing is fetched again.
		Logger.e("GCMIntentService.onDeletedMessages(): " + total);
	}

	@Override
	public void onError(Context context, String errorId) {
		Logger.e("GCMIntentService.onError(): " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Logger.e("GCMIntentService.onRecoverableError(): " + errorId);
		// The base class decides whether the error is retried.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Returns the intent to open for a push bundle. It returns null for a null argument, for
	 * force_sync, for types 0, 2 and 5, and for unknown types. It also returns null for type 1
	 * with page 0 or an unlisted page, and for type 3 without a link.
	 */
	public static Intent createNotification(Context context, Bundle payload) {
		Logger.e("createNotification().payload: ", payload);
		Intent intent = null;
		// A null context or payload skips all work; intent is still null at that point.
		if (context != null && payload != null) {
			// Verificare sincronizare
			try {
				// A missing message makes this throw NullPointerException. It is caught below, and
				// processing continues as an ordinary notification.
				if (payload.getString("message").equals("force_sync")) {
					// Turns sync on and sets shouldSyncFromServer to false before the sync journal
					// is emptied and the server request is made.
					SyncPreferences_ mPrefs = new SyncPreferences_(context);
					// enable switch for sync
					mPrefs.isSync().put(true);
					mPrefs.shouldSyncFromServer().put(false);
					// empty existing sync journal
					final DBMasterSync dbMasterSync = new DBMasterSync();
					// The journal is emptied before the request is sent, so the server response is
					// applied to an empty journal.
					dbMasterSync.emptySyncJournal();
					final Context syncContext = context;
					final SollenoApi api = new SollenoApi(context.getApplicationContext());
					// The request is asynchronous, so the method returns null before any response.
					// On success the content is applied through the same DBMasterSync; on failure
					// it is only logged.
					api.syncFromServer(context.getApplicationContext(), new WebRequest.WebRequestListener() {
						@Override
						public void onRequestSuccessful(WebRequest.Response response) {
							Logger.e("SYNC: ok", response.getContent());
							dbMasterSync.syncFromServer(syncContext.getApplicationContext(), response.getContent());
						}
						@Override
						public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
							Logger.e("SYNC: failed", status.name(), response.getResponseCode(), status, response.getContent());
						}
					});
					return null;
				}
			}
			catch (Exception e) {
				Logger.e(e);
			}
			Logger.e("createNotification().payload: ", payload);
			// Colectam informatiile
			String title = payload.getString("push_title");
			Logger.e("createNotification().title: ", title);
			if (title == null || title.isEmpty())
				title = "auto.ro";
			Logger.e("createNotification().title: ", title);
			String message = payload.getString("message");
			Logger.e("createNotification().message: ", message);
			// This parse is outside any try, so a bad push_type throws to the caller; in onMessage
			// that is the outer catch.
			int type = Integer.parseInt(payload.getString("push_type"));
			Logger.e("createNotification().type: ", type);

			// Type 1 opens an in-app page chosen by page, type 3 opens push_link, and type 4 opens
			// the app's store listing. Types 0, 2 and 5 build nothing.
			switch (type) {
			case 0:
				break;
			case 1:
				// page is parsed here without the empty check used in onMessage, so an absent page
				// throws for type 1.
				int page = Integer.parseInt(payload.getString("page"));
				Logger.e("createNotification().page: ", page);
				if (page != 0) {
					// save default vehicle to currentVehicle
					Preferences preferences = new Preferences(context);
					// The Preferences created above are used by cases 5, 7 and 8 only.
					switch (page) {
					case 1:
						Logger.d("createNotification().page: " + page);
						// add view
						DBNotifications notif = new DBNotifications();
						// A missing push_entry gives 0, which is passed to setViewed unchanged.
						long entry = payload.getLong("push_entry", 0);
						// The row is marked viewed while the intent is being built, which in
						// onMessage happens before the notification is posted.
						notif.setViewed(entry);
						// create notification
						intent = new Intent(context, SolleNoActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 2:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, CautareAutoActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 3:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, RezultateCautareActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 4:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, PublicaAnuntActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 5:
						// The default vehicle is copied into the current vehicle so the vehicle
						// screen opens on it; nothing changes when no default is set.
						if (preferences.getDefaultVehicleId() != null)
							preferences.setCurrentVehicleId(preferences.getDefaultVehicleId());
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, MasinaMeaActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 6:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, NewRequestActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 7:
						Logger.d("createNotification().page: " + page);
						// The stored preference decides whether the splash screen or the main
						// screen opens; pages 8 and 11 follow the same pattern.
						if (preferences.showPfSplash())
							intent = new Intent(context, PayFineSplashActivity_.class);
						else
							intent = new Intent(context, PayFineActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 8:
						Logger.d("createNotification().page: " + page);
						if (preferences.showVignetteSplash())
							intent = new Intent(context, RovinietaSplashActivity_.class);
						else
							intent = new Intent(context, RovinietaActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 9:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, RCACarInfoActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 10:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, RoadAssistanceSplashActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 11:
						Logger.d("createNotification().page: " + page);
						// save default vehicle to currentVehicle
						Preferences prefs = new Preferences(context);
						// Same default-to-current vehicle copy as page 5, done on a separate
						// Preferences instance.
						if (prefs.getDefaultVehicleId() != null)
							prefs.setCurrentVehicleId(prefs.getDefaultVehicleId());
						if (prefs.showSmsSplash())
							intent = new Intent(context, SmsSplashActivity_.class);
						else
							intent = new Intent(context, ParkingSMSActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 12:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, CalculatorFinanciar_.class);
						Logger.d("notificationId: " + SollenoApplication.notificationId);
						break;
					case 13:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, CalculateTimbruActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 14:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						// Pages 14 to 28 all open ServiceInArea and differ only in the locatieid
						// extra; for example, page 15 passes 60.
						intent.putExtra("locatieid", 10);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 15:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 60);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 16:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 30);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 17:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 20);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 18:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 70);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 19:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 260);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 20:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 253);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 21:
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 45);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 22:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 50);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 23:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 80);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 24:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 90);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 25:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 100);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 26:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 115);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 27:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 117);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 28:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, ServiceInArea.class);
						intent.putExtra("locatieid", 120);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 29:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, AdaugaLocatieActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 30:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, DespreActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 31:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, EditAccountActivity_.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 32:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, NotificariActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 33:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, PromotiiActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 34:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, TravelInsuranceSplashActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					case 35:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, BridgeTollSplashActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					// Pages 36, 37 and anything above 38 match no case and leave intent null.
					case 38:
						Logger.d("createNotification().page: " + page);
						intent = new Intent(context, VehicleEvaluationSplashActivity.class);
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
						break;
					}
				}
				else
					intent = null;
				break;
			case 2:
				break;
			case 3:
				Logger.e("createNotification().type: " + type);
				String link = payload.getString("push_link");
				Logger.e("createNotification().link: " + link);
				// With a null link, intent stays null and no notification target is built.
				if (link != null) {
					try {
						// Building the intent does not look up a handling activity, and Uri.parse
						// accepts any string.
						intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
					}
					catch (ActivityNotFoundException e) {
						intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
						Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
					}
				}
				break;
			case 4:
				Logger.e("createNotification().type: " + type);
				try {
					intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.quaterio.solleno"));
					// resolveActivity returns null when no installed app handles the market:
					// scheme. The throw then switches to the http store page below.
					if (intent.resolveActivity(context.getPackageManager()) == null)
						throw new ActivityNotFoundException();
					Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
				}
				catch (ActivityNotFoundException e) {
					intent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.quaterio.solleno"));
					Logger.d("createNotification().notificationId: " + SollenoApplication.notificationId);
				}
				break;
			case 5:
				break;
			}
			// Verificare daca trebuie sa pornea aplicatia
			if (intent != null) {
				// save extras
				intent.putExtra("pushnotification", payload.getBoolean("pushnotification", false));
				// push_type and page are copied as the strings received, and push_entry as a long
				// with a default of 0.
				intent.putExtra("push_type", payload.getString("push_type"));
				intent.putExtra("page", payload.getString("page"));
				intent.putExtra("push_entry", payload.getLong("push_entry", 0));
				// setFlags replaces any earlier flags. CLEAR_TOP reuses an existing instance of
				// the target and closes the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				return intent;
			}
			else {
				return null;
			}
		}
		else {
			// Reached only for a null context or payload, so this always returns null.
			return intent;
		}
	}

}
