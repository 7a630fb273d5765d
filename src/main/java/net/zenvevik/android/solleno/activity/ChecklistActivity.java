/*
 * Shows the checklist of events for the car whose id arrives as an extra, and lets the user add a
 * memo for that car through NewEventActivity.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.usercontrols.Checklist;

@EActivity(R.layout._checklist_activity)
public class ChecklistActivity extends ActivityBaseWhite {

    @Extra protected long carID;

    @AfterViews
    public void doAfter() {
        setTitle(R.string.adauga_alerta);
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachData();
    }

    @Override
    protected void attachData() {
        Checklist checklist = (Checklist) findViewById(R.id.clEvents);
        checklist.carID = carID;
        checklist.loadAndAttachData();
    }

    @Click(R.id.btnAddNote)
    public void onNewMemoClick() {
        // The new memo is tied to the same car id this screen was opened with.
        NewEventActivity_.intent(this)
                .eventType(Event.Type.MEMO)
                .carID(carID)
                .start();
    }
}
