/*
 * Shows a confirmation screen for paying parking by SMS, filling its labels from the intent extras
 * once the views are bound. The pay button requires the terms checkbox, asks the server to place
 * an order for idParcare and the entered registration number, then opens an SMS app prefilled with
 * the number and text the server returned. The terms screen and the SMS app both report back
 * through onActivityResult, told apart by the two request codes. doAfter must call wrapToView
 * before touching spCities, spZones or spTimes.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.model.Parking;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.parking_sms_confirm_activity)
public class ParkingSMSConfirmActivity extends ActivityBaseWhite {
	/**
	 * Each extra is optional: a null value leaves the matching label as the layout defines it.
	 */
	@Extra protected String registrationNumber, city, zone, duration, operatorsString ,price;
	/**
	 * -1 marks that no parking id was passed, and payClicked then refuses to place an order.
	 */
	@Extra protected int idParcare=-1;

	@ViewById(R.id.sms_parking_operators) TextView operators;
	@ViewById(R.id.sms_parking_registration_nr) TextView registrationNumberInput;
	@ViewById(R.id.sms_parking_confirm_cbTerms) CheckBox cbTerms;
	@ViewById(R.id.sms_parking_llZone) LinearLayout zoneLl;

	ArrayList<String> parkingCitiesList;
	ArrayList<String> parkingZonesList;
	ArrayList<String> parkingTimeList;
	ArrayList<Parking> parkingInfoList;

	@ViewById(R.id.sms_parking_tvCity) TextView cityLabel;
	@ViewById(R.id.sms_parking_tvDuration) TextView durationLabel;
	@ViewById(R.id.sms_parking_tvZone) TextView zoneLabel;

	private Utils.Errors errorUtils;
	/**
	 * These are looked up by hand in wrapToView rather than injected, so they stay null until
	 * wrapToView runs.
	 */
	protected TextView spCities,spZones,spTimes;
	private List<TextView> errorLabels = new ArrayList<>();

	boolean needsZones=true;

	/**
	 * Request codes that let onActivityResult tell the terms screen's result from the SMS app's
	 * result.
	 */
	private static final int TERMENI_SI_CONDITII_RESULT=1234,SMS_PAYMENT=1235;
	
	@AfterViews
	public void doAfter() {
		// Runs first because the lines below write into spZones, spCities and spTimes, which are
		// null until it assigns them.
		wrapToView();


		if (registrationNumber != null) registrationNumberInput.setText(registrationNumber);

		// Three cases: a null zone leaves the row untouched, an empty zone hides the whole zone
		// row, and any other value is shown.
		if(zone != null){
			if(!zone.isEmpty())
				spZones.setText(zone);
			else
				zoneLl.setVisibility(View.GONE);
		}



		if (city != null) spCities.setText(city);

		if(duration != null)spTimes.setText(duration);

		// The operators label is shown only when an operators string was passed, and hidden
		// otherwise.
		if(operatorsString !=null){
			operators.setText(operatorsString);
			operators.setVisibility(View.VISIBLE);
		}
		else
			operators.setVisibility(View.GONE);



		// The price view is made visible only when a price is passed; otherwise it keeps the
		// visibility set in the layout.
		if(price != null){
			((TextView)findViewById(R.id.sms_parking_price)).setText(price);
			((TextView)findViewById(R.id.sms_parking_price)).setVisibility(View.VISIBLE);

		}
	}

	public void wrapToView() {


		spCities = (TextView)findViewById(R.id.sms_parking_city);
		spZones = (TextView)findViewById(R.id.sms_parking_zone);
		spTimes = (TextView) findViewById(R.id.sms_parking_duration);

		setTitle("Plateste parcare");

	}
	
	@Override protected void showProgress() { showProgress(getResources().getString(R.string.loading_text)); }

	@Click(R.id.sms_parking_confirm_tvTerms) public void termsClicked() {
		// Opens the terms screen in SMS-parking mode; if it returns RESULT_OK, onActivityResult
		// ticks the checkbox.
		TermeniSiConditiiRovinieta_.intent(this).isSmsPayment(false).isSmsParking(true).startForResult(TERMENI_SI_CONDITII_RESULT);
	}

	@Click(R.id.sms_parking_confirm_btn_pay) public void payClicked(){
		if(!cbTerms.isChecked()){
			DialogUtils.showYesDialog(this, "Trebuie sa acceptati termenii si conditiile ca sa puteti continua", "Ok", null);
			return;
		}

		// Without a parking id no order can be placed, so a toast is shown instead of calling the
		// server.
		if(idParcare!=-1){
			showProgress();
			SollenoApi api = new SollenoApi(this);
			// The registration number is read from the input at click time, so edits made on this
			// screen are sent, not the original extra.
			api.placeOrder(idParcare, registrationNumberInput.getText().toString(), new WebRequest.WebRequestListener() {
				@Override
				public void onRequestSuccessful(WebRequest.Response response) {
					// These stay empty if the response carries no data, and sendSMS is then still
					// called with empty strings.
					String nrSms="",textMesaj="";
					try {
						String data = JSONUtils.getDataFromJson(response.getContent());

						if(data !=null){
							JSONObject obj = new JSONObject(data);

							nrSms = obj.getString("nr_sms");
							textMesaj = obj.getString("text_mesaj");
						}

					} catch (JSONException e) {
						e.printStackTrace();
						hideProgress();
						Toast.makeText(ParkingSMSConfirmActivity.this, "A aparut o eroare la incarcarea datelor. Va rugam incercati din nou", Toast.LENGTH_LONG).show();
						return;
					}
					analyticsUtils.trackUiAction("parking_sms_confirm");
					// Progress is hidden before the SMS app starts, so it is not left showing
					// while the user is away.
					hideProgress();
					sendSMS(nrSms, textMesaj);
				}

				@Override
				public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
					// On a request error the progress is hidden and nothing else is shown.
					hideProgress();
				}
			});
		}
		else{
			Toast toast = Toast.makeText(getContext(),"A aparut o eroare la incarcarea datelor. Reveniti in ecranul anterior",Toast.LENGTH_LONG);
			toast.getView().setBackgroundResource(R.color.blue_title);
			toast.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode==TERMENI_SI_CONDITII_RESULT){
			if(resultCode==RESULT_OK)
				cbTerms.setChecked(true);
		}
		else if(requestCode==SMS_PAYMENT)
			if(resultCode!=RESULT_OK){
				DialogUtils.showYesDialog(ParkingSMSConfirmActivity.this,"Urmati indicatiile primite prin SMS! Confirmarea platii o veti primi tot prin SMS!", "Ok",null);
			}
	}
	
	 /**
	  * Builds an intent that opens an SMS composer for the given number with the text prefilled,
	  * and starts it under SMS_PAYMENT.
	  */
	 public void sendSMS(String number, String text){

		 Intent localIntent;
		
		 // From KitKat on, the SMS is composed in the default SMS app
		 if (Build.VERSION.SDK_INT >= 19)
		 {
			 // May be null when no default SMS app is set; the intent is then left without a
			 // package and the system picks the handler.
			 String smsApp = Telephony.Sms.getDefaultSmsPackage(this);
			 localIntent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + Uri.encode(number)));
			 localIntent.putExtra("sms_body", text);
				if (smsApp != null)
				{
					localIntent.setPackage(smsApp);
				}
		 }
		 else
		 {
			 // Before API 19, the composer is opened through a VIEW intent on the mms-sms content
			 // type, with the number passed in the address extra.
			 localIntent = new Intent("android.intent.action.VIEW");
			 localIntent.setType("vnd.android-dir/mms-sms");
			 localIntent.putExtra("address", number);
			 localIntent.putExtra("sms_body", text);
		 }
		
		 startActivityForResult(localIntent, SMS_PAYMENT);
	 	}
}
