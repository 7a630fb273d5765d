/*
 * Exercises the car logbook on a fresh database with one car added through the real form:
 * kilometre readings, the alerts checklist that creates, edits and deletes ITP and memo events,
 * and the event list, details and history screens where events are ticked done. Navigation goes
 * through the MyCarScreens helpers (tap, next, tapRow, answer, pick, back, find, layout). Results
 * are checked both on screen and straight from the DBUpdateKM, DBMasina and DBEvent tables. Due
 * dates are built relative to today at a fixed hour, so the expected dates can be compared as
 * yyyy-MM-dd strings.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.MyCarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.widget.inputs.DateInput;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car's logbook: km readings, the alerts checklist with its events and memos, and the events' history. */
@RunWith(RobolectricTestRunner.class)
public class CarLogJobTest extends BackendTestBase {
    @Before
    public void freshInstall() throws Exception {
        // Each test starts with empty tables, so the one car and its events are the only rows.
        freshDatabase();
    }

    /** Home, one car added through the form (45000 km), My car open on it. */
    static MasinaMeaActivity_ myCar() throws Exception {
        // Starts from the launcher, taps add car and lets MyCarJobTest.addCar fill the form. The
        // car's 45000 km becomes its first reading, as kilometres() checks.
        SolleNoActivity home = home();
        home.findViewById(R.id.addCarBtn).performClick();
        return MyCarJobTest.addCar(home, "B 11 AAA", "Dacia", "Logan", "2012", "Prima", "45000");
    }

    static List<Long> readings(long car) {
        List<Long> out = new ArrayList<>();
        // Values are returned in DBUpdateKM's list order, which the assertions show as newest
        // first, e.g. [47000, 45000].
        for (KilometersUpdate k : new DBUpdateKM().getList(car)) out.add(k.value);
        return out;
    }

    @Test
    public void kilometres() throws Exception {
        MasinaMeaActivity_ myCar = myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        tap(myCar, "Rulaj");
        KilometersUpdateActivity_ km = next(myCar, KilometersUpdateActivity_.class);
        EditText value = km.findViewById(R.id.KilometersUpdate_Value);
        ListView list = km.findViewById(R.id.KilometersUpdate_lvData);
        // The screen formats readings with a dot as the thousands separator, as in "45.000 km".
        assertTrue(screen(km).contains("45.000 km"));

        // a reading lower than the last is refused
        value.setText("44000");
        // 44000 is below the last saved 45000, so a toast refuses it and the table still holds the
        // single reading.
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals("Kilometrajul trebuie sa fie mai mare decat ultima valoare salvata.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(45000L), readings(car));

        value.setText("47000");
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(List.of(47000L, 45000L), readings(car));
        // The car's own km_no follows the newest reading.
        assertEquals(47000, new DBMasina().get(car).usage_info.km_no);
        assertTrue(screen(km).containsAll(List.of("47.000 km", "45.000 km")));

        // the latest reading is edited, then deleted
        tapRow(list, "47.000 km");
        // On a reading's dialog, the positive button loads that reading into the input for
        // editing, and further down the negative button deletes it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("47000", value.getText().toString());
        value.setText("46500");
        // Saving while editing replaces 47000 with 46500 instead of adding a third reading. 46500
        // is still above the older 45000.
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(List.of(46500L, 45000L), readings(car));
        assertEquals(46500, new DBMasina().get(car).usage_info.km_no);
        tapRow(list, "46.500 km");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of(45000L), readings(car));
        // After the delete, km_no falls back to the remaining reading.
        assertEquals(45000, new DBMasina().get(car).usage_info.km_no);
    }

    static Calendar inDays(int days) {
        // Today plus the given days, with the time fixed at 10:00:00.000, so a date made here
        // formats to the same day string however late the test runs. For example, inDays(20) is
        // twenty days from now at 10:00.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void alertsChecklistEventsAndMemos() throws Exception {
        MasinaMeaActivity_ myCar = myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        tap(myCar, "Alerte");
        ChecklistActivity_ checklist = next(myCar, ChecklistActivity_.class);
        ListView rows = checklist.findViewById(R.id.clEvents);
        // The checklist lists these three types even before any event exists.
        assertTrue(screen(checklist).containsAll(List.of("RCA", "ITP", "Rovinieta")));

        // a checklist row opens the event form for that type
        tapRow(rows, "ITP");
        NewEventActivity_ itp = next(checklist, NewEventActivity_.class);
        assertEquals("", ((TextView) itp.findViewById(R.id.NewMemo_Alert)).getText().toString());
        // the due date is required
        pick(itp.findViewById(R.id.NewMemo_Alert), "Cu o saptamana inainte");
        pick(itp.findViewById(R.id.NewMemo_Recurrent), "anual");
        itp.findViewById(R.id.button_view).performClick();
        assertFalse(itp.isFinishing());
        assertTrue(new DBEvent().getList(car).isEmpty());
        ((DateInput) itp.findViewById(R.id.NewMemo_dueDate)).setValue(inDays(20));
        ((EditText) itp.findViewById(R.id.NewMemo_Description)).setText("la service Auto Sud");
        itp.findViewById(R.id.button_view).performClick();
        // With a due date set, the save closes the form and stores one ITP event whose "anual"
        // choice became YEARLY.
        assertTrue(itp.isFinishing());
        List<Event> saved = new DBEvent().getList(car);
        assertEquals(1, saved.size());
        assertEquals(Event.Type.ITP, saved.get(0).type);
        assertEquals(Event.AlertRecurrence.YEARLY, saved.get(0).alertRecurrence);

        // a memo, with its own title
        checklist.findViewById(R.id.btnAddNote).performClick();
        NewEventActivity_ memo = next(checklist, NewEventActivity_.class);
        ((EditText) memo.findViewById(R.id.NewMemo_title_memo)).setText("Schimb anvelope");
        ((DateInput) memo.findViewById(R.id.NewMemo_dueDate)).setValue(inDays(40));
        pick(memo.findViewById(R.id.NewMemo_Alert), "Cu o zi inainte");
        pick(memo.findViewById(R.id.NewMemo_Recurrent), "niciodata");
        memo.findViewById(R.id.button_view).performClick();
        // The memo is a second event for the same car, made from btnAddNote rather than from a
        // checklist row.
        assertEquals(2, new DBEvent().getList(car).size());

        // the ITP row now shows its event; edited (every two years), then deleted
        back(checklist);
        tapRow(rows, "ITP");
        NewEventActivity_ edit = next(checklist, NewEventActivity_.class);
        // Back on the checklist, the ITP row now opens the saved event with its alert already
        // filled in.
        assertEquals("Cu o saptamana inainte", ((TextView) edit.findViewById(R.id.NewMemo_Alert)).getText().toString());
        pick(edit.findViewById(R.id.NewMemo_Recurrent), "la 2 ani");
        edit.findViewById(R.id.button_view).performClick();
        Event itpNow = null;
        for (Event e : new DBEvent().getList(car)) if (e.type == Event.Type.ITP) itpNow = e;
        assertEquals(Event.AlertRecurrence.TWO_YEARS, itpNow.alertRecurrence);
        assertEquals("the edit keeps the description", "la service Auto Sud", itpNow.description);
        // The count stays at 2, so the edit changed the stored event instead of adding one.
        assertEquals(2, new DBEvent().getList(car).size());
        back(checklist);
        tapRow(rows, "ITP");
        NewEventActivity_ del = next(checklist, NewEventActivity_.class);
        del.findViewById(R.id.NewMemo_btnDeleteEvent).performClick();
        // The delete asks for confirmation, and the positive button confirms it. Only the memo
        // remains.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(del.isFinishing());
        List<Event> left = new DBEvent().getList(car);
        assertEquals(1, left.size());
        assertEquals("Schimb anvelope", left.get(0).name);
    }

    static Event event(long car, Event.Type type, String name, int inDays, Event.AlertRecurrence every) {
        // Writes the event straight into DBEvent, skipping the form. Every event made here has an
        // empty description, a one-day alert and a due date from inDays.
        Event e = new Event();
        e.vehicleID = car;
        e.type = type;
        e.name = name;
        e.description = "";
        e.dueDate = inDays(inDays);
        e.alertPreTime = Event.AlertPreTime.ONE_DAY;
        e.alertRecurrence = every;
        new DBEvent().add(e);
        return e;
    }

    static List<String> due(List<Event> events) {
        List<String> out = new ArrayList<>();
        // Each event becomes "name yyyy-MM-dd", in the order DBEvent.getList returns them.
        for (Event e : events) out.add(e.name + " " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(e.dueDate.getTime()));
        return out;
    }

    static String day(int inDays, int field, int amount) {
        // The expected due date shifted by one field. For example, day(10, Calendar.YEAR, 1) is
        // the date ten days from now, one year later.
        Calendar c = inDays(inDays);
        c.add(field, amount);
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void eventsDoneMakesTheNextOccurrence() throws Exception {
        MasinaMeaActivity_ myCar = myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        // A monthly memo due in 5 days and a yearly RCA due in 10 days.
        event(car, Event.Type.MEMO, "Schimb ulei", 5, Event.AlertRecurrence.MONTHLY);
        event(car, Event.Type.RCA, "RCA", 10, Event.AlertRecurrence.YEARLY);

        // My car shows the next event; a tap opens the list of them
        back(myCar);
        ListView next = myCar.findViewById(R.id.eventList);
        tapRow(next, "Schimb ulei");
        EventListActivity_ list = next(myCar, EventListActivity_.class);
        ListView rows = list.findViewById(R.id.elEvents);
        assertTrue(screen(list).containsAll(List.of("Schimb ulei", "RCA", "lunar", "anual")));

        // details: done, and the next year's RCA is due
        tapRow(rows, "RCA");
        EventDetailsActivity_ details = next(list, EventDetailsActivity_.class);
        assertTrue(screen(details).contains("nerealizat"));
        // Ticking RCA done changes its status text and moves its stored due date on by one year.
        // The memo keeps its date.
        details.findViewById(R.id.cb_event).performClick();
        assertTrue(screen(details).toString(), screen(details).stream().anyMatch(t -> t.startsWith("realizat pe ")));
        assertEquals(List.of("Schimb ulei " + day(5, Calendar.DATE, 0), "RCA " + day(10, Calendar.YEAR, 1)), due(new DBEvent().getList(car)));

        // in the list: the memo ticked done makes next month's; unticked, that one goes again
        back(list);
        // The list is laid out so its row views exist. find returns the matching text view, and
        // the loop climbs to the row that is a direct child of the list to reach its llComplete
        // control.
        layout(rows);
        View memoRow = find(rows, "Schimb ulei");
        while (memoRow.getParent() != rows) memoRow = (View) memoRow.getParent();
        memoRow.findViewById(R.id.llComplete).performClick();
        // The monthly memo ticked done moves on by one month.
        assertEquals(List.of("Schimb ulei " + day(5, Calendar.MONTH, 1), "RCA " + day(10, Calendar.YEAR, 1)), due(new DBEvent().getList(car)));
        back(list);
        list.findViewById(R.id.button_view).performClick();
        EventHistoryActivity_ history = next(list, EventHistoryActivity_.class);
        assertTrue(screen(history).containsAll(List.of("Schimb ulei", "RCA")));
        ListView done = history.findViewById(R.id.elEvents);
        layout(done);
        View doneMemo = find(done, "Schimb ulei");
        while (doneMemo.getParent() != done) doneMemo = (View) doneMemo.getParent();
        // In the history, unticking the memo moves its due date back to the original day five days
        // ahead.
        doneMemo.findViewById(R.id.llComplete).performClick();
        assertEquals(List.of("Schimb ulei " + day(5, Calendar.DATE, 0), "RCA " + day(10, Calendar.YEAR, 1)), due(new DBEvent().getList(car)));

        // a memo is edited from its details, with its title
        back(list);
        tapRow(rows, "Schimb ulei");
        EventDetailsActivity_ memo = next(list, EventDetailsActivity_.class);
        // The details screen's send button opens the edit form with the memo's title filled in.
        // Renaming it keeps the due date.
        memo.findViewById(R.id.button_view).performClick();
        NewEventActivity_ edit = next(memo, NewEventActivity_.class);
        EditText title = edit.findViewById(R.id.NewMemo_title_memo);
        assertEquals("Schimb ulei", title.getText().toString());
        title.setText("Schimb ulei si filtre");
        edit.findViewById(R.id.button_view).performClick();
        assertEquals(List.of("Schimb ulei si filtre " + day(5, Calendar.DATE, 0), "RCA " + day(10, Calendar.YEAR, 1)), due(new DBEvent().getList(car)));
    }
}
