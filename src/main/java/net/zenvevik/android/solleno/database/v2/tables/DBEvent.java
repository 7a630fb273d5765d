/*
 * Stores and queries vehicle reminder events in SQLite, where rows sharing an event_id form a
 * recurring series and each row is one occurrence. Reads open a readable database, build SQL from
 * the column constants, turn list rows into Event objects through extractEvent and close the
 * cursor and the database. Writes open a writable database, change rows, close it and then record
 * the touched row IDs in a DBMasterSync journal between beginTransaction and endTransaction. add
 * starts a series, generateNext appends the next occurrence after the recurrence interval, setDone
 * and delete trim later occurrences, and cleanup removes all rows of one vehicle. The flags
 * is_active, is_done and was_triggered, plus done_date with 0 meaning not done, decide which query
 * returns a row.
 */
package net.zenvevik.android.solleno.database.v2.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.SyncJournal;
import net.zenvevik.android.dataacess.annotations.Field;
import net.zenvevik.android.dataacess.annotations.Id;
import net.zenvevik.android.dataacess.annotations.Model;
import net.zenvevik.android.utils.Logger;

@Model(TableName = DBEvent.table.table_name)
public class DBEvent extends BaseDBTable {

    /**
     * Column name constants used by every query here and by the field annotations below.
     */
    public interface table {
        String table_name = "masinamea__events";
        String ID = "ID";
        String vehicle_id = "vehicle_id";
        String type = "type";
        String is_active = "is_active";
        String is_done = "is_done";
        String due_date = "due_date";
        String alert_pre_time = "alert_pre_time";
        String alert_recurrence = "alert_recurrence";
        String was_triggered = "was_triggered";
        String done_date = "done_date";
        String name = "name";
        String description = "description";
        String event_id = "event_id";
    }

    @Id(Name = table.ID)
    private long ID;

    @Field(Name = table.vehicle_id)
    private long vehicle_id;

    @Field(Name = table.type)
    private long type;

    @Field(Name = table.is_active)
    private long is_active;

    @Field(Name = table.is_done)
    private int isDone;

    @Field(Name = table.due_date)
    private long dueDate;

    @Field(Name = table.done_date)
    private long doneDate;

    @Field(Name = table.alert_pre_time)
    private int alertPreTime;

    @Field(Name = table.alert_recurrence)
    private int alertRecurrence;

    @Field(Name = table.was_triggered)
    private int wasTriggered;

    @Field(Name = table.name)
    private String name;

    @Field(Name = table.description)
    private String description;

    @Field(Name = table.event_id)
    private long event_id;

    /**
     * History for one vehicle: rows that were deactivated (is_active = 0) or completed (is_done =
     * 1), oldest due date first.
     */
    public List<Event> getHistoryList(long carID) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<Event> eventList = new ArrayList<>();

        String sql = "SELECT * " +
                "FROM " + table.table_name + " " +
                "WHERE (" + table.vehicle_id + " = " + carID + ") " +
                "AND (" + table.is_active + " = 0  OR " + table.is_done + " = 1 ) " +
                "ORDER BY " + table.due_date + " ASC";

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * Open items for a vehicle: active and not done, soonest first; there is no date bound, so
     * overdue items are included.
     */
    public List<Event> getList(long carID) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<Event> eventList = new ArrayList<>();

        String sql = "SELECT * " +
                "FROM " + table.table_name + " " +
                "WHERE (" + table.vehicle_id + " = " + carID + ") " +
                "AND (" + table.is_active + " = 1 )" +
                "AND (" + table.is_done + " = 0 ) " +
                "ORDER BY " + table.due_date + " ASC";

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * Active occurrences not yet triggered; GROUP BY event_id collapses each series to one row, so
     * a series with several pending occurrences appears once, and SQLite chooses which row of the
     * group supplies the columns.
     */
    public List<Event> getChecklist(long carID) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<Event> eventList = new ArrayList<>();

        String sql = "SELECT * " +
                "FROM " + table.table_name + " " +
                "WHERE " + table.was_triggered + " = 0 " +
                "AND " + table.vehicle_id + " = " + carID + " " +
                "AND " + table.is_active + " = 1 " +
                "GROUP BY " + table.event_id + " " +
                "ORDER BY " + table.due_date + " ASC";

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * Returns at most the single soonest upcoming occurrence, or an empty list when none
     * qualifies.
     */
    public List<Event> getNextEvent(long carID) {
        return getNextEvent(carID, 1);
    }

    /**
     * Truncating to local midnight keeps items due earlier today: at 15:00, an item due at 09:00
     * today has due_date >= midnight and is returned, while one due yesterday is not.
     */
    public List<Event> getNextEvent(long carID, int limit) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        List<Event> eventList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String sql = "SELECT * " +
                "FROM " + table.table_name + " " +
                "WHERE 1 " +
                "AND " + table.vehicle_id + " = " + carID + " " +
                "AND " + table.is_active + " = 1 " +
                "AND " + table.is_done + " = 0 " +
                "AND " + table.due_date + " >= " + calendar.getTimeInMillis() + " " +
                "ORDER BY " + table.due_date + " ASC " +
                "LIMIT " + limit;

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * When no row matches, the new empty Event is returned, so callers always get a non-null
     * object; if several rows matched, the last one would win.
     */
    public Event get(long eventID) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Event event = new Event();

        String sql = "SELECT * " +
                "FROM " + table.table_name + " " +
                "WHERE " + table.ID + " = " + eventID;

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            event = extractEvent(cursor);
        }

        cursor.close();
        db.close();

        return event;
    }

    /**
     * Starts a new series with a freshly generated event_id and no done date.
     */
    public void add(final Event event) {
        add(event, false);
    }

    /**
     * With hasUniqueID true, the caller's event_id and doneDate are stored as given, and doneDate
     * must be set because getTimeInMillis is called on it; otherwise a new id comes from
     * getUniqueID and done_date is 0. Every insert is active and untriggered whatever the event's
     * own flags say, while is_done is taken from the event.
     */
    public void add(final Event event, boolean hasUniqueID) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long rowID;
        String uniqueEventID;
        ContentValues cv = new ContentValues();

        if (!hasUniqueID) {
            uniqueEventID = this.getUniqueID();
        } else {
            uniqueEventID = event.event_id;
        }

        cv.put(table.name, event.name);
        cv.put(table.event_id, uniqueEventID);
        cv.put(table.description, event.description);
        cv.put(table.alert_pre_time, event.alertPreTime.getAlertId());
        cv.put(table.alert_recurrence, event.alertRecurrence.getAlertRecurrenceId());
        if (!hasUniqueID) {
            cv.put(table.done_date, 0);
        } else {
            cv.put(table.done_date, event.doneDate.getTimeInMillis());
        }

        // Seconds and milliseconds are cleared on the caller's own Calendar, so the passed event
        // keeps the rounded value too: 10:30:45.123 is stored and kept as 10:30:00.000.
        event.dueDate.set(Calendar.SECOND, 0);
        event.dueDate.set(Calendar.MILLISECOND, 0);

        cv.put(table.due_date, event.dueDate.getTimeInMillis());
        cv.put(table.was_triggered, 0);
        cv.put(table.type, event.type.getTipId());
        cv.put(table.vehicle_id, event.vehicleID);
        cv.put(table.is_done, event.isDone);
        cv.put(table.is_active, 1);

        rowID = db.insert(table.table_name, null, cv);
        db.close();

        // The journal entry is written after the database is closed and refers to the row ID
        // returned by insert.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(rowID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        dbMasterSync.endTransaction();
    }


    /**
     * Appends the next occurrence of a recurring series. It is skipped when recurrence is NEVER or
     * when another pending occurrence of the series already falls on a later day, so repeated
     * calls do not stack duplicates.
     */
    public void generateNext(final Event event) {
        if (!this.hasFutureEvents(event) && event.alertRecurrence != Event.AlertRecurrence.NEVER) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            long rowID;
            ContentValues cv = new ContentValues();

            // calendar is the same object as event.dueDate, so the shift below changes the
            // caller's event in place. Calendar.add clamps to the end of the month: MONTHLY from
            // January 31 gives February 28 or 29. A recurrence not listed here leaves the date
            // unchanged.
            Calendar calendar = event.dueDate;

            if (event.alertRecurrence == Event.AlertRecurrence.TWO_WEEKS) {
                calendar.add(Calendar.DATE, 14);
            } else if (event.alertRecurrence == Event.AlertRecurrence.MONTHLY) {
                calendar.add(Calendar.MONTH, 1);
            } else if (event.alertRecurrence == Event.AlertRecurrence.QUARTERLY) {
                calendar.add(Calendar.MONTH, 3);
            } else if (event.alertRecurrence == Event.AlertRecurrence.HALF_YEARLY) {
                calendar.add(Calendar.MONTH, 6);
            } else if (event.alertRecurrence == Event.AlertRecurrence.YEARLY) {
                calendar.add(Calendar.YEAR, 1);
            } else if (event.alertRecurrence == Event.AlertRecurrence.TWO_YEARS) {
                calendar.add(Calendar.YEAR, 2);
            }
            event.dueDate = calendar;

            // The new row keeps the series' event_id and settings but resets its done and
            // triggered state.
            cv.put(table.name, event.name);
            cv.put(table.event_id, event.event_id);
            cv.put(table.description, event.description);
            cv.put(table.alert_pre_time, event.alertPreTime.getAlertId());
            cv.put(table.alert_recurrence, event.alertRecurrence.getAlertRecurrenceId());
            cv.put(table.done_date, 0);
            cv.put(table.due_date, event.dueDate.getTimeInMillis());
            cv.put(table.was_triggered, 0);
            cv.put(table.type, event.type.getTipId());
            cv.put(table.vehicle_id, event.vehicleID);
            cv.put(table.is_done, 0);
            cv.put(table.is_active, 1);

            rowID = db.insert(table.table_name, null, cv);
            db.close();

            DBMasterSync dbMasterSync = new DBMasterSync();
            dbMasterSync.beginTransaction();
            dbMasterSync.add(new SyncJournal(rowID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
            dbMasterSync.endTransaction();
        }
    }

    /**
     * Returns triggered, still-active occurrences that have no done date, one row per event_id
     * group, earliest due first.
     */
    public List<Event> getDueToday() {
        Logger.i("CHECK DUE TODAY EVENTS");

        List<Event> eventList = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, -7);

        String sql = "SELECT *, " +
                "CASE (1) " +
                "WHEN (" + table.due_date + " / 1000) >= " + cal.getTimeInMillis() / 1000 + " AND (" + table.due_date + " / 1000 ) <= strftime('%s','now') THEN 1 ELSE 0 END as oneMore " +
                "FROM " + table.table_name + " " +
                "WHERE " + table.was_triggered + " = " + 1 + " " +
                "AND " + table.is_active + " = 1 " +
                "AND " + table.done_date + " = 0 " +
                "GROUP BY " + table.event_id + " " +
                "ORDER BY " + table.due_date + " ASC";


        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * Occurrences whose alert day has arrived. preAlert is the due date's UTC calendar day, moved
     * back by the alert lead time (none, 1 day, 7 days or 1 month) and converted to epoch seconds.
     * A row qualifies when that value is on or before today's UTC midnight and the row is active
     * and untriggered. For example, an item due on the 10th with ONE_WEEK gets a preAlert of the
     * 3rd, so it is listed from the 3rd on. Unknown alert ids fall back to the due day itself.
     */
    public List<Event> getToday() {
        Logger.i("CHECK TODAY EVENTS");

        List<Event> eventList = new ArrayList<>();
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();

        String sql = "SELECT *, " +
                "strftime('%s'," +
                "CASE " + table.alert_pre_time + " " +
                "WHEN " + Event.AlertPreTime.ON_TIME.getAlertId() + " THEN date(" + table.due_date + " / 1000,'unixepoch') " +
                "WHEN " + Event.AlertPreTime.ONE_DAY.getAlertId() + " THEN date(" + table.due_date + " / 1000,'unixepoch','-1 days') " +
                "WHEN " + Event.AlertPreTime.ONE_WEEK.getAlertId() + " THEN date(" + table.due_date + " / 1000,'unixepoch','-7 days') " +
                "WHEN " + Event.AlertPreTime.ONE_MONTH.getAlertId() + " THEN date(" + table.due_date + " / 1000,'unixepoch','-1 months') " +
                "ELSE date(" + table.due_date + " / 1000,'unixepoch') " +
                "END" +
                ") as preAlert " +
                "FROM " + table.table_name + " " +
                "WHERE " + table.was_triggered + " = 0 " +
                "AND preAlert <= strftime('%s',date('now')) " +
                "AND " + table.is_active + " = 1 " +
                "ORDER BY " + table.due_date + " ASC";

        Cursor cursor = db.rawQuery(sql, null);

        while (cursor.moveToNext()) {
            eventList.add(extractEvent(cursor));
        }

        cursor.close();
        db.close();

        return eventList;
    }

    /**
     * Changes only the triggered flag of one row, found by row ID; no sync journal entry is added
     * here.
     */
    public void setWasTriggered(long eventID, boolean wasTriggered) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(table.was_triggered, wasTriggered ? 1 : 0);

        db.update(table.table_name, cv, table.ID + " = ?", new String[]{String.valueOf(eventID)});
        db.close();
    }

    /**
     * Marks one occurrence done with the current time as done_date, or undone with done_date 0,
     * and copies the flag onto the passed Event.
     */
    public void setDone(Event event, boolean done) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(table.is_done, done ? 1 : 0);

        Calendar cal = Calendar.getInstance();

        if (done) {
            cv.put(table.done_date, cal.getTimeInMillis());
        } else {
            cv.put(table.done_date, 0);
        }

        db.update(table.table_name, cv, table.ID + " = ?", new String[]{String.valueOf(event.ID)});

        List<Long> deletedIds = new ArrayList<>();

        event.isDone = done;

        // Undoing removes every later occurrence of the same series, such as ones added by
        // generateNext. Their IDs are read before the delete so they can still be journaled as
        // DELETED afterwards.
        if (!done) {
            Cursor cursor = db.rawQuery("SELECT " + table.ID + " FROM " + table.table_name +
                            " WHERE " + table.event_id + " = ? AND " + table.due_date + " > " +
                            event.dueDate.getTimeInMillis(),
                    new String[]{String.valueOf(event.event_id)});

            while (cursor.moveToNext()) {
                deletedIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(table.ID)));
            }
            cursor.close();

            db.delete(table.table_name, table.event_id + " = ? AND " +
                    table.due_date + " > " + event.dueDate.getTimeInMillis(), new String[]{String.valueOf(event.event_id)});
        }

        db.close();

        // The changed row is journaled as MODIFIED and each removed row as DELETED.
        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(event.ID, table.table_name, 0, SyncJournal.Actions.MODIFIED));
        if (deletedIds.size() > 0) {
            for (Long id : deletedIds) {
                dbMasterSync.add(new SyncJournal(id, table.table_name, 0, SyncJournal.Actions.DELETED));
            }
        }

        dbMasterSync.endTransaction();
    }

    /**
     * Deactivates every row of the series, then removes the rows due after this occurrence,
     * leaving this one and earlier ones as inactive history. Only this occurrence's row ID is
     * journaled, as DELETED.
     */
    public void delete(final Event event) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(table.is_active, 0);

        db.update(table.table_name, cv, table.event_id + " = ?", new String[]{event.event_id});
        db.delete(table.table_name,
                table.event_id + " = ? AND " +
                        table.due_date + " > " + event.dueDate.getTimeInMillis(),
                new String[]{String.valueOf(event.event_id)});

        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        dbMasterSync.add(new SyncJournal(event.ID, table.table_name, 0, SyncJournal.Actions.DELETED));
        dbMasterSync.endTransaction();
    }


    /**
     * Builds an Event from the current cursor row by column name, so it also works with SELECT *
     * queries that add extra columns. Dates of 0 or less count as unset and leave doneDate and
     * dueDate as the Event constructor sets them; integer codes become enums through the getById
     * lookups.
     */
    private Event extractEvent(Cursor cursor) {
        Event event = new Event();

        long date;

        date = cursor.getLong(cursor.getColumnIndexOrThrow(table.done_date));
        if (date > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            event.doneDate = cal;
        }

        date = cursor.getLong(cursor.getColumnIndexOrThrow(table.due_date));
        if (date > 0) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(date);
            event.dueDate = cal;
        }

        event.ID = cursor.getLong(cursor.getColumnIndexOrThrow(table.ID));
        event.event_id = cursor.getString(cursor.getColumnIndexOrThrow(table.event_id));
        event.name = cursor.getString(cursor.getColumnIndexOrThrow(table.name));
        event.description = cursor.getString(cursor.getColumnIndexOrThrow(table.description));
        event.wasTriggered = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(table.was_triggered)));
        event.isDone = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(table.is_done)));
        event.alertPreTime = Event.AlertPreTime.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.alert_pre_time)));
        event.alertRecurrence = Event.AlertRecurrence.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.alert_recurrence)));
        event.type = Event.Type.getById(cursor.getInt(cursor.getColumnIndexOrThrow(table.type)));
        event.vehicleID = cursor.getLong(cursor.getColumnIndexOrThrow(table.vehicle_id));
        event.isActive = getBoolean(cursor.getInt(cursor.getColumnIndexOrThrow(table.is_active)));
        return event;
    }

    /**
     * Series ids are the MD5 digest of the current time in milliseconds followed by a random
     * number from 0 to 9999, written as 32 lowercase hex characters. If hashing or encoding
     * throws, the bare random number is returned instead.
     */
    public String getUniqueID() {
        int randomNum = new Random().nextInt((10000));
        String digest;

        try {
            String id = String.valueOf(Calendar.getInstance().getTimeInMillis()) + randomNum;

            byte[] bytesOfMessage = id.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(bytesOfMessage);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < thedigest.length; ++i) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps exactly two
                // with zero padding: byte 0x0A becomes "10a" and then "0a".
                sb.append(Integer.toHexString((thedigest[i] & 0xFF) | 0x100).substring(1, 3));
            }

            digest = sb.toString();
        } catch (Exception e) {
            digest = String.valueOf(randomNum);
        }

        return digest;
    }

    /**
     * Counts other rows (different ID) of the same series that are not done and fall on a UTC
     * calendar day strictly after today, so an occurrence due later today does not count.
     */
    private boolean hasFutureEvents(final Event event) {
        boolean hasFutureEvents = false;

        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        int nr;
        String sql = "SELECT COUNT(*) as nr " +
                "FROM " + DBEvent.table.table_name + " " +
                "WHERE " + DBEvent.table.event_id + " = ? " +
                "AND " + DBEvent.table.done_date + " = 0 " +
                "AND " + DBEvent.table.ID + " != '" + event.ID + "' " +
                "AND date(" + DBEvent.table.due_date + "/ 1000,'unixepoch') > date('now')";

        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(event.event_id)});

        // COUNT(*) yields one row, so the loop reads a single value.
        while (cursor.moveToNext()) {
            nr = cursor.getInt(cursor.getColumnIndexOrThrow("nr"));
            if (nr > 0) {
                hasFutureEvents = true;
                break;
            }
        }

        cursor.close();
        db.close();

        return hasFutureEvents;
    }

    /**
     * Removes every event row of a vehicle. The IDs are collected first so each can be journaled
     * as DELETED after the rows are gone; with no rows, the journal transaction still opens and
     * ends with no entries.
     */
    public void cleanup(long carID) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();

        List<Long> deletedIds = new ArrayList<>();
        Cursor cursor = db.rawQuery(
                "SELECT " + DBEvent.table.ID + " FROM " + DBEvent.table.table_name + " WHERE " +
                        DBEvent.table.vehicle_id + " = ?",
                new String[]{String.valueOf(carID)});
        while (cursor.moveToNext()) {
            deletedIds.add(cursor.getLong(cursor.getColumnIndexOrThrow(DBEvent.table.ID)));
        }
        cursor.close();

        db.delete(DBEvent.table.table_name, DBEvent.table.vehicle_id + " = ?",
                new String[]{String.valueOf(carID)});
        db.close();

        DBMasterSync dbMasterSync = new DBMasterSync();
        dbMasterSync.beginTransaction();
        for (Long id : deletedIds) {
            dbMasterSync.add(new SyncJournal(id, table.table_name, 0, SyncJournal.Actions.DELETED));
        }

        dbMasterSync.endTransaction();
    }
}
