/*
 * Maps rows of the event_definitions table to EventDefinition objects and back, plugging into the
 * generic get, list, insert, update and delete methods inherited from AccessBase. Integer codes
 * for the event type, recurrence and alert lead time are turned into enum values on read and back
 * into their ids on write.
 */
package net.zenvevik.android.solleno.database.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.zenvevik.android.solleno.database.tables.EventDefinitions;
import net.zenvevik.android.solleno.model.EventDefinition;

public class EventDefinitionsAccess extends AccessBase<EventDefinition> {

	public EventDefinitionsAccess(Context context) {
		super(context, "event_definitions",
                "event_definition_id", EventDefinitions.ALL_COLUMNS);
	}

	@Override
	public EventDefinition getObjectFromCursor(Cursor cursor) {
		EventDefinition eventDefinition = new EventDefinition();

		eventDefinition.setEventDefinitionID(cursor.getInt(cursor.getColumnIndexOrThrow("event_definition_id")));
		eventDefinition.setEventName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
		eventDefinition.setEventVehicleID(cursor.getInt(cursor.getColumnIndexOrThrow("car_id")));
		eventDefinition.setEventDescription(cursor.getString(cursor.getColumnIndexOrThrow("description")));

		// Type, recurrence and alert lead time are stored as integer codes and resolved through
		// each enum's getById; putContentValues does the reverse mapping.
		int eventTypeID = cursor.getInt(cursor.getColumnIndexOrThrow("event_type_id"));
		eventDefinition.setTipEveniment(EventDefinition.TipEveniment.getById(eventTypeID));

		int eventRecurrencyID = cursor.getInt(cursor.getColumnIndexOrThrow("recursive_time"));
		eventDefinition.setAlertRecurrence(EventDefinition.AlertRecurrence.getById(eventRecurrencyID));

		int eventAlertTime = cursor.getInt(cursor.getColumnIndexOrThrow("alert_pre_time"));
		eventDefinition.setAlertPreTime(EventDefinition.AlertPreTime.getById(eventAlertTime));

         // Any stored value other than 1 reads as inactive.
         boolean isActive = (cursor.getInt(cursor.getColumnIndexOrThrow("is_active")) == 1);
        eventDefinition.setActive(isActive);

		return eventDefinition;
	}

    @Override
    protected long getObjectID(EventDefinition object) {
        // This value keys the WHERE clause of update and is also what the definition-wide queries
        // in EventsAccess pass as the definition id.
        return object.getEventID();
    }

    @Override
	protected void putContentValues(ContentValues contentValues, EventDefinition eventDefinition) {
		// With no type set the column is left out, so an update keeps the stored type and an
		// insert does not set it.
		if(eventDefinition.getTipEveniment() != null)
			contentValues.put("event_type_id", eventDefinition.getTipEveniment().getTipId());
		contentValues.put("alert_pre_time", eventDefinition.getAlertPreTime().getAlertId());
		contentValues.put("is_active", eventDefinition.isActive());
		contentValues.put("car_id", eventDefinition.getEventVehicleID());
		contentValues.put("description", eventDefinition.getEventDescription());
		contentValues.put("name", eventDefinition.getEventName());
		contentValues.put("recursive_time", eventDefinition.getEventRecurrence().getAlertRecurrenceId());
	}
}
