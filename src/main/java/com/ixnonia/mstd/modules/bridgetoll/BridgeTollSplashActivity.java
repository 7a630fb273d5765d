/*
 * Shows an introductory screen for the bridge toll flow, with texts fetched from the server, and
 * lets the user choose not to see it again. If that choice is already saved in Preferences,
 * onCreate goes straight to the form. Otherwise the content stays hidden until getTexts stores the
 * texts in SollenoApplication.bridgeTollTexts and loadTexts fills the views. The checkbox only
 * flips an in-memory flag, which is persisted when Continue is pressed, and both the skip path and
 * Continue leave through goToNextScreen.
 */
package com.ixnonia.mstd.modules.bridgetoll;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnonia.mstd.models.BridgeTollOrderInfo;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

public class BridgeTollSplashActivity extends ActivityBaseWhite {

    static final String TAG = "BTSplashActivity";

    RelativeLayout mainContainer;
    TextView header, label1, label2, description2, label3;
    ImageView hideSplashBtn;

    /**
     * Starts as the saved preference, then tracks the checkbox; only onContinueBtnPressed writes
     * it back.
     */
    boolean shouldHideSplashScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bridge_toll_splash_activity);

        AnalyticsUtils.sendEvent("ui_action", "/application/PlataTaxaPodSplashscreen", null, null);

        mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);

        header = (TextView) findViewById(R.id.header);
        label1 = (TextView) findViewById(R.id.label1);
        label2 = (TextView) findViewById(R.id.label2);
        description2 = (TextView) findViewById(R.id.description2);
        label3 = (TextView) findViewById(R.id.label3);
        hideSplashBtn = (ImageView) findViewById(R.id.hideSplashBtn);

        setTitle("Plata taxa de pod");
        setTopBarLeftButtonHome();

        // verific daca ecranul splash trebuie ascuns
        Preferences preferences = new Preferences(this);
        shouldHideSplashScreen = preferences.getBridgeTollHideSplash();

        if (shouldHideSplashScreen) {
            // goToNextScreen finishes this activity, so no texts are fetched in this case.
            goToNextScreen();
        } else {
            // Hidden so that the views are not shown before loadTexts fills them and makes the
            // container visible.
            mainContainer.setVisibility(View.GONE);
            getTexts();
        }

        // Runs in both branches so the checkbox image always matches the flag.
        toggleHideSplashBtn();
    }

    public void onHideSplashScreenBtnPressed(View v) {
        // Only the field changes here; leaving without pressing Continue discards the new choice.
        shouldHideSplashScreen = !shouldHideSplashScreen;
        toggleHideSplashBtn();
    }

    public void onContinueBtnPressed(View v) {
        Preferences preferences = new Preferences(this);
        preferences.setBridgeTollHideSplash(shouldHideSplashScreen);

        goToNextScreen();
    }

    void goToNextScreen() {
        // A fresh instance each time keeps values from an earlier order in this process out of the
        // form, which restores saved values from Preferences on its own.
        SollenoApplication.bridgeTollOrderInfo = new BridgeTollOrderInfo();

        Intent nextActivity = new Intent(this, BridgeTollFormActivity.class);
        startActivity(nextActivity);
        // Finishing takes the splash off the back stack, so Back from the form does not return
        // here.
        finish();
    }

    void toggleHideSplashBtn() {
        hideSplashBtn.setImageResource(shouldHideSplashScreen ?
                R.drawable.bridge_toll_checkbox_checked : R.drawable.bridge_toll_checkbox_unchecked);
    }

    void getTexts() {
        showProgress(getResources().getString(R.string.loading_text));
        BridgeTollAPI.getTexts(this, new WebRequest.WebRequestListener() {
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
                            // The message is read before the status so that a non-ok reply shows
                            // the server's own message.
                            if (obj.has("message")) {
                                wsCallMessage = obj.getString("message");
                            }

                            if (obj.has("status")) {
                                wsCallStatus = obj.getString("status");
                                if (wsCallStatus.equalsIgnoreCase("ok")) {
                                    // An "ok" status is accepted only together with a data object.
                                    // The texts are kept application-wide in
                                    // SollenoApplication.bridgeTollTexts.
                                    if (obj.has("data")) {
                                        SollenoApplication.bridgeTollTexts = obj.getJSONObject("data");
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
                    wsCallStatus = "error";
                    wsCallMessage = ex.getLocalizedMessage();
                }

                hideProgress();

                // On failure the container stays hidden, so the user sees only the error dialog
                // or, on a request error, the timeout toast.
                if (!wsCallStatus.equalsIgnoreCase("ok")) {
                    if (!isFinishing()) {
                        final String errorMessage = wsCallMessage;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(BridgeTollSplashActivity.this)
                                        .setTitle("Eroare")
                                        .setMessage(errorMessage)
                                        .setNeutralButton("OK", null)
                                        .show();
                            }
                        });
                    }
                } else {
                    // loadTexts touches views, so it is posted to the UI thread.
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
                        Toast.makeText(BridgeTollSplashActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * A missing key yields an empty string rather than an exception. The container is shown even
     * when no texts are stored, but an exception thrown before that line leaves it hidden.
     */
    void loadTexts() {
        try {
            if (SollenoApplication.bridgeTollTexts != null) {
                header.setText(SollenoApplication.bridgeTollTexts.has("splashscreen_header") ?
                        SollenoApplication.bridgeTollTexts.getString("splashscreen_header") : "");
                label1.setText(SollenoApplication.bridgeTollTexts.has("splashscreen_step1") ?
                        SollenoApplication.bridgeTollTexts.getString("splashscreen_step1") : "");
                label2.setText(SollenoApplication.bridgeTollTexts.has("splashscreen_step2") ?
                        SollenoApplication.bridgeTollTexts.getString("splashscreen_step2") : "");
                description2.setText(SollenoApplication.bridgeTollTexts.has("splashscreen_step2_2") ?
                        SollenoApplication.bridgeTollTexts.getString("splashscreen_step2_2") : "");
                label3.setText(SollenoApplication.bridgeTollTexts.has("splashscreen_step3") ?
                        SollenoApplication.bridgeTollTexts.getString("splashscreen_step3") : "");
            }

            mainContainer.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
