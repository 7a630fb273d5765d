/*
 * Builds the map screen's action bar. Its title text comes from the owning activity's title, and
 * its right-hand button area is filled from a layout id that the activity supplies.
 * getActionBarViewWrapper creates the inner wrapper and keeps it in thisViewWrapper. refresh
 * re-attaches that wrapper's object, so it must only be called after the wrapper exists. Each
 * attach re-reads the title and rebuilds the right area.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.baseclasses.MapActivityBase;
import net.zenvevik.android.baseclasses.ActionBarBase;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class ActionBarMap extends ActionBarBase {
    protected MapActivityBase activityBase;
    private ThisViewWrapper thisViewWrapper;

    /**
     * Creates the bar and runs onFinishInflate on it before returning, so callers get a bar that
     * has already gone through that setup step.
     */
    public static ActionBarMap make(MapActivityBase activity) {
        ActionBarMap result = new ActionBarMap(activity);
        result.onFinishInflate();
        return result;
    }

    public ActionBarMap(MapActivityBase activityBase) {
        super(activityBase);
        this.activityBase = activityBase;
    }

    @Override
    protected ActionBarViewWrapper getActionBarViewWrapper() {
        // The reference is kept so refresh can later re-attach data to this same wrapper.
        thisViewWrapper = new ThisViewWrapper();
        return thisViewWrapper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout._action_bar;
    }

    public void refresh() {
        // Re-attaching the current object re-runs the title binding and attachDataImpl, so a
        // changed activity title or right layout id shows up without building a new bar.
        thisViewWrapper.attachData(thisViewWrapper.getObject());
    }

    class ThisViewWrapper extends ActionBarViewWrapper {
        @Override
        protected List<ViewWrapper.CommandTrigger> getCommandTriggers() {

            // Taps on the home button and on the right-hand container are reported under these two
            // command names.
            return Arrays.asList(
                    new ViewWrapper.CommandTrigger(R.id.btnActionBar_Home, "ACTIONBAR_HOME_BUTTON"),
                    new ViewWrapper.CommandTrigger(R.id.button_view, "ACTIONBAR_RIGHT_BUTTON")
            );
        }

        @AttachText(R.id.tvActionBar_HomeText)
        public String setTitleText() {
            // Read on every attach rather than cached, which is why refresh picks up title
            // changes.
            return activityBase.getTitle().toString();
        }

        @Override
        protected void attachDataImpl() {
            super.attachDataImpl();

            // the right-hand area is rebuilt from the activity's layout on every attach
            ((ViewGroup)bindingHelper.getViewById(R.id.button_view)).removeAllViews();
            // Only a positive id is inflated. With 0 or a negative id, the area stays empty after
            // the removeAllViews above.
            if (activityBase.getActinobarRightLayoutID() > 0) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                // Passing the container as the root attaches the inflated views as its children.
                inflater.inflate(activityBase.getActinobarRightLayoutID(), (ViewGroup) bindingHelper.getViewById(R.id.button_view));

            }
        }
    }
}
