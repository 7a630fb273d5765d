/*
 * Builds the form for one insured person. It inflates a layout, collects name, CNP, document and
 * address input, and draws three two-option choices (document type, sports, same address) from the
 * TravelInsurancePersonObject held in person. Each choice row writes its value into person or
 * sameAddress and then calls the matching toggle method, which sets both options inactive and
 * highlights the selected one. Tapping the county or city field loads locality lists through
 * TravelInsuranceAPI on first use and shows them in a picker dialog; the city request needs a
 * county code already stored in person. validateInputs colors the labels of failing fields, and
 * getPerson copies the text fields into person before returning it.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.TravelInsurancePersonObject;
import com.ixnonia.mstd.modules.payfine.PayFineActivity;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout whose Context must be an ActivityBaseWhite, because the locality loaders cast
 * context to that type to show and hide progress.
 */
public class TravelInsurancePersonInfoView extends RelativeLayout {


    /**
     * Each of the three standard view constructors hands off to init, so the form is built the
     * same way whether it is created in code or inflated from XML with attributes or a style.
     */
    public TravelInsurancePersonInfoView(Context context) {
        super(context);
        init(context);
    }

    public TravelInsurancePersonInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TravelInsurancePersonInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Kept from init for building dialogs and toasts, and for the ActivityBaseWhite casts in the
     * locality loaders.
     */
    Context context;

    static final String TAG = "PersonInfoView";
    /**
     * Working model for this form. The choice rows and pickers write documentType, sports, county
     * and city into it directly, while the typed fields reach it only when getPerson is called.
     */
    public TravelInsurancePersonObject person;
    public TextView personIdx;

    /**
     * These labels also serve as error indicators: markErrorLabel recolors them and
     * clearErrorLabel restores them.
     */
    public TextView listLabel1;
    public TextView listLabel2;
    public TextView listLabel3;
    public TextView listLabel4;
    public TextView listLabel5a;
    public TextView listLabel5b;
    public TextView listLabel6;
    public TextView listLabel7;
    public TextView listLabel8;
    public TextView listLabel9a;
    public TextView listLabel9b;
    public TextView listLabel10a;
    public TextView listLabel10b;
    public TextView listLabel11a;
    public TextView listLabel11b;

    /**
     * Inputs are read only in validateInputs and getPerson. listValue7 and listValue8 show the
     * locality names picked from dialogs, while the matching codes go into person.
     */
    public EditText listValue1;
    public EditText listValue2;
    public EditText listValue3;
    public EditText listValue5a;
    public EditText listValue5b;
    public EditText listValue7;
    public EditText listValue8;
    public EditText listValue9a;
    public EditText listValue9b;
    public EditText listValue10a;
    public EditText listValue10b;
    public EditText listValue11a;
    public EditText listValue11b;

    /**
     * Tappable rows of the three two-way choices. Each pair maps to one value: ci/pasaport, sports
     * "0"/"1", and sameAddress true/false.
     */
    public LinearLayout documentType1Container;
    public LinearLayout documentType2Container;
    public LinearLayout sports1Container;
    public LinearLayout sports2Container;
    public LinearLayout sameAddress1Container;
    public LinearLayout sameAddress2Container;

    public RelativeLayout listItem61;

    /**
     * Holds the separate address inputs and is hidden while sameAddress is true.
     */
    public LinearLayout addressContainer;

    public ImageView documentType1Btn;
    public ImageView documentType2Btn;
    public TextView documentType1Label;
    public TextView documentType2Label;

    public ImageView sports1Btn;
    public ImageView sports2Btn;
    public TextView sports1Label;
    public TextView sports2Label;

    public ImageView sameAddress1Btn;
    public ImageView sameAddress2Btn;
    public TextView sameAddress1Label;
    public TextView sameAddress2Label;

    /**
     * Starts true, so the first toggleSameAddress in init hides addressContainer. Validation then
     * skips the address fields until the user picks the second option.
     */
    public boolean sameAddress = true;

    /**
     * validateInputs resets this to null on each run and then sets it to the label of the last
     * failing check in its order.
     */
    TextView focusLabel = null;


    /**
     * Inflates the layout into this view before any findViewById, because lookups on an uninflated
     * view find nothing.
     */
    public void init(Context c) {
        context = c;

        LayoutInflater.from(c).inflate(R.layout.travel_insurance_person_info_view, this);

        // Created before the listeners and toggles below, which all read person fields.
        person = new TravelInsurancePersonObject();

        personIdx = (TextView)findViewById(R.id.personIdx);
        listLabel1 = (TextView)findViewById(R.id.listLabel1);
        listLabel2 = (TextView)findViewById(R.id.listLabel2);
        listLabel3 = (TextView)findViewById(R.id.listLabel3);
        listLabel4 = (TextView)findViewById(R.id.listLabel4);
        listLabel5a = (TextView)findViewById(R.id.listLabel5a);
        listLabel5b = (TextView)findViewById(R.id.listLabel5b);
        listLabel6 = (TextView)findViewById(R.id.listLabel6);
        listLabel7 = (TextView)findViewById(R.id.listLabel7);
        listLabel8 = (TextView)findViewById(R.id.listLabel8);
        listLabel9a = (TextView)findViewById(R.id.listLabel9a);
        listLabel9b = (TextView)findViewById(R.id.listLabel9b);
        listLabel10a = (TextView)findViewById(R.id.listLabel10a);
        listLabel10b = (TextView)findViewById(R.id.listLabel10b);
        listLabel11a = (TextView)findViewById(R.id.listLabel11a);
        listLabel11b = (TextView)findViewById(R.id.listLabel11b);

        listValue1 = (EditText)findViewById(R.id.listValue1);
        listValue2 = (EditText) findViewById(R.id.listValue2);
        listValue3 = (EditText)findViewById(R.id.listValue3);
        listValue5a = (EditText)findViewById(R.id.listValue5a);
        listValue5b = (EditText)findViewById(R.id.listValue5b);
        listValue7 = (EditText)findViewById(R.id.listValue7);
        listValue8 = (EditText)findViewById(R.id.listValue8);
        listValue9a = (EditText)findViewById(R.id.listValue9a);
        listValue9b = (EditText)findViewById(R.id.listValue9b);
        listValue10a = (EditText)findViewById(R.id.listValue10a);
        listValue10b = (EditText)findViewById(R.id.listValue10b);
        listValue11a = (EditText)findViewById(R.id.listValue11a);
        listValue11b = (EditText)findViewById(R.id.listValue11b);

        documentType1Container = (LinearLayout)findViewById(R.id.documentType1Container);
        documentType2Container = (LinearLayout)findViewById(R.id.documentType2Container);
        sports1Container = (LinearLayout)findViewById(R.id.sports1Container);
        sports2Container = (LinearLayout)findViewById(R.id.sports2Container);
        sameAddress1Container = (LinearLayout)findViewById(R.id.sameAddress1Container);
        sameAddress2Container = (LinearLayout)findViewById(R.id.sameAddress2Container);

        documentType1Btn = (ImageView)findViewById(R.id.documentType1Btn);
        documentType2Btn = (ImageView)findViewById(R.id.documentType2Btn);
        documentType1Label = (TextView)findViewById(R.id.documentType1Label);
        documentType2Label = (TextView)findViewById(R.id.documentType2Label);

        sports1Btn = (ImageView)findViewById(R.id.sports1Btn);
        sports2Btn = (ImageView)findViewById(R.id.sports2Btn);
        sports1Label = (TextView)findViewById(R.id.sports1Label);
        sports2Label = (TextView)findViewById(R.id.sports2Label);

        sameAddress1Btn = (ImageView)findViewById(R.id.sameAddress1Btn);
        sameAddress2Btn = (ImageView)findViewById(R.id.sameAddress2Btn);
        sameAddress1Label = (TextView)findViewById(R.id.sameAddress1Label);
        sameAddress2Label = (TextView)findViewById(R.id.sameAddress2Label);

        addressContainer = (LinearLayout)findViewById(R.id.addressContainer);

        listItem61 = (RelativeLayout)findViewById(R.id.listItem61);

        // Each choice row stores its value and then redraws its pair, so the model and the UI stay
        // in step after every tap.
        documentType1Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                person.documentType = "ci";
                toggleDocumentType();
            }
        });

        documentType2Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                person.documentType = "pasaport";
                toggleDocumentType();
            }
        });

        sports1Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                person.sports = "0";
                toggleSports();
            }
        });

        sports2Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                person.sports = "1";
                toggleSports();
            }
        });

        sameAddress1Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sameAddress = true;
                toggleSameAddress();
            }
        });

        sameAddress2Container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                sameAddress = false;
                toggleSameAddress();
            }
        });

        // The county and city fields act as buttons that open the pickers rather than taking typed
        // text.
        listValue7.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onListValue7Pressed(view);
            }
        });

        listValue8.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onListValue8Pressed(view);
            }
        });

        // Watchers are attached before the toggles below, so the listValue5b watcher is already
        // active when toggleDocumentType clears that field for "pasaport".
        setTextChangeListeners();

        // Syncs the checkbox images, label colors and address visibility with the initial person
        // values and sameAddress.
        toggleDocumentType();
        toggleSports();
        toggleSameAddress();
    }


    /**
     * Resets both options and listValue5b to the disabled, inactive state, then enables only what
     * the current documentType allows. For "ci" the second document field becomes editable with a
     * blue label. For "pasaport" it stays disabled and its text is emptied. Any other value leaves
     * both options unchecked and the field disabled. equalsIgnoreCase is called on
     * person.documentType, so that field must not be null.
     */
    public void toggleDocumentType() {
        documentType1Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        documentType2Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        documentType1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
        documentType2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));

        listValue5b.setEnabled(false);
        listLabel5b.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));

        if(person.documentType.equalsIgnoreCase("ci")) {
            documentType1Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            documentType1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
            
            //mandatory for "ci"
            listValue5b.setEnabled(true);
            listLabel5b.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
        }
        else if(person.documentType.equalsIgnoreCase("pasaport")) {
            documentType2Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            documentType2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));

            //no docNumber allowed for "pasaport"
            listValue5b.setText("");
        }
    }

    /**
     * Same reset-then-highlight pattern for person.sports: "0" checks the first option, "1" the
     * second, and any other value leaves both unchecked.
     */
    public void toggleSports() {
        sports1Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        sports2Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        sports1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
        sports2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));

        if(person.sports.equalsIgnoreCase("0")) {
            sports1Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            sports1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
        }
        else if(person.sports.equalsIgnoreCase("1")) {
            sports2Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            sports2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
        }
    }

    /**
     * Unlike the other two toggles, its state lives in sameAddress rather than in person. Since
     * the flag is a boolean, exactly one option is always checked and the address block is shown
     * only for false.
     */
    public void toggleSameAddress() {
        sameAddress1Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        sameAddress2Btn.setImageResource(R.drawable.travel_insurance_checkbox_unchecked);
        sameAddress1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
        sameAddress2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));

        if(sameAddress) {
            addressContainer.setVisibility(GONE);
            sameAddress1Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            sameAddress1Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
        }
        else {
            addressContainer.setVisibility(VISIBLE);
            sameAddress2Btn.setImageResource(R.drawable.travel_insurance_checkbox_checked);
            sameAddress2Label.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
        }
    }


    /**
     * Returns false when any field fails, marking every failing label rather than stopping at the
     * first. Labels are cleared first so that fields already corrected lose their old error color.
     * Checks run from the bottom of the form upward, so focusLabel ends on the earliest form field
     * that failed: if listValue1 and listValue5a both fail, focusLabel is listLabel1. Minimum
     * lengths are 2 for 5a, 5b and 9a, 3 for 1 and 2, and non-empty for 7, 8 and 9b.
     */
    public boolean validateInputs() {
        boolean status = true;

        focusLabel = null;

        clearErrorLabel(listLabel1); clearErrorLabel(listLabel2); clearErrorLabel(listLabel3); clearErrorLabel(listLabel4);
        clearErrorLabel(listLabel5a); clearErrorLabel(listLabel5b);
        clearErrorLabel(listLabel7); clearErrorLabel(listLabel8); clearErrorLabel(listLabel9a); clearErrorLabel(listLabel9b);

        //address
        if(!sameAddress) {
            if(listValue9a.getText().toString().length() < 2) {
                status = false;
                focusLabel = listLabel9a;
                markErrorLabel(focusLabel);
            }
            if(listValue9b.getText().toString().length() == 0) {
                status = false;
                focusLabel = listLabel9b;
                markErrorLabel(focusLabel);
            }
            if(listValue8.getText().toString().length() == 0) {
                status = false;
                focusLabel = listLabel8;
                markErrorLabel(focusLabel);
            }
            if(listValue7.getText().toString().length() == 0) {
                status = false;
                focusLabel = listLabel7;
                markErrorLabel(focusLabel);
            }

        }
        // The document series needs at least 2 characters whatever the document type.
        if(listValue5a.getText().toString().length() < 2) {
            status = false;
            focusLabel = listLabel5a;
            markErrorLabel(focusLabel);
        }
        // The second document field is required only for "ci", matching toggleDocumentType, which
        // disables the field for other types.
        if(person.documentType.equalsIgnoreCase("ci")) {
            if(listValue5b.getText().toString().length() < 2) {
                status = false;
                focusLabel = listLabel5b;
                markErrorLabel(focusLabel);
            }
        }
        // getAge returns 0 when the text is shorter than 13 characters or cannot be parsed, so
        // such input also fails the range test below.
        int age = getAge(listValue3.getText().toString());

        // The value must pass PayFineActivity.checkCNP and give an age from 2 to 69 inclusive. An
        // age of 1 or 70 marks listLabel3.
        if(!PayFineActivity.checkCNP(listValue3.getText().toString()) || age < 2 || age > 69) {
            status = false;
            focusLabel = listLabel3;
            markErrorLabel(focusLabel);
        }
        if(listValue2.getText().toString().length() < 3) {
            status = false;
            focusLabel = listLabel2;
            markErrorLabel(focusLabel);
        }
        if(listValue1.getText().toString().length() < 3) {
            status = false;
            focusLabel = listLabel1;
            markErrorLabel(focusLabel);
        }


        return status;
    }

    /**
     * Accepts null so callers can pass focusLabel or any label without checking it first.
     */
    void markErrorLabel(TextView label) {
        if(label != null) {
            label.setTextColor(getResources().getColor(R.color.label_Error));
        }
    }

    /**
     * listLabel5b gets special handling because its normal color depends on the document type.
     * Instead of forcing blue, this reruns toggleDocumentType to restore the inactive or blue
     * color. That call also redraws both document checkboxes and, for "pasaport", empties
     * listValue5b.
     */
    void clearErrorLabel(TextView label) {
        if(label != null) {
            if(label == listLabel5b) {
                toggleDocumentType();
            }
            else {
                label.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
            }
        }
    }

    /**
     * Only when the string has at least 13 characters, it reads characters 1 through 6 as a yyMMdd
     * date and returns the whole 365-day years elapsed until now. SimpleDateFormat places the
     * two-digit year in the window from 80 years before to 20 years after the moment the format is
     * created. Example: a gap of 25,000 days gives 25000 / 365 = 68.49, floored to 68. Returns 0
     * when the string is too short or parsing fails.
     */
    int getAge(String cnp) {
        SimpleDateFormat formater = new SimpleDateFormat("yyMMdd");

        Date birthday = null;

        int age = 0;

        if (cnp.length() >= 13) {
            try {
                String bdayString = cnp.substring(1, 7);
                birthday = (Date) formater.parse(bdayString);
                Log.e(TAG , "BDAY = " + bdayString + " *** " + birthday.toString());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        if(birthday != null) {
            Calendar now = Calendar.getInstance();
            // Kept as a double so the division below yields fractional years before the floor. For
            // example, 730 days is exactly 2.0 years. Leap days are not counted separately and
            // simply add to the fraction.
            double yearInMillis = 365L * 24 * 60 * 60 * 1000;
            age = (int) Math.floor((now.getTimeInMillis() - birthday.getTime()) / yearInMillis);

            Log.e(TAG, "TIME *** now = " + now.getTimeInMillis() + " *** then = " + birthday.getTime() + " *** yearInMillis = " + yearInMillis + " *** diff = " + ((now.getTimeInMillis() - birthday.getTime()) / yearInMillis));
        }

        return age;
    }



    ////////////////////////////////////////
    //location stuff
    ////////////////////////////////////////

    static ArrayList<LocalityObject> countyList = new ArrayList<LocalityObject>();
    /**
     * Unlike the static countyList above it, which every form instance shares and loads only once,
     * this list belongs to one view. Each form therefore fetches cities for its own county, and
     * the list is emptied whenever a different county is picked.
     */
    ArrayList<LocalityObject> cityList = new ArrayList<LocalityObject>();
    /**
     * One picker entry. name is shown in the dialog and copied into the text field; code is stored
     * in person as its decimal string.
     */
    static class LocalityObject {
        public String name = "";
        public int code = 0;
    }

    /**
     * Reuses countyList once any form instance has loaded it. Otherwise it starts a fetch, which
     * opens the dialog when it completes.
     */
    public void onListValue7Pressed(View v) {

        ActivityBase.preventMultipleClicks( v) ;

        if (countyList != null && countyList.size() > 0) {
            showCountyListDialog();
        } else {
            getCountyList();
        }
    }

    /**
     * The city list is kept until a different county is chosen, so repeated taps reopen the same
     * list without a new request.
     */
    public void onListValue8Pressed(View v) {

        ActivityBase.preventMultipleClicks( v) ;

        if (cityList != null && cityList.size() > 0) {
            showCityListDialog();
        } else {
            getCityList();
        }
    }

    /**
     * Builds the dialog items from the names in list order, so the index the dialog reports maps
     * back to the same LocalityObject.
     */
    void showCountyListDialog() {

        if(countyList != null && countyList.size() > 0) {

            int len = 0;
            CharSequence[] items = new CharSequence[countyList.size()];
            len = countyList.size();
            for (int i = 0; i < len; i++) {
                items[i] = countyList.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LocalityObject locality = countyList.get(which);

                    // Remembered so the city list is dropped only when the county code actually
                    // changes.
                    String previousCounty = person.county;

                    person.county = "" + locality.code;
                    listValue7.setText(locality.name);
                    clearErrorLabel(listLabel7);

                    if(!person.county.equalsIgnoreCase(previousCounty)) {
                        if(cityList != null) {
                            cityList.clear();
                        }
                    }

                    // The city field and code are reset on every county pick, even when the same
                    // county is chosen again.
                    listValue8.setText("");person.city="";
                }
            });
            builder.setTitle(listLabel7.getText());
            // A neutral button with a null listener only closes the dialog and leaves person
            // unchanged.
            builder.setNeutralButton("Cancel", null);
            builder.show();
        }
        else {
            GeneralUtilities.showSimpleDialog(context, "Eroare", "Lista judetelor este goala.");
        }
    }

    /**
     * Shows progress, empties the shared countyList and asks TravelInsuranceAPI for districts. On
     * success, each array entry's DistrictName and DistrictCode become a LocalityObject. A
     * JSONException stops parsing but keeps the entries already added. On error, progress is
     * hidden and a timeout toast runs through the hideProgress callback.
     */
    void getCountyList() {
        ((ActivityBaseWhite)context).showProgress(getResources().getString(R.string.loading_text));

        countyList.clear();
        TravelInsuranceAPI.getDistricts(context, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    // A null payload from JSONUtils leaves the list empty, which
                    // showCountyListDialog then reports.
                    if (data != null) {
                        JSONArray jsList = new JSONArray(data);
                        int len = jsList.length();
                        for(int i=0; i<len; i++) {
                            JSONObject jsItem = jsList.getJSONObject(i);
                            LocalityObject locality = new LocalityObject();
                            locality.name = jsItem.getString("DistrictName");
                            locality.code = jsItem.getInt("DistrictCode");
                            countyList.add(locality);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ActivityBaseWhite)context).hideProgress();

                // Runs after hideProgress so the picker appears once loading ends. If parsing
                // produced no entries, the empty-list error dialog opens instead.
                showCountyListDialog();
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                ((ActivityBaseWhite)context).hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(context, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                } );
            }
        });
    }

    /**
     * Same structure as showCountyListDialog, but it stores the chosen code in person.city and
     * leaves the county and city list untouched.
     */
    void showCityListDialog() {

        if(cityList != null && cityList.size() > 0) {

            int len = 0;
            CharSequence[] items = new CharSequence[cityList.size()];
            len = cityList.size();
            for (int i = 0; i < len; i++) {
                items[i] = cityList.get(i).name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    LocalityObject locality = cityList.get(which);

                    person.city = "" + locality.code;
                    listValue8.setText(locality.name);
                    clearErrorLabel(listLabel8);
                }
            });
            builder.setTitle(listLabel8.getText());
            builder.setNeutralButton("Cancel", null);
            builder.show();
        }
        else {
            GeneralUtilities.showSimpleDialog(context, "Eroare", "Lista oraselor este goala.");
        }
    }

    /**
     * Shows an error dialog and sends no request while person.county holds an empty string,
     * because the cities request is keyed by that county code. Otherwise it follows getCountyList:
     * clear the list, request, read CityName and CityCode, then show the picker, or a toast on
     * error.
     */
    void getCityList() {
        if(person.county.equalsIgnoreCase("")) {
            GeneralUtilities.showSimpleDialog(context, "Eroare", "Va rugam se selectati judetul.");
        }
        else {
            ((ActivityBaseWhite)context).showProgress(getResources().getString(R.string.loading_text));

            cityList.clear();
            TravelInsuranceAPI.getCities(context, person.county, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    try {
                        String data = JSONUtils.getDataFromJson(response.getContent());
                        if (data != null) {
                            JSONArray jsList = new JSONArray(data);
                            int len = jsList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsItem = jsList.getJSONObject(i);
                                LocalityObject locality = new LocalityObject();
                                locality.name = jsItem.getString("CityName");
                                locality.code = jsItem.getInt("CityCode");
                                cityList.add(locality);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    ((ActivityBaseWhite)context).hideProgress();

                    // As with counties, an empty or partly parsed list still reaches the dialog,
                    // which shows the error dialog when nothing was added.
                    showCityListDialog();
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    ((ActivityBaseWhite)context).hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            Toast.makeText(context, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                        }
                    } );
                }
            });
        }
    }



    /**
     * Copies the typed fields into person and returns that same object, not a copy. County, city,
     * documentType and sports were already set by the pickers and choice rows. documentNumber is
     * copied for either document type, but for "pasaport" toggleDocumentType has already emptied
     * the field. No validation happens here, so call validateInputs first if the values must meet
     * its rules.
     */
    public TravelInsurancePersonObject getPerson() {


        person.lastName = listValue1.getText().toString();
        person.firstName = listValue2.getText().toString();
        person.cnp = listValue3.getText().toString();
        person.documentSeries = listValue5a.getText().toString();
        person.documentNumber = listValue5b.getText().toString();

        //address
        if(!sameAddress) {
            person.streetName = listValue9a.getText().toString();
            person.streetNumber = listValue9b.getText().toString();
            person.block = listValue10a.getText().toString();
            person.entrance = listValue10b.getText().toString();
            person.floor = listValue11a.getText().toString();
            person.apartment = listValue11b.getText().toString();
        }

        return person;
    }

    /**
     * Each watcher clears its label's error color as soon as the text changes, so a marked field
     * returns to normal on its first edit.
     */
    void setTextChangeListeners() {

        listValue1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel1);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel2);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel3);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue5a.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel5a);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // This watcher skips clearErrorLabel and recolors listLabel5b directly: inactive for
        // "pasaport", blue otherwise. Going through clearErrorLabel would run toggleDocumentType,
        // which for "pasaport" calls setText on this same field from inside its own text-change
        // callback.
        listValue5b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                //mandatory for "ci"
                if(person.documentType.equalsIgnoreCase("pasaport")) {
                    listLabel5b.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
                }
                else {
                    listLabel5b.setTextColor(getResources().getColor(R.color.travel_insurance_blue_color));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue7.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel7);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue8.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel8);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        //address
        listValue9a.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel9a);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue9b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel9b);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        // validateInputs never marks listLabel10a through listLabel11b, so these watchers only
        // reset those labels to the blue color.
        listValue10a.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel10a);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue10b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel10b);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue11a.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel11a);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        listValue11b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                clearErrorLabel(listLabel11b);
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

    }
}
