/*
 * Shows a read-only summary of the travel insurance order kept in the shared
 * SollenoApplication.travelInsurance object, then submits it. onCreate fills the fields and
 * traveller rows from that object. The continue button, either on screen or in the action bar
 * through commandDispatched, checks termsChecked before calling sendData. sendData posts the order
 * with TravelInsuranceAPI.saveTravelData, parses the JSON reply into a status and a message, and
 * writes any returned order id back onto the shared object. Payment opens only when the status is
 * ok and the id is non-empty; other outcomes end in an error dialog or, on a request error, a
 * timeout toast.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.TravelInsurancePersonObject;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Confirmation screen for the travel insurance order held in SollenoApplication.travelInsurance. It
 * shows trip, offer, contact and traveller data read-only. Continuing requires the terms to be
 * accepted, then saves the order and opens payment once an order id comes back.
 */
public class TravelInsuranceConfirmationActivity extends ActivityBaseWhite {

    EditText listValue1;
    EditText listValue2;
    EditText listValue3;
    EditText listValue4;
    EditText listValue5;
    EditText listValue9;
    EditText listValue10;
    LinearLayout travellerList;
    TextView termsBtn;
    ImageView termsCheckbox;

    /**
     * Starts false each time the activity is created, so the terms have to be accepted again
     * before continuing.
     */
    boolean termsChecked = false;

    static final String TAG = "TIConfirmationActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.travel_insurance_confirmation_activity);
        AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Confirmare_date", null, null);
        setTitle("Confirmare");

        listValue1 = (EditText)findViewById(R.id.listValue1);
        listValue2 = (EditText)findViewById(R.id.listValue2);
        listValue3 = (EditText)findViewById(R.id.listValue3);
        listValue4 = (EditText)findViewById(R.id.listValue4);
        listValue5 = (EditText)findViewById(R.id.listValue5);
        listValue9 = (EditText)findViewById(R.id.listValue9);
        listValue10 = (EditText)findViewById(R.id.listValue10);
        travellerList = (LinearLayout)findViewById(R.id.travellerList);
        termsBtn = (TextView)findViewById(R.id.termsBtn);
        termsCheckbox = (ImageView)findViewById(R.id.termsCheckbox);

        // The shared order and its offer are used directly, so both must be set before this screen
        // is created.
        listValue1.setText(TravelInsuranceTravelInfoActivity.getDisplayDate(SollenoApplication.travelInsurance.departureDate, null));
        listValue2.setText(TravelInsuranceTravelInfoActivity.getDisplayDate(SollenoApplication.travelInsurance.returnDate, null));
        listValue3.setText(SollenoApplication.travelInsurance.countryName);
        listValue4.setText(SollenoApplication.travelInsurance.offer.insurerName);
        // Price and currency are joined with one space, so a price of 120 with currency "RON"
        // displays as "120 RON".
        listValue5.setText(SollenoApplication.travelInsurance.offer.price+" "+SollenoApplication.travelInsurance.offer.currency);
        listValue9.setText(SollenoApplication.travelInsurance.contactEmail);
        listValue10.setText(SollenoApplication.travelInsurance.contactPhone);

        // ORs the underline flag into the existing paint flags, so the terms text is underlined
        // without losing any flags already set.
        termsBtn.setPaintFlags(termsBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsBtn.setText(termsBtn.getText());

        // Only draws the checkbox image for the current termsChecked value, which is false here;
        // it does not flip the flag.
        toggleTermsCheckbox();
        loadTravellerList();
    }

    @Override
    public int getActinobarRightLayoutID() {
        // Supplies the layout for the right side of the action bar; commandDispatched treats its
        // ACTIONBAR_RIGHT_BUTTON command as a continue press.
        return R.layout._actionbar_continue_button;
    }

    @Override
    public void commandDispatched(Command command) {
        // Any other command goes to the base class, so only this one name is intercepted here.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            onContinueBtnPressed(null);
        } else super.commandDispatched(command);
    }

    public void onTermsPressed(View view) {
        Intent intent = new Intent(this, TravelInsuranceTermsActivity.class);
        startActivity(intent);
    }

    public void onTermsCheckboxPressed(View view) {
        // The flag is flipped first and then redrawn, so the image always matches the value that
        // onContinueBtnPressed checks.
        termsChecked = !termsChecked;
        toggleTermsCheckbox();
    }

    public void onContinueBtnPressed(View view) {
        // The request is never sent while the terms are unchecked; a dialog asks the user to
        // accept them instead.
        if (!termsChecked) {
            GeneralUtilities.showSimpleDialog(this,null,"Pentru a continua va rugam sa acceptati termenii achizitiei!");
        } else {
            sendData();
        }
    }

    void toggleTermsCheckbox() {
        if (termsChecked) termsCheckbox.setImageResource(R.drawable.bridge_toll_checkbox_checked);
        else termsCheckbox.setImageResource(R.drawable.bridge_toll_checkbox_unchecked);
    }

    void loadTravellerList(){
        // Clears the old rows first, so calling this again rebuilds the list instead of adding
        // duplicate rows.
        travellerList.removeAllViews();
        for (TravelInsurancePersonObject p: SollenoApplication.travelInsurance.travellerList) {
            // One row is inflated per traveller, without a parent, and appended in list order. The
            // label shows the last name followed by the first name.
            View row = getLayoutInflater().inflate(R.layout.travel_insurance_traveler_list_item, null);
            TextView label = (TextView)row.findViewById(R.id.label);
            EditText value = (EditText)row.findViewById(R.id.value);
            label.setText(p.lastName+" "+p.firstName);
            value.setText("CNP: "+p.cnp);
            travellerList.addView(row);
        }
    }

    void sendData() {
        // The progress indicator shown here is hidden in both callbacks: directly on success, and
        // through hideProgress with an action on error.
        showProgress(getResources().getString(R.string.loading_text));

        TravelInsuranceAPI.saveTravelData(this, SollenoApplication.travelInsurance, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus;
                // Starts empty so that, on a non-ok status, each error item's message can be
                // appended after any top-level message.
                String wsCallMessage = "";
                try{
                    // Parse the web service response into a status and a message
                    Log.e(TAG,"RESPONSE: "+response.getContent());

                    // An empty body skips JSON parsing and is reported as an invalid, empty
                    // response.
                    if (!response.getContent().isEmpty()){
                        JSONObject responseObject = new JSONObject(response.getContent());
                        if (responseObject.has("response"))
                        {
                            // From here on, status, message and data are read from the nested
                            // "response" object, not the top level.
                            responseObject = responseObject.getJSONObject("response");

                            // read the call message
                            if(responseObject.has("message"))
                            {
                                wsCallMessage=responseObject.getString("message");
                            }
                            if(responseObject.has("status"))
                            {
                                wsCallStatus = responseObject.getString("status");

                                // Compared case-insensitively, so "OK" and "ok" both count as
                                // success.
                                if(wsCallStatus.equalsIgnoreCase("ok"))
                                {
                                        //
                                        // The call returned success
                                        //
                                        if(responseObject.has("data"))
                                        {
                                            JSONObject jsData = responseObject.getJSONObject("data");
                                            // If data has no "id", sollenoOrderID is left
                                            // unchanged and the status stays ok. The empty-id
                                            // check below then decides whether payment opens.
                                            if (jsData.has("id")) SollenoApplication.travelInsurance.sollenoOrderID = jsData.getString("id");
                                        }
                                        else
                                        {
                                            // A successful status without a data object is
                                            // downgraded to an error, so payment does not open.
                                            wsCallStatus ="error";
                                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                                        }

                                }
                                //
                                // The calls resulted in an error
                                //
                                else
                                {
                                    if(responseObject.has("data"))
                                    {
                                        // Error details are read as an array of objects, each
                                        // holding a message. For example, top-level message "X"
                                        // and data [{message:"A"},{message:"B"}] produce
                                        // "XA\nB\n".
                                        JSONArray jsData = responseObject.getJSONArray("data");
                                        for(int i=0; i<jsData.length(); i++)
                                        {
                                            JSONObject jsItem = jsData.getJSONObject(i);
                                            wsCallMessage += jsItem.getString("message") + "\n";
                                        }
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
                catch(Exception ex)
                {
                    // Any exception here, such as invalid JSON or a data field of the wrong type,
                    // becomes an error whose dialog text is the exception's localized message.
                    Logger.e(ex);
                    wsCallStatus = "error";
                    wsCallMessage = ex.getLocalizedMessage();
                }

                // The progress is hidden before branching, so it is gone whether the dialog or the
                // payment screen follows.
                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    // No dialog is built once the activity is finishing, because it would have no
                    // live window to show in.
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;

                        // The dialog is posted through runOnUiThread so it is shown on the UI
                        // thread, whichever thread delivers this callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(TravelInsuranceConfirmationActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage(errorMessage)
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                } else {
                    // A status of ok is not enough on its own: payment needs a non-empty order id,
                    // set either by this reply or left from before.
                    if (!SollenoApplication.travelInsurance.sollenoOrderID.equalsIgnoreCase("")) {
                        Intent intent = new Intent(TravelInsuranceConfirmationActivity.this, TravelInsurancePaymentActivity.class);
                        startActivity(intent);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(TravelInsuranceConfirmationActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage("ID-ul comenzii este gol.")
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(WebRequest.Response.Status errorType, WebRequest.Response response) {
                // The timeout toast is passed to hideProgress as an action, not shown directly.
                // The error type and response are not examined, so every request error gives the
                // same message.
                hideProgress (new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(TravelInsuranceConfirmationActivity.this,
                                getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }
}
