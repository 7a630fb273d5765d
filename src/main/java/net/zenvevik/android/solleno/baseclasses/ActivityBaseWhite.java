/*
 * Variant of ActivityBase that uses the white action bar and keeps the soft keyboard hidden. It
 * redeclares actionBar, pd, mActivityStarted, loadingQueries and analyticsUtils, hiding the
 * same-named ActivityBase fields, and overrides the methods that touch them, so subclasses work on
 * this class's copies. It keeps a self reference in activity from onCreate and can swap the back
 * button image for a home icon.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.quaterio.solleno.R;

import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.usercontrols.ActionBarWhite;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

public abstract class ActivityBaseWhite extends ActivityBase {
    /**
     * Hides ActivityBase.actionBar; getMRActionBar here fills this field with an ActionBarWhite
     * and leaves the superclass field untouched.
     */
    public ActionBarWhite actionBar;
    private ProgressDialog pd;
    /**
     * Refers to this instance from onCreate onward; null before that.
     */
    public ActivityBaseWhite activity;
    private boolean mActivityStarted = false;
	/**
	 * Separate from the superclass counter; progress calls through this class never change
	 * ActivityBase's count.
	 */
	private AtomicInteger loadingQueries = new AtomicInteger(0);
	/**
	 * Subclasses such as TravelBookActivity resolve this.analyticsUtils to this field, not the
	 * superclass one.
	 */
	protected AnalyticsUtils analyticsUtils = new AnalyticsUtils();

    public void onWindowFocusChanged(boolean hasFocus) {
        // The superclass already hides the keyboard, so it is hidden twice here.
        super.onWindowFocusChanged(hasFocus);
        ViewUtils.hideSoftKeyboard(this);
        // ALWAYS_HIDDEN keeps the keyboard from opening on its own when the window takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        Logger.e("start for result" + this.getContext().getClass().getName() + " has activity started " + mActivityStarted);
        mActivityStarted = true;
        Logger.e("start for result" + this.getContext().getClass().getName() + " has become " + mActivityStarted);
        // ActivityBase's override also runs, logging and setting its own flag, so each call writes
        // four log lines.
        super.startActivityForResult(intent, requestCode);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mActivityStarted = false;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        Logger.e("onstart" + this.getContext().getClass().getName() + " has activity started" + mActivityStarted);
        mActivityStarted = false;
        Logger.e("onstart" + this.getContext().getClass().getName() + " has become" + mActivityStarted);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate so the self reference exists before any later lifecycle step.
        activity = this;
        this.getAnalyticsUtils().trackActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing is not left on a destroyed
        // window.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
        this.getAnalyticsUtils().trackActivityStopped(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public AnalyticsUtils getAnalyticsUtils() {
        return this.analyticsUtils;
    }

    /**
     * Gets the MRActionBar view, must always return a view if {@code hasMRActionBar}
     * is true
     *
     * @return the MRActionBar view
     * @see #hasMRActionBar
     */
    @Override
    public ActionBarWhite getMRActionBar() {
        // Covariant return: callers get an ActionBarWhite, built fresh on each call.
        this.actionBar = ActionBarWhite.make(this);
        return this.actionBar;
    }

    /**
     * Checks if the layout has a MRActionBar and clients should override this to
     * return true if the current activity has a MRActionBar
     *
     * @return True if the activity has MRActionBar
     */
    @Override
    public boolean hasMRActionBar() {
        return true;
    }

    @Override
    public void refreshActionBar() {
        // Throws NullPointerException if getMRActionBar has not run yet.
        actionBar.refresh();
    }

    @Override
    public int getActinobarRightLayoutID() {
        return 0;
    }

    /**
     * The event triggered when the home button is clicked.
     */
	@Override
	public void onHomePress() {
		finish();
	}

    /**
     * Handles the home button command and passes every other command on.
     */
    @Override
    public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			onHomePress();
		} else
					super.commandDispatched(command);
    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public boolean hasUp() {
        return true;
    }

    @Override
    protected void showProgress() {
        showProgress(getResources().getString(R.string.loading_text));
    }

    @Override
	public void showProgress(String loadingMessage) {
    	if(loadingQueries.getAndIncrement()==0){
    		pd = new ProgressDialog(this);
    		pd.setMessage(loadingMessage);
    		pd.setCancelable(false);
    		pd.show();
    	}
    }

    @Override
    public void hideProgress() {
        hideProgress(null);
    }

    @Override
	public void hideProgress(Delegates.Action0 callback) {
    	// Dismisses and runs the callback only when the count returns to 0; calls must balance
    	// with showProgress.
    	if(loadingQueries.decrementAndGet()==0){
    		if (pd != null)
    			pd.dismiss();
    		if(callback!=null)
    			callback.run();
    	}
    }
    public void setTopBarLeftButtonHome()
	{
		// findViewById returns null when the current layout has no back_btn, and then nothing
		// changes.
		ImageView back_btn = (ImageView)findViewById(R.id.back_btn);

		if(back_btn!=null)
		{
			back_btn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
		}
	}

}
