/*
 * Reads and writes rows of the events table, each one an occurrence of an event definition with a
 * due date, an optional done date and a triggered flag. It also runs the queries that join
 * occurrences to their definitions. Join queries read each joined row twice, once through this
 * class's row mapper and once through an EventDefinitionsAccess one, and attach the resulting
 * Event to its EventDefinition. generateOneMoreOf extends recurring definitions, using
 * getLastEvent and hasFutureEventGenerated to add the next occurrence only when no undone future
 * one exists. disableEvent and deleteLastEvent remove occurrences again.
 */
package net.zenvevik.android.solleno.database.access;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.zenvevik.android.solleno.database.tables.Events;
import net.zenvevik.android.solleno.model.Event;
import net.zenvevik.android.solleno.model.EventDefinition;
import net.zenvevik.android.utils.DateUtils;
import net.zenvevik.android.utils.Logger;

public class EventsAccess extends AccessBase<Event> {

	/**
	 * Kept so the join queries can build an EventDefinitionsAccess that maps the definition
	 * columns of the same cursor.
	 */
	private Context mContext;

	public EventsAccess(Context context) {
		super(context, "events", "event_id", Events.ALL_COLUMNS);
		mContext = context;
	}

	@Override
	public Event getObjectFromCursor(Cursor cursor) {
		Event event = new Event();
		event.setEventId(cursor.getInt(cursor
				.getColumnIndexOrThrow("event_id")));

		event.setEventDefinitionId(cursor.getInt(cursor
				.getColumnIndexOrThrow("event_definition_id")));

		// due_date holds epoch milliseconds, which is why the SQL below divides it by 1000 before
		// applying SQLite's unixepoch modifier.
		event.setDueDate(new Date(cursor.getLong(cursor
				.getColumnIndexOrThrow("due_date"))));

		event.setWasTriggered(cursor.getLong(cursor
				.getColumnIndexOrThrow("was_triggered")) == 1);

		int colIndexDone = cursor
				.getColumnIndexOrThrow("done_date");
		// Both NULL and 0 in done_date mean not done and map to a null done date.
		event.setDoneDate(!cursor.isNull(colIndexDone) && cursor.getLong(colIndexDone) != 0 ? new Date(cursor.getLong(colIndexDone)) : null);

		return event;
	}

	@Override
	protected long getObjectID(Event object) {
		return object.getEventId();
	}

	@Override
	protected void putContentValues(ContentValues contentValues, Event object) {
		// event_id is not written, so update matches on it without changing it and insert leaves
		// it to the database.
		contentValues.put("event_definition_id",
				object.getEventDefinitionId());
		contentValues.put("done_date",
				object.isDone() ? object.getDoneDate().getTime() : null);
		contentValues.put("due_date", object.getDueDate().getTime());
		// Stored as 1 or 0 to match the was_triggered = 0 filters.
		contentValues.put("was_triggered", object.wasTriggered() ? 1 : 0);
	}

	@Override
	public boolean delete(long eventID) {
		// The id is matched against event_definition_id in both statements, so this removes the
		// definition row and then all of its occurrences, not a single events row.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "DELETE FROM event_definitions WHERE "
				+ "event_definition_id = " + eventID;
		db.execSQL(sql);

		sql = "DELETE FROM events WHERE "
				+ "event_definition_id = " + eventID;
		db.execSQL(sql);
		db.close();
		return true;
	}

    /**
     * Lists every occurrence of every definition, earliest due date first, each wrapped in a fresh
     * EventDefinition, so a definition appears once per occurrence.
     */
    public List<EventDefinition> getAllEvents(){
        List<EventDefinition> eventDefList = new ArrayList<EventDefinition>();
        EventDefinitionsAccess eda = new EventDefinitionsAccess(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT *" +
                " FROM event_definitions" +
                " INNER JOIN events" +
                " ON event_definitions.event_definition_id = events.event_definition_id" +
                " ORDER BY due_date ASC";
        Cursor cursor = db.rawQuery(sql, null);
        if(cursor.moveToFirst()){
            while(!cursor.isAfterLast()){
                Event e = getObjectFromCursor(cursor);
                EventDefinition eventDef = eda.getObjectFromCursor(cursor);
                eventDef.setEvent(e);
                eventDefList.add(eventDef);
                // For each row, a second query finds the definition's occurrence with the greatest
                // done_date; SQLite sorts NULL lowest, so an undone occurrence is picked only when
                // none is done. Any other row is marked not editable: with occurrences done at 100
                // and 200 plus one pending, only the one done at 200 is left unchanged.
                String latestEvent = "SELECT * FROM events" +
                        " WHERE event_definition_id = " + eventDef.getEventID() +
                        " ORDER BY done_date" +
                        " DESC LIMIT 1";
                Cursor cLatest = db.rawQuery(latestEvent,null);
                if(cLatest.moveToFirst()){
                    if(e.getEventId() != cLatest.getInt(cLatest.getColumnIndexOrThrow("event_id"))){
                        eventDef.setEditable(false);
                    }
                }
                cLatest.close();
                cursor.moveToNext();
            }
        }
        cursor.close();
        db.close();
        return eventDefList;
    }

    /**
     * Returns details about next alarm.
     * @return An event entry, or null if there is none
     */
    public Event getNextAlarm() {
      // This placeholder is replaced by the first matching row, or by null when nothing matches.
      Event event = new Event();

      SQLiteDatabase db = dbHelper.getReadableDatabase();

      // preAlert is the Unix second count at UTC midnight of the due day, moved back by the lead
      // time; an unknown alert_pre_time falls to ELSE and uses the due day itself. For ONE_WEEK, a
      // due_date of 864000000 ms is day 10 after the epoch, minus 7 days gives preAlert 259200.
      // Only undone, untriggered occurrences of active definitions count, and LIMIT 1 keeps the
      // one whose alert day comes first.
      String sql = "SELECT *, "
              + " strftime('%s',CASE alert_pre_time WHEN " + EventDefinition.AlertPreTime.ON_TIME.getAlertId() + " THEN date(due_date / 1000,'unixepoch') WHEN " + EventDefinition.AlertPreTime.ONE_DAY.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-1 days') WHEN " + EventDefinition.AlertPreTime.ONE_WEEK.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-7 days') WHEN " + EventDefinition.AlertPreTime.ONE_MONTH.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-1 months') ELSE date(due_date / 1000,'unixepoch') END) as preAlert" +
              " FROM event_definitions" +
              " INNER JOIN events" +
              " ON event_definitions.event_definition_id = events.event_definition_id" +
              " WHERE done_date IS NULL" +
              " AND was_triggered = 0" +
              " AND is_active = 1" +
              " ORDER BY preAlert ASC LIMIT 1";
      Cursor cursor = db.rawQuery(sql, null);
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
         event = getObjectFromCursor(cursor);

            // The due date is overwritten with the alert moment, converted from seconds back to
            // milliseconds, so callers get when to alert rather than when the event is due; LIMIT
            // 1 means the loop body runs at most once.
            Date dueDate = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("preAlert")) * 1000);
            event.setDueDate(dueDate);

        cursor.moveToNext();
        }
      }else{
        event = null;
      }
      cursor.close();
      db.close();
      return event;
    }

	/**
	 * Returns undone, untriggered occurrences of active definitions whose alert day, computed as
	 * in getNextAlarm, is today or earlier in UTC, ordered by due date, so alerts whose day has
	 * passed without firing are included.
	 */
	public List<EventDefinition> getTodayEvents() {
        Logger.i("CHECK TODAY EVENTS");
		List<EventDefinition> eventDefList = new ArrayList<EventDefinition>();
		EventDefinitionsAccess eda = new EventDefinitionsAccess(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT *," +
                " strftime('%s',CASE alert_pre_time WHEN " + EventDefinition.AlertPreTime.ON_TIME.getAlertId() + " THEN date(due_date / 1000,'unixepoch') WHEN " + EventDefinition.AlertPreTime.ONE_DAY.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-1 days') WHEN " + EventDefinition.AlertPreTime.ONE_WEEK.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-7 days') WHEN " + EventDefinition.AlertPreTime.ONE_MONTH.getAlertId() + " THEN date(due_date / 1000,'unixepoch','-1 months') ELSE date(due_date / 1000,'unixepoch') END) as preAlert" +
                " FROM event_definitions" +
                " INNER JOIN events" +
                " ON event_definitions.event_definition_id = events.event_definition_id" +
                " WHERE done_date IS NULL" +
                " AND preAlert <= strftime('%s',date('now'))" +
                 " AND was_triggered = 0" +
                 " AND is_active = 1" +
                " ORDER BY due_date ASC";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Event e = getObjectFromCursor(cursor);
				EventDefinition eventDef = eda.getObjectFromCursor(cursor);
				eventDef.setEvent(e);
				eventDefList.add(eventDef);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return eventDefList;
	}

    public List<EventDefinition> getDueTodayEvents() {
      Logger.i("CHECK DUE TODAY EVENTS");
      List<EventDefinition> eventDefList = new ArrayList<EventDefinition>();
      EventDefinitionsAccess eda = new EventDefinitionsAccess(mContext);
      SQLiteDatabase db = dbHelper.getReadableDatabase();
      // oneMore is 1 when the due day is today or earlier in UTC, because CASE (1) WHEN compares 1
      // with the result of that comparison. For example, yesterday yields 1 and tomorrow yields 0.
      // GROUP BY collapses the undone occurrences of each active definition to one row, and only
      // rows with oneMore = 1 are returned.
      String sql = "SELECT *, CASE (1) WHEN strftime('%s',date(due_date / 1000,'unixepoch')) <= strftime('%s',date('now')) THEN 1 ELSE 0 END as oneMore" +
              " FROM event_definitions" +
              " INNER JOIN events" +
              " ON event_definitions.event_definition_id = events.event_definition_id" +
              " WHERE done_date IS NULL" +
              " AND is_active = 1" +
              " GROUP BY event_definition_id" +
              " ORDER BY due_date ASC";
      Cursor cursor = db.rawQuery(sql, null);
      if (cursor.moveToFirst()) {
        while (!cursor.isAfterLast()) {
            int generateMore = cursor.getInt(cursor.getColumnIndexOrThrow("oneMore"));
            if(generateMore == 1){
                Event e = getObjectFromCursor(cursor);
                EventDefinition eventDef = eda.getObjectFromCursor(cursor);
                eventDef.setEvent(e);
                eventDefList.add(eventDef);
                Logger.i(eventDef.getEventName(), " should generate 1 more of this");
            }
            cursor.moveToNext();
        }
      }
      cursor.close();
      db.close();
      return eventDefList;
    }

	/**
	 * Adds the next occurrence of a recurring definition unless hasFutureEventGenerated already
	 * sees one besides the passed event's own occurrence, and returns whether a row was inserted.
	 * The new due date is built from the occurrence with the greatest due date, not from the
	 * passed event.
	 */
	public boolean generateOneMoreOf(EventDefinition event) {
		boolean generated = false;
		EventDefinition eventDef = getLastEvent(event.getEventID());
        if (!hasFutureEventGenerated(event.getEventID(), event.getEvent().getEventId())) {

            Logger.i("GENERATED EVENT NEW !", eventDef.getEvent().getDueDate());
            Calendar calendar = DateUtils.toCalendar(eventDef.getEvent().getDueDate());

            // Each recurrence adds its interval to that last due date; any other recurrence value
            // leaves it unchanged, so the new occurrence repeats the same due date. Calendar.add
            // clamps the day, so day 31 plus MONTHLY lands on the last day of a 30-day month.
            if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.TWO_WEEKS) {
                calendar.add(Calendar.DATE, 14);
            } else if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.MONTHLY) {
                calendar.add(Calendar.MONTH, 1);
            } else if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.QUARTERLY) {
                calendar.add(Calendar.MONTH, 3);
            } else if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.HALF_YEARLY) {
                calendar.add(Calendar.MONTH, 6);
            } else if (event.getEventRecurrence() == EventDefinition.AlertRecurrence.YEARLY) {
                calendar.add(Calendar.YEAR, 1);
            }
            // Only the definition id and due date are set; putContentValues reads the other fields
            // as a new Event holds them.
            Event e = new Event();
            e.setEventDefinitionId(event.getEventID());
            e.setDueDate(calendar.getTime());
            insert(e);
            generated = true;
        }
		return generated;
	}

	/**
	 * Function that disables (sets is_active flag to 0) an event.
	 * @param eventID - ID of the EventDefinition.
	 * @return - boolean, always true.
	 */
	public boolean disableEvent(long eventID){
		// Three statements run in order: the definition is flagged inactive, its undone
		// occurrences are deleted, and then every definition in the table left with no occurrence
		// at all is deleted. A definition with done history therefore stays as an inactive row,
		// while one without any done occurrence disappears.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "UPDATE event_definitions" +
				" SET is_active = 0" +
				" WHERE event_definition_id = " + eventID;

		db.execSQL(sql);
		sql = "DELETE FROM events" +
				" WHERE event_definition_id = " + eventID +
				" AND done_date IS NULL";

		db.execSQL(sql);

        sql = "DELETE FROM event_definitions" +
              " WHERE event_definition_id" +
              " IN (SELECT event_definitions.event_definition_id" +
              " FROM event_definitions" +
              " LEFT JOIN events" +
              " ON event_definitions.event_definition_id = events.event_definition_id" +
              " WHERE event_id" +
              " IS NULL" +
              ")";
        db.execSQL(sql);
		db.close();
		return true;
	}

	/**
	 * Returns the definition joined with its occurrence of greatest due date, and LIMIT 1 makes
	 * the loop run at most once. With no occurrence, it returns a new, empty EventDefinition on
	 * which setEvent was never called.
	 */
	public EventDefinition getLastEvent(long eventDefinitionID){
		EventDefinition eventDef = new EventDefinition();
		EventDefinitionsAccess eda = new EventDefinitionsAccess(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String SQL = "SELECT * FROM event_definitions" +
				" INNER JOIN events" +
				" ON events.event_definition_id = event_definitions.event_definition_id" +
				" WHERE event_definitions.event_definition_id = " + eventDefinitionID +
				" ORDER BY due_date DESC LIMIT 1";
		Cursor cursor = db.rawQuery(SQL, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Event e = getObjectFromCursor(cursor);
				eventDef = eda.getObjectFromCursor(cursor);
				eventDef.setEvent(e);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return eventDef;
	}

	/**
	 * Removes the occurrence with the greatest due date, but only when hasFutureEventGenerated
	 * reports exactly one undone future occurrence other than the passed event's own; returns
	 * whether a delete ran.
	 */
	public boolean deleteLastEvent(EventDefinition event){
        boolean deleted = false;
        if(hasFutureEventGenerated(event.getEventID(),event.getEvent().getEventId())) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            EventDefinition eventDef = getLastEvent(event.getEventID());
            String sql = "DELETE FROM events" +
                    " WHERE event_id = " + eventDef.getEvent().getEventId();

            db.execSQL(sql);
            db.close();
            deleted = true;
        }
        return deleted;
	}

	/**
	 * For each active definition, the correlated subquery picks the event_id with the greatest due
	 * date and the join keeps only that occurrence, giving one row per definition. Definitions
	 * without occurrences drop out of the inner join.
	 */
	public List<EventDefinition> getUniqueLatestEvents(){
		List<EventDefinition> eventDefList = new ArrayList<EventDefinition>();
		EventDefinitionsAccess eda = new EventDefinitionsAccess(mContext);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String SQL = "SELECT * FROM event_definitions" +
				" INNER JOIN events e" +
				" ON e.event_id = (SELECT event_id" +
				" FROM events e2 WHERE e2.event_definition_id = event_definitions.event_definition_id" +
				" ORDER BY e2.due_date DESC LIMIT 1)" +
                " WHERE is_active = 1";
		Cursor cursor = db.rawQuery(SQL, null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Event e = getObjectFromCursor(cursor);
				EventDefinition eventDef = eda.getObjectFromCursor(cursor);
				eventDef.setEvent(e);
				eventDefList.add(eventDef);
				cursor.moveToNext();
			}
		}
        cursor.close();
		db.close();
		return eventDefList;
	}

	/**
	 * Helper function that checks if there is exactly one other not-done event of the definition
	 * whose due date is after the current date.
     * This way we can make sure that we don't generate an event again if there's already one given.
	 * @param eventDefID - Event Definition ID.
	 * @param eventID - ID of the event to leave out of the check.
	 * @return true if such a future event exists
	 */
	public boolean hasFutureEventGenerated(long eventDefID, long eventID){
		// Counts undone occurrences of the definition, other than eventID, whose due day falls
		// after today in UTC. Only a count of exactly 1 yields true, so counts of 0 and 2 both
		// give false.
		boolean hasFutureEvent = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String sql = "SELECT COUNT(*) as nr FROM events" +
                " WHERE event_definition_id = " + eventDefID +
                " AND done_date IS NULL" +
                " AND event_id != " + eventID +
                " AND date(due_date/1000,'unixepoch') > date('now')";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
            Logger.i(cursor.getInt(cursor.getColumnIndexOrThrow("nr")));
			if (cursor.getInt(cursor.getColumnIndexOrThrow("nr")) == 1) {
				hasFutureEvent = true;
			}else{
				hasFutureEvent = false;
			}
		}
		cursor.close();
		db.close();
		return hasFutureEvent;
	}
}
