/*
 * Shows one stored event, chosen by the eventId extra, and lets the user toggle it as done.
 * attachData reloads the event from DBEvent on every resume and after each toggle, then binds the
 * @AttachText and @AttachImageResource getters; if no event with that id exists, the screen closes
 * instead. The action bar edit button opens NewEventActivity for the event's type and id, then
 * closes this screen.
 */
package net.zenvevik.android.solleno.activity;

import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.quaterio.solleno.R;

import java.util.Calendar;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.bindings.annotations.attach.AttachImageResource;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Logger;

@EActivity(R.layout._event_details_activity)
public class EventDetailsActivity extends ActivityBaseWhite {
    /**
     * Database id of the event to show, supplied by the caller as an intent extra.
     */
    @Extra
    protected long eventId;
    /**
     * The last loaded event. The getters read it without null checks, so they depend on attachData
     * having loaded a non-null event before binding.
     */
    private Event event;

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
            DBEvent events = new DBEvent();
            // Loaded again from the database here rather than taken from the field.
            Event  currentEvent = events.get(eventId);
            NewEventActivity_.intent(this).eventType(currentEvent.type).eventID(currentEvent.ID).start();
            finish();
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_edit2_button;
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachData();
    }

    @Override
    protected void attachData() {
        DBEvent events = new DBEvent();
        event = events.get(eventId);
        if (event != null) {
            bindingHelper.bind();
        } else {
            Logger.i("No eventDefinition FOUND !");
            finish();
        }
    }

    @AttachText(R.id.tv_event_details_due_date)
    public String getDueDate() {
        return DateUtils.dateToString(event.dueDate.getTimeInMillis(), getResources().getString(R.string.long_date_format));
    }

    @AttachText(R.id.tv_event_details_name)
    public String getEventName() {
        return event.name;
    }

    @AttachText(R.id.tv_event_details_other_comments)
    public String getOtherComments() {
        return event.description;
    }

    @AttachText(R.id.tv_status)
    public String getStatus() {
        Calendar doneDate = event.doneDate;
        // A null doneDate gives "nerealizat"; otherwise the text is "realizat pe" followed by the
        // done date in the short date format.
        return doneDate == null ? "nerealizat" : "realizat pe " + DateUtils.dateToString(doneDate.getTimeInMillis(), getResources().getString(R.string.short_date_format));
    }

    @AttachText(R.id.tv_event_definition_alert_when)
    public String getAlertWhen() {
        return event.alertPreTime.getText();
    }

    @AttachText(R.id.tv_event_definition_event_repetition)
    public String getEventRepetition() {
        return event.alertRecurrence.getText();
    }

    @AttachImageResource(R.id.cb_event)
    public int getCheckedImage(){
        // Chooses the large checked or unchecked icon from isDone; this is refreshed whenever
        // attachData rebinds.
        return event.isDone ? R.drawable.icon_checked_large : R.drawable.icon_unchecked_large;
    }

    @Click(R.id.cb_event)
    public void onCompleteClick() {
        // Only active events respond; a click on an inactive event does nothing.
        if (event.isActive) {
            DBEvent dbevent = new DBEvent();
            dbevent.setDone(event, !event.isDone);
            // completing an event schedules the next occurrence
            if (event.isDone) {
                dbevent.generateNext(event);
            }

            // Reloads the event from the database and rebinds, so the status text and checkbox
            // show the stored state.
            attachData();
        }
    }

}
