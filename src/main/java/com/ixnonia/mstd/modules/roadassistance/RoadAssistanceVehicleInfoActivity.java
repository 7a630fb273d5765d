/*
 * Runs the vehicle-details step of a road assistance order. It fills the form from the user's
 * current car, lets the user pick each value from dialogs or type it, and checks the inputs on the
 * device. It then asks the server to validate step 1 and opens either the person or the company
 * info screen. All chosen values are written into the shared
 * SollenoApplication.roadAssistanceOrderInfo object, which later screens also read. Every row has
 * a label, a value and a disclosure button, and clicks on any of the three go to one onListItemN
 * handler. A label turns the error color when a field fails a check, and goes back to normal when
 * the user edits or focuses that field.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Calendar;

import net.zenvevik.android.solleno.activity.AddCarActivity;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.model.NameIDTouple;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.road_assistance_vehicle_info_activity)
public class RoadAssistanceVehicleInfoActivity extends ActivityBaseWhite {
	
	static final String TAG = "RAVehicleInfoActivity";
	
    /**
     * Pickers show these arrays by position, and on submit the chosen index plus one is stored as
     * the code. Reordering an array therefore changes the codes that are sent; for example,
     * leasing at index 2 is sent as owner "3".
     */
    public static CharSequence[] vehicleOwnerTypes = {"Persoana fizica", "Persoana juridica", "Societate de leasing"};
    public static CharSequence[] vehicleUserTypes = {"Persoana fizica", "Persoana juridica"};
    public static CharSequence[] vehiclePersonalUsageTypes = {"Interes personal", "Taxi", "Transport"};
    public static CharSequence[] vehicleCompanyUsageTypes = {"Masina Firma", "Taxi", "Transport", "Rent-a-car", "Firma Constructii"};
    
    /**
     * Row N is made of listLabelN, listValueN and, for most rows, a disclosureN button. Rows 1
     * (plate number) and 9 (leasing company) are typed into; the other rows are filled by picker
     * dialogs.
     */
    @ViewById(R.id.listItem1) RelativeLayout listItem1;
    @ViewById(R.id.listLabel1) TextView listLabel1;
    @ViewById(R.id.listLabel2) TextView listLabel2;
    @ViewById(R.id.listLabel3) TextView listLabel3;
    @ViewById(R.id.listLabel4) TextView listLabel4;
    @ViewById(R.id.listLabel5) TextView listLabel5;
    @ViewById(R.id.listLabel6) TextView listLabel6;
    @ViewById(R.id.listLabel7) TextView listLabel7;
    @ViewById(R.id.listLabel8) TextView listLabel8;
    @ViewById(R.id.listLabel9) TextView listLabel9;
    @ViewById(R.id.listLabel91) TextView listLabel91;
    @ViewById(R.id.listLabel10) TextView listLabel10;
    
    @ViewById(R.id.listValue1) EditText listValue1;
    @ViewById(R.id.listValue2) TextView listValue2;
    @ViewById(R.id.listValue3) TextView listValue3;
    @ViewById(R.id.listValue4) TextView listValue4;
    @ViewById(R.id.listValue5) TextView listValue5;
    @ViewById(R.id.listValue6) TextView listValue6;
    @ViewById(R.id.listValue7) TextView listValue7;
    @ViewById(R.id.listValue8) TextView listValue8;
    @ViewById(R.id.listValue9) EditText listValue9;
    @ViewById(R.id.listValue91) TextView listValue91;
    @ViewById(R.id.listValue10) TextView listValue10;
    
    /**
     * extraInfoContainer holds the owner, leasing and usage rows and is shown only for annual
     * cards. leasingInfoContainer is shown only while the owner type is leasing.
     */
    @ViewById(R.id.extraInfoContainer) LinearLayout extraInfoContainer;
    @ViewById(R.id.leasingInfoContainer) LinearLayout leasingInfoContainer;
    
    /**
     * Category cache. An empty list means it has not been fetched yet, so onListItem2Pressed
     * fetches it before showing the dialog.
     */
    ArrayList<NameIDTouple> vehicleCategories = new ArrayList<NameIDTouple>();
    
    /**
     * Zero-based picker indexes, with -1 meaning nothing chosen. Submit adds one to each, so an
     * unchosen value is sent as "0".
     */
    int selectedVehicleOwnerType = -1;
    int selectedVehicleUserType = -1;
    int selectedVehicleUsageType = -1;
	
	@Override
	public void onStart() {
	    super.onStart();

		AnalyticsUtils.activityStart(this);
		Log.e(TAG,"*** onStart ***");
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    
		AnalyticsUtils.activityStop(this);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
        // Rebuilt from the shared order info each time the screen returns to the foreground, so a
        // brand and model stored there while this screen was in the background appear here.
        // Trimming removes the joining space when one of the two names is empty.
        String vehicleBrand = SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrandName + " " + SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName;
        listValue4.setText(vehicleBrand.trim()); 
	}
	
	@AfterViews
	public void afterViews() {
        Log.e(TAG,"*** afterViews ***");

        // The analytics path is built from the card kind and the card title with its spaces
        // removed, so titles that differ only in spaces report the same view.
        AnalyticsUtils.sendView("/application/9695/" + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CardAnual" : "CardVacanta") + SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "") + "InfoVehicul");
        
		setTitle("Detalii auto - " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta"));
        
        
		// Leasing rows start hidden. They become visible only when the owner dialog picks index 2.
		leasingInfoContainer.setVisibility(View.GONE);
	    extraInfoContainer.setVisibility(SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? View.VISIBLE : View.GONE);		
		
		//
		// set vehicle number field focus listener
		// 
		
		listValue1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
					showKeyboard(listValue1);
				}
				
			}
		});
		
		listValue9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					listLabel9.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
					showKeyboard(listValue9);
				}
				
			}
		});

		//
		// load default values
		//
		
		loadDefaultValues();
		
		//
		// set default vehicle owner/user for non-annual cards
		//
		
		if(!SollenoApplication.roadAssistanceSelectedCard.isAnnual()){
			selectedVehicleOwnerType = 0;
			selectedVehicleUserType = 0;
		}
		
		// Called once per view setup. Each call appends one more filter to the plate field.
		updatePlateNumberFilters();
		
	}
	
	/**
	 * Each TextChange handler resets its label from the error color as soon as the user edits that
	 * value, so stale error marks from validateInputs or markFieldError disappear.
	 */
	@TextChange(R.id.listValue1)
	void onListValue1TextChanged() {
		listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue2)
	void onListValue2TextChanged() {
		listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue3)
	void onListValue3TextChanged() {
		listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue4)
	void onListValue4TextChanged() {
		listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue6)
	void onListValue6TextChanged() {
		listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue7)
	void onListValue7TextChanged() {
		listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue8)
	void onListValue8TextChanged() {
		listLabel8.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue9)
	void onListValue9TextChanged() {
		listLabel9.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	@TextChange(R.id.listValue10)
	void onListValue10TextChanged() {
		listLabel10.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	//
	// capture touch event on textview
	//
	
	@Click(R.id.listLabel1)
	void onListLabel1Pressed() {
		onListItem1Pressed();
	}
	
	@Click(R.id.listLabel2)
	void onListLabel2Pressed() {
		onListItem2Pressed();
	}
	
	@Click(R.id.listLabel3)
	void onListLabel3Pressed() {
		onListItem3Pressed();
	}
	
	@Click(R.id.listLabel4)
	void onListLabel4Pressed() {
		onListItem4Pressed();
	}
	
	@Click(R.id.listLabel6)
	void onListLabel6Pressed() {
		onListItem6Pressed();
	}
	
	@Click(R.id.listLabel7)
	void onListLabel7Pressed() {
		onListItem7Pressed();
	}
	
	@Click(R.id.listLabel8)
	void onListLabel8Pressed() {
		onListItem8Pressed();
	}
	
	@Click(R.id.listLabel9)
	void onListLabel9Pressed() {
		onListItem9Pressed();
	}
	
	@Click(R.id.listLabel91)
	void onListLabel91Pressed() {
		onListItem91Pressed();
	}
	
	//
	// capture touch event on textview
	//
	
	@Click(R.id.listValue2)
	void onListValue2Pressed() {
		onListItem2Pressed();
	}
	
	@Click(R.id.listValue3)
	void onListValue3Pressed() {
		onListItem3Pressed();
	}
	
	@Click(R.id.listValue4)
	void onListValue4Pressed() {
		onListItem4Pressed();
	}
	
	@Click(R.id.listValue6)
	void onListValue6Pressed() {
		onListItem6Pressed();
	}
	
	@Click(R.id.listValue7)
	void onListValue7Pressed() {
		onListItem7Pressed();
	}
	
	@Click(R.id.listValue8)
	void onListValue8Pressed() {
		onListItem8Pressed();
	}
	
	@Click(R.id.listValue91)
	void onListValue91Pressed() {
		onListItem91Pressed();
	}
	
	//
	// capture touch event on image button
	//
	
	@Click(R.id.disclosure2)
	void onDisclosure2Pressed() {
		onListItem2Pressed();
	}
	
	@Click(R.id.disclosure3)
	void onDisclosure3Pressed() {
		onListItem3Pressed();
	}
	
	@Click(R.id.disclosure4)
	void onDisclosure4Pressed() {
		onListItem4Pressed();
	}
	
	@Click(R.id.disclosure6)
	void onDisclosure6Pressed() {
		onListItem6Pressed();
	}
	
	@Click(R.id.disclosure7)
	void onDisclosure7Pressed() {
		onListItem7Pressed();
	}
	
	@Click(R.id.disclosure8)
	void onDisclosure8Pressed() {
		onListItem8Pressed();
	}
        
	@Click(R.id.disclosure91)
	void onDisclosure91Pressed() {
		onListItem91Pressed();
	}
	
	//
	// update plate number field filters not to allow white spaces and special chars - only letters and digits
	//
	
	void updatePlateNumberFilters() {
		// The filter checks every character of the inserted chunk. If any character is not a
		// letter or digit, it returns an empty string, which drops the whole insertion. Returning
		// null keeps the input unchanged. Pasting "B 12" is therefore rejected entirely, not
		// reduced to "B12". Character.isLetterOrDigit also accepts non-Latin letters.
		InputFilter filterAZ09 = new InputFilter() {
	        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
	            for (int i = start; i < end; i++) {
	                if (!Character.isLetterOrDigit(source.charAt(i))) {
	                    return "";
	                }
	            }
	            return null;
	        }
	    };
	    
	    // The field's existing filters are kept and the new one is added at the end. Calling
	    // setFilters with only the new filter would remove the ones already set.
	    InputFilter[] oldFIlters = listValue1.getFilters();

	    InputFilter[] filterArray = new InputFilter[oldFIlters.length + 1];
	    System.arraycopy(oldFIlters, 0, filterArray, 0, oldFIlters.length);
	    filterArray[oldFIlters.length] = filterAZ09;

	    listValue1.setFilters(filterArray);
	}
	
	//
	// Vehicle category code and names
	//
	
	void loadVehicleCategoriesList() {
		// Clearing first makes repeated calls rebuild the list instead of adding duplicates. Ids 2
		// and 3 are the same type ids that loadDefaultValues accepts from the stored car.
		vehicleCategories.clear();
		
		NameIDTouple obj1 = new NameIDTouple();
		obj1.id = 2; obj1.name = "Autoturism"; vehicleCategories.add(obj1);
		
		NameIDTouple obj2 = new NameIDTouple();
		obj2.id = 3; obj2.name = "Motocicleta"; vehicleCategories.add(obj2);
		
		NameIDTouple obj3 = new NameIDTouple();
		obj3.id = 1; obj3.name = "Autobuz"; vehicleCategories.add(obj3);
		
		NameIDTouple obj4 = new NameIDTouple();
		obj4.id = 4; obj4.name = "Camion"; vehicleCategories.add(obj4);
	}
	
	/**
	 * Linear search over the cached categories. It returns an empty string when no item has the
	 * id, including when the list is empty.
	 */
	String getVehicleCategoryNameById(int categoryId) {
		for(NameIDTouple item : vehicleCategories) {
			if(item.id == categoryId)
				return item.name;
		}
		
		return "";
	}
	
	//
	// load default values from the current car
	//
	
	void loadDefaultValues() {
		// Prefills only when neither the order info nor the plate field already holds a plate
		// number. This keeps values the user already entered from being overwritten when the view
		// is set up again.
		if(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoNumber.equalsIgnoreCase("") &&
				listValue1.getText().toString().equalsIgnoreCase("")) {
			Log.e(TAG, "loadDefaultValues");
        		Masina masina = SollenoApplication.getCurrentCar(this);
        		if(masina != null) {
        			Log.e(TAG, "car found *** " + masina.registration_number);
        			// The stored plate is normalized by removing spaces and dashes and
        			// upper-casing. Input filters do not apply to setText, so this formatting is
        			// what keeps the prefilled value within the letters-and-digits form.
        			listValue1.setText(getFormatedPlateNumber(masina.registration_number));
        			// Category, brand and model are copied only for car type ids 2 or 3. For any
        			// other type, these fields stay as they are and the user has to pick them.
        			if(masina.type != null && (masina.type.getTypeId() == 2 || masina.type.getTypeId() == 3)) {
        				SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory = "" + masina.type.getTypeId();
        				SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategoryName = "" + masina.type.toString();
        				listValue2.setText(masina.type.toString());
        				String vehicleBrand = masina.brand_name + " " + masina.model_name;
                        listValue4.setText(vehicleBrand.trim());
                        SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand = "" + masina.brand_id;
                        SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrandName = "" + masina.brand_name;
                        SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel = "" + masina.model_id;
                        SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName = "" + masina.model_name;
        			}
        			// A year of zero or less shows as an empty field, and validateInputs then
        			// flags the year row.
        			listValue3.setText("" + (masina.manufacture_year > 0 ? masina.manufacture_year : ""));
        			if(masina.vehicle_info != null) {
        				// The color id comes from the color's position in
        				// AddCarActivity.Constants.Colors plus one. A name not found there gives
        				// 0.
        				SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColor = "" + getColorIdByName(masina.vehicle_info.color);
        				listValue7.setText(masina.vehicle_info.color);
        			}
        			
        			if(SollenoApplication.roadAssistanceSelectedCard.isAnnual() && masina.owner_info != null) {
        				// legal_person equal to 1 maps to index 1 ("Persoana juridica"); any other
        				// value maps to index 0. Only annual cards show this row.
        				selectedVehicleOwnerType = masina.owner_info.legal_person == 1 ? 1 : 0;
        				listValue8.setText(vehicleOwnerTypes[selectedVehicleOwnerType]);
        			}
        		}
        	}
	}
	
	//
	// submit button pressed 
	//
	
	@Click(R.id.submitBtn)
	void onSubmitBtnPressed() {
		// The shared order info is written only after local validation passes. The server step
		// check then runs on these values, and only its success moves the user to the next screen.
		if(validateInputs()) {
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoNumber = "" + listValue1.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoYear = "" + listValue3.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoSeats = "" + listValue6.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColorName = "" + listValue7.getText().toString();
			// The color id is computed again from the displayed name, so it also matches a color
			// that came from the stored car and not from the dialog.
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColor = "" + getColorIdByName(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColorName);
			// Stored as the one-based position. For example, owner index 1 is sent as "2", and an
			// unchosen -1 is sent as "0".
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwner = "" + (selectedVehicleOwnerType+1);
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoOwnerName = "" + listValue8.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoLeasingCompany = "" + listValue9.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserType = "" + (selectedVehicleUserType+1);
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUserTypeName = "" + listValue91.getText().toString();
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUsage = "" + (selectedVehicleUsageType+1);
			SollenoApplication.roadAssistanceOrderInfo.vehicleInfoUsageName = "" + listValue10.getText().toString();

			validateStep();
		}
	}
	
	/*
	 *
	 * vehicle categories dialog
	 * 
	 */
	
	private void getVehicleCategories() {
		
		// The progress indicator is hidden in both callbacks. On success, the dialog is shown only
		// after the indicator is hidden.
		showProgress(getResources().getString(R.string.loading_text));
		
		// Clearing before the request means the next row tap fetches again if this request fails
		// or returns nothing.
		vehicleCategories.clear();
		
		RoadAssistanceAPI.getVehicleCategories(this, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {
					try {
						
						String jsonData =JSONUtils.getDataFromJson(response.getContent());
						
						Log.e("WS CALL", "vehicle categories = " +response.getContent());
						
						if(jsonData!=null) {
							JSONArray jsonCategoriesArray = new JSONArray(jsonData);
							int len = jsonCategoriesArray.length();
							
							// Each element needs CategoryName and CategoryCode. A JSONException
							// stops the loop, but categories already added stay in the list and
							// are still offered in the dialog.
							for(int i=0;i<len;i++) {
								JSONObject jsCategoryItem = jsonCategoriesArray.getJSONObject(i);
								NameIDTouple obj = new NameIDTouple();
								obj.name = jsCategoryItem.getString("CategoryName"); 
								obj.id = jsCategoryItem.getInt("CategoryCode");
								vehicleCategories.add(obj);
							}
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					hideProgress();

					// Also runs when nothing was parsed. In that case the dialog method shows its
					// "list is empty" error.
					showVehicleCategoriesDialog();
					
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// The toast runs through the callback given to hideProgress, so it appears only
				// after the progress indicator is dismissed.
				hideProgress(new Delegates.Action0() {
					
					@Override
					public void run() {
						Toast.makeText(RoadAssistanceVehicleInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
					}
				});
				
			}
		});
	}
	
	@Click(R.id.listItem1)
	void onListItem1Pressed() {
		listValue1.requestFocus();
		showKeyboard(listValue1);
	}
	
	@Click(R.id.listItem2)
	void onListItem2Pressed() {
		
		// Uses the cached list when it has entries; otherwise it fetches the list from the server,
		// and the fetch opens the dialog itself.
		if(vehicleCategories.size() > 0) {
			showVehicleCategoriesDialog();
		}
		else {
			getVehicleCategories();
		}
		
		
	}
	
	
	
	void showVehicleCategoriesDialog() {
		
		if(vehicleCategories.size() > 0) {
			
			// Builds the dialog labels in list order, so the index a dialog click returns also
			// indexes vehicleCategories.
			CharSequence[] vehicleTypes = new CharSequence[vehicleCategories.size()];
			int len = vehicleCategories.size();
			
			for(int i=0;i<len;i++) {
				NameIDTouple vehicleType = vehicleCategories.get(i);
				vehicleTypes[i] = vehicleType.name;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setItems(vehicleTypes, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int which) {
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory = "" + vehicleCategories.get(which).id;
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategoryName = vehicleCategories.get(which).name;
		    		
		    		// Brand and model are cleared on every category pick because they were chosen
		    		// for the previous category. validateInputs then flags the brand row until the
		    		// user picks a brand again.
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand = "";
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrandName = "";
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel = "";
		    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModelName = "";
		    		
		    		listValue2.setText(vehicleCategories.get(which).name);
		    		listValue4.setText("");
		    	}
		    });
		    builder.show();
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("Eroare");
		    builder.setMessage("Lista este goala.");
		    builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		    
		    builder.show();
		}
	}
	
	@Click(R.id.listItem3)
	void onListItem3Pressed() {
		
		// Read once and captured by the listener, so the text stored on a click matches the list
		// that was shown even if the year changes while the dialog is open.
		final int startYear = Calendar.getInstance().get(Calendar.YEAR);
		
		// the current year and the 10 years before it
		CharSequence[] yearsArray = new CharSequence[11];
		for(int i=0;i<yearsArray.length;i++) {
			// Index i shows the current year minus i. For example, index 3 is three years before
			// the current year, and index 10 is the oldest entry.
			yearsArray[i] = "" + (startYear - i);
		} 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(yearsArray, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		listValue3.setText("" + (startYear - which));
	    	}
	    });
	    builder.show();
	}
	
	@Click(R.id.listItem4)
	void onListItem4Pressed() {
        // The brand list depends on the category, so the brand screen opens only after a category
        // code is stored. Otherwise an error dialog asks the user to choose the vehicle type
        // first.
        if(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory.equalsIgnoreCase("")) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Eroare");
        	builder.setMessage("Va rugam sa selectati tipul autoturismului.");
        	builder.setNeutralButton("OK", null);
        	builder.show();
        }
        else {
        	RoadAssistanceVehicleInfoBrandsListActivity_.intent(this).start();
        }
	}
	
	@Click(R.id.listItem6)
	void onListItem6Pressed() {
		// seats count, 1 to 9
		CharSequence[] yearsArray = new CharSequence[9];
		// Fills positions 0 to 8 with "1" to "9". A click at position which therefore stores which
		// + 1 seats.
		for(int i=1;i<=yearsArray.length;i++) {
			yearsArray[i-1] = "" + i;
		} 
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(yearsArray, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		listValue6.setText("" + (which+1));
	    	}
	    });
	    builder.show();
	}
	
	@Click(R.id.listItem7)
	void onListItem7Pressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(AddCarActivity.Constants.Colors, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int which) {
	    		// Uses the same index-plus-one code that getColorIdByName returns, so colors
	    		// picked here and colors from the stored car are coded the same way.
	    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColor = "" + (which+1);
	    		SollenoApplication.roadAssistanceOrderInfo.vehicleInfoColorName = AddCarActivity.Constants.Colors[which];
	    		listValue7.setText(AddCarActivity.Constants.Colors[which]);
	    	}
	    });
	    builder.show();
	}
	
	@Click(R.id.listItem8)
	void onListItem8Pressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(vehicleOwnerTypes, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int position) {
	    		selectedVehicleOwnerType = position;
	    		listValue8.setText("" + vehicleOwnerTypes[position]);
	    		
	    		// Changing the owner clears the user type and the leasing fields. This keeps
	    		// values entered for a leasing owner from being kept after the owner type changes.
	    		selectedVehicleUserType = -1;
	    		listValue9.setText("");
	    		listValue91.setText("");
	    		
	    		// Index 2 is "Societate de leasing" in vehicleOwnerTypes. Only this choice shows
	    		// the leasing company and user type rows, and only this choice makes
	    		// validateInputs check them.
	    		if(selectedVehicleOwnerType == 2){ //Leasing
	    			leasingInfoContainer.setVisibility(View.VISIBLE);
	    		}
	    		else{
	    			leasingInfoContainer.setVisibility(View.GONE);
	    		}
	    	}
	    });
	    builder.show();
	}
	
	@Click(R.id.listItem9)
	void onListItem9Pressed() {
		listValue9.requestFocus();
		showKeyboard(listValue9);
	}
	
	@Click(R.id.listItem91)
	void onListItem91Pressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setItems(vehicleUserTypes, new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int position) {
	    		// The user type stays -1 until this dialog is used. With a leasing owner,
	    		// validateInputs rejects -1, and the chosen value affects goToNextScreen.
	    		selectedVehicleUserType = position;
	    		listValue91.setText("" + vehicleUserTypes[position]);
	    	}
	    });
	    builder.show();
	}
	
	@Click(R.id.listItem10)
	void onListItem10Pressed() {
			AlertDialog.Builder builder = new AlertDialog.Builder(RoadAssistanceVehicleInfoActivity.this);
		    // The list always comes from vehicleCompanyUsageTypes, whatever owner or user type is
		    // chosen, and the stored index refers to that array.
		    builder.setItems(vehicleCompanyUsageTypes, new DialogInterface.OnClickListener() {
		    	public void onClick(DialogInterface dialog, int position) {
		    		selectedVehicleUsageType = position;
		    		listValue10.setText("" + vehicleCompanyUsageTypes[position]);
		    		
		    	}
		    });
		    builder.show();
	}
	
	/*
	 * 
	 * inputs validations
	 * 
	 */
	
	boolean isValidPlateNumber() {
		boolean valid = true;
		
	    // Spaces and dashes are removed and the text is upper-cased before matching. For example,
	    // "b-123 abc" becomes "B123ABC".
	    String plateNumber = listValue1.getText().toString().replace(" ", "").replace("-", "").toUpperCase();
	    
	    String districsPrefixPlateNumberTokens = "AB;AR;AG;BC;BH;BN;BT;BV;BR;BZ;CS;CJ;CL;CT;CV;DB;DJ;GL;GR;GJ;HR;HD;IS;IL;MM;MH;MS;NT;OT;PH;SM;SJ;SB;TR;TM;TL;VS;VN;B";
	    String[] districsPrefixPlateNumber = districsPrefixPlateNumberTokens.split(";");
	    String needle = "";
	    String regexp = "[0-9]{2,3}[A-Z]{3}";
	    
	    boolean isFromList = false;
	    // Prefixes are checked in the order of the token string, so two-letter counties are tried
	    // before the single "B". For "B123ABC", the loop reaches "B", and the rest "123ABC"
	    // matches two or three digits followed by three letters.
	    for(String item : districsPrefixPlateNumber) {
	    	String currItem = plateNumber.substring(0, item.length());
	    	if(currItem.equalsIgnoreCase(item)) {
	    		isFromList = true;
	    		needle = item;
	    		break;
	    	}
	    }
	    
	    if(isFromList) {
	    	plateNumber = plateNumber.substring(needle.length());
	    	if(plateNumber.matches(regexp)) {
	    		return valid;
	    	}
	    }
	    
	    // Fallback for plates that do not fit the county form: 4 to 10 characters made of letters,
	    // then at least two digits, then optional letters. For example, "ABC1234" passes and
	    // "1234AB" fails.
	    if(plateNumber.length() < 4 || plateNumber.length() > 10) {
	    	valid = false;
	    }
	    else {
	    	if(plateNumber.matches("[a-zA-Z]+[0-9]{2,}([a-zA-Z])*")) {
	    		valid = true;
	    	}
	    	else {
	    		valid = false;
	    	}
	    }
	    
		return valid;
	}
	
	boolean isValidPlateNumber2() { 
		
	    String plateNumber = listValue1.getText().toString();
	    
		// This is the check used by validateInputs. Case-insensitive, it needs a county prefix and
		// an optional single space. It then accepts either a digit block (three digits starting
		// 1-9 only after "B", two digits after any other prefix), an optional space and three
		// letters that avoid the listed groups and a leading O or I, or one of several digit-only
		// forms. For example, "B 123 ABC" and "CJ12ABC" match, while "CJ 123 ABC" does not.
		return plateNumber.matches("(?im)^(B|AB|AR|AG|BC|BH|BN|BT|BR|BV|BZ|CL|CS|CJ|CT|CV|DB|DJ|GL|GR|GJ|HR|HD|IL|IS|IF|MM|MH|MS|NT|OT|PH|SJ|SM|SB|SV|TR|TM|TL|VS|VL|VN)\\s{0,1}(?:((?:(?<=^B\\s|^B)[1-9]\\d{2})|\\d{2})\\s{0,1}(?!O|I|AIA|AII|AOO|AOZ|BII|BOI|BOO|BOU|BOW|BOY|BSI|CAC|CII|COA|COE|COI|COO|COW|COY|CUI|CUR|DII|DOO|DOS|EII|EOO|FII|FIS|FOO|FOS|FOT|FSI|FUI|FUT|GII|GOI|GOO|GOY|GOZ|HII|HOO|HUI|HUO|JEG|JII|JOO|JOS|KCI|KII|KIL|KIX|KKI|KKO|KOA|KOI|KOO|KOR|KUI|KUR|LBI|LOO|MII|MOE|MOI|MOO|MOR|MUI|NAO|NII|NOO|PII|PIX|PIZ|POC|POK|POO|RII|ROG|ROO|SII|SOI|SOO|TII|TOO|TOV|UDO|UII|UOO|UOU|UUI|UUO|VII|VKO|VOO|WCO|WII|WOO|XII|XOO|YAO|YII|YOC|YOO|YOY|ZII|ZIT|ZOB|ZOI|ZOO|ZOY)([A-Z]{3})|((?:(?=\\d{7,})((?!100)[1-9]\\d{2}|\\d{4,6})(\\d{2})(0[1-9]|1[0-2]))|(?!100)[1-9]\\d{2}|\\d{4,6}))$");
	}
	
	String getFormatedPlateNumber(String plateNumber) {
		// Removes spaces and dashes and upper-cases the text. For example, "cj-12 abc" becomes
		// "CJ12ABC".
		return plateNumber.replace(" ", "").replace("-", "").toUpperCase();
	}
	
	boolean validateInputs() {
        boolean status = true;
        
        // Resets every label first, so error marks from an earlier attempt or from server codes do
        // not remain on fields that are now valid.
        clearErrorMarks();
        
        //plate number
        if(isValidPlateNumber2() == false) {
        	listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        //category
        if(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoCategory.equalsIgnoreCase("")) {
        	listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        //year
        if(listValue3.getText().toString().equalsIgnoreCase("")) {
        	listLabel3.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        //brand
        if(SollenoApplication.roadAssistanceOrderInfo.vehicleInfoBrand.equalsIgnoreCase("") || SollenoApplication.roadAssistanceOrderInfo.vehicleInfoModel.equalsIgnoreCase("")) {
        	listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        //seats
        if(listValue6.getText().toString().equalsIgnoreCase("")) {
        	listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        //color
        if(listValue7.getText().toString().equalsIgnoreCase("")) {
        	listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
        	status = false;
        }
        
        // card anual - extra info
        if(SollenoApplication.roadAssistanceSelectedCard.isAnnual()) {
            
        	//vehicle owner
        	if(listValue8.getText().toString().equalsIgnoreCase("")) {
            	listLabel8.setTextColor(getResources().getColor(R.color.label_Error));
            	status = false;
            }
        	
        	// Leasing rows are checked only for owner index 2. The company name must have at least
        	// three characters, and a user type must be chosen.
        	if(selectedVehicleOwnerType == 2) {
        		//leasing company
        		if(listValue9.getText().toString().length() < 3) {
                	listLabel9.setTextColor(getResources().getColor(R.color.label_Error));
                	status = false;
                }
        		
        		//vehicle user type
        		if(selectedVehicleUserType < 0) {
                	listLabel91.setTextColor(getResources().getColor(R.color.label_Error));
                	status = false;
                }
        	}
        }
        
        if(status == false) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle("Eroare");
        	builder.setMessage(getResources().getString(R.string.road_assistance_validation_error_message));
        	builder.setNeutralButton("OK", null);
        	builder.show();
        }
        
		return status;
	}
	
	void goToNextScreen() {
        // Goes to company info only when both indexes are nonzero, and otherwise to person info.
        // For example, owner 1 with user -1 goes to company, leasing owner 2 with user 0 goes to
        // person, and non-annual cards (0 and 0) go to person.
        if(selectedVehicleOwnerType != 0 && selectedVehicleUserType != 0) {
        	RoadAssistanceCompanyInfoActivity_.intent(this).start();
        }
        else {
        	RoadAssistancePersonInfoActivity_.intent(this).start();
        }
	}
	
	/*
	 * 
	 * WEB SERVICES
	 * 
	 */


	void validateStep() {
		
		showProgress(getResources().getString(R.string.loading_text));
		
		// Asks the server to validate step 1. The server is expected to read the order info
		// written in onSubmitBtnPressed, since no form values are passed here.
		RoadAssistanceAPI.validateStep(1, RoadAssistanceVehicleInfoActivity.this, new WebRequest.WebRequestListener() {
			
			@Override
			public void onRequestSuccessful(WebRequest.Response response) {

				// Starts as "ok", but every path that cannot read response.status, or reads an
				// empty body, sets it to "error". Only a status of "ok" reaches goToNextScreen.
				String wsCallStatus = "ok";
				String wsCallMessage = "";
				
				try {
					
					Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
					
					if(!response.getContent().isEmpty()){
						
						JSONObject jsObj = new JSONObject(response.getContent());
						
						if(jsObj.has("response")){
							jsObj = jsObj.getJSONObject("response");
							if(jsObj.has("status")){
								wsCallStatus = jsObj.getString("status");
								// For a status other than "ok", the messages from each data item
								// are joined with newlines, and each item's code is passed to
								// markFieldError so the matching rows turn the error color.
								if(!wsCallStatus.equalsIgnoreCase("ok")){
									if(jsObj.has("data")){
										JSONArray jsObjData = jsObj.getJSONArray("data");
			    						for(int i=0;i<jsObjData.length();i++) {
			    							JSONObject jsObjItem = jsObjData.getJSONObject(i);
			    							wsCallMessage += jsObjItem.getString("message") + "\n";
			    							markFieldError(jsObjItem.getInt("code"));
			    		        		}
									}
									else{
										wsCallStatus = "error";
										wsCallMessage = "Structura raspunsului serverului este invalida.";
									}
								}
							}
							else{
								wsCallStatus = "error";
								wsCallMessage = "Structura raspunsului serverului este invalida.";
							}
						}
						else{
							wsCallStatus = "error";
							wsCallMessage = "Structura raspunsului serverului este invalida.";
						}
						
					}
					else{
						wsCallStatus = "error";
						wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
					}
							
				}catch(Exception ex){	
					Logger.e(ex);
					wsCallStatus = "error";
					wsCallMessage = ex.getLocalizedMessage();
				}
				
				hideProgress();
				
				if(!wsCallStatus.equalsIgnoreCase("ok")){
					// No dialog is built once the activity is finishing, because a dialog cannot
					// be shown on a window that is being destroyed.
					if(!isFinishing()){
						
						final String errorMessage = wsCallMessage;
						
						// The dialog is posted to the UI thread, so building it does not depend on
						// which thread the callback runs on.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new AlertDialog.Builder(RoadAssistanceVehicleInfoActivity.this)
								.setTitle("Eroare").setMessage(errorMessage)
								.setNeutralButton("OK", null).show();  	
							}
						});
						
						
					}
				}
				else{
					goToNextScreen();
				}
				
			}
			
			@Override
			public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
				// Transport errors only show a generic message. Field error marks stay as
				// validateInputs left them.
				hideProgress();
				
				if(!isFinishing()){
					new AlertDialog.Builder(getContext()).setMessage("A aparut o eroare la trimiterea cererii").setNeutralButton("OK", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
				}
				
			}
			
		});
		
	}
	
	/**
	 * Case-insensitive search through AddCarActivity.Constants.Colors that returns the one-based
	 * position. For example, the first color gives 1, and an unknown name or null gives 0.
	 */
	int getColorIdByName(String color) {
		for(int i=0;i<AddCarActivity.Constants.Colors.length;i++){
			if(AddCarActivity.Constants.Colors[i].equalsIgnoreCase(color)){
				return i+1;
			}
		}
		
		return 0;
	}
	
	void markFieldError(int errorCode) {
		// Maps server error codes to rows. Codes 418 and 437 both mark the owner row, 427 and 428
		// both mark the brand row, and any other code is ignored, leaving the message as the only
		// feedback.
		switch (errorCode) {
		case 418:
			listLabel8.setTextColor(getResources().getColor(R.color.label_Error));
			break;
			
		case 425: //reg number
			listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
			break;
			
		case 426:
			listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 427:
			listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 428:
			listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 429:
			listLabel3.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 430:
			listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 431:
			listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 437:
			listLabel8.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		case 438:
			listLabel9.setTextColor(getResources().getColor(R.color.label_Error));
        	break;
        	
		default:
			break;
		}
		
		
	}
	
	//
	// clear error marks
	//
	
	void clearErrorMarks() {
		// Label 5 is left out; it has no validation or server error code that could mark it.
		listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel8.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel9.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel91.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
		listLabel10.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
	}
	
	//
	// show the soft keyboard for the given field
	//
	
	void showKeyboard(EditText editText) {
		// SHOW_IMPLICIT asks for the keyboard as a non-forced request. The system may still
		// decline to show it, for example when a hardware keyboard is in use.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}
}
