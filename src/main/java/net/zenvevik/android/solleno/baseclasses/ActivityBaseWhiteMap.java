/*
 * Variant of ActivityBaseMap that uses the white action bar and keeps the soft keyboard hidden.
 * Like ActivityBaseWhite, it redeclares actionBar, pd, mActivityStarted, loadingQueries and
 * analyticsUtils, hiding the superclass fields, and overrides the methods that use them, so
 * subclasses work on this class's copies. Progress calls are counted so one dialog covers
 * overlapping loads, and every intent started for a result gets SINGLE_TOP and CLEAR_TOP. activity
 * holds a self reference from onCreate.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.quaterio.solleno.R;

import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.usercontrols.ActionBarWhite;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

public abstract class ActivityBaseWhiteMap extends ActivityBaseMap {
    /**
     * Hides ActivityBaseMap.actionBar; getMRActionBar fills only this one.
     */
    public ActionBarWhite actionBar;
    private ProgressDialog pd;
    /**
     * Refers to this instance from onCreate onward; null before that.
     */
    public ActivityBaseWhiteMap activity;
    private boolean mActivityStarted = false;
    /**
     * Separate from the superclass counter, so the two never affect each other.
     */
    private AtomicInteger loadingQueries = new AtomicInteger(0);
    /**
     * Subclasses resolve this.analyticsUtils to this field, not the superclass one.
     */
    protected AnalyticsUtils analyticsUtils = new AnalyticsUtils();


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The superclass has already hidden the keyboard; ALWAYS_HIDDEN also keeps it closed when
        // the window takes focus.
        ViewUtils.hideSoftKeyboard(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	Logger.e("start for result" + this.getContext().getClass().getName() + " has activity started" + mActivityStarted);
        mActivityStarted = true;
        Logger.e("start for result" + this.getContext().getClass().getName() + " has become" + mActivityStarted);
        // ActivityBaseMap's override adds the same two flags again; OR-ing a flag twice leaves the
        // intent unchanged, but both classes log, giving four lines per call.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
        // Set after super.onCreate so the self reference exists for later lifecycle steps.
        activity = this;
        this.getAnalyticsUtils().trackActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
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
     * @see #hasMRActionBar
     * @return the MRActionBar view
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
	public boolean hasMRActionBar(){
    	return true;
    }

    @Override
	public void refreshActionBar(){
    	// Throws NullPointerException if getMRActionBar has not run yet.
    	actionBar.refresh();
    }

    @Override
	public int getActinobarRightLayoutID()
    {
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
	public void commandDispatched(Command command){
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
	public boolean hasUp(){
    	return true;
    }

    @Override
    protected void showProgress(){
    	showProgress(getResources().getString(R.string.loading_text));
    }

    @Override
    protected void showProgress(String loadingMessage){
	    	// Only the call that moves the count from 0 to 1 builds the dialog; later calls only
	    	// count.
	    	if(loadingQueries.getAndIncrement()==0){
	    		pd = new ProgressDialog(this);
	    		pd.setMessage(loadingMessage);
	    		pd.setCancelable(false);
	    		pd.show();
	    	}
    	}

    @Override
    protected void hideProgress(){
    	hideProgress(null);
    }

    @Override
    protected void hideProgress(Delegates.Action0 callback){
    	// Example: two loads bring the count to 2; the first hide leaves 1, the second reaches 0,
    	// dismisses and runs its callback. Calls must balance, as the count is never clamped at
    	// zero.
    	if(loadingQueries.decrementAndGet()==0){
    		if (pd != null)
    			pd.dismiss();
    		if(callback!=null)
    			callback.run();
    	}
    }
}
