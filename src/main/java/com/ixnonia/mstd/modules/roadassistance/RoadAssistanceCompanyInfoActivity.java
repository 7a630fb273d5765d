/*
 * Collects the details of a company that will hold a road assistance card, checks them on the
 * device and then on the server, and lets the user pick a payment type before the finalization
 * screen starts. afterViews builds the screen texts from the static roadAssistanceSelectedCard and
 * prefills contact fields from the user profile and the current car. The district and city rows
 * load their lists through RoadAssistanceAPI and are filled from pick dialogs, and the district
 * choice goes straight into the shared roadAssistanceOrderInfo. On submit, validateInputs must
 * pass before the values are copied into roadAssistanceOrderInfo; validateStep then asks the
 * server, and server errors recolor the matching labels. Label color is the error signal
 * throughout: a bad field's label turns to the error color, and any focus or edit of that field
 * restores the normal color.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.Context;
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
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.activity.RCAOwnerInfoActivity;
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

@EActivity(R.layout.road_assistance_company_info_activity)
public class RoadAssistanceCompanyInfoActivity extends ActivityBaseWhite {

    /**
     * Rows are numbered the same way in every method: 1 company name, 2 CUI, 3 district, 4 city, 5
     * company email, 6 company phone, 7 contact last name, 8 contact first name, 9 contact phone,
     * 10 contact email, as onSubmitBtnPressed stores them.
     */
    @ViewById(R.id.listLabel1)
    TextView listLabel1;

    @ViewById(R.id.listValue1)
    EditText listValue1;


    @ViewById(R.id.listLabel2)
    TextView listLabel2;

    @ViewById(R.id.listValue2)
    EditText listValue2;


    @ViewById(R.id.listLabel3)
    TextView listLabel3;

    /**
     * Rows 3 and 4 use plain TextViews, not EditTexts: their text is set only by code, from the
     * district and city dialogs or by the prefill.
     */
    @ViewById(R.id.listValue3)
    TextView listValue3;


    @ViewById(R.id.listLabel4)
    TextView listLabel4;

    @ViewById(R.id.listValue4)
    TextView listValue4;


    @ViewById(R.id.listLabel5)
    TextView listLabel5;

    @ViewById(R.id.listValue5)
    EditText listValue5;


    @ViewById(R.id.listLabel6)
    TextView listLabel6;

    @ViewById(R.id.listValue6)
    EditText listValue6;


    @ViewById(R.id.listLabel7)
    TextView listLabel7;

    @ViewById(R.id.listValue7)
    EditText listValue7;


    @ViewById(R.id.listLabel8)
    TextView listLabel8;

    @ViewById(R.id.listValue8)
    EditText listValue8;


    @ViewById(R.id.listLabel9)
    TextView listLabel9;

    @ViewById(R.id.listValue9)
    EditText listValue9;


    @ViewById(R.id.listLabel10)
    TextView listLabel10;

    @ViewById(R.id.listValue10)
    EditText listValue10;

    @ViewById(R.id.listText1)
    TextView listText1;

    @ViewById(R.id.deliveryMessage)
    TextView deliveryMessage;

    /**
     * Filled from the server in getDistrictList. While it is empty, a tap on the district row
     * fetches the list again instead of showing the dialog.
     */
    ArrayList<NameIDTouple> districtList = new ArrayList<>();
    /**
     * Emptied whenever a new district is picked, so that the next tap on the city row reloads the
     * cities for that district.
     */
    ArrayList<NameIDTouple> cityList = new ArrayList<>();

    /**
     * Dialog indexes into districtList and cityList, with -1 meaning nothing picked yet.
     * onSubmitBtnPressed reads the city id and name through selectedCity.
     */
    int selectedDistrict = -1;
    int selectedCity = -1;

    /**
     * The analytics start call here and the stop call in onStop follow the lifecycle callbacks of
     * the same names.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        AnalyticsUtils.activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    /**
     * Runs once the views are bound. The analytics view name, the title and the header text all
     * choose between two variants from isAnnual().
     */
    @AfterViews
    public void afterViews() {

        // The view name ends with the card title trimmed and with its spaces removed, so a title
        // of " Gold Plus " adds "GoldPlus".
        AnalyticsUtils.sendView("/application/9695/" + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CardAnual" : "CardVacanta") + SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", "") + "InfoDetinator");

        setTitle("Detalii detinator - " + (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "Card Anual" : "Card Vacanta"));

        listText1.setText("INFORMATII DETINATOR "  +  (SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? "CARD ANUAL" : "CARD VACANTA"));
        // Html.fromHtml renders markup held in the string resource. The annual card uses message2
        // and any other card uses message1.
        deliveryMessage.setText(Html.fromHtml(getResources().getString(SollenoApplication.roadAssistanceSelectedCard.isAnnual() ? R.string.road_assistance_delivery_message2 : R.string.road_assistance_delivery_message1)));
        // The prefill has to come after the views are bound, because it writes into listValue9,
        // listValue10 and listValue3.
        loadDefaultValues();

        // Focusing a typed field resets its label to the normal color, which clears any mark left
        // by validateInputs or markFieldError. Rows 3 and 4 get no focus listener; their labels
        // are reset only by the text-change handlers.
        listValue1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue5.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel5.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue6.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue7.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue8.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel8.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue9.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel9.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });

        listValue10.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    listLabel10.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
                }
            }
        });
    }

    /**
     * Any edit also restores the label color, so an error mark goes away as soon as the user
     * starts correcting the field.
     */
    @TextChange(R.id.listValue1)
    void onListValue1TextChanged() {
        listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue2)
    void onListValue2TextChanged() {
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    /**
     * listValue3 is not editable, so this handler fires only when code sets its text, for example
     * after a district pick or the county prefill.
     */
    @TextChange(R.id.listValue3)
    void onListValue3TextChanged() {
        listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    /**
     * Fires when the city dialog sets the text, and also when a district pick clears it.
     */
    @TextChange(R.id.listValue4)
    void onListValue4TextChanged() {
        listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    @TextChange(R.id.listValue5)
    void onListValue5TextChanged() {
        listLabel5.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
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

    /**
     * Prefills only while no owner last name is stored in roadAssistanceOrderInfo. Once
     * onSubmitBtnPressed has stored one, a later visit keeps whatever the order info holds and
     * writes nothing into the fields. The user profile sets email and phone first, and the car's
     * owner info fills only the fields still empty.
     */
    void loadDefaultValues() {
        if (SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName.equalsIgnoreCase("")) {
            //default values from user profile
            DataStore ds = DataStore.getInstance();
            if (ds.user != null) {
                listValue10.setText(ds.user.email);
                listValue9.setText(ds.user.phone);
            }

            //default values from default car
            Masina masina = SollenoApplication.getCurrentCar(this);
            if (masina != null) {

                if(masina.owner_info != null) {

                    // The test is on the field text, not on the profile, so an empty profile email
                    // or phone also lets the car's value in.
                    if (listValue10.getText().toString().equalsIgnoreCase("")) {
                        listValue10.setText(masina.owner_info.email);
                    }

                    if (listValue9.getText().toString().equalsIgnoreCase("")) {
                        listValue9.setText(masina.owner_info.phone_no);
                    }

                    // A county of 0 or less is skipped. The loop stops at the first Judete whose
                    // type id equals the county, and with no match the district stays unset. Only
                    // the stored id and name and the row text are set, and selectedDistrict stays
                    // -1; getCityList reads only the stored id string, so city lookup still works
                    // after this prefill.
                    if (masina.owner_info.county > 0) {
                        for (int i = 0; i < Judete.values().length; i++) {
                            if (Judete.values()[i].getTypeId() == masina.owner_info.county) {
                                listValue3.setText(Judete.values()[i].toString());
                                SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict = "" + Judete.values()[i].getTypeId();
                                SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrictName = "" + Judete.values()[i].toString();
                                break;
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Nothing is written to the order info unless every local check passes. The ten fields go into
     * the ownerCompanyInfo entries first, and the owner entries are then derived from them, so
     * this order of steps matters.
     */
    @Click(R.id.submitButton)
    void onSubmitBtnPressed() {
        if (validateInputs()) {

            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoName = "" + listValue1.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCUI = "" + listValue2.getText().toString();

            // The city is read by index from the list the city dialog was built from, giving its
            // numeric id and its name.
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCity = "" + cityList.get(selectedCity).id;
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCityName = "" + cityList.get(selectedCity).name;

            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail = "" + listValue5.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone = "" + listValue6.getText().toString();

            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactLastName = "" + listValue7.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactFirstName = "" + listValue8.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactPhone = "" + listValue9.getText().toString();
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactEmail = "" + listValue10.getText().toString();

            // The contact person's name, phone and email, and the company's district and city, are
            // copied into the ownerInfo entries from the company fields just set.
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoLastName = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactLastName;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoFirstName = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactFirstName;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactPhone;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoContactEmail;

            SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrict = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoDistrictName = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrictName;

            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCity  = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCity;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCityName  = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoCityName;

            // Swaps phone and email between the two records. For example, with company phone
            // 0211111111 and contact phone 0722222222, ownerInfoPhone first holds 0722222222 from
            // the copy above, ends as 0211111111, and ownerCompanyInfoPhone ends as 0722222222;
            // the emails are swapped the same way.
            String aux = SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoPhone = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone;
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoPhone = aux;

            aux = SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail;
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoEmail = SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail;
            SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoEmail = aux;

            // On this company path ownerInfoCNP is always cleared, so no value from an earlier
            // entry stays in the order.
            SollenoApplication.roadAssistanceOrderInfo.ownerInfoCNP = "";

            // The server check comes last, after the order info is filled. The payment dialog
            // opens only if the server answers ok.
            validateStep();

        }
    }

    /**
     * Counts characters after trimming, so "  AB  " has length 2 and fails, and any length from 3
     * to 50 passes. No character set is enforced.
     */
    boolean isValidCompanyName(String name) {
        int lenght = name.trim().length();
        return ((lenght >= 3) && (lenght <= 50));
    }

    /**
     * After trimming, a name must be 3 to 25 ASCII letters, with single spaces, apostrophes or
     * hyphens only between runs of letters. "Anne-Marie" passes; "Jo", "Ann  Lee" with two spaces,
     * a trailing hyphen, and names with accented letters fail.
     */
    boolean isValidName(String name) {
        name = name.trim();
        int lenght = name.length();
        return ((lenght >= 3) && (lenght <= 25) && (name.matches("[a-zA-Z]+([ '-][a-zA-Z]+)*")));
    }

    /**
     * Resets every label first, then checks all ten rows without stopping at the first failure, so
     * every bad field is colored at once. A single dialog reports the failure, and the return
     * value decides whether the submit goes on.
     */
    boolean validateInputs() {

        boolean status = true;

        clearErrorMarks();

        if (!isValidCompanyName(listValue1.getText().toString())) {
            listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        if (!isValidCUI(listValue2.getText().toString())) {
            listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        // Rows 3 and 4 count as valid whenever their text is non-empty; the ids behind them are
        // not checked here.
        if (listValue3.getText().toString().equalsIgnoreCase("")) {
            listLabel3.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        if (listValue4.getText().toString().equalsIgnoreCase("")) {
            listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        // The email rule is decided by ValidatorEmailAdress; this code only turns its answer into
        // a label color, and row 10 uses the same rule.
        if (!ValidatorEmailAdress.isValidEmailAddress(listValue5.getText().toString())) {
            listLabel5.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }


        // The length test comes first, and text that is empty after trimming fails the 0 check. A
        // valid phone has at least 10 characters, starts with 0 after trimming and matches
        // Patterns.PHONE. For example, "0123456789" passes and "123456789" fails.
        if ((listValue6.getText().toString().length() < 10) || (!listValue6.getText().toString().trim().startsWith("0")) || (!Patterns.PHONE.matcher(listValue6.getText().toString()).matches())) {
            listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        // The contact's last and first names share isValidName, with its 3 to 25 letter rule.
        if (!isValidName(listValue7.getText().toString())) {
            listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        if (!isValidName(listValue8.getText().toString())) {
            listLabel8.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        // Row 9 uses the same phone rule as row 6: at least 10 characters, a leading 0 after
        // trimming, and a full match of Patterns.PHONE.
        if ((listValue9.getText().toString().length() < 10) || (!listValue9.getText().toString().trim().startsWith("0")) || (!Patterns.PHONE.matcher(listValue9.getText().toString()).matches())) {
            listLabel9.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        if (!ValidatorEmailAdress.isValidEmailAddress(listValue10.getText().toString())) {
            listLabel10.setTextColor(getResources().getColor(R.color.label_Error));
            status = false;
        }

        // One dialog covers every failed row. The user finds the bad fields by their label color,
        // since the message is the same for all of them.
        if (!status) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage(getResources().getString(R.string.road_assistance_validation_error_message));
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }

        return status;
    }

    /**
     * Tapping a typed row focuses its EditText and asks for the soft keyboard. The focus listener
     * from afterViews then resets the label color.
     */
    @Click(R.id.listItem1)
    void onListItem1Pressed() {
        listValue1.requestFocus();
        showKeyboard(listValue1);
    }

    @Click(R.id.listItem2)
    void onListItem2Pressed() {
        listValue2.requestFocus();
        showKeyboard(listValue2);
    }

    /**
     * The first tap fetches the districts and opens the dialog from the response; later taps reuse
     * the list already loaded.
     */
    @Click(R.id.listItem3)
    void onListItem3Pressed() {
        if (districtList.size() == 0) {
            getDistrictList();
        } else {
            showDistrictListDialog();
        }
    }

    /**
     * Cities are loaded the same way. Because cityList is emptied on every district pick, the
     * first tap after a district change fetches again.
     */
    @Click(R.id.listItem4)
    void onListItem4Pressed() {
        if (cityList.size() == 0) {
            getCityList();
        } else {
            showCityListDialog();
        }
    }

    @Click(R.id.listItem5)
    void onListItem5Pressed() {
        listValue5.requestFocus();
        showKeyboard(listValue5);
    }

    @Click(R.id.listItem6)
    void onListItem6Pressed() {
        listValue6.requestFocus();
        showKeyboard(listValue6);
    }

    @Click(R.id.listItem7)
    void onListItem7Pressed() {
        listValue7.requestFocus();
        showKeyboard(listValue7);
    }

    @Click(R.id.listItem8)
    void onListItem8Pressed() {
        listValue8.requestFocus();
        showKeyboard(listValue8);
    }

    @Click(R.id.listItem9)
    void onListItem9Pressed() {
        listValue9.requestFocus();
        showKeyboard(listValue9);
    }

    @Click(R.id.listItem10)
    void onListItem10Pressed() {
        listValue10.requestFocus();
        showKeyboard(listValue10);
    }

    /**
     * The label, the value view and the disclosure arrows all forward to the row handler, so a tap
     * on any part of a row behaves the same way.
     */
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

    @Click(R.id.listLabel5)
    void onListLabel5Pressed() {
        onListItem5Pressed();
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

    @Click(R.id.listLabel10)
    void onListLabel10Pressed() {
        onListItem10Pressed();
    }

    @Click(R.id.listValue3)
    void onListValue3Pressed() {
        onListItem3Pressed();
    }

    @Click(R.id.listValue4)
    void onListValue4Pressed() {
        onListItem4Pressed();
    }

    @Click(R.id.disclosure3)
    void onDisclosure3Pressed() {
        onListItem3Pressed();
    }

    @Click(R.id.disclosure4)
    void onDisclosure4Pressed() {
        onListItem4Pressed();
    }

    /**
     * Shows progress, empties the list and requests the districts. The response's data part is
     * read as an array of objects with district_name and id_district, and the dialog opens only
     * after every item has been added.
     */
    private void getDistrictList() {
        showProgress(getResources().getString(R.string.loading_text));
        districtList.clear();
        RoadAssistanceAPI.getDistricts(this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    // When the data part is null, no dialog opens and the list stays empty, so the
                    // next tap asks again.
                    if (data != null) {
                        JSONArray jsList = new JSONArray(data);
                        int len = jsList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsItem = jsList.getJSONObject(i);
                            NameIDTouple item = new NameIDTouple();
                            item.name = jsItem.getString("district_name");
                            item.id = jsItem.getInt("id_district");
                            districtList.add(item);
                        }
                        showDistrictListDialog();
                    }
                }
                catch (JSONException e) {
                    // On a JSON error, the items parsed before it stay in districtList and no
                    // dialog opens; a later tap then shows only those items.
                    e.printStackTrace();
                }
                // Reached after both a parse and a JSONException, so the progress indicator is
                // hidden on bad data too.
                hideProgress();
            };
            @Override
            public void  onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // On a failed request the timeout text is passed to hideProgress as an action, so
                // the toast is tied to closing the progress indicator.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(RoadAssistanceCompanyInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Builds the dialog items in list order, so the clicked index equals the districtList index.
     * An empty list shows an error dialog instead of an empty picker.
     */
    void showDistrictListDialog() {
        if (districtList.size() > 0) {
            final CharSequence[] items = new CharSequence[districtList.size()];
            int len = districtList.size();
            for (int i = 0; i < len; i++) {
                NameIDTouple district = districtList.get(i);
                items[i] = district.name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // A pick stores the district id and name in the order info and clears the city
                    // text and cityList, because the old cities belong to the previous district.
                    // selectedCity keeps its old index until a new city is picked.
                    selectedDistrict = which;
                    listValue3.setText(districtList.get(selectedDistrict).name);
                    SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict = "" + districtList.get(selectedDistrict).id;
                    SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrictName = "" + districtList.get(selectedDistrict).name;
                    listValue4.setText("");
                    cityList.clear();
                }
            });
            builder.show();
        } else {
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

    /**
     * Needs a district id in ownerCompanyInfoDistrict, set by the district dialog or by the county
     * prefill. Without one, an error dialog asks for a district and no request is sent.
     */
    private void getCityList() {
        if (SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict.equalsIgnoreCase("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Eroare");
            builder.setMessage("Va rugam sa selectati judetul.");
            builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            showProgress(getResources().getString(R.string.loading_text));
            cityList.clear();
            // The stored district id string is passed as the request key, so the cities always
            // follow the district shown in row 3.
            RoadAssistanceAPI.getCities(SollenoApplication.roadAssistanceOrderInfo.ownerCompanyInfoDistrict, this, new WebRequest.WebRequestListener() {
                @Override
                public void onRequestSuccessful(WebRequest.Response response) {
                    try {
                        String data = JSONUtils.getDataFromJson(response.getContent());
                        if (data != null) {
                            // The city response is nested: the data part is an array whose first
                            // element is the array of objects with name and id.
                            JSONArray jsList = (new JSONArray(data)).getJSONArray(0);
                            int len = jsList.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsItem = jsList.getJSONObject(i);
                                NameIDTouple item = new NameIDTouple();
                                item.name = jsItem.getString("name");
                                item.id = jsItem.getInt("id");
                                cityList.add(item);
                            }
                            showCityListDialog();
                        }
                    }
                    catch (JSONException e) {
                        // As with districts, a parse error keeps the cities already added and
                        // opens no dialog, and the progress is still hidden below.
                        e.printStackTrace();
                    }
                    hideProgress();
                };
                @Override
                public void  onError(WebRequest.Response.Status status, WebRequest.Response response) {
                    hideProgress(new Delegates.Action0() {
                        @Override
                        public void run() {
                            Toast.makeText(RoadAssistanceCompanyInfoActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * The items follow cityList order, so the clicked index is stored in selectedCity for
     * onSubmitBtnPressed. Only the text and the index change here; the city id and name reach the
     * order info at submit.
     */
    void showCityListDialog() {
        if (cityList.size() > 0) {
            final CharSequence[] items = new CharSequence[cityList.size()];
            int len = cityList.size();
            for (int i = 0; i < len; i++) {
                NameIDTouple city = cityList.get(i);
                items[i] = city.name;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    selectedCity = which;
                    listValue4.setText(cityList.get(which).name);
                }
            });
            builder.show();
        } else {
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

    /**
     * Null or empty input fails. A leading "ro" in any letter case is stripped, then a rest of at
     * most 10 characters, all of them digits, is parsed and handed to
     * RCAOwnerInfoActivity.verifyCUI, which gives the result. For example, "RO123" checks 123,
     * "RO" leaves an empty string that fails the digit pattern, "RO 123" fails on the space, and
     * "12345678901" fails on length.
     */
    public static boolean isValidCUI(String cui) {
        boolean status = true;

        if (cui != null)
        {
            if (!cui.equalsIgnoreCase(""))
            {
                if (cui.length() >= 2 && cui.substring(0 , 2).equalsIgnoreCase("ro"))
                {
                    cui = cui.substring(2 , cui.length());
                }

                if (cui.length() > 10)
                {
                    status = false;
                }
                else{
                    // check if it only contains numbers
                    if (cui.matches("[0-9]+"))
                    {
                          // Ten digits at most fit well within a long, so parseLong cannot
                          // overflow here.
                          status = RCAOwnerInfoActivity.verifyCUI(Long.parseLong(cui));
                    }
                    else{
                        status = false;
                    }
                }
            }
            else{
                status =  false;
            }
        }
        else
        {
            status = false;
        }

        return status;
    }

    /**
     * The first item is the card payment for both card types. The second is "Plata ramburs" for
     * the annual card and "Plata SMS" for any other card.
     */
    void showPaymentTypeDialog() {
        final CharSequence[] items = new CharSequence[2];

        if (SollenoApplication.roadAssistanceSelectedCard.isAnnual()) {
            items[0] =  "Plata card";
                    items[1] = "Plata ramburs";
        } else {
            items[0] =  "Plata card";
                    items[1] = "Plata SMS";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Selectare modalitate de plata");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index is stored, not the label, so "0" means card payment for both card
                // types while "1" means a different method depending on the card. The finalization
                // screen starts right after.
                SollenoApplication.roadAssistanceOrderInfo.paymentType = "" + which;
                RoadAssistanceCardFinalizationActivity_.intent(RoadAssistanceCompanyInfoActivity.this).start();
            }
        });
        builder.show();
    }

    /**
     * Sends step 2 through RoadAssistanceAPI and expects a reply shaped as an object with a
     * "response" object holding "status" and, on failure, a "data" array. An ok status opens the
     * payment dialog. Any other status gathers each data item's message into one text and marks
     * the field for its code.
     */
    void validateStep() {

        showProgress(getResources().getString(R.string.loading_text));
        RoadAssistanceAPI.validateStep(2, this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus;
                String wsCallMessage = "";
                JSONObject obj;

                try {
                    Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
                    // An empty body is caught here with its own message; otherwise new JSONObject
                    // would throw and the exception text would be shown instead.
                    if (!response.getContent().isEmpty()) {
                        obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");

                                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        JSONArray jsData = obj.getJSONArray("data");
                                        // Messages are joined with a newline after each, so two
                                        // items give "first\nsecond\n". Each item's code also
                                        // recolors a label through markFieldError.
                                        for (int i=0; i<jsData.length(); i++) {
                                            JSONObject jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                            markFieldError(jsItem.getInt("code"));
                                        }
                                    } else {
                                        // A missing key, an empty body or any exception sets
                                        // status "error" with a fixed message or the exception's
                                        // message. Every path gives wsCallStatus a value, so the
                                        // check below always has one to test.
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            } else {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        } else {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    } else {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                } catch (Exception e) {
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                // Progress is hidden before either outcome is shown, whatever the parse result
                // was.
                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    // No dialog is built once the activity is finishing; it would have no window
                    // left to attach to.
                    if (!RoadAssistanceCompanyInfoActivity.this.isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        // The error dialog is posted through runOnUiThread. The Activity method
                        // runs it at once when the caller is already on the main thread.
                        RoadAssistanceCompanyInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(RoadAssistanceCompanyInfoActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage(errorMessage)
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                }
                else {
                    RoadAssistanceCompanyInfoActivity.this.showPaymentTypeDialog();
                }
            }

            // A transport failure shows a generic dialog and marks no field, because no per-field
            // codes are available.
            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                hideProgress();

                if (!RoadAssistanceCompanyInfoActivity.this.isFinishing()) {
                    new AlertDialog.Builder(RoadAssistanceCompanyInfoActivity.this.getContext())
                            .setMessage("A aparut o eroare la trimiterea cererii")
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Restores all ten labels to the normal color. validateInputs calls it first, so marks from an
     * earlier attempt or from the server do not linger.
     */
    void clearErrorMarks() {
        listLabel1.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel2.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel3.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel4.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel5.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel6.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel7.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel8.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel9.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
        listLabel10.setTextColor(getResources().getColor(R.color.road_assistance_list_item_label_color));
    }

    /**
     * Maps each server error code to a row: 419 and 420 to rows 1 and 2, 409 and 410 to district
     * and city, 423 and 424 to company email and phone, 406 and 407 to the contact names, 416 and
     * 417 to the contact phone and email. Any other code colors nothing, though its message still
     * appears in the dialog.
     */
    void markFieldError(int errorCode) {
        switch(errorCode) {
            case 419:
                listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 420:
                listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 409:
                listLabel3.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 410:
                listLabel4.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 423:
                listLabel5.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 424:
                listLabel6.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 406:
                listLabel7.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 407:
                listLabel8.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 416:
                listLabel9.setTextColor(getResources().getColor(R.color.label_Error));
                break;
            case 417:
                listLabel10.setTextColor(getResources().getColor(R.color.label_Error));
                break;
        }
    }

    /**
     * Called right after requestFocus, so the keyboard serves the newly focused field.
     * SHOW_IMPLICIT marks the request as implicit rather than an explicit user request.
     */
    void showKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
