/*
 * Lists the event history for the car given by the carID extra, using the EventList control. On
 * each resume the car id is set on the list before it loads. If nothing loads, a short "Istoricul
 * este gol" toast is shown and the screen closes.
 */
package net.zenvevik.android.solleno.activity;

import android.widget.Toast;

import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.usercontrols.EventList;

@EActivity(R.layout.event_history_list_activity)
public class EventHistoryActivity extends ActivityBaseWhite {

    @Extra
    protected long carID;

    @ViewById(R.id.elEvents)
    public EventList el;

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before attachData, because loadAndAttachData runs right after and needs the
        // car id.
        el.carID = carID;
        attachData();
        if (el.getData().size() == 0) {
            Toast.makeText(getApplicationContext(), "Istoricul este gol", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void attachData() {
        el.loadAndAttachData();
    }


}
