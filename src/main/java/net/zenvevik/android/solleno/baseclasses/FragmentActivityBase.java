/*
 * Base activity for screens that use the app's action bar: it logs activity creation and
 * destruction through AnalyticsUtils, closes the activity when the bar's home button is pressed,
 * and shows one shared progress dialog across overlapping loads. showProgress and hideProgress
 * must be called in pairs, because a counter decides that only the first open call shows the
 * dialog and only the call that brings the count back to zero dismisses it.
 */
package net.zenvevik.android.solleno.baseclasses;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.quaterio.solleno.R;
import com.novoda.merlin.NetworkStatus;

import java.util.concurrent.atomic.AtomicInteger;

import net.zenvevik.android.solleno.usercontrols.ActionBar;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.baseclasses.ActionBarBase;
import net.zenvevik.android.baseclasses.MRFragmentActivityBase;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Delegates;

public class FragmentActivityBase extends MRFragmentActivityBase {

    private ActionBar actionBar;
    private ProgressDialog pd;
    /**
     * Number of showProgress calls not yet matched by hideProgress; the dialog stays up while this
     * is above zero.
     */
    private AtomicInteger loadingQueries = new AtomicInteger(0);
    protected AnalyticsUtils analyticsUtils = new AnalyticsUtils();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAnalyticsUtils().trackActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        getAnalyticsUtils().trackActivityStopped(this);
    }

    public AnalyticsUtils getAnalyticsUtils(){
        return analyticsUtils;
    }

    @Override
    public ActionBarBase getMRActionBar() {
        // Builds a new ActionBar on every call and keeps the latest one, so refreshActionBar acts
        // on the bar built most recently.
        actionBar = ActionBar.make(this);
        return actionBar;
    }

    @Override
    public boolean hasMRActionBar() {
        return true;
    }

    public void refreshActionBar() {
        actionBar.refresh();
    }

    public int getActinobarRightLayoutID() {
        return 0;
    }

    public void onHomePress() {
        finish();
    }

    @Override
    public void commandDispatched(Command command) {
        // The home button goes to onHomePress, which subclasses can override; any other command is
        // passed to the parent class.
        if (command.checkName("ACTIONBAR_HOME_BUTTON"))
            onHomePress();
        else
            super.commandDispatched(command);
    }

    @Override
    public void onBind(NetworkStatus networkStatus) {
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

    protected void showProgress() {
        showProgress(getResources().getString(R.string.loading_text));
    }

    protected void showProgress(String s) {
        // getAndIncrement returns the old count, so only the call that raises it from 0 to 1
        // builds the dialog; with three overlapping loads, one dialog opens and the later messages
        // are ignored.
        if (loadingQueries.getAndIncrement() == 0) {
            pd = new ProgressDialog(this);
            pd.setMessage(s);
            // Not cancelable, so the user cannot dismiss it while loads are still counted.
            pd.setCancelable(false);
            pd.show();
        }
    }

    protected void hideProgress() {
        hideProgress(null);
    }

    protected void hideProgress(Delegates.Action0 action) {
        // decrementAndGet returns the new count: with three pending loads, the first two calls
        // only lower it to 2 and 1, and the third dismisses the dialog and runs action, which is
        // skipped whenever loads remain.
        if (loadingQueries.decrementAndGet() == 0) {
            if (pd != null) {
                pd.dismiss();
            }
            if (action != null) {
                action.run();
            }
        }
    }
}
