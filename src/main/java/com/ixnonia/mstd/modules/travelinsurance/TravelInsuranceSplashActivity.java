/*
 * Shows an introductory screen for the travel insurance flow, with a checkbox, stored through
 * Preferences, that lets the user skip it on later visits. When the stored flag is already set,
 * onCreate goes straight on to TravelInsuranceTravelInfoActivity. Otherwise the screen stays until
 * the continue button saves the current checkbox state and moves on.
 */
package com.ixnonia.mstd.modules.travelinsurance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

public class TravelInsuranceSplashActivity extends ActivityBaseWhite {
    ImageView hideSplashBtn;

    /**
     * Mirrors the checkbox. Only onContinueBtnPressed persists it, so a toggle followed by leaving
     * any other way is not saved.
     */
    boolean shouldHideSplashScreen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.travel_insurance_splash_activity);
        AnalyticsUtils.sendEvent("ui_action", "/application/calatorie/Splashscreen", null, null);

        hideSplashBtn = (ImageView) findViewById(R.id.hideSplashBtn);

        setTitle("Asigurare de calatorie");
        setTopBarLeftButtonHome();


        Preferences preferences = new Preferences(this);
        shouldHideSplashScreen = preferences.getTravelInsuranceHideSplash();

        // onCreate still runs to its end after this call, so the checkbox image is set even on the
        // skipped path.
        if (shouldHideSplashScreen)
            goToNextScreen();

        toggleHideSplashBtn();
    }

    public void onHideSplashScreenBtnPressed(View v) {
        shouldHideSplashScreen = !shouldHideSplashScreen;
        toggleHideSplashBtn();
    }

    public void onContinueBtnPressed(View v) {
        // Save option
        Preferences preferences = new Preferences(this);
        preferences.setTravelInsuranceHideSplash(shouldHideSplashScreen);

        goToNextScreen();
    }


    void goToNextScreen() {
        Intent nextActivity = new Intent(this, TravelInsuranceTravelInfoActivity.class);
        startActivity(nextActivity);
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }

    void toggleHideSplashBtn() {
        hideSplashBtn.setImageResource(shouldHideSplashScreen ? R.drawable.bridge_toll_checkbox_checked : R.drawable.bridge_toll_checkbox_unchecked);
    }
}
