/*
 * Entry screen of the road-assistance flow, where the user picks holiday or annual cards. They can
 * tap one of two boxes or swipe left, and the card list then opens on the matching tab. afterViews
 * sets the title, clears translucent system bars on API 19 and later, and shows either a back or a
 * home button depending on where the flow started; both buttons just go back. The gesture detector
 * is built in onStart and fed from onTouchEvent, and only its fling callback acts on input.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.content.Intent;
import android.os.Build;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

@EActivity(R.layout.road_assistance_splash_activity)
public class RoadAssistanceSplashActivity extends ActivityBaseWhite implements GestureDetector.OnGestureListener
{
    //region == ON START ==
    @Override
    public void onStart()
    {
        super.onStart();

        AnalyticsUtils.activityStart(this);

        // Rebuilt on every onStart with this activity as listener. onTouchEvent forwards to it, so
        // it must exist before touches reach the activity.
        gestureDetector = new GestureDetectorCompat(this, this);
    }
    //endregion

    //region == ON STOP ==
    @Override
    public void onStop()
    {
        super.onStop();

        AnalyticsUtils.activityStop(this);
    }
    //endregion

    //region == ON BACK PRESSED ==
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    //endregion

    // region == VARS ==
    private GestureDetectorCompat gestureDetector;
    // endregion

    // region == UI ==
    @ViewById(R.id.homeBtn)
    ImageView      homeBtn;
    @ViewById(R.id.backBtn)
    ImageView      backBtn;
    @ViewById(R.id.text1)
    TextView       text1;
    @ViewById(R.id.text2)
    TextView       text2;
    @ViewById(R.id.text3)
    TextView       text3;
    @ViewById(R.id.text4)
    TextView       text4;
    @ViewById(R.id.text5)
    TextView       text5;
    @ViewById(R.id.feature_list)
    LinearLayout   featureList;
    @ViewById(R.id.feature1_icon)
    ImageView      feature1Icon;
    @ViewById(R.id.feature1_text)
    TextView       feature1Text;
    @ViewById(R.id.feature2_icon)
    ImageView      feature2Icon;
    @ViewById(R.id.feature2_text)
    TextView       feature2Text;
    @ViewById(R.id.feature3_icon)
    ImageView      feature3Icon;
    @ViewById(R.id.feature3_text)
    TextView       feature3Text;
    @ViewById(R.id.feature4_icon)
    ImageView      feature4Icon;
    @ViewById(R.id.feature4_text)
    TextView       feature4Text;
    @ViewById(R.id.holiday_cards)
    RelativeLayout holidayCards;
    @ViewById(R.id.annual_cards)
    RelativeLayout annualCards;
    // endregion

    // region == LIFECYCLE ==
    @AfterViews
    public void afterViews()
    {
        AnalyticsUtils.sendView("/application/9695/Splashscreen");

        setTitle("Carduri de asistenta rutiera");

        ImageView actionBarBackBtn = (ImageView) findViewById(R.id.back_btn);
        if (actionBarBackBtn != null)
        {
            // The shared action-bar back button gets a home icon on this screen.
            actionBarBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        }

        // API level 19 is where the translucent status and navigation flags exist. Clearing them
        // gives the screen opaque system bars.
        if (Build.VERSION.SDK_INT >= 19)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // When started from My Car the back arrow shows, otherwise the home icon. Both handlers
        // below call onBackPressed, so only the icon differs.
        if (!RoadAssistanceOrderInfo.sourceScreenIsMyCar)
        {
            backBtn.setVisibility(View.GONE);
            homeBtn.setVisibility(View.VISIBLE);
        }
        else
        {
            backBtn.setVisibility(View.VISIBLE);
            homeBtn.setVisibility(View.GONE);
        }
    }

    @Click(R.id.backBtn)
    public void backButtonClicked()
    {
        onBackPressed();
    }

    @Click(R.id.homeBtn)
    public void homeButtonClicked()
    {
        onBackPressed();
    }

    @Click(R.id.holiday_cards)
    public void holydayCardsClicked()
    {
        // Tab 0 opens the holiday cards and tab 1 the annual cards. The number travels as the
        // "tab" extra.
        gotToNextScreen(0);
    }

    @Click(R.id.annual_cards)
    public void annualCardsClicked()
    {
        gotToNextScreen(1);
    }
    // endregion

    // region == LISTENERS ==
    @Override
    public boolean onDown(MotionEvent motionEvent) { return false; }

    @Override
    public void onShowPress(MotionEvent motionEvent) { }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) { return false; }

    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) { return false; }

    @Override
    public void onLongPress(MotionEvent motionEvent) { }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY)
    {
        boolean handled = false;

        // Only a right-to-left fling counts (start x greater than end x). For example, a swipe
        // from x=600 to x=100 opens the holiday tab. A left-to-right fling returns false and is
        // ignored.
        if (startEvent.getRawX() > endEvent.getRawX())
        {
            gotToNextScreen(0);
            handled = true;
        }

        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Touches that no child view consumes reach the detector. Its result tells Android whether
        // the event was handled.
        return gestureDetector.onTouchEvent(event);
    }
    // endregion

    private void gotToNextScreen(int tab)
    {
        // The card list is started from the base context rather than the activity.
        Intent intent = RoadAssistanceCardListActivity_.intent(getBaseContext()).get();
        intent.putExtra("tab", tab);
        startActivity(intent);
    }
}
