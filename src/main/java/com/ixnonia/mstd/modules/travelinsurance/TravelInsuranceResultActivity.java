/*
 * Closes the travel insurance flow by showing the order ID and order date kept in the shared
 * SollenoApplication.travelInsurance. onCreate first renders whatever values are already stored.
 * updateOrderInfo then asks the server for the order date and renders again once the reply has
 * been parsed. The continue button and the action bar home button both lead back to
 * SolleNoActivity.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Last screen of the travel insurance flow. It shows the order ID and date. Back is disabled, and
 * home returns to SolleNoActivity.
 */
public class TravelInsuranceResultActivity extends ActivityBaseWhite {
    static final String TAG = "TIResultActivity";

    TextView orderDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_insurance_result_activity);
        AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Plata_succes", null, null);

        orderDetails = (TextView) findViewById(R.id.orderDetails);

        setTitle("Asigurare de calatorie");
        setTopBarLeftButtonHome();

        // Rendering before the request shows the stored values at once, with "-" for empty ones,
        // while the server call is still running.
        loadOrderInfo();
        updateOrderInfo();
    }

    public void onContinueBtnPressed(View v) {
        Intent nextActivity = new Intent(this, SolleNoActivity.class);
        // If SolleNoActivity is already in the task, CLEAR_TOP removes every activity above it. The
        // finished insurance flow is therefore not left on the back stack.
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextActivity);
    }

    @Override
    public void commandDispatched(Command command) {
        // The home button reuses the continue handler; its View argument is never read, so passing
        // null works.
        if (command.checkName("ACTIONBAR_HOME_BUTTON") ) {
            onContinueBtnPressed(null);
        } else super.commandDispatched(command);
    }

    /**
     * Leaving out the super call is what stops the default back behaviour, which would finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Fetches the order for sollenoOrderID. Only an "ok" status that carries data overwrites
     * sollenoOrderDate with data.date.
     */
    void updateOrderInfo() {
        showProgress(getResources().getString(R.string.loading_text));
        TravelInsuranceAPI.getOrderData(this, SollenoApplication.travelInsurance.sollenoOrderID, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus = "";
                String wsCallMessage = "";
                try {
                    Log.e(TAG, "RESPONSE: " + response.getContent());
                    if (!response.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");
                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        JSONObject jsItem = obj.getJSONObject("data");
                                        SollenoApplication.travelInsurance.sollenoOrderDate = jsItem.getString("date");
                                    } else {
                                        wsCallStatus = "error";
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                    }
                                } else {
                                    // On a non-ok status the server's own message is shown;
                                    // optString yields an empty string when the message key is
                                    // missing.
                                    wsCallMessage = obj.optString("message");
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
                    // Any JSON error, such as data lacking a date key, lands here, and its
                    // localized text becomes the dialog message.
                    Logger.e(e);
                    wsCallStatus = "error";
                    wsCallMessage = e.getLocalizedMessage();
                }


                hideProgress();

                if (!wsCallStatus.equalsIgnoreCase("ok")){
                    // A dialog needs a live activity window, so none is shown once the activity is
                    // finishing.
                    if(!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(TravelInsuranceResultActivity.this).setTitle("Eroare").setMessage(errorMessage).setNeutralButton("OK", null).show();
                            }
                        });
                    }
                }

                // Runs after every parsed reply, ok or not, so the screen shows either the
                // refreshed date or the unchanged stored one.
                loadOrderInfo();
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // A transport error only shows the timeout toast and leaves the text as it was
                // first rendered.
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(TravelInsuranceResultActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    void loadOrderInfo() {
        // Builds two lines and replaces an empty ID or date with "-". For example, an ID of "A17"
        // with an empty date gives "ID comanda: A17\nData comanda: -".
        String txt = "";

        txt += "ID comanda: " + (!SollenoApplication.travelInsurance.sollenoOrderID.equalsIgnoreCase("") ? SollenoApplication.travelInsurance.sollenoOrderID : "-") + "\n";
        txt += "Data comanda: " + (!SollenoApplication.travelInsurance.sollenoOrderDate.equalsIgnoreCase("") ? SollenoApplication.travelInsurance.sollenoOrderDate : "-");

        orderDetails.setText(txt);
    }
}
