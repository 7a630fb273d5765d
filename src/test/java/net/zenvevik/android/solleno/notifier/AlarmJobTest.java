/*
 * Robolectric tests of the Alarm broadcast receiver and the DBEvent queries it relies on. Each
 * test saves cars and events through DBEvent, fires the alarm by sending the broadcast and idling
 * the main looper, then checks four things: the posted notification, the raw rows of
 * masinamea__events, the alerts stored by DatabaseHandler, and the next alarm held by
 * ShadowAlarmManager. A recurring event's next occurrence is a new row sharing the original's
 * event_id, while a notified row is flagged in was_triggered. Those flags keep a second run from
 * notifying again or making another occurrence.
 */
package net.zenvevik.android.solleno.notifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.Notificare;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.zenvevik.android.solleno.AppProcess;
import net.zenvevik.android.solleno.activity.EventDetailsActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.database.v2.DBHelper;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The daily reminder: the alarm notifies today's events, marks them, makes the next occurrence and re-arms. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {
    /**
     * Application context shared by the helpers; set afresh before each test.
     */
    Application app;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Redone before every test because the tests count rows and notifications exactly and
        // assume none left by another test.
        AppProcess.reinstall(app);
    }

    /**
     * Fills every field the alarm reads and stores the event through DBEvent.add; description is
     * blank because nothing here checks it.
     */
    static Event event(Masina car, String name, Event.Type type, Calendar due, Event.AlertPreTime pre, Event.AlertRecurrence rec) {
        Event e = new Event();
        e.vehicleID = car.ID;
        e.name = name;
        e.description = "";
        e.type = type;
        e.dueDate = due;
        e.alertPreTime = pre;
        e.alertRecurrence = rec;
        new DBEvent().add(e);
        return e;
    }

    /** The rows of the events table: ID, event_id, due_date, was_triggered, name. */
    static List<Object[]> rows() {
        // Ordered by ID, so rows come back in insertion order: an original before the occurrence
        // generated from it.
        List<Object[]> out = new ArrayList<>();
        try (Cursor c = DBHelper.getInstance().getReadableDatabase().rawQuery(
                "SELECT ID, event_id, due_date, was_triggered, name FROM masinamea__events ORDER BY ID", null)) {
            while (c.moveToNext()) out.add(new Object[] {c.getLong(0), c.getString(1), c.getLong(2), c.getInt(3), c.getString(4)});
        }
        return out;
    }

    /** The alarm goes off as the device fires it: the broadcast the alarm manager holds. */
    void fire() throws Exception {
        // An explicit intent naming Alarm reaches the receiver directly, just as the scheduled
        // alarm's would.
        app.sendBroadcast(new Intent(app, Alarm.class));
        // Idling the main looper runs the receiver's queued work before the assertions read its
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shifts only the date and keeps the current time of day; a negative count goes into the past.
     */
    static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c;
    }

    @Test
    public void alarmNotifiesTodaysEventMarksItMakesTheNextAndReArms() throws Exception {
        Masina car = AppProcess.saveCar("Logan", "Dacia", "Logan", "B 10 LOG");
        // Due now with an ON_TIME alert, so the event is due today.
        Calendar due = Calendar.getInstance();
        event(car, "ITP", Event.Type.ITP, due, Event.AlertPreTime.ON_TIME, Event.AlertRecurrence.MONTHLY);
        long dueMillis = due.getTimeInMillis();

        fire();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Masina mea", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Alerta noua ITP", shadowOf(posted.get(0)).getContentText().toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(EventDetailsActivity_.class.getName(), open.getComponent().getClassName());
        // Exactly these two flags, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());

        List<Object[]> rows = rows();
        assertEquals(2, rows.size());
        // The notification opens the original event row, not the generated one.
        assertEquals(open.getLongExtra("eventId", -1), (long) rows.get(0)[0]);
        assertEquals("marked triggered", 1, rows.get(0)[3]);
        assertEquals("the next one is of the same series", rows.get(0)[1], rows.get(1)[1]);
        // Expected next due date: the original with seconds and milliseconds zeroed, plus one
        // month; for example, 14:37:52.413 on 10 March becomes 14:37:00.000 on 10 April.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(dueMillis);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTimeInMillis(), (long) rows.get(1)[2]);
        // The new occurrence starts untriggered, so a later run can notify it.
        assertEquals(0, rows.get(1)[3]);

        List<Notificare> stored = new DatabaseHandler(app).getAllNotificari();
        assertEquals(1, stored.size());
        // The stored alert's message starts lowercase, unlike the notification text.
        assertEquals("alerta noua ITP", stored.get(0).getMessage());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar tomorrow = daysFromNow(1);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The re-armed alarm must fall on tomorrow, at 10 o'clock.
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, at.get(Calendar.HOUR_OF_DAY));
        // The re-armed alarm targets the same receiver, so the cycle repeats daily.
        assertEquals(Alarm.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void severalEventsOpenTheCarScreenOfTheLastCar() throws Exception {
        Masina first = AppProcess.saveCar("Logan", "Dacia", "Logan", "B 10 LOG");
        Masina second = AppProcess.saveCar("", "Ford", "Focus", "B 20 FOC");
        event(first, "RCA", Event.Type.RCA, Calendar.getInstance(), Event.AlertPreTime.ON_TIME, Event.AlertRecurrence.NEVER);
        // Due in seven days with a one-week early alert, so it also counts as due today.
        event(second, "Rovinieta", Event.Type.ROVINIETA, daysFromNow(7), Event.AlertPreTime.ONE_WEEK, Event.AlertRecurrence.NEVER);

        fire();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // With several alerts, the text gives their count instead of naming one.
        assertEquals("Aveti 2 alerte noi", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MasinaMeaActivity_.class.getName(), open.getComponent().getClassName());
        // The carID extra is the second car's, the last of the notified events.
        assertEquals(second.ID, open.getLongExtra("carID", 0));
        // Masked check: other flags may be present here, unlike the exact match in the first test.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP,
                open.getFlags() & (Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        // the stored alerts name the car, or its brand and model when it has no name
        List<String> titles = new ArrayList<>();
        for (Notificare s : new DatabaseHandler(app).getAllNotificari()) titles.add(s.getTitle());
        // The list itself is the failure message, so a mismatch shows the titles found.
        assertTrue(titles.toString(), titles.contains("Logan") && titles.contains("Ford Focus"));
        // events that do not recur get no next occurrence
        assertEquals(2, rows().size());
    }

    /** The rules of the due-today query: what is due, early alerts, events already notified, future ones. */
    @Test
    public void dueToday_preAlertsAndTriggeredEvents() throws Exception {
        Masina car = AppProcess.saveCar("Logan", "Dacia", "Logan", "B 10 LOG");
        // RCA is due tomorrow with a one-day early alert, so it counts today. CASCO is due in two
        // days, one beyond its early alert, so it does not. Extinctor was due three days ago and
        // never notified, so it still counts. The expected order puts Extinctor before RCA.
        event(car, "RCA", Event.Type.RCA, daysFromNow(1), Event.AlertPreTime.ONE_DAY, Event.AlertRecurrence.YEARLY);
        event(car, "CASCO", Event.Type.CASCO, daysFromNow(2), Event.AlertPreTime.ONE_DAY, Event.AlertRecurrence.YEARLY);
        event(car, "Extinctor", Event.Type.EXTINCTOR, daysFromNow(-3), Event.AlertPreTime.ON_TIME, Event.AlertRecurrence.NEVER);

        List<String> today = new ArrayList<>();
        for (Event e : new DBEvent().getToday()) today.add(e.name);
        assertEquals(List.of("Extinctor", "RCA"), today);

        fire();
        // notified once: the next run finds nothing new, and makes no second next occurrence
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        int afterFirst = rows().size();
        fire();
        // The first run flagged every due event, so the query now returns nothing.
        assertTrue(new DBEvent().getToday().isEmpty());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());
        // No occurrence was generated twice.
        assertEquals(afterFirst, rows().size());
    }

    /** Recurrence: each period moves the due date by its length, month ends clamp, and NEVER makes nothing. */
    @Test
    public void recurrence_periodsAndMonthEnds() throws Exception {
        Masina car = AppProcess.saveCar("Logan", "Dacia", "Logan", "B 10 LOG");
        // Each case is a recurrence, the Calendar field it advances and by how much; QUARTERLY,
        // for instance, adds 3 to MONTH.
        Object[][] cases = {
            {Event.AlertRecurrence.TWO_WEEKS, Calendar.DATE, 14},
            {Event.AlertRecurrence.QUARTERLY, Calendar.MONTH, 3},
            {Event.AlertRecurrence.HALF_YEARLY, Calendar.MONTH, 6},
            {Event.AlertRecurrence.YEARLY, Calendar.YEAR, 1},
            {Event.AlertRecurrence.TWO_YEARS, Calendar.YEAR, 2},
        };
        DBEvent events = new DBEvent();
        for (Object[] c : cases) {
            Event.AlertRecurrence rec = (Event.AlertRecurrence) c[0];
            // Each event is named after its recurrence so its rows can be grouped by the name
            // column.
            event(car, rec.name(), Event.Type.MEMO, Calendar.getInstance(), Event.AlertPreTime.ON_TIME, rec);
        }
        fire();
        List<Object[]> rows = rows();
        // Each due event yields its original row plus one next occurrence.
        assertEquals(2 * cases.length, rows.size());
        for (Object[] c : cases) {
            List<Object[]> series = new ArrayList<>();
            for (Object[] r : rows) if (r[4].equals(((Event.AlertRecurrence) c[0]).name())) series.add(r);
            assertEquals(2, series.size());
            Calendar expected = Calendar.getInstance();
            // Built from the stored first due date; TWO_WEEKS due on 1 March should come back due
            // on 15 March.
            expected.setTimeInMillis((long) series.get(0)[2]);
            expected.add((int) c[1], (int) c[2]);
            assertEquals(c[0] + "", expected.getTimeInMillis(), (long) series.get(1)[2]);
            // Both rows of a series share the same event_id.
            assertEquals(series.get(0)[1], series.get(1)[1]);
        }

        // 31 January, monthly: the next one is the last day of February
        Calendar jan31 = Calendar.getInstance();
        // set leaves MILLISECOND at its current value; the year chosen is not a leap year, so
        // February ends on the 28th.
        jan31.set(2031, Calendar.JANUARY, 31, 9, 0, 0);
        Event e = new Event();
        e.vehicleID = car.ID;
        e.name = "Rata";
        e.description = "";
        e.event_id = "seria-rata";
        e.type = Event.Type.RATA_MASINA;
        e.dueDate = jan31;
        e.alertPreTime = Event.AlertPreTime.ON_TIME;
        e.alertRecurrence = Event.AlertRecurrence.MONTHLY;
        // generateNext rewrites the passed event's due date, which is then read back from e.
        events.generateNext(e);
        assertEquals(Calendar.FEBRUARY, e.dueDate.get(Calendar.MONTH));
        assertEquals(28, e.dueDate.get(Calendar.DATE));
        int before = rows().size();
        // With NEVER, generateNext adds no row.
        e.alertRecurrence = Event.AlertRecurrence.NEVER;
        events.generateNext(e);
        assertEquals(before, rows().size());
    }
}
