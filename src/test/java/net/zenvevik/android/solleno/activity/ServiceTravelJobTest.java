/*
 * Tests the car's service history and its travel book against a fresh local database. Entries are
 * typed into the screens and saved, then read back through the DB table classes to check what was
 * stored, including the car's km in DBMasina. Screens are reached by tapping, and next returns the
 * activity that the tap started. Dialogs raised by a save are answered with answer, and a positive
 * answer to the km question updates the car's km. Helpers build fixed-hour dates relative to today
 * and format stored services and expenses as short strings for comparison.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.MyCarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBServicePictures;
import net.zenvevik.android.widget.inputs.DateInput;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The car's service history and its travel book. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTravelJobTest extends BackendTestBase {
    @Before
    public void freshInstall() throws Exception {
        // Each test starts from an empty database, so counts and lists below see only what that
        // test saved.
        freshDatabase();
    }

    /**
     * Fixes the time at 10:00 so that a date set from it does not depend on the moment the test
     * runs; at changes only the hour afterwards.
     */
    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /**
     * A null type leaves the type spinner as it is, which the edit step uses to keep the stored
     * type.
     */
    static void fillService(Activity s, String type, Calendar date, String km, String cost, String where, String what) throws Exception {
        if (type != null) pick(s.findViewById(R.id.AddService_ServiceType), type);
        ((DateInput) s.findViewById(R.id.AddService_ServiceDate)).setValue(date);
        ((EditText) s.findViewById(R.id.AddService_Kilometers)).setText(km);
        // the keyboard gives whole numbers, as the cost is read
        assertEquals(0, ((EditText) s.findViewById(R.id.AddService_Cost)).getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((EditText) s.findViewById(R.id.AddService_Cost)).setText(cost);
        ((EditText) s.findViewById(R.id.AddService_Location)).setText(where);
        ((EditText) s.findViewById(R.id.AddService_Actions)).setText(what);
    }

    static List<String> services(long car) {
        List<String> out = new ArrayList<>();
        // Each stored service becomes "type km cost", in the order getList returns them.
        for (Service s : new DBService().getList(car)) out.add(s.type + " " + s.kilometers + " " + s.cost);
        return out;
    }

    @Test
    public void serviceHistory() throws Exception {
        MasinaMeaActivity_ myCar = CarLogJobTest.myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        java.io.File bill = MyCarJobTest.photo("factura.png", 0xff886600);
        tap(myCar, "Istoric service");
        ServiceHistoryActivity_ history = next(myCar, ServiceHistoryActivity_.class);
        history.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ add = next(history, AddServiceActivity_.class);

        // a periodic service needs its km
        fillService(add, "Revizie periodica", daysAgo(10), "", "800", "Service Nord", "Ulei si filtre");
        // Saving without km leaves the screen open and stores nothing.
        add.findViewById(R.id.button_view).performClick();
        assertFalse(add.isFinishing());
        assertTrue(services(car).isEmpty());

        // with km and the bill's photo; the car's km goes up when the user agrees
        ((EditText) add.findViewById(R.id.AddService_Kilometers)).setText("50000");
        add.findViewById(R.id.btnAddPhotos).performClick();
        // The photo picker is started for a result, so the test builds it from that intent,
        // selects the bill in its first grid row, and feeds its result code and intent back into
        // the service screen.
        ShadowActivity.IntentForResult psIntent = forResult(add, PhotoSelectorActivity_.class.getName());
        PhotoSelectorActivity_ ps = org.robolectric.Robolectric.buildActivity(PhotoSelectorActivity_.class, psIntent.intent).setup().get();
        ListView grid = ps.findViewById(R.id.gridlistView);
        layout(grid);
        MyCarJobTest.choose(ps, grid.getChildAt(0).findViewWithTag(1), bill);
        ps.findViewById(R.id.button_view).performClick();
        shadowOf(add).receiveResult(psIntent.intent, shadowOf(ps).getResultCode(), shadowOf(ps).getResultIntent());
        add.findViewById(R.id.button_view).performClick();
        // The km typed (50000) is above the car's saved value, so saving asks whether to copy them
        // to the car; the positive answer closes the screen and stores 50000 on the car.
        assertEquals("KM introdusi sunt mai mari decat ultima valoare salvata in Masina mea.\nVrei sa actualizezi km cu aceasta valoare si in Masina mea? ", alert());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());
        assertEquals(50000, new DBMasina().get(car).usage_info.km_no);

        // an older repair: no km question
        back(history);
        history.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ repair = next(history, AddServiceActivity_.class);
        // A repair at 40000 km and 30 days ago stays below the car's km, so saving closes at once
        // without the question.
        fillService(repair, "Reparatii", daysAgo(30), "40000", "1200", "Service Sud", "Ambreiaj");
        repair.findViewById(R.id.button_view).performClick();
        assertTrue(repair.isFinishing());
        assertEquals(List.of("Revizie periodica 50000 800", "Reparatii 40000 1200"), services(car));
        // The first listed service is the periodic one, and its id is used to read the pictures
        // linked to it.
        long periodic = new DBService().getList(car).get(0).ID;
        assertEquals(List.of(bill.getPath()), new DBServicePictures().getAll(periodic));

        // details, then edit: a typo in km and date mended at once
        back(history);
        assertTrue(screen(history).containsAll(List.of("Revizie periodica", "Reparatii")));
        tapRow(history.findViewById(R.id.servicehistoryListView), "Revizie periodica");
        ServiceDetailsActivity_ details = next(history, ServiceDetailsActivity_.class);
        assertTrue(screen(details).toString(), screen(details).containsAll(List.of("Revizie periodica", "Ulei si filtre", "Service Nord")));
        details.findViewById(R.id.button_view).performClick();
        AddServiceActivity_ edit = next(details, AddServiceActivity_.class);
        assertEquals("50000", ((EditText) edit.findViewById(R.id.AddService_Kilometers)).getText().toString());
        // The edit keeps the type (null) and lowers km to 49000 and the date by a day; saving must
        // close the screen, and the latest toast text is shown if it does not.
        fillService(edit, null, daysAgo(9), "49000", "800", "Service Nord", "Ulei si filtre");
        edit.findViewById(R.id.button_view).performClick();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast(), edit.isFinishing());
        assertEquals(List.of("Revizie periodica 49000 800", "Reparatii 40000 1200"), services(car));
        // Editing the service leaves its bill picture linked to it.
        assertEquals(List.of(bill.getPath()), new DBServicePictures().getAll(periodic));

        // a long press on a row deletes it
        back(history);
        layout(history.findViewById(R.id.servicehistoryListView));
        View row = find(history.findViewById(R.id.servicehistoryListView), "Reparatii");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        // The long press asks for confirmation, and the positive answer removes only the repair.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Revizie periodica 49000 800"), services(car));
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Same day as daysAgo, but at the given hour; a negative days value gives a future date.
     */
    static Calendar at(int daysAgo, int hour) {
        Calendar c = daysAgo(daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c;
    }

    /** On the expense screen: picks a cost type (and names a new one under "Alta"), a date and a price, then saves. */
    static void expense(AddExpenseActivity_ e, String type, String newType, int daysAgo, String price) throws Exception {
        // The cost type is chosen from a list in a dialog, which is found as the latest dialog and
        // tapped by its item text.
        e.findViewById(R.id.AddExpense_CostTypell).performClick();
        AppHost.waitFor(() -> true);
        tapIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), type);
        // A name is typed only when the chosen type is "Alta", where the screen offers a field for
        // a new type.
        if (newType != null) ((EditText) e.findViewById(R.id.AddExpense_AddCostType_Name)).setText(newType);
        ((DateInput) e.findViewById(R.id.AddExpense_Date)).setValue(at(daysAgo, daysAgo == 0 ? 0 : 12)); // the screen takes only past moments
        assertEquals(0, ((EditText) e.findViewById(R.id.AddExpense_Price)).getInputType() & android.text.InputType.TYPE_NUMBER_FLAG_DECIMAL);
        ((EditText) e.findViewById(R.id.AddExpense_Price)).setText(price);
        e.findViewById(R.id.button_view).performClick();
    }

    static void fuel(FuelSupplyActivity_ f, int daysAgo, String where, String price, String litres) {
        ((DateInput) f.findViewById(R.id.FuelSupply_Date)).setValue(at(daysAgo, 12));
        ((EditText) f.findViewById(R.id.FuelSupply_Location)).setText(where);
        ((EditText) f.findViewById(R.id.FuelSupply_Price)).setText(price);
        ((EditText) f.findViewById(R.id.FuelSupply_Quantity)).setText(litres);
        f.findViewById(R.id.button_view).performClick();
    }

    /**
     * Lists each expense of the journey as its cost type name and cost, sorted, so the check does
     * not depend on the stored order.
     */
    static List<String> expenses(net.zenvevik.android.solleno.database.v2.models.Journey j) {
        List<String> out = new ArrayList<>();
        List<net.zenvevik.android.solleno.database.v2.models.CostType> types = new net.zenvevik.android.solleno.database.v2.tables.DBCostType().getList();
        for (net.zenvevik.android.solleno.database.v2.models.Expense e : j.expenseList) out.add(e.getCostTypeString(types) + " " + e.cost);
        java.util.Collections.sort(out);
        return out;
    }

    /** The new-journey screen, opened from the travel book of My car. */
    static NewJourneyActivity_ newJourney(MasinaMeaActivity_ myCar) throws Exception {
        // The travel book opens from the My car screen, and its add button opens the new-journey
        // screen.
        tap(myCar, "Jurnal de calatorie");
        TravelBookActivity_ book = next(myCar, TravelBookActivity_.class);
        book.findViewById(R.id.button_view).performClick();
        return next(book, NewJourneyActivity_.class);
    }

    /** Two fuel supplies entered on a journey: Ploiesti (300 RON, 50 l) and Brasov (140 RON, 20 l). */
    static FuelSupplyActivity_ twoFuelSupplies(NewJourneyActivity_ trip) throws Exception {
        // Each save on the fuel screen raises a dialog; the negative answer keeps the screen open
        // for the next entry, which is how both supplies go into one screen.
        trip.findViewById(R.id.NewJourney_Fuel_Add).performClick();
        FuelSupplyActivity_ fuel = next(trip, FuelSupplyActivity_.class);
        fuel(fuel, 3, "Ploiesti", "300", "50");
        answer(DialogInterface.BUTTON_NEGATIVE);
        fuel(fuel, 1, "Brasov", "140", "20");
        answer(DialogInterface.BUTTON_NEGATIVE);
        return fuel;
    }

    @Test
    public void travelBook() throws Exception {
        MasinaMeaActivity_ myCar = CarLogJobTest.myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        tap(myCar, "Jurnal de calatorie");
        TravelBookActivity_ book = next(myCar, TravelBookActivity_.class);
        book.findViewById(R.id.button_view).performClick();
        NewJourneyActivity_ trip = next(book, NewJourneyActivity_.class);

        // a journey needs its title
        ((DateInput) trip.findViewById(R.id.NewJourney_BegDate)).setValue(at(3, 8));
        ((EditText) trip.findViewById(R.id.NewJourney_BegKm)).setText("45000");
        ((DateInput) trip.findViewById(R.id.NewJourney_EndDate)).setValue(at(1, 20));
        ((EditText) trip.findViewById(R.id.NewJourney_EndKm)).setText("45601");
        // Dates and km are filled but the title is empty, so saving neither closes the screen nor
        // stores a journey.
        trip.findViewById(R.id.button_view).performClick();
        assertFalse(trip.isFinishing());
        assertTrue(new net.zenvevik.android.solleno.database.v2.tables.DBJourney().getList(car).isEmpty());
        ((EditText) trip.findViewById(R.id.NewJourney_Title)).setText("Brasov");

        // expenses: two of the default types and a new type named under "Alta"; one is then edited
        trip.findViewById(R.id.NewJourney_OtherExpenses_Add).performClick();
        AddExpenseActivity_ costs = next(trip, AddExpenseActivity_.class);
        expense(costs, "Parcare", null, 2, "20");
        answer(DialogInterface.BUTTON_NEGATIVE);
        expense(costs, "Taxa de drum", null, 2, "35");
        answer(DialogInterface.BUTTON_NEGATIVE);
        expense(costs, "Alta", "Pod", 1, "15");
        answer(DialogInterface.BUTTON_NEGATIVE);
        ListView costRows = costs.findViewById(R.id.AddExpense_Gridview);
        // Tapping a row and answering positive loads that expense for editing; its price is then
        // changed from 20 to 25.
        tapRow(costRows, "Parcare");
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) costs.findViewById(R.id.AddExpense_Price)).setText("25");
        costs.findViewById(R.id.button_view).performClick();
        // Here the positive answer after saving closes the expense screen.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(costs.isFinishing());
        back(trip);
        // The edited parking cost plus the toll and the new type give 25 + 35 + 15 = 75 RON.
        assertEquals("75 RON", text(trip, R.id.NewJourney_OtherExpensesCost));

        // fuel supplies: two, one edited
        FuelSupplyActivity_ fuel = twoFuelSupplies(trip);
        // The Brasov supply is edited from 140 RON and 20 l to 155 RON and 25 l, so fuel comes to
        // 300 + 155 = 455 RON.
        tapRow(fuel.findViewById(R.id.JourneyReport_lvFuelList), "Brasov");
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) fuel.findViewById(R.id.FuelSupply_Price)).setText("155");
        ((EditText) fuel.findViewById(R.id.FuelSupply_Quantity)).setText("25");
        fuel.findViewById(R.id.button_view).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        back(trip);
        assertEquals("455 RON", text(trip, R.id.NewJourney_FuelCost));

        // saved; the car's km follows the journey's end when the user agrees
        trip.findViewById(R.id.button_view).performClick();
        // Saving asks whether the car's km should follow the journey's end km; the positive answer
        // stores 45601 on the car.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(trip.isFinishing());
        assertEquals(45601, new DBMasina().get(car).usage_info.km_no);
        net.zenvevik.android.solleno.database.v2.models.Journey saved = new net.zenvevik.android.solleno.database.v2.tables.DBJourney().getList(car).get(0);
        // Journey km are end minus start, 45601 - 45000 = 601, and its cost is 75 of expenses plus
        // 455 of fuel, which is 530.
        assertEquals(601, saved.km);
        assertEquals(530, saved.cost);
        assertEquals(List.of("Parcare 25", "Pod 15", "Taxa de drum 35"), expenses(saved));
        assertEquals(2, saved.fuelSupplyList.size());

        // a day trip, no fuel
        back(book);
        book.findViewById(R.id.button_view).performClick();
        NewJourneyActivity_ day = next(book, NewJourneyActivity_.class);
        ((EditText) day.findViewById(R.id.NewJourney_Title)).setText("Sinaia");
        ((DateInput) day.findViewById(R.id.NewJourney_BegDate)).setValue(at(0, 0));
        ((EditText) day.findViewById(R.id.NewJourney_BegKm)).setText("45601");
        ((DateInput) day.findViewById(R.id.NewJourney_EndDate)).setValue(at(0, 0));
        ((EditText) day.findViewById(R.id.NewJourney_EndKm)).setText("45751");
        day.findViewById(R.id.NewJourney_OtherExpenses_Add).performClick();
        AddExpenseActivity_ dayCosts = next(day, AddExpenseActivity_.class);
        expense(dayCosts, "Pod", null, 0, "10");
        answer(DialogInterface.BUTTON_POSITIVE);
        back(day);
        day.findViewById(R.id.button_view).performClick();
        // The negative answer keeps the car's km at 45601, although this trip ends at 45751.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(45601, new DBMasina().get(car).usage_info.km_no);

        // the journey report of each
        back(book);
        assertTrue(screen(book).toString(), screen(book).containsAll(List.of("Brasov", "Sinaia")));
        tapRow(book.findViewById(R.id.travel_book_list), "Brasov");
        JourneyReportActivity_ report = next(book, JourneyReportActivity_.class);
        assertEquals("601 km / 530 RON", text(report, R.id.JurnalCalatorie_KmPerCost));
        assertEquals("75 RON", text(report, R.id.JurnalCalatorie_AltiCosturi));
        assertEquals("455 RON", text(report, R.id.JurnalCalatorie_PretCombustibil));
        // Litres are 50 + 25 = 75, and the average price is the unrounded double 455 / 75 turned
        // into a string, so the screen must show the same digits.
        assertEquals("75", text(report, R.id.JurnalCalatorie_LitriCombustibil));
        assertEquals(String.valueOf(455.0 / 75) + " RON / litru", text(report, R.id.JurnalCalatorie_PretMediuCarburanti));
        // The trip runs from three days ago to one day ago, which gives 2 days and 601 / 2 = 300.5
        // km per day.
        assertEquals("2", text(report, R.id.JurnalCalatorie_DaysNo));
        assertEquals("300.5", text(report, R.id.JurnalCalatorie_DistantaParcursaZi));
        back(book);
        tapRow(book.findViewById(R.id.travel_book_list), "Sinaia");
        JourneyReportActivity_ dayReport = next(book, JourneyReportActivity_.class);
        // The day trip gives 45751 - 45601 = 150 km, and its one expense is 10 RON.
        assertEquals("150 km / 10 RON", text(dayReport, R.id.JurnalCalatorie_KmPerCost));

        // a long press deletes a journey
        back(book);
        layout(book.findViewById(R.id.travel_book_list));
        View row = find(book.findViewById(R.id.travel_book_list), "Sinaia");
        while (!row.isLongClickable()) row = (View) row.getParent();
        row.performLongClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Only the day trip is deleted, so one journey is left.
        assertEquals(1, new net.zenvevik.android.solleno.database.v2.tables.DBJourney().getList(car).size());
    }

    @Test
    public void editingAFuelSupplyAfterDeletingAnotherReplacesIt() throws Exception {
        NewJourneyActivity_ trip = newJourney(CarLogJobTest.myCar());
        FuelSupplyActivity_ fuel = twoFuelSupplies(trip);

        // Brasov is opened for editing, then Ploiesti is deleted, then the edit is saved
        tapRow(fuel.findViewById(R.id.JourneyReport_lvFuelList), "Brasov");
        answer(DialogInterface.BUTTON_POSITIVE);
        tapRow(fuel.findViewById(R.id.JourneyReport_lvFuelList), "Ploiesti");
        answer(DialogInterface.BUTTON_NEGATIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        ((EditText) fuel.findViewById(R.id.FuelSupply_Price)).setText("155");
        ((EditText) fuel.findViewById(R.id.FuelSupply_Quantity)).setText("25");
        fuel.findViewById(R.id.button_view).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        back(trip);
        // Only the edited Brasov supply remains, so fuel is 155 RON; a total above that would mean
        // the edit was stored beside the other supply instead of replacing it.
        assertEquals("155 RON", text(trip, R.id.NewJourney_FuelCost));
    }

    /** A planned journey saved without km closes at once and leaves the car's km as they were. */
    @Test
    public void aPlannedJourneyWithoutKmKeepsTheCarsKm() throws Exception {
        MasinaMeaActivity_ myCar = CarLogJobTest.myCar();
        long car = MyCarJobTest.carId("B 11 AAA");
        // The car's km are read before the journey so the test can check later that they did not
        // change.
        long km = new DBMasina().get(car).usage_info.km_no;
        // a car with no km history
        net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM history = new net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM();
        // Deletes every km update the car has, leaving it with no km history before the journey is
        // saved.
        for (net.zenvevik.android.solleno.database.v2.models.KilometersUpdate k : history.getList(car)) history.delete(k.ID);
        NewJourneyActivity_ trip = newJourney(myCar);
        ((EditText) trip.findViewById(R.id.NewJourney_Title)).setText("Sibiu");
        ((DateInput) trip.findViewById(R.id.NewJourney_BegDate)).setValue(at(-2, 8));
        // Saving closes at once, with no km question to answer, and stores one journey.
        trip.findViewById(R.id.button_view).performClick();
        assertTrue(trip.isFinishing());
        assertEquals(km, new DBMasina().get(car).usage_info.km_no);
        assertEquals(1, new net.zenvevik.android.solleno.database.v2.tables.DBJourney().getList(car).size());
    }
}
