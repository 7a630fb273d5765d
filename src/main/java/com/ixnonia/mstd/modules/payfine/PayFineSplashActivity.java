/*
 * Shows an introductory screen for fine payment unless the user has turned it off, then moves on
 * to PayFineActivity_. afterViews checks the stored preference; when the splash is disabled, it
 * starts the next screen and finishes at once. Otherwise Continue saves the checkbox choice and
 * does the same. onStart shows the text from SollenoApplication.splashPayFineText only when that
 * text is non-empty.
 */
package com.ixnonia.mstd.modules.payfine;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

@EActivity(R.layout.pay_fine_splash_activity)
public class PayFineSplashActivity extends ActivityBaseWhite {

    @ViewById(R.id.pf_cb_hide_splash)
    CheckBox pfCheckBoxHideSplash;
    @ViewById(R.id.pf_splash_text)
    TextView pfSplashText;
    @ViewById(R.id.mstd_header)
    TextView pfHeader;

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsUtils.activityStart(this);
        // The text view becomes visible only when the application holds splash text; otherwise it
        // keeps its layout visibility.
        if(!SollenoApplication.splashPayFineText.isEmpty()){
            pfSplashText.setText(SollenoApplication.splashPayFineText);
            pfSplashText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsUtils.activityStop(this);
    }

    @AfterViews
    public void afterViews() {
        AnalyticsUtils.sendView("/application/PlataAmendaSplashscreen");
        setTitle(R.string.mstd_pf_label);
        ImageView back_btn = (( ImageView)findViewById(R.id.back_btn));
        // back_btn is optional here; when it is present, it gets the home icon.
        if(back_btn != null)
            back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        Preferences preferences = new Preferences(getContext());
        if (preferences.showPfSplash() == false) {
            PayFineActivity_.intent(getContext()).start();
            finish();
            return;
        }
    }

    @Click(R.id.pf_btn_continue)
    public void btnContinueClick() {
        Preferences preferences = new Preferences(getContext());
        // A ticked box stores false, so afterViews skips this screen on later visits.
        preferences.setShowPfSplash(!pfCheckBoxHideSplash.isChecked());
        PayFineActivity_.intent(getContext()).start();
        finish();
    }
}
