/*
 * Records one occurrence of an event definition: the id of its definition, its due date, its done
 * date and whether it was triggered. Completion is not stored as a flag; it is derived from the
 * done date.
 */
package net.zenvevik.android.solleno.model;

import java.io.Serializable;
import java.util.Date;

public class Event implements Serializable {

    private long eventId;
    private long eventDefinitionId;
    private Date dueDate;
    private Date doneDate;
    private boolean wasTriggered;

    public boolean wasTriggered() {
        return wasTriggered;
    }

    public void setWasTriggered(boolean wasTriggered) {
        boolean oldTrigger = this.wasTriggered;
        this.wasTriggered = wasTriggered;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventDefinitionId() {
        return eventDefinitionId;
    }

    public void setEventDefinitionId(long eventDefinitionId) {
        this.eventDefinitionId = eventDefinitionId;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public Date getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(Date doneDate) {
        this.doneDate = doneDate;
    }

    /**
     * A null doneDate means not done. Setting any date, past or future, makes this true, and
     * setDoneDate(null) makes it false again.
     */
    public boolean isDone() {
        return doneDate != null;
    }
}
