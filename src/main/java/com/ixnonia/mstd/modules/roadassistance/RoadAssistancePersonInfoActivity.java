/*
 * Collects and checks the personal details of a road-assistance card holder, then passes the order
 * on to payment selection. When the views are ready, it shows titles and texts for an annual or
 * non-annual card and prefills email, phone and county from the logged-in user and the current
 * car, writing the county into the shared SollenoApplication.roadAssistanceOrderInfo. District and
 * city are chosen from dialogs filled by RoadAssistanceAPI requests, and the city request reads
 * the district already stored in that shared order object, so a district must be chosen or preset
 * first. Submitting runs local checks, copies the fields into the shared order, blanks the
 * company-owner fields and asks the server to validate; only an "ok" reply opens the payment
 * dialog that starts the finalization screen. Labels turn to the error color for bad fields, from
 * local checks or server codes, and editing or focusing a field restores the normal color.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.utils.ValidatorEmailAdress;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.TextChange;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.modules.payfine.PayFineActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.NameIDTouple;
import net.zenvevik.android.solleno.model.constants.Judete;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.road_assistance_person_info_activity)
public class RoadAssistancePersonInfoActivity extends ActivityBaseWhite {

    /**
     * Section header whose text afterViews sets to name the card type.
     */
    @ViewById(R.id.listText1) TextView listText1;

    /**
     * Captions of the seven rows; their text color is the only per-field error indicator, switched
     * between the normal label color and label_Error.
     */
    @ViewById(R.id.listLabel1) TextView listLabel1;
    @ViewById(R.id.listLabel2) TextView listLabel2;
    @ViewById(R.id.listLabel3) TextView listLabel3;
    @ViewById(R.id.listLabel4) TextView listLabel4;
    @ViewById(R.id.listLabel5) TextView listLabel5;
    @ViewById(R.id.listLabel6) TextView listLabel6;
    @ViewById(R.id.listLabel7) TextView listLabel7;

    /**
     * Rows 1, 2, 3, 6 and 7 are typed by the user, while rows 4 and 5 are plain TextViews that are
     * filled only by the district and city pickers or by the county default.
     */
    @ViewById(R.id.listValue1) EditText listValue1;
    @ViewById(R.id.listValue2) EditText listValue2;
    @ViewById(R.id.listValue3) EditText listValue3;
    @ViewById(R.id.listValue4) TextView listValue4;
    @ViewById(R.id.listValue5) TextView listValue5;
    @ViewById(R.id.listValue6) EditText listValue6;
    @ViewById(R.id.listValue7) EditText listValue7;

    /**
     * Shows one of two HTML string resources, chosen by card type in afterViews.
     */
    @ViewById(R.id.deliveryMessage) TextView deliveryMessage;

    /**
     * Cached results of the district and city requests; an empty list makes the next row tap fetch
     * again, and choosing a new district empties cityList so that cities are fetched for that
     * district.
     */
    ArrayList<NameIDTouple> districtList = new ArrayList<NameIDTouple>();
    ArrayList<NameIDTouple> cityList = new ArrayList<NameIDTouple>();

    /**
     * Positions picked in the list dialogs, -1 until a pick is made; submit reads
     * cityList.get(selectedCity), which relies on validation requiring listValue5 to be non-empty,
     * and listValue5 only gets text when a city is picked.
     */
    int selectedDistrict = -1;
    int selectedCity = -1;

    /*******************************************************************************
     *							Analytics										   *
     *******************************************************************************/

	@Override
	public void onStart() {
	    // Both lifecycle hooks report the screen to AnalyticsUtils after the base class has run.
	    super.onStart();

        AnalyticsUtils.activityStart(this);
	}

	@Override
    public void onStop() {
        super.onStop();

        AnalyticsUtils.activityStop(this);
	}

	/**********************************************************************************/

    @AfterViews
    public void afterViews()
    {
        // The view path ends with the card title with outer spaces trimmed and inner spaces
        // removed, so a title " Card Gold " on an annual card gives
        // "CardAnualCardGoldInfoDetinator" after the fixed prefix.
        AnalyticsUtils.sendView("/application/9695/" + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CardAnual" : "CardVacanta") + SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "") + "InfoDetinator");

        // isAnnual() is read again for every text on this screen, so title, header, delivery
        // message and analytics always follow the same card type.
        setTitle("Detalii detinator - " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta"));
        listText1.setText("INFORMATII DETINATOR " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CARD ANUAL" : "CARD VACANTA"));

        // The string resource holds HTML markup, so it is parsed with Html.fromHtml before being
        // shown.
        deliveryMessage.setText(Html.fromHtml(getResources().getString(SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? R.string.road_assistance_delivery_message2 : R.string.road_assistance_delivery_message1)));

        // Defaults are filled before the listeners below are attached, so setting text here fires
        // only the @TextChange handlers, which just reset label colors.
        loadDefaultValues();

        // Focusing an editable field restores its label to the normal color, clearing any error
        // mark left by validation; rows 4 and 5 get no focus listener because they are not typed
        // into.
        listValue1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
        listValue2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
        listValue3.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
        listValue6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
        listValue7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
    }

    /**
     * Prefills contact data and county, but only while the shared order has no owner last name, so
     * it does nothing once a submit has stored one.
     */
    void loadDefaultValues()
    {
        // ownerInfoLastName is set only by onSubmitBtnPressed, so an empty value means this form
        // has not yet been submitted.
        if (SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName.equalsIgnoreCase(""))
        {
            // The logged-in user's email and phone take priority; the car owner's values below
            // only fill fields that are still empty.
            DataStore ds = DataStore.getInstance();
            if (ds.user != null)
            {
                listValue6.setText(ds.user.email);
                listValue7.setText(ds.user.phone);
            }

            // getCurrentCar may return null, and owner_info may be missing, so both are checked
            // before any owner data is read.
            Masina masina = SollenoApplication.getCurrentCar(this);
            if (masina != null && masina.owner_info != null)
            {
                // A field already filled from the user profile is left as is, so the owner's email
                // or phone never replaces it.
                if (listValue6.getText().toString().equalsIgnoreCase("")) { listValue6.setText(masina.owner_info.email); }
                if (listValue7.getText().toString().equalsIgnoreCase("")) { listValue7.setText(masina.owner_info.phone_no); }

                // Only a positive county id is looked up; the loop stops at the first Judete value
                // whose getTypeId() equals it, and if none matches, row 4 stays empty.
                if (masina.owner_info.county > 0)
                {
                    for (int i=0; i<Judete.values().length; i++)
                    {
                        if (Judete.values()[i].getTypeId() == masina.owner_info.county)
                        {
                            listValue4.setText(Judete.values()[i].toString());

                            // Storing the district in the shared order lets getCityList run
                            // straight away without opening the district picker, since it only
                            // checks ownerInfoDistrict.
                            SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict = "" + Judete.values()[i].getTypeId();
                            SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrictName = "" + Judete.values()[i].toString();

                            break;
                        }
                    }
                }
            }
        }
    }

    /*******************************************************************************
     *							Listeners and event handlers					   *
     *******************************************************************************/

    @TextChange(R.id.listValue1)
    void onListValue1TextChanged()
    {
        listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue2)
    void onListValue2TextChanged()
    {
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue3)
    void onListValue3TextChanged()
    {
        listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue4)
    void onListValue4TextChanged()
    {
        listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue5)
    void onListValue5TextChanged()
    {
        listLabel5.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue6)
    void onListValue6TextChanged()
    {
        listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue7)
    void onListValue7TextChanged()
    {
        listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

	/*******************************************************************************
	 * 							Clickables Actions								   *
	 *******************************************************************************/

    @Click(R.id.submitBtn)
    void onSubmitBtnPressed()
    {
        // Nothing is written to the shared order unless every local check passes; validateInputs
        // shows its own error dialog otherwise.
        if (validateInputs())
        {
            // The "" + prefix turns each value into a new String; district id and name are not
            // copied here because the district picker or the defaults already stored them.
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName = "" + listValue1.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoFirstName = "" + listValue2.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCNP = "" + listValue3.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCity = "" + cityList.get(selectedCity).id;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCityName = "" + cityList.get(selectedCity).name;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail = "" + listValue6.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone = "" + listValue7.getText().toString();

            // Company-owner fields are blanked so the order describes a person holder only,
            // whatever an earlier flow left in the shared order.
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoName = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCUI = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrictName = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCity = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCityName = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactLastName = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactFirstName = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail = "";
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone = "";

            // The server check runs after the shared order is filled, and the payment dialog only
            // opens from its success path.
            validateStep();
        }
    }

    /**
     * Accepts names of 2 to 25 characters after trimming, made of ASCII letter groups joined by a
     * single space, apostrophe or hyphen.
     */
    boolean isValidName(String name)
    {
        // Trimming happens before the length test, so "  Al  " counts as length 2 and passes,
        // while "A" fails the length test.
        name = name.trim();
        int lenght = name.length();

        // The pattern allows "Anne-Marie" and "O'Neil" but rejects "Jo  Ann" (two spaces), "-Ann"
        // (leading separator) and any letter with a diacritic.
        if (lenght >= 2 && lenght <= 25 && name.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*")) { return true; }
        return false;
    }

    /**
     * Checks every row without stopping at the first failure, so all bad rows are marked at once,
     * and returns true only if all passed.
     */
    boolean validateInputs()
    {
        boolean status = true;

        // Marks from an earlier attempt are cleared first, so only the rows failing this run stay
        // in the error color.
        clearErrorMarks();

        // Each failed check paints its own label and clears status, while later checks still run.
        if (!isValidName(listValue1.getText().toString())) { listLabel1.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }
        if (!isValidName(listValue2.getText().toString())) { listLabel2.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }

        // The text of row 3 is judged by PayFineActivity.checkCNP, shared with that screen.
        if (!PayFineActivity.checkCNP(listValue3.getText().toString())) { listLabel3.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }

        // Rows 4 and 5 only need to be non-empty because their text can only come from the server
        // lists or from the county default.
        if (listValue4.getText().toString().equalsIgnoreCase("")) { listLabel4.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }
        if (listValue5.getText().toString().equalsIgnoreCase("")) { listLabel5.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }

        if (!ValidatorEmailAdress.isValidEmailAddress(listValue6.getText().toString())) { listLabel6.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }

        // The raw text must be at least 10 characters, start with "0" after trimming and match
        // Patterns.PHONE, so "0722123456" passes while "722123456" fails both the length and the
        // leading-zero test.
        if (   listValue7.getText().toString().length() < 10
            || !listValue7.getText().toString().trim().startsWith("0")
            || !Patterns.PHONE.matcher(listValue7.getText().toString()).matches())
        { listLabel7.setTextColor(getResources().getColor(R.color.label_Error)); status = false; }

        // One dialog covers all failed rows; the marked labels show which rows failed.
        if (status == false)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage(getResources().getString(R.string.road_assistance_validation_error_message));
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             dialog.dismiss();
                         }
                     });
            builder.show();
        }

        // A true result lets onSubmitBtnPressed copy the fields and start server validation.
        return status;
    }

    /**
     * Get the list of available districts
     */
    private void getDistrictList()
    {
        // Progress is hidden in both callbacks, and districtList is emptied first so a failed
        // request leaves it empty and the next tap asks again.
        showProgress(getResources().getString(R.string.loading_text));

        districtList.clear();
        RoadAssistanceAPI.getDistricts(this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                try
                {
                    // Only the data part extracted by JSONUtils is parsed; when it is null, no
                    // list is built and no dialog opens, but progress is still hidden.
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null)
                    {
                        // The data is a flat JSON array of objects with district_name and
                        // id_district; a missing key throws JSONException, which is logged,
                        // leaving the items parsed so far in the list and no dialog opened.
                        JSONArray jsList = new JSONArray(data);
                        int len = jsList.length();
                        for (int i=0; i<len; i++)
                        {
                            JSONObject jsItem = jsList.getJSONObject(i);

                            NameIDTouple item = new NameIDTouple();
                            item.name = jsItem.getString("district_name");
                            item.id = jsItem.getInt("id_district");

                            districtList.add(item);
                        }

                        // An empty but valid array reaches the dialog too, which then shows its
                        // empty-list error.
                        showDistrictListDialog();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                // Runs after both the parse path and the JSONException path, so progress never
                // stays up after a successful response.
                hideProgress();
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                // On a request error the toast is passed to hideProgress as a callback to show it.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run()
                    {
                        Toast.makeText(RoadAssistancePersonInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Lists district names in server order, so the index returned by a tap is the same as the
     * index in districtList.
     */
    void showDistrictListDialog()
    {
        // An empty list shows an error dialog instead of an empty picker.
        if (districtList.size() > 0)
        {
            CharSequence[] items = new CharSequence[districtList.size()];
            int len = districtList.size();
            for (int i=0; i<len; i++)
            {
                NameIDTouple district = districtList.get(i);
                items[i] = district.name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Picking a district stores its id and name in the shared order, which getCityList
            // later sends to the server.
            builder.setItems(items, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                         // which is the tapped row index, valid for districtList because the
                         // dialog items were built from it in the same order.
                         selectedDistrict = which;

                         listValue4.setText(districtList.get(selectedDistrict).name);

                         // Both the numeric id, as text, and the display name are kept in the
                         // shared order for later steps.
                         SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict = "" + districtList.get(selectedDistrict).id;
                         SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrictName = "" + districtList.get(selectedDistrict).name;

                         // Clearing the city text and list forces a new city pick and a fresh city
                         // request for the new district; the emptied text also makes validation
                         // fail until a city is chosen.
                         listValue5.setText("");
                         cityList.clear();
                     }
                 });
            builder.show();
        }
        else
        {
            // Shown when the request succeeded but the server list had no entries.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Lista este goala.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             dialog.dismiss();
                         }
                     });
            builder.show();
        }
    }

    /**
     * Get the list of available cities for the selected district
     */
    private void getCityList()
    {
        // Cities depend on the stored district id, so without one the user is asked to choose a
        // county first and no request is sent.
        if (SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict.equalsIgnoreCase(""))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Va rugam sa selectati judetul.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             dialog.dismiss();
                         }
                     });
            builder.show();
        }
        else
        {
            // Same pattern as getDistrictList: show progress, empty the cache and refill it from
            // the response before opening the picker.
            showProgress(getResources().getString(R.string.loading_text));

            // Emptying before the request means a failure leaves no stale cities from another
            // district.
            cityList.clear();
            RoadAssistanceAPI.getCities(SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict, this, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response)
                {
                    try
                    {
                        String data = JSONUtils.getDataFromJson(response.getContent());
                        if (data != null)
                        {
                            // The city response wraps the list in an outer array, so element 0 is
                            // the array of objects with name and id.
                            JSONArray jsList = new JSONArray(data).getJSONArray(0);
                            int len = jsList.length();
                            for (int i=0; i<len; i++)
                            {
                                JSONObject jsItem = jsList.getJSONObject(i);

                                NameIDTouple item = new NameIDTouple();
                                item.name = jsItem.getString("name");
                                item.id = jsItem.getInt("id");

                                cityList.add(item);
                            }

                            // Opened only after the whole array parsed; an empty array leads to
                            // the empty-list dialog.
                            showCityListDialog();
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }

                    hideProgress();
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response)
                {
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run()
                        {
                            Toast.makeText(RoadAssistancePersonInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Mirrors showDistrictListDialog, but a pick only stores the index and name text, because
     * submit reads the city id and name from cityList at that time.
     */
    void showCityListDialog()
    {
        if (cityList.size() > 0)
        {
            CharSequence[] items = new CharSequence[cityList.size()];
            int len = cityList.size();
            for (int i=0; i<len; i++)
            {
                NameIDTouple city = cityList.get(i);
                items[i] = city.name;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which)
                     {
                         // selectedCity stays an index into cityList; it remains valid because
                         // cityList is only cleared together with listValue5, which forces a new
                         // pick.
                         selectedCity = which;
                         listValue5.setText(cityList.get(which).name);
                     }
                 });
            builder.show();
        }
        else
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Lista este goala.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int which)
                         {
                             dialog.dismiss();
                         }
                     });
            builder.show();
        }
    }

    /*******************************************************************************
     *							 Listview list events handlers					   *
     *******************************************************************************/

	@Click(R.id.listItem1)
    void onListItem1Pressed()
    {
        listValue1.requestFocus();
        showKeyboard(listValue1);
    }

	@Click(R.id.listItem2)
    void onListItem2Pressed()
    {
        listValue2.requestFocus();
        showKeyboard(listValue2);
    }

	@Click(R.id.listItem3)
    void onListItem3Pressed()
    {
        listValue3.requestFocus();
        showKeyboard(listValue3);
    }

	/**
	 * Row taps for 1, 2, 3, 6 and 7 focus the edit field and raise the keyboard, while rows 4 and
	 * 5 open pickers instead.
	 */
	@Click(R.id.listItem4)
    void onListItem4Pressed()
    {
        // The district list is fetched only on the first tap or after a failed fetch, and later
        // taps reuse the cache.
        if (districtList.size() == 0)
        {
            getDistrictList();
        }
        else
        {
            showDistrictListDialog();
        }
    }

	@Click(R.id.listItem5)
    void onListItem5Pressed()
    {
        // An empty city cache, including right after a district change, triggers a request for the
        // stored district.
        if (cityList.size() == 0)
        {
            getCityList();
        }
        else
        {
            showCityListDialog();
        }
    }

	@Click(R.id.listItem6)
    void onListItem6Pressed()
    {
        listValue6.requestFocus();
        showKeyboard(listValue6);
    }

	@Click(R.id.listItem7)
    void onListItem7Pressed()
    {
        listValue7.requestFocus();
        showKeyboard(listValue7);
    }

    /*******************************************************************************
     *							 Disclosure indicator listeners					   *
     *******************************************************************************/

	@Click(R.id.disclosure4)
    void onDisclosure4Pressed() { onListItem4Pressed(); }

	/**
	 * Disclosure arrows, labels and value texts all forward to the row handlers, so tapping
	 * anywhere on a row behaves the same.
	 */
	@Click(R.id.disclosure5)
    void onDisclosure5Pressed() { onListItem5Pressed(); }

    /*******************************************************************************
     *							 Label listeners								   *
     *******************************************************************************/

	@Click(R.id.listLabel1)
    void onListLabel1Pressed() { onListItem1Pressed(); }

	/**
	 * Label taps reuse the row handlers, so focus and keyboard behave the same as a row tap.
	 */
	@Click(R.id.listLabel2)
    void onListLabel2Pressed() { onListItem2Pressed(); }

	@Click(R.id.listLabel3)
    void onListLabel3Pressed() { onListItem3Pressed(); }

	@Click(R.id.listLabel4)
    void onListLabel4Pressed() { onListItem4Pressed(); }

	@Click(R.id.listLabel5)
    void onListLabel5Pressed() { onListItem5Pressed(); }

	@Click(R.id.listLabel6)
    void onListLabel6Pressed() { onListItem6Pressed(); }

	@Click(R.id.listLabel7)
    void onListLabel7Pressed() { onListItem7Pressed(); }

    /*******************************************************************************
     *							 Value listeners								   *
     *******************************************************************************/

	@Click(R.id.listValue4)
    void onListValue4Pressed() { onListItem4Pressed(); }

	/**
	 * Rows 4 and 5 are not editable, so tapping their value text opens the matching picker.
	 */
	@Click(R.id.listValue5)
    void onListValue5Pressed() { onListItem5Pressed(); }

    /*******************************************************************************
     * 							Dialogs and popups								   *
     *******************************************************************************/

    void showPaymentTypeDialog()
    {
        // Always two options; the first label is the same for both card types and the second
        // depends on isAnnual().
        CharSequence[] items = new CharSequence[2];
        // The second option's label differs by card type, but both are stored as the same index 1,
        // so later steps must read paymentType together with the card type.
        if (SollenoApplication.roadAssistanceSelectedCard.isAnnual()) { items[0] = "Plata card"; items[1] = "Plata ramburs"; }
        else { items[0] = "Plata card"; items[1] = "Plata SMS"; }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selectare modalitate de plata");
        builder.setItems(items, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which)
                 {
                     // The chosen index is saved as a string, "0" or "1", before moving on.
                     SollenoApplication.roadAssistanceOrderInfo.paymentType = "" + which;

                     // The generated AndroidAnnotations subclass is started; it reads the order
                     // from the shared SollenoApplication state, not from intent extras.
                     RoadAssistanceCardFinalizationActivity_.intent(RoadAssistancePersonInfoActivity.this).start();
                 }
             });
        builder.show();
    }

    /*******************************************************************************
     * 							Webservice communication						   *
     *******************************************************************************/

    /**
     * Validate current order step
     */
    void validateStep()
    {
        // Progress is hidden in both callbacks before any dialog is shown.
        showProgress(getResources().getString(R.string.loading_text));

        // Asks the server to validate the order with step number 2; the reply decides between
        // error marks and the payment dialog.
        RoadAssistanceAPI.validateStep(2, this, new WebRequest.WebRequestListener() {

            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                String wsCallStatus = "ok";
                String wsCallMessage = "";

                try {
                    // The raw response is logged at error level for every reply, successful or
                    // not.
                    Log.e("VALIDATE STEP", "RESPONSE: "+response.getContent());

                    // The reply must be a JSON object holding a "response" object with a "status";
                    // any missing level leads to a generic error text and status "error".
                    if (!response.getContent().isEmpty())
                    {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response"))
                        {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status"))
                            {
                                wsCallStatus = obj.getString("status");
                                // A non-ok status must come with a "data" array of items, each
                                // with a message and an integer code; without "data" the generic
                                // error is used.
                                if (!wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if (obj.has("data"))
                                    {
                                        JSONArray jsData = obj.getJSONArray("data");
                                        for (int i=0; i<jsData.length(); i++)
                                        {
                                            JSONObject jsItem = jsData.getJSONObject(i);

                                            // Messages are joined one per line, so two server
                                            // errors give "first\nsecond\n" in the dialog.
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                            // Each server code is mapped to its row label; codes
                                            // not listed in markFieldError add a message but mark
                                            // no row.
                                            markFieldError(jsItem.getInt("code"));
                                        }
                                    }
                                    else { wsCallStatus = "error"; wsCallMessage = "Structura raspunsului serverului este invalida."; }
                                }
                            }
                            else { wsCallStatus = "error"; wsCallMessage = "Structura raspunsului serverului este invalida."; }
                        }
                        else { wsCallStatus = "error"; wsCallMessage = "Structura raspunsului serverului este invalida."; }
                    }
                    else { wsCallStatus = "error"; wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol."; }
                }
                catch(Exception e)
                {
                    // Any exception, including malformed JSON or a missing key in a data item,
                    // ends as an error showing the exception's localized message.
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                // Progress is hidden before the result decides between the error dialog and the
                // payment dialog.
                hideProgress();

                // Only a status equal to "ok", in any letter case, continues to payment.
                if (!wsCallStatus.equalsIgnoreCase("ok"))
                {
                    // No dialog is built once the activity is finishing, since it could not be
                    // shown.
                    if (!isFinishing())
                    {
                        final String errorMessage = wsCallMessage;
                        // The dialog is posted to the UI thread because the callback builds views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                new AlertDialog.Builder(RoadAssistancePersonInfoActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();
                            }
                        });
                    }
                }
                else
                {
                    // Server approval opens the payment choice, whose pick starts the finalization
                    // screen.
                    RoadAssistancePersonInfoActivity.this.showPaymentTypeDialog();
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {

                // A failed request shows a generic dialog and leaves the shared order as submit
                // filled it, so pressing submit again retries.
                hideProgress();
                if (!isFinishing())
                {
                    // getContext() comes from the base class and is used as the dialog's context
                    // here.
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
     * Returns all seven labels to the normal color; called at the start of each local validation
     * run.
     */
    void clearErrorMarks()
    {
        listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel5.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    /**
     * Turns one row label to the error color for a server error code; codes 406 to 410 map to rows
     * 1 to 5, 417 to row 6 and 416 to row 7, and any other code changes nothing.
     */
    void markFieldError(int errorCode)
    {
        // Marks are only added here, never cleared, so server marks build on whatever color each
        // label already has.
        switch(errorCode)
        {
            case 406:
                listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 407:
                listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 408:
                listLabel3.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 409:
                listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 410:
                listLabel5.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 417:
                listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 416:
                listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
                break;
        }
    }


    /**
     * Requests the soft keyboard for a field that has just been given focus by a row, label or
     * value tap.
     */
    void showKeyboard(EditText editText)
    {
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT lets the system decide whether to actually show the keyboard.
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
