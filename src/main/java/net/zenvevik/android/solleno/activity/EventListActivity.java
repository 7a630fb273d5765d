/*
 * Lists the events for the car given by the carID extra, using the EventList control, and closes
 * at once if there are none. Each resume sets the car id on the list and then reloads it. The
 * action bar right button opens EventHistoryActivity for the same car, and the home button goes
 * back and finishes.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.usercontrols.EventList;
import net.zenvevik.android.components.Command;

@EActivity(R.layout._event_list_activity)
public class EventListActivity  extends ActivityBaseWhite{

    @Extra
    protected long carID;

    @ViewById(R.id.elEvents)
    public EventList el;



    @Override
    protected void onResume() {
        super.onResume();
        el.carID = carID;
        attachData();
            // Unlike the history screen, no message is shown here; an empty list simply closes the
            // screen.
            if(el.getData().size() == 0){
                finish();
            }
    }

    @Override
    protected void attachData() {
        el.loadAndAttachData();
    }


    @Override
    public void commandDispatched(Command command) {
        // Opens the history for the same car while leaving this screen on the back stack.
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            EventHistoryActivity_.intent(getContext()).carID(carID).start();
        }
        if( command.checkName("ACTIONBAR_HOME_BUTTON")){
            // Runs the default back handling, then calls finish explicitly.
            super.onBackPressed();
            finish();
        }
    }
    @Override
    public int getActinobarRightLayoutID() {
        return R.layout.actionbar_event_history_button;
    }

    @Override
    public boolean hasUp() {
        return true;
    }
}
