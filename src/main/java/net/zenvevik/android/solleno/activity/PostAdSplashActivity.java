/*
 * Shows an introductory screen before ad posting. Continue saves whether to show it again, records
 * an analytics action, opens the posting screen and closes itself, while the close and home action
 * bar buttons just close it.
 */
package net.zenvevik.android.solleno.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.quaterio.solleno.PublicaAnuntActivity;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.DisplayUtils;

@EActivity(R.layout._post_ad_splash)
public class PostAdSplashActivity extends ActivityBaseWhite {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    protected void afterViews() {

        // The back button, when the layout has one, shows the home icon instead.
        ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
        if (back_btn != null) {
            back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        }

        DisplayUtils.scaleHorizontally(this, R.id.post_ad_splash_top, 480);
        DisplayUtils.scaleHorizontally(this, R.id.post_ad_splash_bottom, 480);
    }

    @Click(R.id.post_ad_splash_continue)
    protected void goToPostAd() {
        Preferences preferences = new Preferences(this);
        // Checking the box stores false, so the splash is not shown next time.
        preferences.setShowPostAdSplash(!((CheckBox) findViewById(R.id.post_ad_splash_cbHideSplash)).isChecked());
        analyticsUtils.trackUiAction("anunt_continua_splash");
        Intent intent = new Intent(this, PublicaAnuntActivity.class);
        startActivity(intent);
        // Finishing means Back from the posting screen does not return to the splash.
        finish();
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_close_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            finish();
        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            finish();
        } else {
            super.commandDispatched(command);
        }
    }
}
