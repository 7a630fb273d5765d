/*
 * Shows the result of a vehicle evaluation in three tabs (value, cost of ownership, ratings and
 * reviews) and lets the user change the inputs that drive it. On create, the order comes from the
 * local database, from the order kept on the application object, or is a blank one. The options
 * request then runs, and its first response always leads to the prices request. That request
 * stores its JSON in evaluationResult, and loadResultValues copies it into the list cells. Each
 * later edit (equipment options, insurance age and county, mileage, urban share, time frame,
 * service type, parts origin) writes into orderInfo and calls getEvaluationResult again; after a
 * new order's first successful result the order is saved locally and mailed as PDF.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.ixnonia.mstd.models.VehicleEvaluationKeyValueObject;
import com.ixnonia.mstd.models.VehicleEvaluationOptionObject;
import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;
import com.ixnonia.mstd.models.VehicleEvaluationResultObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.ixnonia.mstd.widgets.EditTextSpinner;
import com.ixnonia.mstd.widgets.VehicleEvaluationResultListCell;
import com.quaterio.solleno.R;
import com.rey.material.app.SimpleDialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.Spinner;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

/**
 * Extends the app's base activity and relies on it for showProgress, hideProgress,
 * showSimpleDialog, goToHomepage, hideCustomViews, contentContainer and the evaluation counter
 * view; every network response comes back through the anonymous listeners below.
 */
public class VehicleEvaluationResultActivity extends MSTDBaseActivity
{
    static final String TAG = "VE_ResultActivity";

    /**
     * Identify which request failed, so the retry button in onWSCallError repeats the same one;
     * only the result request also leaves for the home page on cancel.
     */
    static final int WS_CALL_GET_OPTIONS = 1;
    static final int WS_CALL_GET_RESULT = 2;

    /**
     * File types passed to the mail request; the PDF type is also sent automatically after a new
     * order's first successful result.
     */
    static final String EVALUATION_SAVE_TYPE_PDF = "pdf";
    static final String EVALUATION_SAVE_TYPE_PNG = "png";

    ScrollView scrollView;
    /**
     * Single slot shared by every dialog this screen builds; each show method overwrites it, and
     * the click listeners dismiss through it, so they act on the most recently built dialog.
     */
    SimpleDialog dialog;
    /**
     * Lets a list dialog's selection handler act once: showSelectionDialog sets it, the first
     * selection clears it, and further selection events before the delayed dismissal are ignored.
     */
    boolean dialogSelectionEnabled = false;
    /**
     * Once true, a successful result no longer stores the order or mails the PDF; it starts true
     * for orders reopened by id.
     */
    boolean confirmationDialogDisplayed = false;
    /**
     * In-flight guard for the prices request; calls made while it is set are dropped, not queued.
     */
    boolean isLoadingEvaluationResult = false;
    /**
     * Open or closed state of the expandable header cells, flipped on each tap and mirrored by the
     * arrow icon.
     */
    boolean tab1ListItem1IsOpen = false;
    boolean tab2ListItem1IsOpen = false;
    boolean tab2ListItem13IsOpen = false;
    /**
     * True only until the first options response arrives; that response chains into
     * getEvaluationResult instead of opening the options dialog.
     */
    boolean shouldLoadEvaluationResultAfterOptions = true;
    /**
     * Back navigation is allowed only for orders reopened by id; for a fresh evaluation
     * onBackPressed only hides custom views.
     */
    boolean canGoBack = false;

    /**
     * Taken from the launching intent; it picks the success title of the mail confirmation dialog
     * and is cleared after the first mail response.
     */
    boolean paymentMade = false;

    /**
     * Path of the last PNG written by saveEvaluation; empty until a capture succeeds.
     */
    String generatedEvaluationResultFilepath = "";

    ImageView carIcon;
    TextView vehicleInfo;
    Button tabItem1Btn, tabItem2Btn, tabItem3Btn;
    RelativeLayout tabSeparator1, tabSeparator2, tabSeparator3;
    RelativeLayout tab1Container, tab2Container, tab3Container;
    VehicleEvaluationResultListCell tab1ListItem1, tab1ListItem2, tab1ListItem3, tab1ListItem4;
    VehicleEvaluationResultListCell tab2ListItem1, tab2ListItem2, tab2ListItem3, tab2ListItem4, tab2ListItem5, tab2ListItem6a, tab2ListItem6b, tab2ListItem6c, tab2ListItem7;
    VehicleEvaluationResultListCell tab2ListItem13;
    EditTextSpinner tab2ListValue8, tab2ListValue9, tab2ListValue10, tab2ListValue11, tab2ListValue12;
    LinearLayout tab2ListItem14;
    TextView tab2ListValue14;
    VehicleEvaluationResultListCell tab3ListItem1, tab3ListItem2, tab3ListItem3, tab3ListItem4, tab3ListItem5, tab3ListItem6, tab3ListItem7;
    LinearLayout tab3ReviewsContainer;
    Button saveBtn;
    LinearLayout scrollViewContent;

    /**
     * Option lists for the cost-of-ownership pickers, built lazily from the application
     * nomenclator and then reused; a null or empty list is built again on the next tap.
     */
    ArrayList<VehicleEvaluationKeyValueObject> yearlyMileageList;
    ArrayList<VehicleEvaluationKeyValueObject> urbanUsageList;
    ArrayList<VehicleEvaluationKeyValueObject> timeFrameList;
    ArrayList<VehicleEvaluationKeyValueObject> serviceTypeList;
    ArrayList<VehicleEvaluationKeyValueObject> partsOriginList;
    ArrayList<VehicleEvaluationKeyValueObject> ageList;
    /**
     * County names for the insurance dialog, kept as plain strings, unlike the key/value lists
     * above.
     */
    ArrayList<String> countyList;

    /**
     * The order being evaluated; every picker and dialog writes its choice here, and the prices
     * request sends it as a whole.
     */
    VehicleEvaluationOrderInfo orderInfo;

    /**
     * Holds the last successful prices payload in content; loadResultValues, the options sync and
     * the mail request all read from it.
     */
    VehicleEvaluationResultObject evaluationResult = new VehicleEvaluationResultObject();

    /**
     * Binds all views, resolves the order, sets each list cell's style and fixed labels, then
     * starts the options request; the first tab is selected 200 ms later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vehicle_evaluation_result_activity);

        setTitle("Evaluare auto");
        hideTopBarBottomSeparator();
        setActionBarLeftBtnMenu();

        scrollView = (ScrollView)findViewById(R.id.scrollView);
        carIcon = (ImageView)findViewById(R.id.carIcon);
        vehicleInfo = (TextView)findViewById(R.id.vehicleInfo);

        tabItem1Btn = (Button)findViewById(R.id.tabItem1Btn);
        tabItem2Btn = (Button)findViewById(R.id.tabItem2Btn);
        tabItem3Btn = (Button)findViewById(R.id.tabItem3Btn);

        tabSeparator1 = (RelativeLayout)findViewById(R.id.tabSeparator1);
        tabSeparator2 = (RelativeLayout)findViewById(R.id.tabSeparator2);
        tabSeparator3 = (RelativeLayout)findViewById(R.id.tabSeparator3);

        tab1Container = (RelativeLayout)findViewById(R.id.tab1Container);
        tab2Container = (RelativeLayout)findViewById(R.id.tab2Container);
        tab3Container = (RelativeLayout)findViewById(R.id.tab3Container);

        tab1ListItem1 = (VehicleEvaluationResultListCell)findViewById(R.id.tab1ListItem1);
        tab1ListItem2 = (VehicleEvaluationResultListCell)findViewById(R.id.tab1ListItem2);
        tab1ListItem3 = (VehicleEvaluationResultListCell)findViewById(R.id.tab1ListItem3);
        tab1ListItem4 = (VehicleEvaluationResultListCell)findViewById(R.id.tab1ListItem4);

        tab2ListItem1 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem1);
        tab2ListItem2 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem2);
        tab2ListItem3 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem3);
        tab2ListItem4 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem4);
        tab2ListItem5 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem5);
        tab2ListItem6a = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem6a);
        tab2ListItem6b = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem6b);
        tab2ListItem6c = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem6c);
        tab2ListItem7 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem7);
        tab2ListItem13 = (VehicleEvaluationResultListCell)findViewById(R.id.tab2ListItem13);
        tab2ListValue8 = (EditTextSpinner) findViewById(R.id.tab2ListValue8);
        tab2ListValue9 = (EditTextSpinner) findViewById(R.id.tab2ListValue9);
        tab2ListValue10 = (EditTextSpinner) findViewById(R.id.tab2ListValue10);
        tab2ListValue11 = (EditTextSpinner) findViewById(R.id.tab2ListValue11);
        tab2ListValue12 = (EditTextSpinner) findViewById(R.id.tab2ListValue12);
        tab2ListItem14 = (LinearLayout)findViewById(R.id.tab2ListItem14);
        tab2ListValue14 = (TextView)findViewById(R.id.tab2ListValue14);

        tab3ListItem1 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem1);
        tab3ListItem2 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem2);
        tab3ListItem3 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem3);
        tab3ListItem4 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem4);
        tab3ListItem5 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem5);
        tab3ListItem6 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem6);
        tab3ListItem7 = (VehicleEvaluationResultListCell)findViewById(R.id.tab3ListItem7);
        tab3ReviewsContainer = (LinearLayout)findViewById(R.id.tab3ReviewsContainer);

        scrollViewContent = (LinearLayout)findViewById(R.id.scrollViewContent);
        saveBtn = (Button)findViewById(R.id.saveBtn);

        // An order_id extra means a stored order is reopened: it is loaded from the local
        // database, back navigation is allowed, and the store-and-mail step after the first result
        // is skipped.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("order_id"))
            {
                orderInfo = VehicleEvaluationDatabaseHandler.getInstance(this).getOrder(extras.getString("order_id"));
                canGoBack = true;
                confirmationDialogDisplayed = true;
            }

            // getBoolean falls back to false when the extra is present but not a boolean.
            if (extras.containsKey("paymentMade"))
            {
                paymentMade = extras.getBoolean("paymentMade", false);
            }
        }

        // Fallbacks in order: the stored order, then the order kept on the application object,
        // then a new empty one, so orderInfo is not null from here on.
        if (orderInfo == null)
        {
            orderInfo = SollenoApplication.vehicleEvaluationOrderInfo;
        }

        if (orderInfo == null)
        {
            orderInfo = new VehicleEvaluationOrderInfo();
        }

        // Tapping the header expands or collapses the details of it and of the two cells below it.
        // A details line is shown only when the group is open and its text is non-empty, so empty
        // details stay hidden even when expanded.
        tab1ListItem1.setDisplayHeaderCellWithArrow();
        tab1ListItem1.setArrow(R.drawable.arrow_down_black);
        tab1ListItem1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tab1ListItem1IsOpen = !tab1ListItem1IsOpen;

                tab1ListItem1.setArrow(tab1ListItem1IsOpen ? R.drawable.arrow_up_black : R.drawable.arrow_down_black);

                tab1ListItem1.details.setVisibility(tab1ListItem1IsOpen && tab1ListItem1.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab1ListItem2.details.setVisibility(tab1ListItem1IsOpen && tab1ListItem2.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab1ListItem3.details.setVisibility(tab1ListItem1IsOpen && tab1ListItem3.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        tab1ListItem2.setDisplayLabelAndValue();

        tab1ListItem3.setDisplayLabelAndValue();

        // The edit button reuses the loaded options when availableOptions has entries; otherwise
        // it fetches them, and past the first load getOptions opens the dialog itself on success.
        tab1ListItem4.setDisplayHeaderCell();
        tab1ListItem4.editBtn.setVisibility(View.VISIBLE);
        tab1ListItem4.editBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (orderInfo.availableOptions == null || orderInfo.availableOptions.size() == 0)
                {
                    getOptions();
                }
                else
                {
                    showOptionsDialog();
                }
            }
        });


        // Same expand pattern for the cost breakdown; 6b's details are not touched by this toggle.
        tab2ListItem1.setDisplayHeaderCellWithArrow();
        tab2ListItem1.setArrow(R.drawable.arrow_down_black);
        tab2ListItem1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tab2ListItem1IsOpen = !tab2ListItem1IsOpen;

                tab2ListItem1.setArrow(tab2ListItem1IsOpen ? R.drawable.arrow_up_black : R.drawable.arrow_down_black);

                tab2ListItem1.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem1.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem2.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem2.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem3.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem3.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem4.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem4.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem5.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem5.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem6a.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem6a.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
                tab2ListItem6c.details.setVisibility(tab2ListItem1IsOpen && tab2ListItem6c.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        tab2ListItem2.setDisplayLabelAndValue();

        tab2ListItem3.setDisplayLabelAndValue();
        // The RCA cell gets a caption and a second edit button that opens the age and county
        // dialog; confirming that dialog reloads the result.
        tab2ListItem3.caption.setVisibility(View.VISIBLE);
        tab2ListItem3.editBtn2.setVisibility(View.VISIBLE);
        tab2ListItem3.editBtn2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInsuranceDialog();
            }
        });

        tab2ListItem4.setDisplayLabelAndValue();

        tab2ListItem5.setDisplayLabelAndValue();

        // 6a, 6b and 6c form a value, minus depreciation, equals later value group, marked by the
        // plus, minus and equal icons; 6b's arrow, icon and background are switched by
        // onTab2ListItem6Pressed.
        tab2ListItem6a.setDisplayLabelAndValue();
        tab2ListItem6a.smallIcon.setVisibility(View.VISIBLE);
        tab2ListItem6a.smallIcon.setImageResource(R.drawable.plus_green);
        tab2ListItem6a.separator1.setVisibility(View.VISIBLE);

        tab2ListItem6b.setDisplayLabelAndValue();
        tab2ListItem6b.arrow.setVisibility(View.VISIBLE);
        tab2ListItem6b.setArrow(R.drawable.arrow_down_black);
        tab2ListItem6b.smallIcon.setImageResource(R.drawable.minus_red);

        tab2ListItem6c.setDisplayLabelAndValue();
        tab2ListItem6c.smallIcon.setVisibility(View.VISIBLE);
        tab2ListItem6c.smallIcon.setImageResource(R.drawable.equal_blue);
        tab2ListItem6c.separator3.setVisibility(View.VISIBLE);

        tab2ListItem7.setDisplayHeaderCell();

        // The average mileage cell keeps its details view visible, but the enclosing container is
        // shown only while expanded and when the details text is non-empty.
        tab2ListItem13.setDisplayHeaderCellWithArrow();
        tab2ListItem13.setArrow(R.drawable.arrow_down_black);
        tab2ListItem13.details.setVisibility(View.VISIBLE);
        tab2ListItem13.separator2.setVisibility(View.VISIBLE);
        tab2ListItem13.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                tab2ListItem13IsOpen = !tab2ListItem13IsOpen;

                tab2ListItem13.setArrow(tab2ListItem13IsOpen ? R.drawable.arrow_up_black : R.drawable.arrow_down_black);

                // Unlike the other expandable cells, this toggles the whole details container
                // rather than the details text view.
                tab2ListItem13.detailsContainer.setVisibility(tab2ListItem13IsOpen && tab2ListItem13.details.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        // Rating cells; their star values are filled by loadResultValues from the stars object of
        // the result.
        tab3ListItem1.setDisplayHeaderCellWithRating();

        tab3ListItem2.setDisplayLabelWithRating();

        tab3ListItem3.setDisplayLabelWithRating();

        tab3ListItem4.setDisplayLabelWithRating();

        tab3ListItem5.setDisplayLabelWithRating();

        tab3ListItem6.setDisplayLabelWithRating();

        tab3ListItem7.setDisplayHeaderCell();

        // Set static labels && default texts
        {
            tab1ListItem1.label.setText("Valoare actualizata autovehicul");
            tab1ListItem2.label.setText("Valoare autovehicul");
            tab1ListItem3.label.setText("Marja negociere recomandata");
            tab1ListItem4.label.setText("Echipare");

            // The time-frame text is written into these labels here and again in loadResultValues,
            // so a newly picked time frame reaches them with the next result.
            tab2ListItem1.label.setText("Cost total detinere\npentru " + orderInfo.timeFrame.value + " din care:");
            tab2ListItem2.label.setText("Cost combustibil");
            tab2ListItem3.label.setText("Asigurare RCA");
            tab2ListItem3.caption.setText("Asigurare RCA");
            tab2ListItem4.label.setText("Impozite si rovinieta");
            tab2ListItem5.label.setText("Reparatiii si revizii");
            tab2ListItem6a.label.setText("Valoare actuala");
            tab2ListItem6b.label.setText("Depreciere");
            tab2ListItem6c.label.setText("Valoare peste " + orderInfo.timeFrame.value);
            tab2ListItem7.label.setText("Modifica date autovehicul pentru a obtine o valoare mai precisa");
            tab2ListItem13.label.setText("Rulaj mediu anual pentru un autovehicul similar");

            // Each picker starts with the current order value; its hint also serves as the title
            // of the list dialog opened by the matching onTab2ListItemNPressed handler.
            tab2ListValue8.setSpinner();
            tab2ListValue8.setHint("KM / AN");
            tab2ListValue8.setText(orderInfo.yearlyMileage);

            tab2ListValue9.setSpinner();
            tab2ListValue9.setHint("% rulaj urban");
            tab2ListValue9.setText(orderInfo.urbanUsage.value);

            tab2ListValue10.setSpinner();
            tab2ListValue10.setHint("Perioada de calcul");
            tab2ListValue10.setText(orderInfo.timeFrame.value);

            tab2ListValue11.setSpinner();
            tab2ListValue11.setHint("Tip service");
            tab2ListValue11.setText(orderInfo.serviceType.value);

            tab2ListValue12.setSpinner();
            tab2ListValue12.setHint("Provenienta piese");
            tab2ListValue12.setText(orderInfo.partsOrigin.value);

            tab3ListItem1.label.setText("Rating total");
            tab3ListItem2.label.setText("Fiabilitate");
            tab3ListItem3.label.setText("Eficienta consum");
            tab3ListItem4.label.setText("Siguranta");
            tab3ListItem5.label.setText("Depreciere");
            tab3ListItem6.label.setText("Cost intretinere");
            tab3ListItem7.label.setText("Recenzii");
        }

        vehicleInfo.setText(orderInfo.getVehicleInfo());

        // Spaces in the icon URL are percent-encoded before Picasso loads it into the header
        // image.
        Picasso.with(this).load(orderInfo.carIconUrl.replaceAll(" ", "%20")).into(carIcon);

        // Selects the first tab by simulating a click on its button 200 ms after creation, so the
        // tab state is set through the button's own click handler.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                tabItem1Btn.performClick();
            }
        }, 200);

        // The first options call also serves as the initial load, because its response triggers
        // getEvaluationResult.
        getOptions();
    }

    /**
     * Each time the screen comes back, refreshes the counter view from the base activity and hides
     * its sample button.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        setVehicleEvaluationCounterView();
        vehicleEvaluationCounterView.sampleBtn.setVisibility(View.GONE);
    }

    /**
     * Fetches the equipment options list into orderInfo.options; past the first load, a successful
     * response opens the options dialog and a failed one shows the retry dialog.
     */
    void getOptions()
    {
        showProgress(getResources().getString(R.string.loading_text));

        // The mileage typed in the picker field is copied into the order before any request, so
        // the next prices call sends it.
        orderInfo.yearlyMileage = tab2ListValue8.editTextInput.getText().toString();

        VehicleEvaluationAPI.getOptions(this, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                org.json.JSONObject obj = null;
                String wsCallMessage = "";
                String wsCallStatus = "";

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    // Expected envelope: a JSON object whose response object holds status, message
                    // and data. A missing piece becomes status error with a fixed message, while a
                    // status other than ok keeps the server's own message.
                    if (!response.getContent().isEmpty())
                    {
                        obj = new org.json.JSONObject(response.getContent());

                        if (obj.has("response"))
                        {
                            obj = obj.getJSONObject("response");
                            if (obj.has("message"))
                            {
                                wsCallMessage = obj.getString("message");
                            }
                            if (obj.has("status"))
                            {
                                wsCallStatus = obj.getString("status");
                                if (wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    if (obj.has("data"))
                                    {
                                        // The options list is rebuilt from scratch on every
                                        // successful response, with nothing selected; the
                                        // selection comes from the result's available_options.
                                        orderInfo.options = new ArrayList<VehicleEvaluationOptionObject>();
                                        org.json.JSONArray jsData = obj.getJSONArray("data");

                                        // Each data item must carry key and label strings; a
                                        // missing one throws, and the catch below turns the whole
                                        // response into an error.
                                        for (int i = 0; i < jsData.length(); i++)
                                        {
                                            org.json.JSONObject jsItem = jsData.getJSONObject(i);
                                            VehicleEvaluationOptionObject item = new VehicleEvaluationOptionObject();
                                            item.key = jsItem.getString("key");
                                            item.label = jsItem.getString("label");
                                            item.selected = false;
                                            orderInfo.options.add(item);
                                        }

                                        // Later calls rebuild availableOptions from the shown
                                        // result, as getEvaluationResult does after the first.
                                        if (!shouldLoadEvaluationResultAfterOptions)
                                        {
                                            orderInfo.checkOptions(evaluationResult.getObjectForKey("available_options").getJSONObject("value"));
                                        }
                                    }
                                    else
                                    {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch (Exception e)
                {
                    // Any parse failure, including a malformed body, becomes an error status
                    // carrying the exception's message.
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                // On the first response, whatever its status, the flow goes on to
                // getEvaluationResult, and only later responses report errors or open the options
                // dialog. The progress is not hidden on this path; getEvaluationResult shows it
                // again and hides it when its own response arrives.
                if (shouldLoadEvaluationResultAfterOptions)
                {
                    shouldLoadEvaluationResultAfterOptions = false;
                    getEvaluationResult();
                }
                else
                {
                    hideProgress();

                    if (!wsCallStatus.equalsIgnoreCase("ok"))
                    {
                        // The error dialog is posted to the UI thread and skipped when the
                        // activity is already finishing.
                        if (!isFinishing())
                        {
                            final String errorMessage = wsCallMessage;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onWSCallError(WS_CALL_GET_OPTIONS, errorMessage);
                                }
                            });
                        }
                    }
                    else
                    {
                        // showOptionsDialog lists availableOptions, not the options list rebuilt
                        // above.
                        showOptionsDialog();
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                // A transport error or timeout reports the timeout string, and the retry dialog is
                // shown from hideProgress's completion callback.
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        onWSCallError(WS_CALL_GET_OPTIONS, getResources().getString(R.string.Request_Timeout));
                    }
                });
            }
        });
    }

    /**
     * Shows an error dialog that back presses and outside taps cannot close. Retry repeats the
     * request named by callType. Cancel only closes it, except for the result request, where it
     * also leaves for the home page.
     */
    void onWSCallError(final int callType, final String errorMessage)
    {
        dialog = new SimpleDialog(this);
        dialog.title("Eroare");
        dialog.message(errorMessage);
        dialog.cancelable(false);
        dialog.canceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());

        dialog.positiveAction("Reincearca");
        dialog.positiveActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                if (callType == WS_CALL_GET_OPTIONS)
                {
                    getOptions();
                }
                else if (callType == WS_CALL_GET_RESULT)
                {
                    getEvaluationResult();
                }
            }
        });

        dialog.negativeAction("Anuleaza");
        dialog.negativeActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

                if (callType == WS_CALL_GET_RESULT)
                {
                    goToHomepage(VehicleEvaluationResultActivity.this);
                }
            }
        });

        dialog.show();
    }

    /**
     * Requests prices for the whole current order. On ok with data, the payload replaces
     * evaluationResult.content, the available options are synced into the order, and the cells are
     * refilled on the UI thread.
     */
    void getEvaluationResult()
    {
        if (!isLoadingEvaluationResult)
        {
            isLoadingEvaluationResult = true;

            showProgress(getResources().getString(R.string.loading_text));

            VehicleEvaluationAPI.getPrices(this, orderInfo, new WebRequest.WebRequestListener()
            {
                @Override
                public void onRequestSuccessful(WebRequest.Response response)
                {
                    org.json.JSONObject obj = null;
                    String wsCallMessage = "";
                    String wsCallStatus = "";

                    try
                    {
                        Log.e(TAG, "RESPONSE: " + response.getContent());

                        if (!response.getContent().isEmpty())
                        {
                            obj = new org.json.JSONObject(response.getContent());

                            if (obj.has("response"))
                            {
                                obj = obj.getJSONObject("response");
                                if (obj.has("message"))
                                {
                                    wsCallMessage = obj.getString("message");
                                }
                                if (obj.has("status"))
                                {
                                    wsCallStatus = obj.getString("status");
                                    if (wsCallStatus.equalsIgnoreCase("ok"))
                                    {
                                        // Status ok without data is turned into an error, so the
                                        // retry dialog appears instead of an empty result.
                                        if (obj.has("data"))
                                        {
                                            evaluationResult.content = obj.getJSONObject("data");
                                            // Options are synced before the cells are refilled, so
                                            // the updateOptions call at the end of
                                            // loadResultValues shows the server's selection.
                                            orderInfo.checkOptions(evaluationResult.getObjectForKey("available_options").getJSONObject("value"));

                                            runOnUiThread(new Runnable()
                                            {
                                                @Override
                                                public void run()
                                                {
                                                    loadResultValues();
                                                }
                                            });
                                        }
                                        else
                                        {
                                            wsCallStatus = "error";
                                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                                        }
                                    }
                                }
                                else
                                {
                                    wsCallStatus = "error";
                                    wsCallMessage = "Structura raspunsului serverului este invalida.";
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.e(e);
                        wsCallStatus = "error";
                        wsCallMessage = e.getLocalizedMessage();
                    }

                    hideProgress();

                    if (!wsCallStatus.equalsIgnoreCase("ok"))
                    {
                        if (!isFinishing())
                        {
                            final String errorMessage = wsCallMessage;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    onWSCallError(WS_CALL_GET_RESULT, errorMessage);
                                }
                            });
                        }
                    }
                    else
                    {
                        // On the first successful result of a new order, the order is stamped with
                        // the current date, stored locally and mailed as PDF. Setting
                        // confirmationDialogDisplayed keeps later reloads from storing or mailing
                        // again.
                        if (!confirmationDialogDisplayed)
                        {
                            confirmationDialogDisplayed = true;

                            orderInfo.date = GeneralUtilities.getStringDate(null, null);
                            VehicleEvaluationDatabaseHandler.getInstance(VehicleEvaluationResultActivity.this).insertOrder(orderInfo);

                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    setVehicleEvaluationCounterView();
                                    sendEvaluationResult(EVALUATION_SAVE_TYPE_PDF);
                                }
                            });
                        }
                    }

                    // The guard is released after the whole success path, error or not, and in
                    // onError inside the hideProgress callback, so the next edit or retry can
                    // start a new request.
                    isLoadingEvaluationResult = false;
                }

                @Override
                public void onError(WebRequest.Response.Status status, WebRequest.Response response)
                {
                    hideProgress(new Delegates.Action0()
                    {
                        @Override
                        public void run()
                        {
                            isLoadingEvaluationResult = false;
                            onWSCallError(WS_CALL_GET_RESULT, getResources().getString(R.string.Request_Timeout));
                        }
                    });
                }
            });
        }
    }

    /**
     * Copies the stored payload into the cells. Plain entries are read by key plus value or
     * details through getValueForKeys, ratings through getSubvalueForKeys under stars and value,
     * and reviews through getReviewsList. Labels that embed the time frame, age range and county
     * are rewritten too, since those can change between results.
     */
    void loadResultValues()
    {
        tab1ListItem2.value.setText(evaluationResult.getValueForKeys("premium_price", "value"));
        tab1ListItem2.details.setText(evaluationResult.getValueForKeys("premium_price", "details"));

        tab1ListItem3.value.setText(evaluationResult.getValueForKeys("negociation", "value"));
        tab1ListItem3.details.setText(evaluationResult.getValueForKeys("negociation", "details"));

        tab2ListItem1.label.setText("Cost total detinere\npentru " + orderInfo.timeFrame.value + " din care:");
        tab2ListItem1.value.setText(evaluationResult.getValueForKeys("total_cost", "value"));

        tab2ListItem2.value.setText(evaluationResult.getValueForKeys("fuel_cost", "value"));
        tab2ListItem2.details.setText(evaluationResult.getValueForKeys("fuel_cost", "details"));

        tab2ListItem3.value.setText(evaluationResult.getValueForKeys("insurance_cost", "value"));
        tab2ListItem3.details.setText(evaluationResult.getValueForKeys("insurance_cost", "details"));
        // The RCA label shows the chosen age range and county, the same text the insurance dialog
        // writes on confirm.
        tab2ListItem3.label.setText(orderInfo.ageRange.value + "\n" + orderInfo.county);

        tab2ListItem4.value.setText(evaluationResult.getValueForKeys("tax_cost", "value"));
        tab2ListItem4.details.setText(evaluationResult.getValueForKeys("tax_cost", "details"));

        tab2ListItem5.value.setText(evaluationResult.getValueForKeys("repair_cost", "value"));
        tab2ListItem5.details.setText(evaluationResult.getValueForKeys("repair_cost", "details"));

        tab2ListItem6a.value.setText(evaluationResult.getValueForKeys("premium_price", "value"));
        tab2ListItem6a.details.setText(evaluationResult.getValueForKeys("premium_price", "details"));

        tab2ListItem6c.value.setText(evaluationResult.getValueForKeys("price_depreciation", "value"));
        tab2ListItem6c.details.setText(evaluationResult.getValueForKeys("price_depreciation", "details"));
        tab2ListItem6c.label.setText("Valoare peste " + orderInfo.timeFrame.value);

        // Depreciation is derived rather than read. Both amounts are stripped to digits and dots,
        // parsed by getIntValue and subtracted, and the unit is what remains of 6a's text after
        // removing digits, dots and whitespace. For 6a = 12500 EUR and 6c = 9000 EUR, if
        // getIntValue reads 12500 and 9000, 6b shows 3500 EUR.
        tab2ListItem6b.value.setText(
        (SollenoApplication.getIntValue(tab2ListItem6a.value.getText().toString().replaceAll("[^0-9\\.]", "")) -
                SollenoApplication.getIntValue(tab2ListItem6c.value.getText().toString().replaceAll("[^0-9\\.]", ""))) + " " +
        tab2ListItem6a.value.getText().toString().replaceAll("[0-9\\.\\s]", ""));

        tab2ListItem13.value.setText(evaluationResult.getValueForKeys("anual_average_distance", "value"));
        tab2ListItem13.details.setText(evaluationResult.getValueForKeys("anual_average_distance", "details"));

        // The interpretation block is hidden when the payload gives no text for it.
        tab2ListValue14.setText(evaluationResult.getValueForKeys("interpretation", "value"));
        tab2ListItem14.setVisibility(tab2ListValue14.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);

        // Each rating is a field of stars and value, parsed to a float by getFloatValue.
        tab3ListItem1.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "total")));
        tab3ListItem2.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "reliability")));
        tab3ListItem3.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "fuel")));
        tab3ListItem4.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "safety")));
        tab3ListItem5.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "depreciation")));
        tab3ListItem6.setRating(SollenoApplication.getFloatValue(evaluationResult.getSubvalueForKeys("stars", "value", "maintenance")));

        // Review rows are rebuilt from scratch on each load, so repeated results do not stack
        // rows.
        tab3ReviewsContainer.removeAllViews();

        ArrayList<org.json.JSONObject> reviewsList = evaluationResult.getReviewsList();
        for (org.json.JSONObject jsItem : reviewsList)
        {
            Log.e(TAG, "*** review found");
            VehicleEvaluationResultListCell row = new VehicleEvaluationResultListCell(this);
            row.setDisplayLabelAndValue();
            row.setBackgroundColor(Color.WHITE);
            row.largeIcon.setVisibility(View.VISIBLE);

            row.value.setVisibility(View.GONE);
            row.caption.setVisibility(View.GONE);

            try
            {
                // Only reviews with a non-empty name become rows; a review whose name or pic
                // cannot be read is not added, its trace is printed, and the loop goes on.
                if (jsItem.has("name") && jsItem.getString("name").length() > 0)
                {
                    row.label.setText(jsItem.getString("name"));
                    Picasso.with(this).load(jsItem.getString("pic")).into(row.largeIcon);

                    tab3ReviewsContainer.addView(row);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // The reviews header and container appear only when at least one row was added.
        if (tab3ReviewsContainer.getChildCount() > 0)
        {
            tab3ListItem7.setVisibility(View.VISIBLE);
            tab3ReviewsContainer.setVisibility(View.VISIBLE);
        }
        else
        {
            tab3ListItem7.setVisibility(View.GONE);
            tab3ReviewsContainer.setVisibility(View.GONE);
        }

        // Refreshes the equipment text from the options that getEvaluationResult just synced.
        updateOptions();
    }

    /**
     * Switches the visible tab. The index is the tapped view's tag parsed by getIntValue, and a
     * null view or a tag outside 1 to 3 selects tab 1. For the chosen tab it sends an analytics
     * page view, shows only its container, colours its button and separator with the primary
     * colour, gives that separator the active height, and scrolls to the top.
     */
    public void onTabPressed(View v)
    {
        int tabIndex = 0;
        if (v != null)
        {
            tabIndex = SollenoApplication.getIntValue(v.getTag().toString());
        }

        if (tabIndex <= 0 || tabIndex > 3)
        {
            tabIndex = 1;
        }

        switch (tabIndex)
        {
            case 1:
            {
                AnalyticsUtils.sendView("/application/evaluare_auto/rezultat_evaluare_valoare auto");
                break;
            }
            case 2:
            {
                AnalyticsUtils.sendView("/application/evaluare_auto/rezultat_evaluare_cost detinere");
                break;
            }
            case 3:
            {
                AnalyticsUtils.sendView("/application/evaluare_auto/rezultat_evaluare_recenzii");
                break;
            }
        }

        tab1Container.setVisibility(tabIndex == 1 ? View.VISIBLE : View.GONE);
        tab2Container.setVisibility(tabIndex == 2 ? View.VISIBLE : View.GONE);
        tab3Container.setVisibility(tabIndex == 3 ? View.VISIBLE : View.GONE);

        tabItem1Btn.setTextColor(getResources().getColor(tabIndex == 1 ? R.color.colorPrimary : R.color.vehicle_evaluation_dialog_message_color));
        tabItem2Btn.setTextColor(getResources().getColor(tabIndex == 2 ? R.color.colorPrimary : R.color.vehicle_evaluation_dialog_message_color));
        tabItem3Btn.setTextColor(getResources().getColor(tabIndex == 3 ? R.color.colorPrimary : R.color.vehicle_evaluation_dialog_message_color));

        tabSeparator1.setBackgroundColor(getResources().getColor(tabIndex == 1 ? R.color.colorPrimary : R.color.mstd_list_separator));
        tabSeparator2.setBackgroundColor(getResources().getColor(tabIndex == 2 ? R.color.colorPrimary : R.color.mstd_list_separator));
        tabSeparator3.setBackgroundColor(getResources().getColor(tabIndex == 3 ? R.color.colorPrimary : R.color.mstd_list_separator));

        // Each separator's height comes from one of two dimension resources, with the active
        // height only on the selected tab; the params are assigned back with setLayoutParams so
        // the new height is applied.
        ViewGroup.LayoutParams lp = tabSeparator1.getLayoutParams();
        lp.height = (int)(tabIndex == 1 ? getResources().getDimension(R.dimen.vehicle_evaluation_result_tabbar_active_separator_height) : getResources().getDimension(R.dimen.road_assistance_vehicleinfo_list_item_separator_height));
        tabSeparator1.setLayoutParams(lp);

        lp = tabSeparator2.getLayoutParams();
        lp.height = (int)(tabIndex == 2 ? getResources().getDimension(R.dimen.vehicle_evaluation_result_tabbar_active_separator_height) : getResources().getDimension(R.dimen.road_assistance_vehicleinfo_list_item_separator_height));
        tabSeparator2.setLayoutParams(lp);

        lp = tabSeparator3.getLayoutParams();
        lp.height = (int)(tabIndex == 3 ? getResources().getDimension(R.dimen.vehicle_evaluation_result_tabbar_active_separator_height) : getResources().getDimension(R.dimen.road_assistance_vehicleinfo_list_item_separator_height));
        tabSeparator3.setLayoutParams(lp);

        // contentContainer comes from the base activity; it is redrawn and laid out again after
        // the visibility and separator size changes.
        contentContainer.invalidate();
        contentContainer.requestLayout();

        scrollView.scrollTo(0, 0);
    }

    /**
     * Returns existingList when it already has items. Otherwise it builds a list from the
     * nomenclator object stored under nomenclatorKey, one entry per JSON key with its string
     * value, and sorts it. With no nomenclator or no such key, the list passed in is returned,
     * possibly null, and showKeyValueListDialog then reports an empty list. On an exception the
     * list built so far is returned.
     */
    ArrayList<VehicleEvaluationKeyValueObject> getKeyValueData(String nomenclatorKey, ArrayList<VehicleEvaluationKeyValueObject> existingList)
    {
        ArrayList<VehicleEvaluationKeyValueObject> list = existingList;
        try
        {
            if (list == null || list.size() == 0)
            {
                if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has(nomenclatorKey))
                {
                    org.json.JSONObject jsItemsList = SollenoApplication.vehicleEvaluationNomenclator.getJSONObject(nomenclatorKey);
                    Iterator<String> keys = jsItemsList.keys();
                    list = new ArrayList<VehicleEvaluationKeyValueObject>();

                    while (keys.hasNext())
                    {
                        VehicleEvaluationKeyValueObject item = new VehicleEvaluationKeyValueObject();
                        item.key = keys.next();
                        item.value = jsItemsList.getString(item.key);
                        list.add(item);
                        Log.e(TAG, "KV found -" + nomenclatorKey + " - " + item.key + " *** " + item.value);
                    }

                    // Bubble sort repeated until a pass makes no swap. Shorter keys come first, so
                    // keys like 2 and 10 come out as 2 before 10, and keys of equal length are
                    // ordered by value, ignoring case. For 2 → b, 10 → c, 5 → a the result is 5 →
                    // a, 2 → b, 10 → c.
                    boolean ready = false;
                    while (!ready)
                    {
                        ready = true;

                        int len = list.size();
                        for (int i = 0; i < len - 1; i++)
                        {
                            VehicleEvaluationKeyValueObject val1 = list.get(i);
                            VehicleEvaluationKeyValueObject val2 = list.get(i + 1);

                            if (val1.key.length() > val2.key.length() || (val1.key.length() == val2.key.length() && val1.value.compareToIgnoreCase(val2.value) > 0))
                            {
                                list.set(i, val2);
                                list.set(i + 1, val1);

                                ready = false;
                            }
                        }
                    }
                }
                else
                {
                    Log.e(TAG, "Nomenclator doesn't have key " + nomenclatorKey);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Yearly mileage is stored as a JSON array, not an object, so it is built here instead of
     * through getKeyValueData. Each entry's key is its array index as a string, and the array's
     * order is kept unsorted. The list is built once and shown with the picker's hint as title.
     */
    public void onTab2ListItem8Pressed(View v)
    {
        try
        {
            if (yearlyMileageList == null || yearlyMileageList.size() == 0)
            {
                if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("yearly_mileage"))
                {
                    org.json.JSONArray jsItemsList = SollenoApplication.vehicleEvaluationNomenclator.getJSONArray("yearly_mileage");
                    yearlyMileageList = new ArrayList<VehicleEvaluationKeyValueObject>();

                    for (int i = 0; i < jsItemsList.length(); i++)
                    {
                        VehicleEvaluationKeyValueObject item = new VehicleEvaluationKeyValueObject();
                        item.key = i + "";
                        item.value = jsItemsList.getString(i);
                        yearlyMileageList.add(item);
                        Log.e(TAG, "KV found - yearly_mileage - " + item.key + " *** " + item.value);
                    }
                }
                else
                {
                    Log.e(TAG, "Nomenclator doesn't have key yearly_mileage");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        showKeyValueListDialog("yearly_mileage", yearlyMileageList, tab2ListValue8.getHint().toString());
    }

    /**
     * Each picker handler fills its cached list on first use and opens the list dialog. The same
     * list object sits in the field that showKeyValueListDialog indexes on selection, so positions
     * line up.
     */
    public void onTab2ListItem9Pressed(View v)
    {
        urbanUsageList = getKeyValueData("city_percentage", urbanUsageList);
        showKeyValueListDialog("city_percentage", urbanUsageList, tab2ListValue9.getHint().toString());
    }

    /**
     * A new time frame also changes the labels built from orderInfo.timeFrame, which
     * loadResultValues rewrites after the next result.
     */
    public void onTab2ListItem10Pressed(View v)
    {
        timeFrameList = getKeyValueData("how_many_years", timeFrameList);
        showKeyValueListDialog("how_many_years", timeFrameList, tab2ListValue10.getHint().toString());
    }

    public void onTab2ListItem11Pressed(View v)
    {
        serviceTypeList = getKeyValueData("service", serviceTypeList);
        showKeyValueListDialog("service", serviceTypeList, tab2ListValue11.getHint().toString());
    }

    public void onTab2ListItem12Pressed(View v)
    {
        partsOriginList = getKeyValueData("parts", partsOriginList);
        showKeyValueListDialog("parts", partsOriginList, tab2ListValue12.getHint().toString());
    }

    /**
     * Asks for a format and requests the result by mail. The first item, preselected, maps to PDF
     * and any other index to PNG. The request carries the stored payload and the chosen type;
     * nothing is captured from the screen here.
     */
    public void onSaveEvaluationBtnPressed(View v)
    {
        CharSequence items[] = new CharSequence[] {"Document PDF", "Imagine PNG"};

        dialogSelectionEnabled = true;

        dialog = new SimpleDialog(this);
        dialog.title("Salveaza si trimite pe e-mail");
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());
        dialog.items(items, 0);

        dialog.negativeAction("Cancel");
        dialog.negativeActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.positiveAction("OK");
        dialog.positiveActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                int index = dialog.getSelectedIndex();
                dialog.dismiss();

                sendEvaluationResult(index == 0 ? EVALUATION_SAVE_TYPE_PDF : EVALUATION_SAVE_TYPE_PNG);
            }
        });

        dialog.show();
    }

    /**
     * Toggles the depreciation group. When 6a is not visible, 6a and 6c are shown and 6b gets the
     * section background, its minus icon and an up arrow; otherwise all of these revert. The state
     * is read from 6a alone, so 6a and 6c must always be toggled together.
     */
    public void onTab2ListItem6Pressed(View v)
    {
        boolean openDetails = tab2ListItem6a.getVisibility() != View.VISIBLE;
        tab2ListItem6a.setVisibility(openDetails ? View.VISIBLE : View.GONE);
        tab2ListItem6c.setVisibility(openDetails ? View.VISIBLE : View.GONE);

        tab2ListItem6b.setBackgroundColor(openDetails ? getResources().getColor(R.color.travel_insurance_section_header_bg) : Color.TRANSPARENT);
        tab2ListItem6b.smallIcon.setVisibility(openDetails ? View.VISIBLE : View.GONE);
        tab2ListItem6b.setArrow(openDetails ? R.drawable.arrow_up_black : R.drawable.arrow_down_black);
    }

    /**
     * Shows availableOptions as a multi-choice list; an empty or missing list shows an error
     * instead. OK clears all selections, marks every checked index as selected, refreshes the
     * equipment text and reloads the result. Cancel leaves the order untouched.
     */
    void showOptionsDialog()
    {
        if (orderInfo.availableOptions == null || orderInfo.availableOptions.size() == 0)
        {
            showSimpleDialog(this, "Eroare", "Lista optiunilor este goala.");
        }
        else
        {
            CharSequence[] items = new CharSequence[orderInfo.availableOptions.size()];
            int[] selectedIndexes = new int[orderInfo.availableOptions.size()];
            for (int i = 0, len = orderInfo.availableOptions.size(); i < len; i++)
            {
                items[i] = orderInfo.availableOptions.get(i).label;
                // One slot per option: the option's own index when selected, -1 otherwise. Options
                // A, B, C with only B selected give -1, 1, -1.
                selectedIndexes[i] = orderInfo.availableOptions.get(i).selected ? i : -1;
            }

            dialog = new SimpleDialog(this);
            dialog.title("Modifica dotari/optiuni");
            dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());
            dialog.multiChoiceItems(items, selectedIndexes);

            dialog.negativeAction("Cancel");
            dialog.negativeActionClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.positiveAction("OK");
            dialog.positiveActionClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    int[] selectedIndexes = dialog.getSelectedIndexes();

                    // The returned indexes point into availableOptions in the order the labels
                    // were listed, so they can mark entries directly.
                    orderInfo.clearSelectedOptions();
                    if (selectedIndexes != null)
                    {
                        for (int i = 0; i < selectedIndexes.length; i++)
                        {
                            orderInfo.availableOptions.get(selectedIndexes[i]).selected = true;
                        }
                    }

                    updateOptions();
                    dialog.dismiss();

                    getEvaluationResult();
                }
            });

            dialog.show();
        }
    }

    /**
     * Writes the selected options text into the equipment cell and hides both the text and its
     * container when that text is empty.
     */
    void updateOptions()
    {
        tab1ListItem4.value2.setText(orderInfo.getSelectedOptionsString());
        int visibility = tab1ListItem4.value2.getText().length() > 0 ? View.VISIBLE : View.GONE;

        tab1ListItem4.value2.setVisibility(visibility);
        tab1ListItem4.detailsContainer.setVisibility(visibility);
    }

    /**
     * Lets the user pick an age range and a county for the RCA cost. The lists are loaded from the
     * nomenclator first, and the spinners are filled in the show listener through the shared
     * dialog field. Continue stores the chosen entries in the order, updates the RCA label and
     * reloads the result.
     */
    void showInsuranceDialog()
    {
        loadInsuranceDialogData();

        dialog = new SimpleDialog(this);
        dialog.title("Parametri RCA");
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());

        dialog.negativeAction("Cancel");
        dialog.negativeActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.positiveAction("Continua");
        dialog.positiveActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Spinner ageSpinner = (Spinner)dialog.findViewById(R.id.age);
                Spinner countySpinner = (Spinner)dialog.findViewById(R.id.county);

                int selectedAgeIndex = ageSpinner.getSelectedItemPosition();
                int selectedCountyIndex = countySpinner.getSelectedItemPosition();

                // Spinner positions index directly into ageList and countyList, the same lists the
                // adapters were built from.
                orderInfo.ageRange = ageList.get(selectedAgeIndex);
                orderInfo.county = countyList.get(selectedCountyIndex);
                tab2ListItem3.label.setText(orderInfo.ageRange.value + "\n" + orderInfo.county);

                dialog.dismiss();

                getEvaluationResult();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View contentView = inflater.inflate(R.layout.vehicle_evaluation_insurance_dialog, null);
        dialog.setContentView(contentView);

        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Spinner ageSpinner = (Spinner)VehicleEvaluationResultActivity.this.dialog.findViewById(R.id.age);
                Spinner countySpinner = (Spinner)VehicleEvaluationResultActivity.this.dialog.findViewById(R.id.county);

                if (ageList != null && ageList.size() > 0)
                {
                    String[] items = new String[ageList.size()];
                    int selectedIndex = -1;

                    for (int i = 0; i < ageList.size(); i++)
                    {
                        items[i] = ageList.get(i).value;

                        // The order's current age key and county name preselect their spinner
                        // entries, matched ignoring case; a match at position 0, or no match,
                        // leaves setSelection uncalled.
                        if (orderInfo.ageRange.key.equalsIgnoreCase(ageList.get(i).key))
                        {
                            selectedIndex = i;
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            VehicleEvaluationResultActivity.this, R.layout.vehicle_evaluation_result_spinner_item, items);
                    adapter.setDropDownViewResource(R.layout.vehicle_evaluation_result_spinner_dropdown);
                    ageSpinner.setAdapter(adapter);

                    if (selectedIndex > 0)
                    {
                        ageSpinner.setSelection(selectedIndex);
                    }
                }

                if (countyList != null && countyList.size() > 0)
                {
                    String[] items = new String[countyList.size()];
                    int selectedIndex = -1;

                    for (int i = 0; i < countyList.size(); i++)
                    {
                        items[i] = countyList.get(i);

                        if (orderInfo.county.equalsIgnoreCase(countyList.get(i)))
                        {
                            selectedIndex = i;
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                            VehicleEvaluationResultActivity.this, R.layout.vehicle_evaluation_result_spinner_item, items);
                    adapter.setDropDownViewResource(R.layout.vehicle_evaluation_result_spinner_dropdown);
                    countySpinner.setAdapter(adapter);

                    if (selectedIndex > 0)
                    {
                        countySpinner.setSelection(selectedIndex);
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds ageList from the nomenclator's age_range object, one entry per key in the JSON
     * object's iteration order and unsorted, and countyList from its county array. Each list is
     * built only while null or empty; a failure prints the trace and keeps whatever was built.
     */
    void loadInsuranceDialogData()
    {
        try
        {
            if (ageList == null || ageList.size() == 0)
            {
                if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("age_range"))
                {
                    org.json.JSONObject jsAgeList = SollenoApplication.vehicleEvaluationNomenclator.getJSONObject("age_range");
                    Iterator<String> keys = jsAgeList.keys();
                    ageList = new ArrayList<VehicleEvaluationKeyValueObject>();

                    while (keys.hasNext())
                    {
                        VehicleEvaluationKeyValueObject item = new VehicleEvaluationKeyValueObject();
                        item.key = keys.next();
                        item.value = jsAgeList.getString(item.key);

                        ageList.add(item);
                    }
                }
            }

            if (countyList == null || countyList.size() == 0)
            {
                if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("county"))
                {
                    org.json.JSONArray jsCountyList = SollenoApplication.vehicleEvaluationNomenclator.getJSONArray("county");
                    countyList = new ArrayList<String>();

                    for (int i = 0; i < jsCountyList.length(); i++)
                    {
                        String value = jsCountyList.getString(i);
                        countyList.add(value);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows the list values as single-choice items with nothing preselected. On the first
     * selection it stores the chosen entry in the order field named by nomenclatorKey and updates
     * the matching picker. 400 ms later it dismisses the dialog and reloads the result. Keys are
     * compared ignoring case, and an unknown key only dismisses and reloads.
     */
    void showKeyValueListDialog(final String nomenclatorKey, ArrayList<VehicleEvaluationKeyValueObject> list, String title)
    {
        if (list == null || list.size() == 0)
        {
            showSimpleDialog(this, "Eroare", "Lista valorilor este goala.");
        }
        else
        {
            CharSequence[] items = new CharSequence[list.size()];
            for (int i = 0, len = list.size(); i < len; i++)
            {
                items[i] = list.get(i).value;
            }

            showSelectionDialog(title, items, -1, new SimpleDialog.OnSelectionChangedListener()
            {
                @Override
                public void onSelectionChanged(int index, boolean selected)
                {
                    // Only the first selection event acts; events arriving while the delayed
                    // dismissal is pending fall through because the flag is already cleared.
                    if (selected && dialogSelectionEnabled)
                    {
                        dialogSelectionEnabled = false;

                        if (nomenclatorKey.equalsIgnoreCase("city_percentage"))
                        {
                            orderInfo.urbanUsage = urbanUsageList.get(index);
                            tab2ListValue9.setText(orderInfo.urbanUsage.value);
                        }
                        else if (nomenclatorKey.equalsIgnoreCase("how_many_years"))
                        {
                            orderInfo.timeFrame = timeFrameList.get(index);
                            tab2ListValue10.setText(orderInfo.timeFrame.value);
                        }
                        else if (nomenclatorKey.equalsIgnoreCase("service"))
                        {
                            orderInfo.serviceType = serviceTypeList.get(index);
                            tab2ListValue11.setText(orderInfo.serviceType.value);
                        }
                        else if (nomenclatorKey.equalsIgnoreCase("parts"))
                        {
                            orderInfo.partsOrigin = partsOriginList.get(index);
                            tab2ListValue12.setText(orderInfo.partsOrigin.value);
                        }
                        else if (nomenclatorKey.equalsIgnoreCase("yearly_mileage"))
                        {
                            // Yearly mileage is stored as plain text, not as a key/value entry,
                            // matching the text that getOptions copies from the field.
                            orderInfo.yearlyMileage = yearlyMileageList.get(index).value;
                            tab2ListValue8.setText(orderInfo.yearlyMileage);
                        }

                        // Dismissal and reload run 400 ms after the selection; dismiss goes
                        // through the shared dialog field, which still holds this dialog unless
                        // another one was built in between.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                dialog.dismiss();

                                getEvaluationResult();
                            }
                        }, 400);
                    }
                }
            });
        }
    }

    /**
     * Builds a single-choice dialog with the given items and preselection and re-arms
     * dialogSelectionEnabled. Its only button, labelled Cancel, sits in the positive slot and just
     * dismisses, so the dialog closes either there or through the selection listener.
     */
    void showSelectionDialog(String title, CharSequence items[], int selectedItemIndex, SimpleDialog.OnSelectionChangedListener listner)
    {
        dialogSelectionEnabled = true;

        dialog = new SimpleDialog(this);
        dialog.title(title);
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());
        dialog.items(items, selectedItemIndex);

        dialog.positiveAction("Cancel");
        dialog.positiveActionClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.onSelectionChangedListener(listner);

        dialog.show();
    }

    /**
     * Renders the view at its current size into an ARGB_8888 bitmap and writes it as PNG to
     * filePath, returning false if opening, writing or closing the file throws. The quality
     * argument has no effect for lossless PNG. A view with zero width or height makes
     * Bitmap.createBitmap throw before the try.
     */
    boolean saveViewToBitmap(View view, String filePath)
    {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        FileOutputStream out = null;
        File file = new File(filePath);

        boolean result = true;
        try
        {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = false;
        }
        finally
        {
            try
            {
                if (out != null)
                {
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                result = false;
            }
        }

        return result;
    }

    /**
     * Asks the server to mail the stored result to the order's email in the given file type,
     * sending the payload as a JSON string plus the order id. On success the message is replaced
     * by a fixed confirmation; the dialog title is Eroare for any non-ok status, the payment
     * success title when paymentMade is set, or none. Transport errors show only a toast.
     */
    void sendEvaluationResult(String fileType)
    {
        showProgress(getResources().getString(R.string.loading_text));

        VehicleEvaluationAPI.sendMail(this, orderInfo.email, fileType, evaluationResult.content.toString(), orderInfo.id, new WebRequest.WebRequestListener()
        {
            @Override
            public void onRequestSuccessful(WebRequest.Response response)
            {
                org.json.JSONObject obj = null;
                String wsCallMessage = "";
                String wsCallStatus = "";

                try
                {
                    Log.e(TAG, "RESPONSE: " + response.getContent());

                    if (!response.getContent().isEmpty())
                    {
                        obj = new org.json.JSONObject(response.getContent());

                        if (obj.has("response"))
                        {
                            obj = obj.getJSONObject("response");
                            if (obj.has("message"))
                            {
                                wsCallMessage = obj.getString("message");
                            }
                            if (obj.has("status"))
                            {
                                wsCallStatus = obj.getString("status");
                                if (wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                    wsCallMessage = "Evaluarea a fost trimisa la adresa de email specificata.";
                                }
                            }
                            else
                            {
                                wsCallStatus = "error";
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                            }
                        }
                        else
                        {
                            wsCallStatus = "error";
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                        }
                    }
                    else
                    {
                        wsCallStatus = "error";
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                    }
                }
                catch (Exception e)
                {
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }

                hideProgress();

                if (!isFinishing())
                {
                    final String finalMessage = wsCallMessage;
                    // paymentMade is consumed by the first mail response of any status, so the
                    // payment title appears at most once, for example on the automatic PDF mail
                    // after a paid order.
                    final String finalTitle = !wsCallStatus.equalsIgnoreCase("ok") ? "Eroare" : (paymentMade ? "Tranzactia a fost efectuata cu succes" : null);
                    paymentMade = false;

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            showSimpleDialog(VehicleEvaluationResultActivity.this, finalTitle, finalMessage);
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response)
            {
                hideProgress(new Delegates.Action0()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(VehicleEvaluationResultActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Captures the whole result as one PNG. All three tab containers are shown and the save button
     * hidden. After 1000 ms the scroll content is drawn to a timestamped file on external storage,
     * the previous visibilities and the button are restored, and on success the image is opened
     * with an ACTION_VIEW intent.
     */
    void saveEvaluation()
    {
        showProgress();

        // Visibilities are remembered first so the user's current tab comes back after the
        // capture.
        final int tab1Visibility = tab1Container.getVisibility();
        final int tab2Visibility = tab2Container.getVisibility();
        final int tab3Visibility = tab3Container.getVisibility();

        tab1Container.setVisibility(View.VISIBLE);
        tab2Container.setVisibility(View.VISIBLE);
        tab3Container.setVisibility(View.VISIBLE);

        saveBtn.setVisibility(View.GONE);

        // The capture runs 1000 ms later, giving the newly shown containers time to be laid out,
        // since the bitmap takes the view's current width and height.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                boolean drawInactiveViews = tab2ListItem6a.getVisibility() != View.VISIBLE;

                // The file name carries the date formatted as yyyy_MM_dd HH_mm_ss, so captures
                // made in different seconds get different files.
                File file = new File(Environment.getExternalStorageDirectory(), "solleno_evaluare_" + GeneralUtilities.getStringDate(null, "yyyy_MM_dd HH_mm_ss") + ".png");
                boolean result = saveViewToBitmap(scrollViewContent, file.getAbsolutePath());

                tab1Container.setVisibility(tab1Visibility);
                tab2Container.setVisibility(tab2Visibility);
                tab3Container.setVisibility(tab3Visibility);

                saveBtn.setVisibility(View.VISIBLE);

                if (result)
                {
                    generatedEvaluationResultFilepath = file.getAbsolutePath();

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(file), "image/*");
                    startActivity(intent);
                }

                hideProgress();
            }
        }, 1000);
    }

    /**
     * Custom overlays are always hidden; the activity itself closes on back only when canGoBack
     * was set by opening a stored order.
     */
    @Override
    public void onBackPressed()
    {
        hideCustomViews();

        if (canGoBack)
        {
            super.onBackPressed();
        }
    }
}
