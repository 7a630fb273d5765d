/*
 * Collects the travel-details step of a travel-insurance quote: departure and return dates,
 * region, country, purpose, traveller type and count, and contact email and phone. Each choice is
 * written both into its on-screen field and into the shared SollenoApplication.travelInsurance
 * object, which onCreate replaces with a new instance, so every handler depends on onCreate having
 * run. Region, country, purpose and traveller-type lists are fetched from TravelInsuranceAPI on
 * the first tap, cached in this activity and offered in AlertDialog choosers. The country list
 * depends on the chosen region and is emptied whenever the region changes. Continuing runs local
 * checks on the fields, copies the contact values into the shared object and sends it for server
 * validation; only an "ok" status opens TravelInsurancePersonInfoActivity.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.utils.ValidatorEmailAdress;
import com.ixnonia.mstd.models.TravelInsuranceObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelInsuranceTravelInfoActivity extends ActivityBaseWhite {
	static final String TAG = "TravelInsuranceTravelInfoActivity";
	static final String DEFAULT_PURPOSE_NAME = "Turism";
	static final String DEFAULT_REGION_NAME = "Europa";
	/**
	 * Defaults applied by loadDefaultValues to both the fields and the shared object; the
	 * traveller-type default is compared case-insensitively with "singur" elsewhere, which fixes
	 * the traveller count at 1.
	 */
	static final String DEFAULT_TRAVELLERS_TYPE_NAME = "Singur";
	static final String DISPLAY_DATE_FORMAT = "dd.MM.yyyy";
	
	ScrollView scrollView;
	
	/**
	 * Labels double as status markers: validateInputs turns them to the error color and other
	 * handlers restore the blue color, and their text is reused as chooser dialog titles.
	 */
	TextView listLabel1; //data plecarii
	TextView listLabel2; //data sosirii
	TextView listLabel3; //perioada
	TextView listLabel4; //regiunea
	TextView listLabel5; //tara
	TextView listLabel6; //scopul calatoriei
	TextView listLabel7a; //tipul calatorului
	TextView listLabel7b; //nr calatori
	TextView listLabel9; //email
	TextView listLabel10; //telefon
	
	/**
	 * validateInputs checks these fields for emptiness, not the shared object, so every chooser
	 * must update both the field and the matching object property.
	 */
	EditText listValue1; //data plecarii
	EditText listValue2; //data sosirii
	EditText listValue3; //perioada
	EditText listValue4; //regiunea
	EditText listValue5; //tara
	EditText listValue6; //scopul calatoriei
	EditText listValue7a; //tipul calatorului
	EditText listValue7b; //nr calatori
	EditText listValue9; //email
	EditText listValue10; //telefon
	
	/**
	 * Index of the item last tapped in each chooser, used immediately to look up the matching
	 * entry in the cached list.
	 */
	int selectedRegion = 0;
	int selectedCountry = 0;
	int selectedPurpose = 0;
	int selectedTravellersType = 0;
	
	/**
	 * Cached pick lists; an empty list makes the next tap fetch from the server, and each fetch
	 * clears its list before the request so repeated fetches do not duplicate entries.
	 */
	ArrayList<String> regionList;
	ArrayList<CountryObject> countryList;
	ArrayList<String> purposeList;
	ArrayList<String> travellersTypeList;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_insurance_travel_info_activity);
		AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Detaliu_Asigurare", null, null);
		
		setTitle("Asigurare");
		
		listLabel1 = (TextView) findViewById(R.id.listLabel1);
		listLabel2 = (TextView) findViewById(R.id.listLabel2);
		listLabel3 = (TextView) findViewById(R.id.listLabel3);
		listLabel4 = (TextView) findViewById(R.id.listLabel4);
		listLabel5 = (TextView) findViewById(R.id.listLabel5);
		listLabel6 = (TextView) findViewById(R.id.listLabel6);
		listLabel7a = (TextView) findViewById(R.id.listLabel7a);
		listLabel7b = (TextView) findViewById(R.id.listLabel7b);
		listLabel9 = (TextView) findViewById(R.id.listLabel9);
		listLabel10 = (TextView) findViewById(R.id.listLabel10);
		
		listValue1 = (EditText) findViewById(R.id.listValue1);
		listValue2 = (EditText) findViewById(R.id.listValue2);
		listValue3 = (EditText) findViewById(R.id.listValue3);
		listValue4 = (EditText) findViewById(R.id.listValue4);
		listValue5 = (EditText) findViewById(R.id.listValue5);
		listValue6 = (EditText) findViewById(R.id.listValue6);
		listValue7a = (EditText) findViewById(R.id.listValue7a);
		listValue7b = (EditText) findViewById(R.id.listValue7b);
		listValue9 = (EditText) findViewById(R.id.listValue9);
		listValue10 = (EditText) findViewById(R.id.listValue10);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		regionList = new ArrayList<String>();
		countryList = new ArrayList<CountryObject>();
		purposeList = new ArrayList<String>();
		travellersTypeList = new ArrayList<String>();
		
		// A new shared object for each creation of this screen; all handlers below read and write
		// this instance, so it must exist before loadDefaultValues and updatePeriod run.
		SollenoApplication.travelInsurance = new TravelInsuranceObject();
		
		// Typing in the email field restores its label from the error color that validateInputs
		// may have set; the phone field gets the same listener below.
		listValue9.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listLabel9.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
		
		listValue10.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                listLabel10.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
        });
		
		// With both date fields still empty at this point, updatePeriod shows "-" in the period
		// field.
		loadDefaultValues();
		
		// update perioada de valabilitate a asigurarii
		updatePeriod();
	}
	
	//continue btn implementation
	public void onContinueBtnPressed(View v) {
		// Contact values reach the shared object only after the local checks pass, just before the
		// server check in validateStep.
		if( validateInputs() ) {
			
			SollenoApplication.travelInsurance.contactEmail = listValue9.getText().toString();
			SollenoApplication.travelInsurance.contactPhone = listValue10.getText().toString();
			
			validateStep();
		}
	}

	@Override
	public int getActinobarRightLayoutID()
	{
		// Places a continue button in the action bar; its tap arrives in commandDispatched as the
		// ACTIONBAR_RIGHT_BUTTON command.
		return R.layout._actionbar_continue_button;
	}
	
	@Override
	public void commandDispatched(Command command)
	{
		// Routes the action-bar button to the same handler as the on-screen button; null is passed
		// because onContinueBtnPressed does not use its view argument.
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			onContinueBtnPressed(null);
		} else {
			super.commandDispatched(command);
		}
	}
	
	//data plecarii
	public void onListValue1Pressed(View v) {
		preventMultipleClicks(v);
		
		// Earliest allowed departure is two days from now; for example, if today is the 10th the
		// picker opens on the 12th and allows dates up to 365 days after that.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DATE, 2); // add the minimum advance 
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		
		// A previously chosen departure becomes the picker's starting day; the min and max limits
		// still come from calendar, which this branch leaves untouched.
		if( SollenoApplication.travelInsurance.departureDate.length() > 0 ) {
			//convert the stringDate to date
			Date selectedDate = GeneralUtilities.getDateFromString(SollenoApplication.travelInsurance.departureDate, null);
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(selectedDate);
			currentDay = tmpCal.get(Calendar.DAY_OF_MONTH);
			currentMonth = tmpCal.get(Calendar.MONTH);
			currentYear = tmpCal.get(Calendar.YEAR);
		}
		
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// Hours, minutes and seconds are zeroed so the stored date is the start of the
				// picked day.
				calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				
				// DatePicker months are 0-based while getDisplayDate expects 1 to 12, hence the
				// +1.
				listValue1.setText(getDisplayDate(year, monthOfYear + 1, dayOfMonth));
				listLabel1.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
				
				//assign the real date to the object
				SollenoApplication.travelInsurance.departureDate = GeneralUtilities.getStringDate(calendar.getTime(), null);
				
				//if the period is less than 2 days, then we clear the return date
				if( SollenoApplication.travelInsurance.getPeriod() < 2 ) {
					// Clearing both the field and the stored return date keeps validateInputs and
					// the shared object in step; moving departure forward until getPeriod reports
					// fewer than 2 days forces a new return pick.
					listValue2.setText("");
					SollenoApplication.travelInsurance.returnDate = "";
				}

				//actualizam perioada de valabilitate a asigurarii
				updatePeriod();
			}
		}, currentYear, currentMonth, currentDay);
		// The minimum is the two-day-ahead date computed first, not the preselected day.
		dpd.getDatePicker().setMinDate(calendar.getTimeInMillis());
		// Adding 365 to the same calendar makes the window span one year from the earliest
		// departure rather than from today.
		calendar.add(Calendar.DATE, 365);
		dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()); 
		dpd.show();
	}
	
	//data sosirii
	public void onListValue2Pressed(View v) {
		preventMultipleClicks(v);
		
		// The return picker is built from the parsed departure date, so it refuses to open until
		// the departure field has text.
		if( listValue1.getText().toString().length() == 0 ) {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Va rugam sa selectati data plecarii.");
			return;
		}
		
		//convert the stringDate to date
		Date departureDate = GeneralUtilities.getDateFromString(SollenoApplication.travelInsurance.departureDate, null);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(departureDate);
		// Return must be at least two days after departure; for example, a departure on the 12th
		// gives a minimum of the 14th.
		calendar.add(Calendar.DATE, 2); // add the minimum advance 
		int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = calendar.get(Calendar.MONTH);
		int currentYear = calendar.get(Calendar.YEAR);
		
		// A previously chosen return date becomes the picker's starting day, while the limits stay
		// tied to the departure date.
		if( SollenoApplication.travelInsurance.returnDate.length() > 0 ) {
			//convert the stringDate to date
			Date selectedDate = GeneralUtilities.getDateFromString(SollenoApplication.travelInsurance.returnDate, null);
			Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(selectedDate);
			currentDay = tmpCal.get(Calendar.DAY_OF_MONTH);
			currentMonth = tmpCal.get(Calendar.MONTH);
			currentYear = tmpCal.get(Calendar.YEAR);
		}
		
		DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar = Calendar.getInstance();
				// Same start-of-day normalisation as for the departure date.
				calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				
				//actualizam valoarea in UI
				listValue2.setText(getDisplayDate(year, monthOfYear + 1, dayOfMonth));
				
				//actualizam obiectul asigurarii
				SollenoApplication.travelInsurance.returnDate = GeneralUtilities.getStringDate(calendar.getTime(), null);
				listLabel2.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
				
				//actualizam perioada de valabilitate a asigurarii
				updatePeriod();
			}
		}, currentYear, currentMonth, currentDay);
		dpd.getDatePicker().setMinDate(calendar.getTimeInMillis());
		// 2 + 363 puts the latest return 365 days after departure.
		calendar.add(Calendar.DATE, 363);
		dpd.getDatePicker().setMaxDate(calendar.getTimeInMillis()); 
		dpd.show();
	}
	
	//regiunea
	public void onListValue4Pressed(View v) {
		preventMultipleClicks(v);
		
		// First tap fetches the list and opens the chooser when the response arrives; later taps
		// reuse the cached list without a request.
		if( regionList != null && regionList.size() > 0 ) {
			//get the selected region from user
			showRegionListDialog();
		} else {
			//get the list from the server
			getRegionList();
		}
	}
	
	//tara
	public void onListValue5Pressed(View v) {
		preventMultipleClicks(v);
		
		// The cached countries belong to the current region; picking a new region clears them, so
		// the next tap here refetches for that region.
		if( countryList != null && countryList.size() > 0 ) {
			// get the selected country from user
			showCountryListDialog();
		} else {
			//get the list from the server
			getCountryList();
		}
	}
	
	//scopul calatoriei
	public void onListValue6Pressed(View v) {
		preventMultipleClicks(v);
		
		if( purposeList != null && purposeList.size() > 0 ) {
			// get the selected travel purpose from user
			showPurposeListDialog();
		} else {
			//get the list from the server
			getPurposeList();
		}
	}
	
	//tipul calatorului
	public void onListValue7aPressed(View v) {
		preventMultipleClicks(v);
		
		// Same lazy fetch-then-show pattern as the other choosers.
		if( travellersTypeList != null && travellersTypeList.size() > 0 ) {
			// get the travellers type
			showTravellersTypeListDialog();
		} else {
			getTravellersTypeList();
		}
	}
	
	//nr calatori
	public void onListValue7bPressed(View v) {
		preventMultipleClicks(v);
		
		// Single and couple fix the count at 1 and 2 (set when the type is chosen), so the count
		// chooser opens only for other traveller types.
		if( SollenoApplication.travelInsurance.travellersType.equalsIgnoreCase("singur") ) {
			GeneralUtilities.showSimpleDialog(this, null, "Asigurarea este pentru 1 calator. Daca doriti pentru mai multe persoane modificati campul \"Tip calatori\"");
			return;
		} else if(SollenoApplication.travelInsurance.travellersType.equalsIgnoreCase("cuplu")) {
			GeneralUtilities.showSimpleDialog(this, null, "Asigurarea este pentru 2 calatori. Daca doriti pentru mai multe persoane modificati campul \"Tip calatori\"");
			return;
		} else {
			// get number of travellers (minimum 2)
			showTravellersNumberListDialog();
		}
	}
	
	// ----- Utils ---- 
	
	//get a string representation of date (in a specific format: [day monthName year])
	public static String getDisplayDate(int year, int month, int day) {
		// Month is 1-based here; for example year Y, month 3, day 5 gives "5 <name for month 3>
		// Y", with no zero padding of the day.
		return day + " " + TravelInsuranceAPI.getMonthName(month) + " " + year;
	}
	
	public static String getDisplayDate(String stringDate, String format) {
		// Parses with the given format, then converts Calendar's 0-based month to the 1-based
		// month the overload above expects.
		Date date = GeneralUtilities.getDateFromString(stringDate, format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return getDisplayDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
	}
	
	//recalculeaza perioada de valabilitate in functie de data plecarii si data sosirii
	void updatePeriod() {
		// The period appears only when both date fields have text; a non-positive result from
		// getPeriod also shows "-", so zero or negative days are never displayed.
		if( listValue1.getText().toString().length() > 0 && listValue2.getText().toString().length() > 0 ) {
			int days = SollenoApplication.travelInsurance.getPeriod();
			if( days > 0 ) {
				listValue3.setText("" + days);
			} else {
				listValue3.setText("-");
			}
		} else {
			listValue3.setText("-");
		}
	}
	
	// ---- continent stuff ----
	
	// presents a dialog to choose the region/continent
	void showRegionListDialog() {
		if( regionList != null && regionList.size() > 0 ) {
			// setItems needs an array, so the cached names are copied in order; a dialog position
			// therefore equals a list index.
			CharSequence[] items = new CharSequence[regionList.size()];
			int len = regionList.size();
			for( int i=0; i<len; i++ ) {
				items[i] = regionList.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The 'which' argument contains the index position of the selected item
			    	selectedRegion = which;
			    	// The region name itself, not its index, is what the shared object and later
			    	// country request use.
			    	SollenoApplication.travelInsurance.region = regionList.get(selectedRegion);
			    	listValue4.setText(regionList.get(selectedRegion));
			    	listLabel4.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
			    	
			    	//remove all previous items from country list
			    	//also clean the country label & object
			    	listValue5.setText("");
			    	// The old country belongs to the previous region, so both stored name and code
			    	// are reset along with the field.
			    	SollenoApplication.travelInsurance.countryName = "";
			    	SollenoApplication.travelInsurance.countryCode = "";
			    	// Emptying the cache makes the next country tap call getCountryList for the
			    	// new region.
			    	countryList.clear();
			    	
			    	// fix for worldwide
			    	if(SollenoApplication.travelInsurance.region.replace(" ", "").equalsIgnoreCase("worldwide")) {
			    		// Spaces are removed and case ignored, so "World Wide" and "worldwide"
			    		// both match; the region then doubles as the country with code WW, which
			    		// fills the country field without a separate pick.
			    		listValue5.setText(SollenoApplication.travelInsurance.region);
			    		SollenoApplication.travelInsurance.countryName = SollenoApplication.travelInsurance.region;
			    		SollenoApplication.travelInsurance.countryCode = "WW";
			    	}
			    }
			});
			builder.setTitle(listLabel4.getText());
			// A neutral button with a null listener only dismisses the chooser, leaving every
			// value unchanged.
			builder.setNeutralButton("Cancel", null);
			builder.show();
		} else {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Lista continentelor este goala.");
		}
	}
	
	//get the list of the regions/continents from the web server
	private void getRegionList() {
		// The progress indicator shown here is hidden in both the success and error callbacks.
		showProgress(getResources().getString(R.string.loading_text));
		
		regionList.clear();
		TravelInsuranceAPI.getRegions(this, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				try {
					// A null data result leaves the list empty, and a JSON error keeps whatever
					// entries were added before it; either way the dialog is still called, and it
					// reports an empty list as an error.
					String data = JSONUtils.getDataFromJson(response.getContent());
					if( data != null ) {
						JSONArray jsList = new JSONArray(data);
						int len = jsList.length();
						for( int i=0; i<len; i++ ) {
							JSONObject jsItem = jsList.getJSONObject(i);
							// Each element must carry RegionName; a missing key throws
							// JSONException and ends the loop early.
							regionList.add(jsItem.getString("RegionName"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//remove loading screen
				hideProgress();
				
				//show the dialog
				showRegionListDialog();
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// The timeout toast runs after the progress indicator is hidden; the list stays
				// empty, so the next tap retries the request.
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceTravelInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	// ---- country stuff ----
	
	// presents a dialog to choose the country
	void showCountryListDialog() {
		if( countryList != null && countryList.size() > 0 ) {
			CharSequence[] items = new CharSequence[countryList.size()];
			int len = countryList.size();
			for( int i=0; i<len; i++ ) {
				items[i] = countryList.get(i).countryName;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The 'which' argument contains the index position of the selected item
			    	selectedCountry = which;
			    	
			    	CountryObject country = countryList.get(selectedCountry);
			    	
			    	SollenoApplication.travelInsurance.countryName = country.countryName;
			    	SollenoApplication.travelInsurance.countryCode = country.countryCode;
			    	
			    	listValue5.setText(country.countryName);
			    	listLabel5.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
			    }
			});
			builder.setTitle(listLabel5.getText());
			builder.setNeutralButton("Cancel", null);
			builder.show();
		} else {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Lista tarilor este goala.");
		}
	}
	
	//check if we have a region/continent selected
	//get the country list from the web service
	private void getCountryList() {
		
		// The country request needs a region name; the default region from loadDefaultValues
		// normally satisfies this check.
		if( SollenoApplication.travelInsurance.region.equalsIgnoreCase("") ) {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Va rugam se selectati continentul.");
			return;
		}
		
		//present the loading screen
		showProgress(getResources().getString(R.string.loading_text));
		
		// Cleared before the request so a retry after a failed or partial response starts from an
		// empty list.
		countryList.clear();
		TravelInsuranceAPI.getDestinationCountries(this, SollenoApplication.travelInsurance.region, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				try {
					String data = JSONUtils.getDataFromJson(response.getContent());
					if( data != null ) {
						JSONArray jsList = new JSONArray(data);
						int len = jsList.length();
						for( int i=0; i<len; i++ ) {
							JSONObject jsItem = jsList.getJSONObject(i);
							// Each entry keeps the displayed name together with the code later
							// stored in the shared object.
							CountryObject country = new CountryObject();
							country.countryName = jsItem.getString("CountryName");
							country.countryCode = jsItem.getString("CountryCode");
							countryList.add(country);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//remove loading screen
				hideProgress();
				
				//show the dialog
				showCountryListDialog();
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceTravelInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	/**
	 * Pairs a country's display name with its code; both start as empty strings until filled from
	 * the server response.
	 */
	public class CountryObject {
		public String countryName = "";
		public String countryCode = "";
	}
	
	// ---- purpose stuff ----
		
	// presents a dialog to choose the purpose
	void showPurposeListDialog() {
		if( purposeList != null && purposeList.size() > 0 ) {
			CharSequence[] items = new CharSequence[purposeList.size()];
			int len = purposeList.size();
			for( int i=0; i<len; i++ ) {
				items[i] = purposeList.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The 'which' argument contains the index position of the selected item
			    	selectedPurpose = which;
			    	// Stores the purpose name itself; the index is only used for this lookup.
			    	SollenoApplication.travelInsurance.purpose = purposeList.get(selectedPurpose);
			    	listValue6.setText(SollenoApplication.travelInsurance.purpose);
			    	listLabel6.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
			    }
			});
			builder.setTitle(listLabel6.getText());
			builder.setNeutralButton("Cancel", null);
			builder.show();
		} else {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Lista scopurilor este goala.");
		}
	}
	
	//get the purpose list from the web service
	private void getPurposeList() {
		//present the loading screen
		showProgress(getResources().getString(R.string.loading_text));
		
		purposeList.clear();
		TravelInsuranceAPI.getTravelPurposes(this, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				try {
					String data = JSONUtils.getDataFromJson(response.getContent());
					if( data != null ) {
						JSONArray jsList = new JSONArray(data);
						int len = jsList.length();
						for( int i=0; i<len; i++ ) {
							JSONObject jsItem = jsList.getJSONObject(i);
							purposeList.add(jsItem.getString("PurposeName"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//remove loading screen
				hideProgress();
				
				//show the dialog
				showPurposeListDialog();
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceTravelInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	// ---- travellers type stuff ----
		
	//present a dialog to choose the travellers type (singur, familie etc.)
	void showTravellersTypeListDialog() {
		if( travellersTypeList != null && travellersTypeList.size() > 0 ) {
			CharSequence[] items = new CharSequence[travellersTypeList.size()];
			int len = travellersTypeList.size();
			for( int i=0; i<len; i++ ) {
				items[i] = travellersTypeList.get(i);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The 'which' argument contains the index position of the selected item
			    	selectedTravellersType = which;
			    	SollenoApplication.travelInsurance.travellersType = travellersTypeList.get(selectedTravellersType);
			    	listValue7a.setText(SollenoApplication.travelInsurance.travellersType);
			    	listLabel7a.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
			    	
			    	//check if travellers type is singur or cuplu
			    	if( SollenoApplication.travelInsurance.travellersType.equalsIgnoreCase("singur") ) {
			    		// Single and couple fix the count at 1 and 2; for any other type a
			    		// leftover count of 1 is cleared so the user must pick from the 2-to-10
			    		// chooser, while a leftover count of 2 or more is kept.
			    		SollenoApplication.travelInsurance.travellersNumber = "1";
			    		listValue7b.setText(SollenoApplication.travelInsurance.travellersNumber);
			    	} else if( SollenoApplication.travelInsurance.travellersType.equalsIgnoreCase("cuplu") ) {
			    		SollenoApplication.travelInsurance.travellersNumber = "2";
			    		listValue7b.setText(SollenoApplication.travelInsurance.travellersNumber);
			    	} else if(listValue7b.getText().toString().equalsIgnoreCase("1")) {
			    		SollenoApplication.travelInsurance.travellersNumber = "";
			    		listValue7b.setText(SollenoApplication.travelInsurance.travellersNumber);
			    	}
			    }
			});
			builder.setTitle(listLabel7a.getText());
			builder.setNeutralButton("Cancel", null);
			builder.show();
		} else {
			GeneralUtilities.showSimpleDialog(this, "Eroare", "Lista tipurilor de calatori este goala.");
		}
	}
	
	//get the travellers type from the ws
	private void getTravellersTypeList() {
		//present the loading screen
		showProgress(getResources().getString(R.string.loading_text));
				
		travellersTypeList.clear();
		TravelInsuranceAPI.getTravellersTypes(this, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				try {
					String data = JSONUtils.getDataFromJson(response.getContent());
					if( data != null ) {
						JSONArray jsList = new JSONArray(data);
						int len = jsList.length();
						for( int i=0; i<len; i++ ) {
							JSONObject jsItem = jsList.getJSONObject(i);
							travellersTypeList.add(jsItem.getString("TravellerTypeName"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				//remove loading screen
				hideProgress();
				
				//show the dialog
				showTravellersTypeListDialog();
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceTravelInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	// ----- travlellers number stuff ----
	//show a dialog with all the numbers possible 
	void showTravellersNumberListDialog() {
		// Offers counts 2 through 10: nine items where position i shows i+2, so tapping the first
		// item stores "2" and the last stores "10".
		int maxNumber = 9; //aici stabilim max number
		CharSequence[] items = new CharSequence[maxNumber];
		for( int i=0; i<maxNumber; i++ ) {
			items[i] = (""+(i+2));
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// The 'which' argument contains the index position of the selected item
		    	SollenoApplication.travelInsurance.travellersNumber = (""+(which+2));
		    	listValue7b.setText(SollenoApplication.travelInsurance.travellersNumber);
		    	listLabel7b.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		    }
		});
		builder.setTitle(listLabel7b.getText());
		builder.setNeutralButton("Cancel", null);
		builder.show();
	}
	
	boolean validateInputs() {
		boolean status = true;

		// Checks below run from the bottom field to the top one, so the last failure assigned here
		// is the topmost invalid field, which is the one scrolled into view.
		TextView focusLabel = null;
		
		// Every label is reset first, so only fields failing this pass end up in the error color.
		clearErrorMarks();
		
		//validate telefon
		if( listValue10.getText().toString().length() != 10 || !(listValue10.getText().toString().trim().startsWith("0")) || !Patterns.PHONE.matcher(listValue10.getText().toString()).matches()) {
			listLabel10.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel10;
		}
		
		//validate email
		if( !ValidatorEmailAdress.isValidEmailAddress(listValue9.getText().toString()) ) {
			listLabel9.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel9;
		}
		
		//validate tip calator
		if( listValue7a.getText().toString().length() == 0 ) {
			listLabel7a.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel7a;
		}
		
		//validate nr calatori
		if( listValue7b.getText().toString().length() == 0 ) {
			listLabel7b.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel7b;
		}
		
		//validate scopul calatoriei
		if( listValue6.getText().toString().length() == 0 ) {
			listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel6;
		}
		
		//validate tara
		if( listValue5.getText().toString().length() == 0 ) {
			listLabel5.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel5;
		}
		
		//validate regiunea
		if( listValue4.getText().toString().length() == 0 ) {
			listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel4;
		}
		
		// data sosire
		if( listValue2.getText().toString().length() == 0 ) {
			listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel2;
		}
		
		// data plecare
		if( listValue1.getText().toString().length() == 0 ) {
			listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
			status = false;
			focusLabel = listLabel1;
		}
		
		// One generic message is shown for any number of failures; the red labels show which
		// fields need attention.
		if( status != true ) {
			GeneralUtilities.showSimpleDialog(this, "Eroare", getResources().getString(R.string.road_assistance_validation_error_message));
			if( focusLabel != null ) {
				scrollView.smoothScrollTo(0, focusLabel.getTop());
			}
		}
		
		return status;
	}
	
	/**
	 * Resets every label validateInputs can mark; the period label has no check and is not
	 * touched.
	 */
	void clearErrorMarks() {
		listLabel1.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel2.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		
		listLabel4.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel5.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel6.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel7a.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel7b.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		
		listLabel9.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
		listLabel10.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
	}
	
	// ---- validation stuff ----
	void validateStep() {
		//present the loading screen
		showProgress(getResources().getString(R.string.loading_text));
		
		// Sends the whole shared object with step value 1; only a "status" of "ok" inside the
		// top-level "response" object counts as success.
		TravelInsuranceAPI.validateTravelData(this, SollenoApplication.travelInsurance, 1, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
				String wsCallStatus = "";
				String wsCallMessage = "";
				
				try {
					// Logs the raw response body at error level before parsing.
					Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
					
					//start parsing the response
					if( !response.getContent().isEmpty() ) {
						// The expected shape is {"response": {"status": ..., "data": [{"message":
						// ...}, ...]}}; each missing level becomes the same generic structure
						// error.
						JSONObject obj = new JSONObject(response.getContent());
						
						//get the "response" item
						if( obj.has("response") ) {
							obj = obj.getJSONObject("response");
							//get the status item
							if( obj.has("status") ) {
								// An "ok" status leaves the message empty and falls through to
								// starting the next screen.
								wsCallStatus = obj.getString("status");
								
								//check the status
								if( wsCallStatus.equalsIgnoreCase("ok") ) {
									//do nothing
								} else {
									//set the error message
									if( obj.has("data") ) {
										// Every server message is appended with a trailing
										// newline; for example two entries "A" and "B" produce
										// "A\nB\n".
										JSONArray jsData = obj.getJSONArray("data");
										
										for( int i=0; i<jsData.length(); i++ ) {
											JSONObject jsItem = jsData.getJSONObject(i);
											wsCallMessage = wsCallMessage + jsItem.getString("message") + "\n";
										}
									} else {
										// A non-ok status without data is forced to "error" so the
										// check below still stops here.
										wsCallStatus = "error";
										wsCallMessage = "Structura raspunsului serverului este invalida.";
									}
								}
							} else {
								//error
								wsCallStatus = "error";
								wsCallMessage = "Structura raspunsului serverului este invalida.";
							}
						} else {
							//error
							wsCallStatus = "error";
							wsCallMessage = "Structura raspunsului serverului este invalida.";
						}
					} else {
						//error
						wsCallStatus = "error";
						wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
					}
				} catch (Exception e) {
					// Any exception during parsing, including a missing message key, becomes an
					// error carrying the exception's localized message.
					Logger.e(e);
					wsCallStatus = "error";
					wsCallMessage = e.getLocalizedMessage();
				}
				
				//remove loading screen
				hideProgress();
				
				//check the status of the response
				if( !wsCallStatus.equalsIgnoreCase("ok") ) {
					//show error message and exit
					if( !isFinishing() ) {
						// The message is copied into a final local so the Runnable can use it; the
						// dialog is skipped when the activity is finishing.
						final String errorMessage = wsCallMessage;
						runOnUiThread(new Runnable() {       
						    @Override
						    public void run() {
						    	new AlertDialog.Builder(TravelInsuranceTravelInfoActivity.this)
					        	.setTitle("Eroare")
					        	.setMessage(errorMessage)
					        	.setNeutralButton("OK", null)
					        	.show();
						    }
						});
					}
					return;
				}
				
				// No extras are passed; the collected data stays in
				// SollenoApplication.travelInsurance.
				Intent nextActivity = new Intent(TravelInsuranceTravelInfoActivity.this, TravelInsurancePersonInfoActivity.class);
				startActivity(nextActivity);
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// Network failure shows the same timeout toast and stays on this screen, so the
				// user can press continue again.
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(TravelInsuranceTravelInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
			}
		});
	}
	
	void loadDefaultValues() {
		//get active car
		Masina car = SollenoApplication.getCurrentCar(this);
		// Contact fields are filled from the current car's owner first, then overwritten by the
		// logged-in user's email and phone when those are non-empty, so the user's details take
		// precedence.
		if( car != null && car.owner_info != null ) {
			listValue9.setText(car.owner_info.email);
			listValue10.setText(car.owner_info.phone_no);
		}
		
		//in cazul in care utilizatorul s-a conectat: se pun datele personale
		if( DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn ) {
			if( DataStore.getInstance().user.email.length() > 0 ) {
				listValue9.setText(DataStore.getInstance().user.email);
			}
			
			if( DataStore.getInstance().user.phone.length() > 0 ) {
				listValue10.setText(DataStore.getInstance().user.phone);
			}
		}
		
		// numele regiunii
		SollenoApplication.travelInsurance.region = DEFAULT_REGION_NAME;
		// With a default region the country tap can fetch countries at once; the country itself
		// has no default and must still be chosen.
		listValue4.setText(DEFAULT_REGION_NAME);
		
		//scopul cu turism
		SollenoApplication.travelInsurance.purpose = DEFAULT_PURPOSE_NAME;
		listValue6.setText(DEFAULT_PURPOSE_NAME);
		
		//tipul calatorului: singur
		SollenoApplication.travelInsurance.travellersType = DEFAULT_TRAVELLERS_TYPE_NAME;
		// Count 1 matches the single default, the same rule the traveller-type chooser applies
		// when single is picked.
		SollenoApplication.travelInsurance.travellersNumber = "1";
		listValue7a.setText(DEFAULT_TRAVELLERS_TYPE_NAME);
		listValue7b.setText("1");
	}
}
