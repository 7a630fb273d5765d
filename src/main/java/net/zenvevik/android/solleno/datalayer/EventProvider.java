/*
 * Keeps an in-memory list of event definitions and keeps it in step with the database through
 * EventsAccess and EventDefinitionsAccess. The constructor builds both access objects and then
 * loads the list, so the list reflects the database as of construction. addEvent stores the
 * definition, then its event row, links the two IDs and re-sorts the list by due date.
 * getCurrentEvents, getNextEvent, getDoneEvents and getEvent read the cached list, while the
 * today, due-today and checklist queries go to the database. markAsDone and markAsNotDone handle
 * recurring events by creating or deleting their following occurrence.
 */
package net.zenvevik.android.solleno.datalayer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.zenvevik.android.solleno.database.DatabaseHelper;
import net.zenvevik.android.solleno.database.access.EventDefinitionsAccess;
import net.zenvevik.android.solleno.database.access.EventsAccess;
import net.zenvevik.android.solleno.model.EventDefinition;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Logger;

public class EventProvider {

    private Context context;
    private List<EventDefinition> eventList;
    private EventsAccess eventsAccess;
    private EventDefinitionsAccess eventDefAccess;

    /**
     * The access objects must exist before initData runs, since it loads the list through
     * eventsAccess.
     */
    public EventProvider(Context context) {
        this.context = context;
        eventsAccess = new EventsAccess(context);
        eventDefAccess = new EventDefinitionsAccess(context);
        initData();
    }

    public List<EventDefinition> getEventList() {
        return eventList;
    }

    /**
     * Calls onUpgrade with 0 and 0 on a new DatabaseHelper; eventList is not reloaded, so it keeps
     * its old contents until a new provider is made.
     */
    public void resetData() {
        DatabaseHelper dbh = new DatabaseHelper(context);
        dbh.onUpgrade(dbh.getWritableDatabase(), 0, 0);
    }

    private void initData() {
        // Load all the events
        eventList = eventsAccess.getAllEvents();
    }

    /**
     * The definition is inserted first so its new ID can be set on the event before the event row
     * is written; clearing the done date makes the new event count as current.
     */
    public void addEvent(EventDefinition event) {
        event.setActive(true);
        long eventDefID = eventDefAccess.insert(event);
        event.setEventDefinitionID(eventDefID);
        event.getEvent().setEventDefinitionId(eventDefID);
        event.getEvent().setDoneDate(null);
        long eventID = eventsAccess.insert(event.getEvent());
        event.getEvent().setEventId(eventID);
        eventList.add(event);
        Collections.sort(eventList, new EventComparator());
    }

    /**
     * Removes the object from the cached list and deletes by getEventID through eventsAccess only;
     * eventDefAccess is not called.
     */
    public void deleteEvent(EventDefinition event) {
        eventList.remove(event);
        eventsAccess.delete(event.getEventID());
    }

    /**
     * The replacement is appended at the end without re-sorting, so after an update the list may
     * no longer be in due-date order.
     */
    public void updateEvent(EventDefinition event) {
        EventDefinition eventToRemove = findEventDefinition(eventList, event.getEventID());
        eventList.remove(eventToRemove);
        eventList.add(event);
        eventDefAccess.update(event);
        eventsAccess.update(event.getEvent());
    }

    /**
     * generateOneMoreOf is passed false and needs wasTriggered to still be false, so it must run
     * before wasTriggered is set to true below; reversed, no next occurrence would be created.
     */
    public void markAsDone(EventDefinition event) {
        if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.NEVER) {
            event.setActive(false);
        }
        event.getEvent().setDoneDate(DateUtils.getCurrentDateTime().getTime());
        generateOneMoreOf(event, false);
        event.getEvent().setWasTriggered(true);
    }

    /**
     * The next occurrence created by markAsDone is deleted first, then a one-off event is made
     * active again and its done state is cleared.
     */
    public void markAsNotDone(EventDefinition event) {
        deleteLastEvent(event);
        if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.NEVER) {
            event.setActive(true);
        }
        event.getEvent().setDoneDate(null);
        event.getEvent().setWasTriggered(false);
    }

    /**
     * Example: a recurring, active event with wasTriggered false produces one more occurrence when
     * called with false but none when called with true; NEVER events never produce one.
     */
    public void generateOneMoreOf(EventDefinition event, boolean eventTriggeredValueChecker) {
        Logger.i("Generated 1 more", event.getEvent().getDueDate());
        if (event.getEventRecurrence() != EventDefinition.AlertRecurrence.NEVER) {
            //if the event was not triggered (for triggered=false) or if was triggered (for triggered = true)
            if (event.getEvent().wasTriggered() == eventTriggeredValueChecker && event.isActive()) {
                eventsAccess.generateOneMoreOf(event);
                Logger.i("---- Generated 1 more ---- ");
            }
        }
    }

    public void deleteLastEvent(EventDefinition event) {
        if (event.getEventRecurrence() != EventDefinition.AlertRecurrence.NEVER) {
            eventsAccess.deleteLastEvent(event);
        }
    }

    /**
     * Unlike markAsDone, this writes the triggered flag to the database at once.
     */
    public void setEventTriggered(EventDefinition event, boolean wasTriggered) {
        event.getEvent().setWasTriggered(wasTriggered);
        eventsAccess.update(event.getEvent());
    }

    public List<EventDefinition> getTodayEvents() {
        return eventsAccess.getTodayEvents();
    }

    public List<EventDefinition> getDueTodayEvents() {
        return eventsAccess.getDueTodayEvents();
    }

    public EventDefinition getEvent(long evid) {
        return findEvent(this.eventList, evid);
    }

    public List<EventDefinition> getCurrentEvents() {
        List<EventDefinition> listEvents = this.getEventList();
        List<EventDefinition> result = new ArrayList<>();
        for (EventDefinition event : listEvents) {
            if (event.getEvent().getDoneDate() == null)
                result.add(event);
        }
        return result;
    }

    /**
     * Returns at most one element: the first event in list order with no done date, which is the
     * earliest due one while the list is sorted; it is empty when all events are done.
     */
    public List<EventDefinition> getNextEvent() {
        List<EventDefinition> listEvents = this.getEventList();
        List<EventDefinition> result = new ArrayList<>();
        for (EventDefinition event : listEvents) {
            if (event.getEvent().getDoneDate() == null) {
                result.add(event);
                break;
            }
        }
        return result;
    }

    public List<EventDefinition> getDoneEvents() {
        List<EventDefinition> listEvents = this.getEventList();
        List<EventDefinition> result = new ArrayList<>();
        for (EventDefinition event : listEvents) {
            if (event.getEvent().getDoneDate() != null)
                result.add(event);
        }
        return result;
    }

    /**
     * Reads the latest events from the database and keeps only those whose getTipEveniment is not
     * null.
     */
    public EventDefinition[] getDataForChecklist() {
        List<EventDefinition> listEvents = eventsAccess.getUniqueLatestEvents();
        List<EventDefinition> result = new ArrayList<>();
        for (EventDefinition event : listEvents) {
            if (event.getTipEveniment() != null) {
                result.add(event);
            }
        }
        return result.toArray(new EventDefinition[result.size()]);
    }

    public boolean disableEvent(long eventDefinitionID) {
        return eventsAccess.disableEvent(eventDefinitionID);
    }

    /**
     * Matches on getEventID and returns null when nothing matches, so callers must handle a
     * missing event.
     */
    private <T extends EventDefinition> T findEventDefinition(List<T> eventList, long eventDefinitionID) {
        for (T event : eventList) {
            if (event.getEventID() == eventDefinitionID) {
                return event;
            }
        }
        return null;
    }

    /**
     * Unlike findEventDefinition, this matches the ID of the event nested in each definition.
     */
    private <T extends EventDefinition> T findEvent(List<T> eventList, long evid) {
        for (T event : eventList) {
            if (event.getEvent().getEventId() == evid) {
                return event;
            }
        }
        return null;
    }

    /**
     * Orders by due date, earliest first; every event needs a non-null due date or the comparison
     * fails.
     */
    public class EventComparator implements Comparator<EventDefinition> {
        @Override
        public int compare(EventDefinition lhs, EventDefinition rhs) {
            return Long.compare(lhs.getEvent().getDueDate().getTime(), rhs.getEvent().getDueDate().getTime());
        }
    }

}
