/*
 * Shows an introductory screen for vehicle evaluation unless the saved preference says to skip it,
 * in which case it goes straight to VehicleEvaluationFormActivity. When shown, it hides its
 * content, downloads the nomenclator into SollenoApplication.vehicleEvaluationNomenclator, which
 * VehicleEvaluationSampleActivity later reads, and then fills three labels from it. The skip
 * choice lives in a checkbox and is saved to Preferences only when continue is pressed.
 */
package com.ixnonia.mstd.modules.vehicleevaluation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.baseclasses.MSTDBaseActivity;
import com.quaterio.solleno.R;
import com.rey.material.widget.CheckBox;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class VehicleEvaluationSplashActivity extends MSTDBaseActivity {

    static final String TAG = "VE_SplashActivity";

    CheckBox hideSplashBtn;
    TextView exampleBtn;
    TextView label1;
    TextView label2;
    TextView label3;

    RelativeLayout mainContainer;

    /**
     * Read from Preferences in onCreate; when true the nomenclator is not fetched by this screen
     * at all.
     */
    boolean shouldHideSplashScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehicle_evaluation_splash_activity);
        mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        label3 = (TextView) findViewById(R.id.label3);
        exampleBtn = (TextView) findViewById(R.id.exampleBtn);
        hideSplashBtn = (CheckBox) findViewById(R.id.hideSplashBtn);

        setTitle("Evaluare auto");

        AnalyticsUtils.sendView("/application/evaluare_auto/splashscreen");

        Preferences preferences = new Preferences(this);
        shouldHideSplashScreen = preferences.getVehicleEvaluationHideSplash();

        if (shouldHideSplashScreen) {
            goToNextScreen();
        } else {
            // Stays hidden until loadTexts runs, so after a failed request the content remains
            // hidden behind the error.
            mainContainer.setVisibility(View.GONE);
            getTexts();
        }

        // Runs in both branches, so the checkbox always reflects the saved choice.
        hideSplashBtn.setChecked(shouldHideSplashScreen);
        exampleBtn.setPaintFlags(exampleBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Only flips the checkbox; nothing is saved until onContinueBtnPressed.
     */
    public void onHideSplashScreenBtnPressed(View v) {
        hideSplashBtn.setChecked(!hideSplashBtn.isChecked());
    }

    public void onContinueBtnPressed(View v) {
        Preferences preferences = new Preferences(this);
        preferences.setVehicleEvaluationHideSplash(hideSplashBtn.isChecked());

        goToNextScreen();
    }

    /**
     * finish() drops this screen, so back from the form does not return here.
     */
    void goToNextScreen() {
        Intent nextActivity = new Intent(this, VehicleEvaluationFormActivity.class);
        startActivity(nextActivity);
        finish();
    }

    /**
     * Expects a body shaped as {"response": {"status", "message", "data"}}. Success needs status
     * "ok" in any letter case plus a data object. Any other status keeps the server's message for
     * the dialog, while a missing response, status or data, an empty body or a parse exception
     * becomes an error with a local message or the exception's own message.
     */
    void getTexts() {
        showProgress(getResources().getString(R.string.loading_text));
        VehicleEvaluationAPI.getNomenclator(this, new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                String wsCallStatus;
                String wsCallMessage = "";
                try {
                    Log.e(TAG, "RESPONSE: " + response.getContent());
                    if (!response.getContent().isEmpty()) {
                        JSONObject obj = new JSONObject(response.getContent());
                        if (obj.has("response")) {
                            obj = obj.getJSONObject("response");
                            if (obj.has("message")) {
                                wsCallMessage = obj.getString("message");
                            }
                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");
                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    if (obj.has("data")) {
                                        SollenoApplication.vehicleEvaluationNomenclator = obj.getJSONObject("data");
                                    } else {
                                        wsCallMessage = "Structura raspunsului serverului este invalida.";
                                        wsCallStatus = "error";
                                    }
                                }
                            } else {
                                wsCallMessage = "Structura raspunsului serverului este invalida.";
                                wsCallStatus = "error";
                            }
                        } else {
                            wsCallMessage = "Structura raspunsului serverului este invalida.";
                            wsCallStatus = "error";
                        }
                    } else {
                        wsCallMessage = "Structura raspunsului serverului este invalida. Raspuns gol.";
                        wsCallStatus = "error";
                    }
                } catch (final Exception e) {
                    Logger.e(e);
                    wsCallMessage = e.getLocalizedMessage();
                    wsCallStatus = "error";
                }
                // Progress is hidden before either outcome, and both outcomes are posted with
                // runOnUiThread because they touch views or show dialogs.
                hideProgress();
                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    // Skips the dialog when the activity is already finishing, since a dialog
                    // cannot be shown on a closing activity's window.
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(VehicleEvaluationSplashActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage(errorMessage)
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadTexts();
                        }
                    });
                }
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        Toast.makeText(VehicleEvaluationSplashActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Without a "texts" object the labels keep their layout text; a missing option key throws and
     * stops at that label, leaving earlier labels set. The container is made visible in every
     * case.
     */
    void loadTexts() {
        try {
            if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("texts")) {
                JSONObject jsTexts = SollenoApplication.vehicleEvaluationNomenclator.getJSONObject("texts");

                label1.setText(jsTexts.getString("splash_option1"));
                label2.setText(jsTexts.getString("splash_option2"));
                label3.setText(jsTexts.getString("splash_option3"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mainContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the sample screen without finishing, so back returns here.
     */
    public void onExampleBtnPressed(View v) {
        Intent nextActivity = new Intent(this, VehicleEvaluationSampleActivity.class);
        startActivity(nextActivity);
    }
}
