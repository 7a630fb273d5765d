/*
 * Checks the rules under the car screens mostly on the tables and models themselves, building only
 * a few screens: recurring events, the choice of next event, km readings, journey totals, cost
 * types and the event time picker. Before each test one car is added with DBMasina and marked
 * final, and its id is kept in `car` for the helpers that read or write events, readings and
 * journeys. event adds a MEMO event, stored and open look events up or list them as name and day,
 * and reading adds a km reading dated some days back. Unlike the job tests, this class does not
 * extend BackendTestBase.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.MyCarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import com.quaterio.solleno.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.Expense;
import net.zenvevik.android.solleno.database.v2.models.FuelSupply;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.widget.inputs.DateInput;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the my-car jobs rest on: event recurrence and due dates, km checks, journey totals. */
@RunWith(RobolectricTestRunner.class)
public class MyCarRulesTest {
    /**
     * Id of the car saved by aSavedCar, set afresh before each test.
     */
    long car;

    @Before
    public void aSavedCar() throws Exception {
        freshDatabase();
        Masina m = new Masina();
        m.registration_number = "B 11 AAA";
        m.brand_name = "Dacia";
        m.model_name = "Logan";
        m.type = Masina.Type.CAR;
        car = new DBMasina().add(m);
        new DBMasina().setFinal(car);
    }

    /**
     * Formats with the default time zone and only the date part, so times of day never affect
     * comparisons.
     */
    static String day(Calendar c) {
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Returns the first of the car's events with that name in list order, or null when none has
     * it.
     */
    Event stored(String name) {
        for (Event e : new DBEvent().getList(car)) if (e.name.equals(name)) return e;
        return null;
    }

    List<String> open() {
        List<String> out = new ArrayList<>();
        // Lists each event getList returns for the car as its name and due day.
        for (Event e : new DBEvent().getList(car)) out.add(e.name + " " + day(e.dueDate));
        return out;
    }

    /**
     * Events made here differ only in name, due date and recurrence; all are MEMO events with an
     * empty description and an ON_TIME alert.
     */
    void event(String name, Calendar due, Event.AlertRecurrence every) {
        Event e = new Event();
        e.vehicleID = car;
        e.type = Event.Type.MEMO;
        e.name = name;
        e.description = "";
        e.dueDate = due;
        e.alertPreTime = Event.AlertPreTime.ON_TIME;
        e.alertRecurrence = every;
        new DBEvent().add(e);
    }

    @Test
    public void eachRecurrenceMakesOneNextOccurrenceItsPeriodLater() {
        // Next year keeps every date in the future, and January 31 makes month-based periods land
        // past the end of shorter months: monthly from Jan 31 gives Feb 28, or 29 in a leap year.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Calendar jan31 = Calendar.getInstance();
        jan31.set(year, Calendar.JANUARY, 31, 9, 0, 0);
        for (Event.AlertRecurrence r : Event.AlertRecurrence.values()) event(r.name(), (Calendar) jan31.clone(), r);
        // generateNext runs once per event; the second call for MONTHLY shows that an open next
        // occurrence stops a duplicate.
        for (Event.AlertRecurrence r : Event.AlertRecurrence.values()) new DBEvent().generateNext(stored(r.name()));
        // asked again while the next one is open, nothing more is added
        new DBEvent().generateNext(stored("MONTHLY"));

        boolean leap = new java.util.GregorianCalendar().isLeapYear(year);
        List<String> expected = new ArrayList<>();
        // Each original stays listed on Jan 31 next to the occurrence it produced; recurrences
        // with no extra line below, such as NEVER, add nothing.
        for (Event.AlertRecurrence r : Event.AlertRecurrence.values()) expected.add(r.name() + " " + year + "-01-31");
        expected.add("TWO_WEEKS " + year + "-02-14");
        expected.add("MONTHLY " + year + "-02-" + (leap ? 29 : 28));
        // Three months from Jan 31 is cut back to Apr 30, while six months lands on Jul 31, which
        // exists.
        expected.add("QUARTERLY " + year + "-04-30");
        expected.add("HALF_YEARLY " + year + "-07-31");
        expected.add("YEARLY " + (year + 1) + "-01-31");
        expected.add("TWO_YEARS " + (year + 2) + "-01-31");
        List<String> got = open();
        // Both lists are sorted because the order getList returns is not part of the rule.
        java.util.Collections.sort(got);
        java.util.Collections.sort(expected);
        assertEquals(expected, got);
    }

    @Test
    public void theNextEventIsTheEarliestOpenOneFromTodayOn() {
        // Today at midnight, so "Azi" sits at the very start of today and must still count as from
        // today on.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        Calendar yesterday = (Calendar) midnight.clone();
        yesterday.add(Calendar.DATE, -1);
        Calendar later = (Calendar) midnight.clone();
        later.add(Calendar.DATE, 3);
        event("Ieri", yesterday, Event.AlertRecurrence.NEVER);
        event("Peste trei zile", later, Event.AlertRecurrence.NEVER);
        event("Azi", (Calendar) midnight.clone(), Event.AlertRecurrence.NEVER);
        // Yesterday's event is skipped and today's wins over the one three days away.
        assertEquals("Azi", new DBEvent().getNextEvent(car).get(0).name);

        // once today's is done, the next is three days away; undone, it is next again
        Event today = stored("Azi");
        // Marking done moves the event into history and out of the next slot; marking it undone
        // puts it back.
        new DBEvent().setDone(today, true);
        assertEquals("Peste trei zile", new DBEvent().getNextEvent(car).get(0).name);
        assertEquals(List.of("Azi"), names(new DBEvent().getHistoryList(car)));
        new DBEvent().setDone(today, false);
        assertEquals("Azi", new DBEvent().getNextEvent(car).get(0).name);
    }

    static List<String> names(List<Event> events) {
        List<String> out = new ArrayList<>();
        for (Event e : events) out.add(e.name);
        return out;
    }

    void reading(long km, int daysAgo) {
        KilometersUpdate k = new KilometersUpdate();
        k.carID = car;
        k.value = km;
        k.date = Calendar.getInstance();
        k.date.add(Calendar.DATE, -daysAgo);
        new DBUpdateKM().add(k);
    }

    List<Long> readings() {
        List<Long> out = new ArrayList<>();
        for (KilometersUpdate k : new DBUpdateKM().getList(car)) out.add(k.value);
        return out;
    }

    @Test
    public void aNewReadingMustPassTheLatestAndAnEditOnlyTheOneBefore() throws Exception {
        // Two readings, 14000 ten days ago and 15000 five days ago; readings() lists them newest
        // first, as the assertions show.
        reading(14000, 10);
        reading(15000, 5);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), KilometersUpdateActivity_.class).putExtra("carID", car);
        KilometersUpdateActivity_ km = Robolectric.buildActivity(KilometersUpdateActivity_.class, i).setup().get();
        EditText value = km.findViewById(R.id.KilometersUpdate_Value);

        // An empty value shows a toast whose text is read from the toast's own message view.
        value.setText("");
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(km.getString(R.string.KilometersUpdate_EmptyMessage),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // Saving 15000, equal to the latest reading, adds nothing: the list stays 15000, 14000.
        value.setText("15000");
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(List.of(15000L, 14000L), readings());

        // the latest may be corrected down to just above the one before, not to it
        tapRow(km.findViewById(R.id.KilometersUpdate_lvData), "15.000 km");
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        // 14000 equals the reading before and is refused; 14001 is one above it, so it replaces
        // 15000 and the car's km follows.
        value.setText("14000");
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(List.of(15000L, 14000L), readings());
        value.setText("14001");
        km.findViewById(R.id.KilometersUpdate_btnSave).performClick();
        assertEquals(List.of(14001L, 14000L), readings());
        assertEquals(14001, new DBMasina().get(car).usage_info.km_no);

        // an older reading offers no change
        tapRow(km.findViewById(R.id.KilometersUpdate_lvData), "14.000 km");
        // Tapping an older row must not show an action dialog with the SelectAction text.
        assertFalse(alert() != null && alert().equals(km.getString(R.string.SelectAction)));
    }

    /**
     * Returns the day daysFromNow days from now at the given hour, with minutes, seconds and
     * milliseconds at zero.
     */
    static Calendar at(int daysFromNow, int hour) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, daysFromNow);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    @Test
    public void journeyTotals() {
        // The journey is worked out in memory only; nothing here touches the database.
        Journey j = new Journey();
        j.beginningDate = at(-3, 8);
        j.endDate = at(-1, 20);
        j.beginningKm = 45000;
        j.endKm = 45480;
        Expense parking = new Expense();
        parking.cost = 20;
        Expense toll = new Expense();
        toll.cost = 35;
        j.expenseList.add(parking);
        j.expenseList.add(toll);
        FuelSupply full = new FuelSupply();
        full.totalCost = 300;
        full.quantity = 50;
        FuelSupply top = new FuelSupply();
        top.totalCost = 120;
        top.quantity = 20;
        j.fuelSupplyList.add(full);
        j.fuelSupplyList.add(top);
        j.setKm();
        j.setCost();
        // Distance is 45480 - 45000 = 480; cost is 20 + 35 + 300 + 120 = 475, expenses and fuel
        // totals together; fuel is 50 + 20 = 70.
        assertEquals(480, j.km);
        assertEquals(475, j.cost);
        assertEquals(70, j.getFuelQuantity());
        // 2 days and 12 hours count as 2 whole days
        assertEquals(2, j.getDurationInDays());
        // Day -3 at 08:00 to day -1 at 20:00 is 2 days and 12 hours, counted as 2, and that
        // journey has ended in the past.
        assertTrue(j.isCompleted());
        assertFalse(j.isFromFuture());

        // an end reading below the start gives no distance
        j.endKm = 44000;
        // 44000 is below the 45000 start, so setKm gives 0 rather than a negative distance.
        j.setKm();
        assertEquals(0, j.km);
        // a trip still under way (no end km, ends in the past) is not completed; a planned one is from the future
        j.endKm = 0;
        // An end km of 0 with an end date in the past counts as not completed.
        assertFalse(j.isCompleted());
        j.beginningDate = at(2, 8);
        j.endDate = at(4, 8);
        assertTrue(j.isFromFuture());
    }

    @Test
    public void aJourneyUnderWayHeadsTheTravelBookAndAnEndBelowTheStartIsRefused() throws Exception {
        // One finished journey in the past and one begun yesterday with neither end date nor end
        // km.
        Journey past = new Journey();
        past.carID = car;
        past.title = "Brasov";
        past.beginningDate = at(-10, 8);
        past.endDate = at(-8, 20);
        past.beginningKm = 44000;
        past.endKm = 44500;
        new DBJourney().add(past);
        Journey now = new Journey();
        now.carID = car;
        now.title = "Constanta";
        now.beginningDate = at(-1, 8);
        now.beginningKm = 45000;
        new DBJourney().add(now);

        Intent i = new Intent(RuntimeEnvironment.getApplication(), TravelBookActivity_.class).putExtra("masinaID", car);
        TravelBookActivity_ book = Robolectric.buildActivity(TravelBookActivity_.class, i).setup().get();
        // The journey under way fills the current-journey slot and is left out of the list, where
        // the finished one appears.
        assertEquals("Constanta", ((android.widget.TextView) book.findViewById(R.id.item_current_journey_title)).getText().toString());
        assertTrue(texts(book.findViewById(R.id.travel_book_list)).contains("Brasov"));
        assertFalse(texts(book.findViewById(R.id.travel_book_list)).contains("Constanta"));

        // the journey under way opens for editing; its end km below the start is refused
        book.findViewById(R.id.item_current_journey).performClick();
        NewJourneyActivity_ edit = next(book, NewJourneyActivity_.class);
        assertEquals("45000", ((EditText) edit.findViewById(R.id.NewJourney_BegKm)).getText().toString());
        ((DateInput) edit.findViewById(R.id.NewJourney_EndDate)).setValue(at(0, 0));
        ((EditText) edit.findViewById(R.id.NewJourney_EndKm)).setText("44900");
        // 44900 is below the 45000 start, so saving shows the km conflict toast and the form stays
        // open.
        edit.findViewById(R.id.button_view).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(edit.getString(R.string.Journey_KMConflictMessage), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.NewJourney_EndKm)).setText("45300");
        // 45300 is accepted; the dialog that follows is answered with the negative button, the
        // form finishes, and the stored distance is 45300 - 45000 = 300.
        edit.findViewById(R.id.button_view).performClick();
        answer(android.content.DialogInterface.BUTTON_NEGATIVE);
        assertTrue(edit.isFinishing());
        Journey done = null;
        for (Journey j : new DBJourney().getList(car)) if (j.title.equals("Constanta")) done = j;
        assertEquals(300, done.km);
    }

    /** Long-presses a cost type in the open picker; true when it offers to delete it. */
    static boolean offersToDelete(String type) {
        // Lays out the picker's window so its rows have views, climbs from the row's text to the
        // first long-clickable ancestor and long-presses it; a new dialog with an alert message
        // counts as an offer to delete.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View root = picker.getWindow().getDecorView();
        layout(root);
        android.view.View row = find(root, type);
        while (!row.isLongClickable()) row = (android.view.View) row.getParent();
        row.performLongClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return org.robolectric.shadows.ShadowDialog.getLatestDialog() != picker && alert() != null;
    }

    @Test
    public void onlyCostTypesTheUserAddedCanBeDeleted() throws Exception {
        // An empty journey is put in the shared DataStore before the screen is built without an
        // intent.
        net.zenvevik.android.solleno.datalayer.DataStore.getInstance().journey = new Journey();
        AddExpenseActivity_ costs = Robolectric.buildActivity(AddExpenseActivity_.class).setup().get();
        costs.findViewById(R.id.AddExpense_CostTypell).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // The built-in types Parcare and Alta offer no delete; a type added through DBCostType
        // does once the picker is reopened.
        assertFalse(offersToDelete("Parcare"));
        assertFalse(offersToDelete("Alta"));
        new net.zenvevik.android.solleno.database.v2.tables.DBCostType().add("Pod");
        costs.findViewById(R.id.AddExpense_CostTypell).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(offersToDelete("Pod"));
    }

    @Test
    public void thePickedTimeShowsWhereItWasTappedAndGoesIntoTheDueDate() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewEventActivity_.class)
                .putExtra("eventType", Event.Type.ITP).putExtra("carID", car);
        // The form is opened for an ITP event of the test car, and its due day is set five days
        // ahead.
        NewEventActivity_ form = Robolectric.buildActivity(NewEventActivity_.class, i).setup().get();
        ((DateInput) form.findViewById(R.id.NewMemo_dueDate)).setValue(at(5, 0));
        form.findViewById(R.id.NewMemo_tvTimePicker).performClick();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        // The time is set with updateTime and confirmed; after the looper runs, the label shows
        // 10:30.
        time.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("10:30", ((android.widget.TextView) form.findViewById(R.id.NewMemo_tvTimePicker)).getText().toString());
        pick(form.findViewById(R.id.NewMemo_Alert), "La timp");
        pick(form.findViewById(R.id.NewMemo_Recurrent), "niciodata");
        // Alert and recurrence are chosen by their visible option text before saving.
        form.findViewById(R.id.button_view).performClick();
        Calendar due = new DBEvent().getList(car).get(0).dueDate;
        // The stored due date keeps the day from the date input and takes hour and minute from the
        // time picker; neither is zero-padded here, which fits 10:30.
        assertEquals(day(at(5, 0)) + " 10:30", day(due) + " " + due.get(Calendar.HOUR_OF_DAY) + ":" + due.get(Calendar.MINUTE));
    }
}
