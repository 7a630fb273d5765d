/*
 * Shared base for the app's activities: it builds the action bar, finishes on its home button,
 * hides the soft keyboard on focus changes, records creation and destruction through
 * AnalyticsUtils, and shows one blocking progress dialog for any number of overlapping loads.
 * showProgress and hideProgress share the loadingQueries counter, so only the first show creates
 * the dialog and only the matching last hide removes it. refreshActionBar depends on
 * getMRActionBar having stored the bar first. mActivityStarted is raised when another activity is
 * started for a result, cleared on the result or the next onStart, and is only logged.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quaterio.solleno.R;

import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.solleno.usercontrols.ActionBar;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.baseclasses.MRActivityBase;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

public abstract class ActivityBase extends MRActivityBase {
    /**
     * Set only by getMRActionBar; null until that has run.
     */
    public ActionBar actionBar;
    private ProgressDialog pd;
    private boolean mActivityStarted = false;
    /**
     * Count of showProgress calls not yet matched by hideProgress; getAndIncrement and
     * decrementAndGet make each first-show and last-hide check a single atomic step.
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
        this.getAnalyticsUtils().trackActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so a dialog still showing is not left attached to a
        // window that is being destroyed.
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
    	// Only the call that moves the count from 0 to 1 builds the dialog; later calls only
    	// count. It is not cancelable, so only hideProgress closes it.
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
    	// Example: two loads call showProgress (count 2); the first hideProgress leaves 1 and does
    	// nothing, the second reaches 0, dismisses and runs its callback. A callback passed to an
    	// earlier hide is dropped. Calls must balance, as the count is never clamped at zero.
    	if(loadingQueries.decrementAndGet()==0){
    		if (pd != null)
    			pd.dismiss();
    		if(callback!=null)
    			callback.run();
    	}
    }

    public static void preventMultipleClicks(final View v)
    {
      // disable button
      v.setEnabled(false);

      // new Handler() binds to the calling thread's Looper, so this must be called from a thread
      // that has one, normally the main thread, where the re-enable then runs after 2000 ms.
      new Handler().postDelayed(new Runnable() {

        @Override
        public void run() {
        	 if(v!=null)
             // enable button
             v.setEnabled(true);
        }
      }, 2000);
    }
}
