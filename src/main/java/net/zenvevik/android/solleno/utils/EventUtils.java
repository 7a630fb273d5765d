/*
 * Turns EventDefinition enum values into display strings taken from the activity's resources, and
 * marks events as done. Each text getter switches on its enum and returns the matching string, or
 * null for a constant without a case; a null argument throws NullPointerException at the switch.
 * promptForToggleDone reuses getEventType to label the analytics action it reports.
 */
package net.zenvevik.android.solleno.utils;

import android.content.Context;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.solleno.datalayer.EventProvider;
import net.zenvevik.android.solleno.model.EventDefinition;
import net.zenvevik.android.utils.Delegates;

public class EventUtils {

    /**
     * Provides both the resources for the text getters and getAnalyticsUtils for
     * promptForToggleDone.
     */
    private ActivityBase activity;

    public EventUtils(ActivityBase activity) {
        this.activity = activity;
    }

    public String getRecurrenceText(EventDefinition.AlertRecurrence recurrence) {
        switch (recurrence) {
            case NEVER:
                return activity.getResources().getString(R.string.Recurrence_Never);
            case TWO_WEEKS:
                return activity.getResources().getString(R.string.Recurrence_TwoWeeks);
            case MONTHLY:
                return activity.getResources().getString(R.string.Recurrence_Monthly);
            case QUARTERLY:
                return activity.getResources().getString(R.string.Recurrence_Quarterly);
            case HALF_YEARLY:
                return activity.getResources().getString(R.string.Recurrence_HalfYearly);
            case YEARLY:
                return activity.getResources().getString(R.string.Recurrence_Yearly);
            case TWO_YEARS:
                return activity.getResources().getString(R.string.Recurrence_TwoYears);
        }
        return null;
    }

    public String getAlarmText(EventDefinition.AlertPreTime alarm) {
        switch (alarm) {
            case ON_TIME:
                return activity.getResources().getString(R.string.Alarm_OnTime);
            case ONE_DAY:
                return activity.getResources().getString(R.string.Alarm_OneDay);
            case ONE_WEEK:
                return activity.getResources().getString(R.string.Alarm_OneWeek);
            case ONE_MONTH:
                return activity.getResources().getString(R.string.Alarm_OneMonth);
        }

        return null;
    }

    public String getEventType(EventDefinition.TipEveniment tipEveniment) {
        switch (tipEveniment) {
            case RCA:
                return activity.getResources().getString(R.string.EventType_RCA);
            case ITP:
                return activity.getResources().getString(R.string.EventType_ITP);
            case CASCO:
                return activity.getResources().getString(R.string.EventType_CASCO);
            case EXTINCTOR:
                return activity.getResources().getString(R.string.EventType_EXTINCTOR);
            case TRUSA_MEDICALA:
                return activity.getResources().getString(R.string.EventType_TRUSA_MEDICALA);
            case RATA_CASCO:
                return activity.getResources().getString(R.string.EventType_RATA_CASCO);
            case ROVINIETA:
                return activity.getResources().getString(R.string.EventType_ROVINIETA);
            case RATA_MASINA:
                return activity.getResources().getString(R.string.EventType_RATA_MASINA);
        }
        return null;
    }

    /**
     * Acts only on an event with no done date: it marks the event through a new EventProvider
     * built on the given context, saves it with updateEvent, reports the action, then runs
     * refreshListener. For an event that already has a done date nothing happens, and the listener
     * is not run either.
     */
    public void promptForToggleDone(final Context context, final EventDefinition ev, final Delegates.Action0 refreshListener) {
        if (ev.getEvent().getDoneDate() == null) {
            EventProvider eventProvider = new EventProvider(context);
            eventProvider.markAsDone(ev);
            eventProvider.updateEvent(ev);

            // The label is the localized type name when the event has a type, otherwise the
            // event's own name; getEventType can still return null for a type without a case.
            if (ev.getTipEveniment() != null) {
                activity.getAnalyticsUtils().trackUiAction("mycar_done_memo", getEventType(ev.getTipEveniment()));
            } else {
                activity.getAnalyticsUtils().trackUiAction("mycar_done_memo", ev.getEventName());
            }

            // refreshListener may be null, which just skips the refresh.
            if (refreshListener != null) {
                refreshListener.run();
            }
        }
    }
}
