/*
 * Describes a reminder tied to a vehicle id: name, description, type, how often it repeats, how
 * long before the due time to alert, and its current Event occurrence. Three nested enums give
 * each choice a fixed integer id and map ids back through getById, so the integers can be stored
 * and restored. Most setters return this for chaining, but setEditable, setActive, setEvent and
 * setTipEveniment return void and end a chain.
 */
package net.zenvevik.android.solleno.model;

import java.io.Serializable;

public class EventDefinition implements Serializable {

    public enum TipEveniment{
    	RCA(1),
    	CASCO(2),
    	EXTINCTOR(3),
    	TRUSA_MEDICALA(4),
    	RATA_CASCO(5),
    	ITP(6),
    	ROVINIETA(7),
    	RATA_MASINA(8);

        /**
         * Ids run from 1 to 8 in declaration order. getById relies on them being distinct, since
         * it returns the first match.
         */
        private int tipId;

        private TipEveniment(int tipId) {
            this.tipId = tipId;
        }

        /**
         * Does a linear search over values(). An id with no constant, such as 0 or 9, yields null,
         * so callers must check the result before using it.
         */
        public static TipEveniment getById(int tipId) {
            for (TipEveniment tipEv : values()) {
                if (tipId == tipEv.getTipId()) {
                    return tipEv;
                }
            }
            return null;
        }

        public int getTipId() {
            return tipId;
        }
    }
	
	
    private long eventID;
    private String eventName;
    private String eventDescription;
    private long eventVehicleID;
    private boolean active;
    private Event event;
    private TipEveniment tipEveniment;
    private AlertRecurrence alertRecurrence;
    private AlertPreTime alertPreTime;
    private boolean isEditable;

    /**
     * New definitions start editable. The active flag stays false and all references stay null
     * until they are set.
     */
    public EventDefinition() {
        setEditable(true);
    }
    
    public boolean isEditable() {
        return isEditable;
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public AlertPreTime getAlertPreTime() {
        return alertPreTime;
    }

    public EventDefinition setAlertPreTime(AlertPreTime alertPreTime) {
        this.alertPreTime = alertPreTime;
        return this;
    }

    public enum AlertRecurrence {

        NEVER(1), TWO_WEEKS(2), MONTHLY(3), QUARTERLY(4), HALF_YEARLY(5), YEARLY(6), TWO_YEARS(7);

        private int alertRecurrenceId;

        private AlertRecurrence(int alertRecurrenceId) {
            this.alertRecurrenceId = alertRecurrenceId;
        }

        /**
         * Uses the same lookup rule: ids 1 to 7 map to NEVER through TWO_YEARS, and any other id
         * gives null.
         */
        public static AlertRecurrence getById(int id) {
            for (AlertRecurrence ar : values()) {
                if (id == ar.getAlertRecurrenceId()) {
                    return ar;
                }
            }
            return null;
        }

        public int getAlertRecurrenceId() {
            return alertRecurrenceId;
        }
    }

    public enum AlertPreTime {

        ON_TIME(1), ONE_DAY(2), ONE_WEEK(3), ONE_MONTH(4);

        private int alertId;

        private AlertPreTime(int alertId) {
            this.alertId = alertId;
        }

        /**
         * Ids 1 to 4 map to ON_TIME through ONE_MONTH; any other id, such as 5, returns null.
         */
        public static AlertPreTime getById(int id) {
            for (AlertPreTime apt : values()) {
                if (id == apt.getAlertId()) {
                    return apt;
                }
            }
            return null;
        }

        public int getAlertId() {
            return alertId;
        }
    }

    public long getEventID() {
        return eventID;
    }

    /**
     * Writes the same eventID field that getEventID reads.
     */
    public EventDefinition setEventDefinitionID(long eventID) {
        this.eventID = eventID;
        return this;
    }

    public String getEventName() {
        return eventName;
    }

    public EventDefinition setEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public EventDefinition setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
        return this;
    }

    /**
     * Returns the value stored by setAlertRecurrence.
     */
    public AlertRecurrence getEventRecurrence() {
        return alertRecurrence;
    }

    public EventDefinition setAlertRecurrence(AlertRecurrence alertRecurrence) {
        this.alertRecurrence = alertRecurrence;
        return this;
    }

    public long getEventVehicleID() {
        return eventVehicleID;
    }

    public EventDefinition setEventVehicleID(long vehicleID) {
        this.eventVehicleID = vehicleID;
        return this;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Independent of isEditable; the two flags are not linked here.
     */
    public void setActive(boolean enable) {
        this.active = enable;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        Event oldEvent = this.event;
        this.event = event;
    }

    public TipEveniment getTipEveniment() {
        return tipEveniment;
    }

    public void setTipEveniment(TipEveniment tipEveniment) {
        this.tipEveniment = tipEveniment;
    }
}
