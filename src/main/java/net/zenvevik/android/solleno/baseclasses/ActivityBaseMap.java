/*
 * Same base behaviour as ActivityBase, built on MRActivityBaseMap for map screens: an action bar
 * whose home button finishes, keyboard hiding on focus change, analytics on create and destroy,
 * and a counted progress dialog. It differs in startActivityForResult, which adds SINGLE_TOP and
 * CLEAR_TOP flags to every intent before starting it. showProgress and hideProgress share
 * loadingQueries, so one dialog covers overlapping loads and is dismissed only when the count
 * returns to zero. refreshActionBar needs getMRActionBar to have stored the bar first.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.quaterio.solleno.R;

import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.usercontrols.ActionBar;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.baseclasses.MRActivityBaseMap;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

public abstract class ActivityBaseMap extends MRActivityBaseMap {
    /**
     * Set only by getMRActionBar; null until that has run.
     */
    public ActionBar actionBar;
    private ProgressDialog pd;
    private boolean mActivityStarted = false;
    /**
     * Count of showProgress calls not yet matched by hideProgress.
     */
    private AtomicInteger loadingQueries = new AtomicInteger(0);
    protected AnalyticsUtils analyticsUtils = new AnalyticsUtils();


    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus.
        ViewUtils.hideSoftKeyboard(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	Logger.e("start for result" + this.getContext().getClass().getName() + " has activity started" + mActivityStarted);
        mActivityStarted = true;
        Logger.e("start for result" + this.getContext().getClass().getName() + " has become" + mActivityStarted);
        // The flags are added to the caller's Intent object itself. If the target activity is
        // already in the task, the activities above it are finished and the existing instance
        // receives the intent through onNewIntent instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the flag raised when the activity was started, before the superclass handles the
        // result.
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
        this.getAnalyticsUtils().trackActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing is not left attached to a
        // destroyed window.
        if (pd != null && pd.isShowing())
            pd.dismiss();
        super.onDestroy();
        this.getAnalyticsUtils().trackActivityStopped(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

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
    public ActionBar getMRActionBar() {
    	// Builds a new bar on every call and keeps the latest one in actionBar.
    	this.actionBar = ActionBar.make(this);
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

    public void refreshActionBar(){
    	// Throws NullPointerException if getMRActionBar has not run yet.
    	actionBar.refresh();
    }

    public int getActinobarRightLayoutID()
    {
    	// Returns 0, which is not a valid resource ID; subclasses return a layout for the bar's
    	// right side.
    	return 0;
    }

    /**
     * The event triggered when the home button is clicked.
     */
    public void onHomePress() {
    	finish();
    }

    /**
     * Handles the home button command and passes every other command on.
     */
    @Override
    public void commandDispatched(Command command){
    	if(command.checkName("ACTIONBAR_HOME_BUTTON")){
    		onHomePress();
    	}
    	else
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

    protected void showProgress(){
    	showProgress(getResources().getString(R.string.loading_text));
    }
    protected void showProgress(String loadingMessage){
    	// Only the call that moves the count from 0 to 1 builds the dialog; it is not cancelable,
    	// so only hideProgress closes it.
    	if(loadingQueries.getAndIncrement()==0){
	    	pd = new ProgressDialog(this);
			pd.setMessage(loadingMessage);
			pd.setCancelable(false);
			pd.show();
    	}
    }
    protected void hideProgress(){
    	hideProgress(null);
    }
    protected void hideProgress(Delegates.Action0 callback){
    	// Example: three overlapping loads leave the count at 3; only the third hideProgress
    	// reaches 0, dismisses the dialog and runs its callback, and callbacks on earlier hides
    	// are dropped. Calls must balance, as the count is never clamped at zero.
    	if(loadingQueries.decrementAndGet()==0){
    		if (pd != null)
    			pd.dismiss();
    		if(callback!=null)
    			callback.run();
    	}
    }
}
