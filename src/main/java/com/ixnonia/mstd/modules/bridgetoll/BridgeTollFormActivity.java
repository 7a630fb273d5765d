/*
 * Collects the vehicle category and vehicle number for a bridge toll order, checks them with the
 * server and then opens the confirmation screen. On create it fetches the category list through
 * BridgeTollAPI and then prefills both fields from the values that the last successful validation
 * saved in Preferences. A category chosen in the dialog, or restored from preferences, is written
 * straight into the shared SollenoApplication.bridgeTollOrderInfo. The vehicle number is copied
 * there only when Continue passes the local checks. Server validation then saves that order info
 * back to Preferences and opens BridgeTollConfirmationActivity; a failure shows an error dialog or
 * a timeout toast and keeps the user here.
 */
package com.ixnonia.mstd.modules.bridgetoll;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.BridgeTollOrderInfo;
import com.ixnonia.mstd.models.BridgeTollVehicleCategory;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.JSONUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * First step of the bridge toll order. It fills the shared SollenoApplication.bridgeTollOrderInfo,
 * which BridgeTollSplashActivity.goToNextScreen replaces with a new instance before opening this
 * screen.
 */
public class BridgeTollFormActivity extends ActivityBaseWhite {

    public static final String TAG = "BridgeTollFormActivity";

    /**
     * Holds the categories from the last getVehicleCategoryList call and is read by the picker
     * dialog and by getVehicleCategoryByID. Each call clears it first, so it is empty while a
     * request is in flight or after a failed one.
     */
    ArrayList<BridgeTollVehicleCategory> vehicleCategoryList;

    /**
     * listValue1 shows the chosen category's display text and opens the picker when pressed;
     * listValue2 holds the typed vehicle number.
     */
    EditText listValue1, listValue2;
    TextView listLabel1, listLabel2;

    ScrollView scrollView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_toll_form_activity);

        AnalyticsUtils.sendEvent("ui_action", "/application/PlataTaxaPodFormular", null, null);

        setTitle("Plata taxa de pod");

        listValue1 = (EditText) findViewById(R.id.listValue1);
        listValue2 = (EditText) findViewById(R.id.listValue2);
        listLabel1 = (TextView) findViewById(R.id.listLabel1);
        listLabel2 = (TextView) findViewById(R.id.listLabel2);
        scrollView = (ScrollView) findViewById(com.rey.material.R.id.scrollView);

        vehicleCategoryList = new ArrayList<>();

        setTextChangeListners();

        // Defaults are loaded only after the list arrives, because a saved category is restored
        // only if its id is found in the freshly fetched list; no dialog is opened on this first
        // load.
        getVehicleCategoryList(true, false);
    }

    public void onContinueBtnPressed(View v) {
        if (validateInputs()) {
            // Only the number is copied here; the category was already stored on the shared order
            // info when it was picked or restored.
            SollenoApplication.bridgeTollOrderInfo.vehicleNumber = listValue2.getText().toString();
            validateStep();
        }
    }

    /**
     * Opens the picker at once when categories are loaded; otherwise refetches them and opens the
     * picker when the response arrives, without reapplying saved defaults.
     */
    public void onListValue1Pressed(View v) {
        if (vehicleCategoryList != null && vehicleCategoryList.size() > 0) {
            showVehicleCategoryListDialog();
        } else {
            getVehicleCategoryList(false, true);
        }
    }

    void showVehicleCategoryListDialog() {
        if (vehicleCategoryList != null && vehicleCategoryList.size() > 0) {
            // Items are built in list order, so the clicked index which maps straight back to
            // vehicleCategoryList.
            CharSequence[] items = new CharSequence[vehicleCategoryList.size()];
            int len = vehicleCategoryList.size();
            for (int i = 0; i < len; i++) {
                BridgeTollVehicleCategory category = vehicleCategoryList.get(i);
                items[i] = category.getFormDisplayText();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SollenoApplication.bridgeTollOrderInfo.vehicleCategory = vehicleCategoryList.get(which);
                    listValue1.setText(SollenoApplication.bridgeTollOrderInfo.vehicleCategory.getFormDisplayText());
                }
            });
            builder.setTitle(listLabel1.getText());
            builder.setNeutralButton("Cancel", null);
            builder.show();
        } else {
            // Reached when the fetch produced no categories, for example when the data payload is
            // null or the first item fails to parse.
            GeneralUtilities.showSimpleDialog(this, "Eroare", "Lista categoriilor este goala.");
        }
    }

    void getVehicleCategoryList(final boolean shouldLoadDefaultValues, final boolean shouldShowDialog) {
        showProgress(getResources().getString(R.string.loading_text));

        // Cleared before the request so that a refetch never appends to stale entries.
        vehicleCategoryList.clear();

        BridgeTollAPI.getVehicleCategories(this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                try {
                    String data = JSONUtils.getDataFromJson(response.getContent());
                    if (data != null) {
                        // Items are appended one at a time, so a JSONException on the third item,
                        // such as a missing price key, stops parsing but keeps the first two
                        // categories.
                        JSONArray jsList = new JSONArray(data);
                        int len = jsList.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsItem = jsList.getJSONObject(i);
                            BridgeTollVehicleCategory category = new BridgeTollVehicleCategory();
                            category.id = jsItem.getString("id");
                            category.name = jsItem.getString("name");
                            category.price = jsItem.getString("price");
                            category.currency = jsItem.getString("currency");
                            vehicleCategoryList.add(category);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Progress is hidden before the defaults and the dialog run, and both use whatever
                // the list holds, even after a parse failure.
                hideProgress();

                if (shouldLoadDefaultValues) {
                    loadDefaultValues();
                }

                if (shouldShowDialog) {
                    showVehicleCategoryListDialog();
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        // The same timeout message is shown for every error status, after the
                        // progress indicator is gone, and the list stays empty.
                        Toast.makeText(BridgeTollFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Returns false and shows a single error dialog if either field is empty, and turns the label
     * of each empty field red.
     */
    boolean validateInputs() {
        boolean status = true;
        TextView focusLabel = null;

        // Resets both labels first so that a field filled in since the last attempt does not keep
        // a red label.
        clearErrorMarks();

        if (listValue2.getText().toString().length() == 0) {
            listLabel2.setTextColor(getResources().getColor(R.color.label_Error));
            focusLabel = listLabel2;
            status = false;
        }

        // This check runs after the number check, so when both fields are empty the scroll target
        // ends up as listLabel1.
        if (listValue1.getText().toString().length() == 0) {
            listLabel1.setTextColor(getResources().getColor(R.color.label_Error));
            focusLabel = listLabel1;
            status = false;
        }

        if (!status) {
            GeneralUtilities.showSimpleDialog(this, "Eroare",
                    getResources().getString(R.string.road_assistance_validation_error_message));

            if (focusLabel != null) {
                scrollView.smoothScrollTo(0, focusLabel.getTop());
            }
        }

        return status;
    }

    void clearErrorMarks() {
        int color = getResources().getColor(R.color.bridge_toll_input_label_text_color);
        listLabel1.setTextColor(color);
        listLabel2.setTextColor(color);
    }

    /**
     * The server call counts as passed only when response.status equals "ok", ignoring case.
     */
    void validateStep() {
        showProgress(getResources().getString(R.string.loading_text));
        BridgeTollAPI.validateBridgeData(this, SollenoApplication.bridgeTollOrderInfo, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus = "";
                String wsCallMessage = "";

                try {
                    Log.e("VALIDATE STEP", "RESPONSE: " + response.getContent());
                    if (!response.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");
                                // For a non-ok status, each data item's message is joined with a
                                // trailing newline, so two items "A" and "B" give "A\nB\n". A
                                // non-ok status without data, a missing status or response object,
                                // or an empty body becomes a generic error.
                                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        JSONArray jsData = obj.getJSONArray("data");
                                        for (int i = 0; i < jsData.length(); i++) {
                                            JSONObject jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                        }
                                    } else {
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
                } catch (Exception ex) {
                    Logger.e(ex);
                    // A parse failure anywhere, including a data item without a message key, turns
                    // the status into error and shows the exception's message.
                    wsCallStatus = "error";
                    wsCallMessage = ex.getLocalizedMessage();
                }

                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    // The dialog is skipped when the activity is already finishing, since it needs
                    // a live window.
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BridgeTollFormActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage(errorMessage)
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                } else {
                    // Saving only here means that loadDefaultValues restores only values the
                    // server has accepted.
                    Preferences preferences = new Preferences(BridgeTollFormActivity.this);
                    preferences.setBridgeTollFormInfo(SollenoApplication.bridgeTollOrderInfo);

                    Intent nextActivity = new Intent(BridgeTollFormActivity.this, BridgeTollConfirmationActivity.class);
                    startActivity(nextActivity);
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(BridgeTollFormActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Prefills the form from the order info saved by the last successful validateStep, and does
     * nothing when none is saved.
     */
    void loadDefaultValues() {
        Preferences preferences = new Preferences(this);
        BridgeTollOrderInfo orderInfo = preferences.getBridgeTollFormInfo();

        if (orderInfo != null) {
            // A category is restored only when the saved id is non-empty and present in the
            // current list, so a category the server no longer offers leaves the field blank.
            if (orderInfo.vehicleCategory.id.length() > 0) {
                BridgeTollVehicleCategory category = getVehicleCategoryByID(orderInfo.vehicleCategory.id);
                if (category != null) {
                    listValue1.setText(category.getFormDisplayText());
                    SollenoApplication.bridgeTollOrderInfo.vehicleCategory = category;
                }
            }

            if (orderInfo.vehicleNumber.length() > 0) {
                listValue2.setText(orderInfo.vehicleNumber);
            }
        }
    }

    /**
     * Linear search by case-insensitive id that returns the first match or null, so with duplicate
     * ids the earlier entry wins.
     */
    BridgeTollVehicleCategory getVehicleCategoryByID(String categoryID) {
        if (vehicleCategoryList != null) {
            for (BridgeTollVehicleCategory category : vehicleCategoryList) {
                if (category.id.equalsIgnoreCase(categoryID)) {
                    return category;
                }
            }
        }

        return null;
    }

    /**
     * Each watcher resets its label's color on any text change, including the setText calls from
     * the dialog and from loadDefaultValues, which clears the red mark left by validateInputs.
     */
    void setTextChangeListners() {
        listValue1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                listLabel1.setTextColor(getResources().getColor(R.color.bridge_toll_input_label_text_color));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        listValue2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                listLabel2.setTextColor(getResources().getColor(R.color.bridge_toll_input_label_text_color));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
