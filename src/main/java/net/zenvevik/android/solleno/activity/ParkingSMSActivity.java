/*
 * Drives a parking payment form in which the user picks a city, then a zone and then a duration,
 * with each list fetched from the server through SollenoApi once the previous choice is made.
 * doAfter loads the cities, and propertyChanged reacts to each dropdown by starting the next
 * request: zones after a city, times after a zone, and the price after a duration. Each async
 * callback hides the progress indicator and then swaps in the new list and refreshes its dropdown.
 * The fields idParcare, price, moneda, operatorsString and needsZones carry results between these
 * steps. payClicked validates the form and forwards the collected values to the confirmation
 * activity.
 */
package net.zenvevik.android.solleno.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.model.Parking;
import net.zenvevik.android.solleno.usercontrols.RegistrationNumberInput;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.DialogUtils;
import net.zenvevik.android.utils.Logger;
import net.zenvevik.android.widget.inputs.OptionInput;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.parking_sms_activity)
public class ParkingSMSActivity extends ActivityBaseWhite {
	/**
	 * Sentinel meaning no tariff has been resolved yet. asyncGetPrice sets it, a city or zone
	 * change puts it back to -1, and payClicked refuses to continue while it is still -1.
	 */
	int idParcare = -1;
	/**
	 * Both are filled by asyncGetPrice and used in the price label and in the text passed on by
	 * payClicked; they keep their previous values when a response leaves them out.
	 */
	String price = "";
	String moneda="";
	/**
	 * Set by refreshZones from the zone list just received; when false, validateInput,
	 * propertyChanged and the price label stop requiring a zone.
	 */
	boolean needsZones = true;
	
	@ViewById(R.id.sms_parking_tvDuration)
	TextView durationLabel;
	
	@ViewById(R.id.sms_parking_tvCity)
	TextView cityLabel;
	
	@ViewById(R.id.sms_parking_tvZone)
	TextView zoneLabel;
	
	@ViewById(R.id.sms_parking_llZone)
	LinearLayout zoneLl;
	
	@Extra
	protected String registrationNumber;
	
	@Extra
	protected long masinaID = 0L;
	
	@ViewById(R.id.sms_parking_registration_nr)
	RegistrationNumberInput registrationNumberInput;
	
	/**
	 * Looked up in wrapToView rather than injected, so these are null until doAfter has run.
	 */
	protected OptionInput<String> spCities;
	protected OptionInput<String> spZones;
	protected OptionInput<String> spTimes;
	
	/**
	 * onActivityResult reacts only to this request code, apart from the superclass handling.
	 */
	private static final int SMS_PAYMENT = 1235;
	
	/**
	 * These lists are replaced by the async callbacks, never appended to across requests;
	 * parkingInfoList and parkingTimeList are also reset the moment a zone or time request starts,
	 * before its response arrives.
	 */
	ArrayList<String> parkingCitiesList;
	ArrayList<String> parkingZonesList;
	ArrayList<String> parkingTimeList;
	ArrayList<Parking> parkingInfoList;
	/**
	 * Holds the labels currently shown in error; resetErrors restores each one and empties the
	 * list before validateInput fills it again.
	 */
	private List<TextView> errorLabels = new ArrayList<TextView>();
	
	private Utils.Errors errorUtils;
	
	private static final int TERMENI_SI_CONDITII_RESULT = 1234;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.WindowTitle_PlataParcare);
		// When launched from a push notification, the stored notification row is marked viewed
		// using the push_entry id, which defaults to 0 if that extra is absent.
		if (getIntent().getBooleanExtra("pushnotification", false)) {

            DBNotifications dbNotification = new DBNotifications();
            dbNotification.setViewed(getIntent().getLongExtra("push_entry", 0));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// SolleNoActivity.intent is static, so it is cleared after being forwarded. Otherwise every
		// later resume would start the same activity again.
		if (SolleNoActivity.intent!=null) {
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				SolleNoActivity.intent = null;
				NotificationManager mNotifyMgr =
						(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// Cancels the notification whose id is one below the current
				// SollenoApplication.notificationId counter.
				mNotifyMgr.cancel(SollenoApplication.notificationId - 1);
				Logger.e("END onCreate().createNotification");
			}
		}
	}

	@AfterViews
	public void doAfter(){
		// Must run before asyncGetParkingCities, because the success callback calls refreshCities,
		// which dereferences spCities, and the listeners must be registered before any dropdown
		// can report a change.
		wrapToView();

		asyncGetParkingCities();
		resetErrors();
		// Prefills the plate from the launching intent; with no extra the input keeps its own
		// default.
		if (registrationNumber != null)
			registrationNumberInput.setValue(registrationNumber);

		analyticsUtils.trackUiAction("parking_sms");
	}
	
	public void wrapToView(){
		 spCities = (OptionInput<String>) findViewById(R.id.sms_parking_city);
		 spCities.addListener(this);
		 spZones = (OptionInput<String>) findViewById(R.id.sms_parking_zone);
		 spZones.addListener(this);
		 spTimes = (OptionInput<String>) findViewById(R.id.sms_parking_duration);
		 spTimes.addListener(this);
	}
	
	@Override
	protected void showProgress() {
		showProgress(getResources().getString(R.string.loading_text));
	}
	
	@Click(R.id.sms_parking_terms)
	public void termsClicked(){
		TermeniSiConditiiRovinieta_.intent(this).isSmsPayment(false).startForResult(TERMENI_SI_CONDITII_RESULT);
	}
	
	@Click(R.id.sms_parking_pay_btn)
	public void payClicked(){
		// validateInput is evaluated first, so the error labels are marked even when the only
		// problem is that no tariff has been resolved yet.
		if (validateInput() && idParcare != -1){
			analyticsUtils.trackUiAction("parking_sms_continue");
			// With no zone chosen, an empty string is sent as the zone; the price text is built
			// the same way as the on-screen price label.
			ParkingSMSConfirmActivity_.intent(this)
									.city(spCities.getValue().toString())  
									.zone(spZones.getValue()!=null?spZones.getValue().toString():"")
									.duration(spTimes.getValue().toString())
									.operatorsString(operatorsString)
									.price("Total de plata " + price + " " + moneda + " + TVA")
									.registrationNumber(registrationNumberInput.getValue().toString())
									.idParcare(idParcare)
									.start();
		} else {
			
			Toast toast  = Toast.makeText( getContext(), "Va rugam completati corect toate campurile marcate" , Toast.LENGTH_LONG);
			
			toast.getView().setBackgroundResource(R.color.blue_title);
	    	toast.show();
		}	
	}
	
	private String operatorsString="";
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SMS_PAYMENT){
			// A successful result needs no action; any other result, including a cancel, shows the
			// instruction dialog.
			if (resultCode == RESULT_OK) {
			} else {
				DialogUtils.showYesDialog(this, "Urmati indicatiile primite prin SMS! Confirmarea platii o veti primi tot prin SMS!", "Ok", null);	
			}
		}	
	}


	public void asyncGetParkingCities(){
		showProgress();
		final ParkingSMSActivity self = this;
		// Cities are collected into this local list and assigned to the field only inside the
		// hideProgress callback, so the field and the dropdown change together after the progress
		// indicator closes.
		final ArrayList<String> parkingCities = new ArrayList<String>();
		
		SollenoApi api = new SollenoApi(self);
		api.getParkingCities(new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful( WebRequest.Response response) {
				try {
					String data = JSONUtils.getDataFromJson(response.getContent());
					// A null payload hides the progress and leaves the city dropdown as it was.
					if (data != null){
						JSONArray cities = new JSONArray(data);
						for (int i=0; i< cities.length(); i++){
							parkingCities.add(cities.get(i).toString());
						}
						self.hideProgress(new Delegates.Action0(){
							@Override
							public void run() {
								ParkingSMSActivity.this.parkingCitiesList = parkingCities;
								refreshCities();
							}
						});
						Logger.e("OK !");
					} else {
						self.hideProgress();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					self.hideProgress();
					// A malformed response shows the same timeout message as a network failure.
					Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError( WebRequest.Response.Status status,
					 WebRequest.Response response) {
				Logger.e("Error timeout");
				self.hideProgress(new Delegates.Action0(){
					@Override
					public void run() {
						Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * Requests every tariff row for the city and derives the distinct zones from them in the order
	 * they arrive; for rows with zones A, B, A the dropdown gets [A, B].
	 */
	public void asyncGetParkingZones(String city){
		showProgress();
		final ParkingSMSActivity self = this;
		final ArrayList<String> parkingZones = new ArrayList<String>();
		parkingInfoList = new ArrayList<Parking>();
		parkingTimeList = new ArrayList<String>();
		SollenoApi api = new SollenoApi(self);
		api.getParkingInfo(city,new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful( WebRequest.Response response) {
				try {
					Log.e("PARKING"," getParkingInfo *** "+response.getContent());
					String data = JSONUtils.getDataFromJson(response.getContent());
					if (data != null){
						JSONArray cities = new JSONArray(data);
						for (int i=0; i< cities.length(); i++){
							JSONObject parkingJson = cities.getJSONObject(i);
							parkingInfoList.add(new Parking(
									parkingJson.getInt("id_parcare"),
									parkingJson.getString("oras"),
									parkingJson.getString("zona"),
									parkingJson.getString("timp_parcare"),
									parkingJson.getDouble("pret"),
									parkingJson.getString("moneda"),
									"",
									parkingJson.getString("operatori")
									));
							// contain counts earlier matches of this zone, and the zone is added
							// only at zero, which keeps the list free of duplicates.
							int contain = 0;
							for (String zoneString: parkingZones){
								if (zoneString.equals(parkingJson.getString("zona"))){
									contain ++;
								}
							}
							if (contain==0){
								parkingZones.add(parkingJson.getString("zona"));
							}
						}
						if (!parkingInfoList.isEmpty())
							operatorsString = "Disponibil in retelele " + parkingInfoList.get(0).operatori;
						self.hideProgress(new Delegates.Action0(){
							@Override
							public void run() {
								ParkingSMSActivity.this.parkingZonesList = parkingZones;
								
								refreshZones();
							}
						});
						Logger.e("OK !");
					}
				} catch (JSONException e) {
					Logger.e(e);
					self.hideProgress();
					Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError( WebRequest.Response.Status status,
					 WebRequest.Response response) {
				Logger.e("Error timeout");
				self.hideProgress(new Delegates.Action0(){
					@Override
					public void run() {
						Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}

	/**
	 * Works like asyncGetParkingZones but for one city and zone, keeping the distinct timp_parcare
	 * values instead; it also refills parkingInfoList and operatorsString from this response.
	 */
	public void asyncGetParkingTimes(String city, String zone){
		showProgress();
		final ParkingSMSActivity self = this;
		ArrayList<String> parkingZones = new ArrayList<String>();
		final ArrayList<String> parkingTimes = new ArrayList<String>();
		parkingInfoList = new ArrayList<Parking>();
		parkingTimeList = new ArrayList<String>();
		SollenoApi api = new SollenoApi(self);
		api.getParkingTimes(city, zone, new WebRequest.WebRequestListener() {
			@Override
			public void onRequestSuccessful( WebRequest.Response response) {
				try {
					String data = JSONUtils.getDataFromJson(response.getContent());
					if (data != null){
						JSONArray cities = new JSONArray(data);
						for (int i=0; i< cities.length(); i++){
							JSONObject parkingJson = cities.getJSONObject(i);
							parkingInfoList.add(new Parking(
									parkingJson.getInt("id_parcare"),
									parkingJson.getString("oras"),
									parkingJson.getString("zona"),
									parkingJson.getString("timp_parcare"),
									parkingJson.getDouble("pret"),
									parkingJson.getString("moneda"),
									"",
									parkingJson.getString("operatori")
									));
							// Deduplicates durations the same way zones are deduplicated, so rows
							// with times 1, 2, 1 give [1, 2].
							int contain = 0;
							for (String zoneString: parkingTimes){
								if (zoneString.equals(parkingJson.getString("timp_parcare"))){
									contain ++;
								}
							}
							if (contain==0){
								parkingTimes.add(parkingJson.getString("timp_parcare"));
							}
						}
						if (!parkingInfoList.isEmpty())
							operatorsString = "Disponibil in retelele " + parkingInfoList.get(0).operatori;
						self.hideProgress(new Delegates.Action0(){
							@Override
							public void run() {
								ParkingSMSActivity.this.parkingTimeList = parkingTimes;
								
								refreshTimes();
							}
						});
						Logger.e("OK !");
					}
				} catch (JSONException e) {
					Logger.e(e);
					self.hideProgress();
					Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onError( WebRequest.Response.Status status,
					 WebRequest.Response response) {
				Logger.e("Error timeout");
				self.hideProgress(new Delegates.Action0(){
					@Override
					public void run() {
						Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	private void refreshCities(){
		// setValue(null) runs before setContent so that a selection from the previous list does
		// not survive into the new one.
		String[] arr = parkingCitiesList.toArray(new String[parkingCitiesList.size()]);
		spCities.setValue(null);
		spCities.setContent(arr);
		
	}
	/**
	 * The zone row is hidden and no longer required when the list is empty or when its first entry
	 * is an empty string, as for [""]; only the first entry is checked.
	 */
	private void refreshZones(){
		String[] arr = parkingZonesList.toArray(new String[parkingZonesList.size()]);
		spZones.setValue(null);
		spZones.setContent(arr);
		if (arr.length==0){
			spZones.setEnabled(false);
			zoneLl.setVisibility(LinearLayout.GONE);
			this.needsZones = false;
		} else 	if (arr.length>0 && arr[0].equals("")){
			spZones.setEnabled(false);
			zoneLl.setVisibility(LinearLayout.GONE);
			this.needsZones = false;
		} else {
			spZones.setEnabled(true);
			zoneLl.setVisibility(LinearLayout.VISIBLE);
			this.needsZones = true;
		}
	}
	
	private void refreshTimes(){
		String[] arr = parkingTimeList.toArray(new String[parkingTimeList.size()]);
		spTimes.setValue(null);
		spTimes.setContent(arr);
		
		// A single duration is preselected, so [1] leaves the value as 1; the dropdown is enabled
		// in both branches.
		if (arr.length==1){
			spTimes.setEnabled(true);
			spTimes.setValue(arr[0]);
		} else {
			spTimes.setEnabled(true);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChange change) {

		
		super.propertyChanged(change);
		
		// A new city invalidates any resolved tariff, clears the price label and resets the button
		// text; zones are only requested once a city is actually selected.
		if (change.confirmIssuer(spCities)) {
			idParcare = -1;
			if (spCities.getValue() != null)
				asyncGetParkingZones(spCities.getValue());
			((Button)findViewById(R.id.sms_parking_pay_btn)).setText("Continua");
			((TextView) findViewById(R.id.sms_parking_price)).setText("");
		}

		
		if (change.confirmIssuer(spZones)) {
			idParcare = -1;
			// With no zone selected, an empty zone is queried, which is how cities without zones
			// still get their durations.
			if (spZones.getValue() != null)
				asyncGetParkingTimes(spCities.getValue(), spZones.getValue());
			else
				asyncGetParkingTimes(spCities.getValue(), "");
			((Button)findViewById(R.id.sms_parking_pay_btn)).setText("Continua");
			((TextView) findViewById(R.id.sms_parking_price)).setText("");
		}
		
		// A price is requested only when every required choice is present; the zone is required
		// only while needsZones is true.
		if (change.confirmIssuer(spTimes)) {
			if (needsZones){
				if (spZones.getValue() != null && spTimes.getValue() != null){ 
					asyncGetPrice();
				}
			} else if (spTimes.getValue() != null){ 
				asyncGetPrice();
			}

		}
	}

	/**
	 * Defaults missing selections to empty strings and the duration to 0.5, then asks the server
	 * for the matching tariff. Each row overwrites price, moneda and idParcare in turn, so with
	 * several rows the last non-null value of each wins; a key that is null leaves its field
	 * unchanged.
	 */
	public void asyncGetPrice(){
		final ParkingSMSActivity self = this;
		SollenoApi api = new SollenoApi(self);
		String city = "";
		if (spCities.getValue() != null)
			city = spCities.getValue();
		String zone = "";
		if (spZones.getValue() != null)
			zone = spZones.getValue();
		String time = "0.5";
		if (spTimes.getValue() != null)
			time = spTimes.getValue();
		
		showProgress();
		api.getParkingInfo(city, zone, time,new WebRequest.WebRequestListener() {
			String data = null;
			@Override
			public void onRequestSuccessful( WebRequest.Response response) {
				try {
					data = JSONUtils.getDataFromJson(response.getContent());
					if (data != null){
						JSONArray cities = new JSONArray(data);
						for (int i=0; i< cities.length(); i++){
							JSONObject parkingJson = cities.getJSONObject(i);
							
							if (!parkingJson.isNull("pret"))
								price = parkingJson.getString("pret");
							
							if (!parkingJson.isNull("moneda"))
								moneda = parkingJson.getString("moneda");
							
							if (!parkingJson.isNull("id_parcare"))
								idParcare = parkingJson.getInt("id_parcare");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					self.hideProgress();
					Toast.makeText(self,getResources().getString(R.string.Request_Timeout),Toast.LENGTH_LONG).show();
					// Returns early so that the price label is not updated after a parse failure.
					return;
				}
				self.hideProgress();

				// Because && binds tighter than ||, this reads as (zone chosen and needsZones) or
				// not needsZones, so a missing zone matters only when zones are required.
				if (spCities.getValue() != null
						&& spTimes.getValue() != null
						&& (spZones.getValue() != null && needsZones || !needsZones)
						){
					((TextView) findViewById(R.id.sms_parking_price)).setText("Total de plata " + price + " " + moneda + " + TVA");
				}
			}

			@Override
			public void onError( WebRequest.Response.Status status,
					WebRequest.Response response) {
				// A failed request only closes the progress indicator; idParcare keeps whatever
				// value it had, which after a city or zone change is -1, so payClicked will refuse
				// to continue.
				self.hideProgress();
			}
		});
	}

	/**
	 * Marks every missing or too short field and returns false if any was found. A plate must be
	 * at least 5 characters, so B12 marks the title label.
	 */
	protected boolean validateInput() {
		resetErrors();


		if (registrationNumberInput.getValue().length() < 5) {
			errorLabels.add((TextView)findViewById(R.id.parking_sms_title));
		}
		
		if (spTimes.getValue() == null)
			errorLabels.add(durationLabel);
		
		if (spCities.getValue() == null)
			errorLabels.add(cityLabel);
		
		if (spZones.getValue() == null && needsZones)
			errorLabels.add(zoneLabel);

		if (errorLabels.size() > 0) {
			for (TextView label : errorLabels) {
				getErrorUtils().setInError(label);

				// The scroll always targets the first error label, 10 pixels above its position,
				// whichever label the loop is on.
				if (errorLabels.get(0)!=null){
					errorLabels.get(0).setFocusable(true);
					((ScrollView)findViewById(R.id.parking_sms_sv)).smoothScrollTo(1, Utils.getTopToScrollView(errorLabels.get(0)) - 10);
				}
			}

			return false;
		}
		return true;
	}


	
	/**
	 * Creates the error helper on first use, since it needs the activity as its context.
	 */
	private Utils.Errors getErrorUtils() {
		if (errorUtils == null) {
			errorUtils = new Utils.Errors(this);
		}
		return errorUtils;
	}
	
	/**
	 * Restores every marked label before clearing the list; on an empty list it only clears.
	 */
	private void resetErrors() {
		for (TextView label : errorLabels) {
			getErrorUtils().restoreFromError(label);
		}
		errorLabels.clear();
	}
	
	/**
	 * Restores a single label found by its view id, outside the errorLabels list.
	 */
	private void restoreFromError(int resourceId){
		getErrorUtils().restoreFromError((TextView)findViewById(resourceId));
	}
}
