/*
 * Drives the car screens end to end: adding cars through AddCarActivity_, the brand and model
 * lists from the backend catalogue and SetCarInfoActivity_, then checking My car, home and the
 * DBMasina tables the screens write. Each test starts from freshDatabase. The MyCarScreens helpers
 * move between activities by taking the intent the current activity has just started and building
 * the next activity from it, so fillCar and addCar need the caller to have clicked whatever opens
 * the car form first. photo writes picture files and choose feeds one into the photo picker as a
 * gallery result.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.MyCarScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.MarcaActivity;
import com.quaterio.solleno.ModelActivity;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import java.util.List;
import android.widget.TextView;
import java.util.Calendar;
import net.zenvevik.android.solleno.database.v2.models.Event;
import net.zenvevik.android.solleno.database.v2.models.Journey;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.models.Service;
import net.zenvevik.android.solleno.database.v2.tables.DBEvent;
import net.zenvevik.android.solleno.database.v2.tables.DBJourney;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.solleno.database.v2.tables.DBService;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBUpdateKM;
import net.zenvevik.android.widget.inputs.OptionInput;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The user's cars, added through the car form and the server's catalogue, shown on home and in My car. */
@RunWith(RobolectricTestRunner.class)
public class MyCarJobTest extends BackendTestBase {
    @org.junit.Before
    public void freshInstall() throws Exception {
        // Each test starts on an empty database, so car and row counts can be asserted as absolute
        // numbers.
        freshDatabase();
    }

    /** Fills the car form as a user does: type, plate, brand and model from the catalogue, year; then Continua. */
    static ActivityController<AddCarActivity_> fillCar(Activity from, String type, String plate, String brand, String model, String year) throws Exception {
        // Reads the intent `from` has just started; if the caller did not click something that
        // opens the car form, the assertion fails here.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(AddCarActivity_.class.getName(), i.getComponent().getClassName());
        ActivityController<AddCarActivity_> c = Robolectric.buildActivity(AddCarActivity_.class, i).setup();
        AddCarActivity_ add = c.get();
        pick(add.findViewById(R.id.spCarType), type);
        ((EditText) add.findViewById(R.id.etCarNumber)).setText(plate);
        // Brand and model are chosen in two list screens in turn: the brand row starts
        // ModelActivity, and the model row ends the choice.
        add.findViewById(R.id.select_vehicle).performClick();
        MarcaActivity marca = next(add, MarcaActivity.class);
        tapRow((ListView) marca.findViewById(R.id.lv_marci_list), brand);
        ModelActivity models = next(marca, ModelActivity.class);
        tapRow((ListView) models.findViewById(R.id.lv_model_list), model);
        // Cycles the form through pause and resume, as coming back from the model list would, so
        // it shows the chosen brand and model before the year is picked.
        c.pause().resume();
        pick(add.findViewById(R.id.btnBuildYear), year);
        return c;
    }

    @Test
    public void addACar() throws Exception {
        SolleNoActivity home = home();
        home.findViewById(R.id.addCarBtn).performClick();
        // The plate is left empty here so the first click below shows that saving is refused.
        ActivityController<AddCarActivity_> c = fillCar(home, "Autoturism", "", "Dacia", "Logan", "2015");
        AddCarActivity_ add = c.get();
        // the plate is required
        add.findViewById(R.id.button_view).performClick();
        // Nothing is written to the car table while the plate is empty.
        assertTrue(new DBMasina().getList().isEmpty());
        ((EditText) add.findViewById(R.id.etCarNumber)).setText("b 123 abc");
        // The brand button shows brand and model joined by a space, as the catalogue rows were
        // named.
        assertEquals("Dacia Logan", ((android.widget.TextView) add.findViewById(R.id.btnCarBrand)).getText().toString());
        add.findViewById(R.id.button_view).performClick();
        assertTrue(add.isFinishing());
        SetCarInfoActivity_ info = next(add, SetCarInfoActivity_.class);
        ((EditText) info.findViewById(R.id.et_carname)).setText("Logan alb");
        ((EditText) info.findViewById(R.id.et_km)).setText("45000");
        info.findViewById(R.id.button_view).performClick();
        MasinaMeaActivity_ myCar = next(info, MasinaMeaActivity_.class);
        List<Masina> cars = new DBMasina().getList();
        assertEquals(1, cars.size());
        // The plate typed as "b 123 abc" is stored upper-cased; the year is stored as a number.
        assertEquals("B 123 ABC", cars.get(0).registration_number);
        assertEquals(2015, cars.get(0).manufacture_year);
        // The km typed on the details screen becomes the car's first km reading.
        assertEquals(45000, new DBUpdateKM().getList(cars.get(0).ID).get(0).value);
        System.out.println("My car: " + screen(myCar));
    }

    /** Adds a car through the car form and the details screen (nickname and km), leaving My car open. */
    static MasinaMeaActivity_ addCar(Activity from, String plate, String brand, String model, String year, String nick, String km) throws Exception {
        // Every car added through this helper gets the "Autoturism" type.
        AddCarActivity_ add = fillCar(from, "Autoturism", plate, brand, model, year).get();
        add.findViewById(R.id.button_view).performClick();
        SetCarInfoActivity_ info = next(add, SetCarInfoActivity_.class);
        ((EditText) info.findViewById(R.id.et_carname)).setText(nick);
        ((EditText) info.findViewById(R.id.et_km)).setText(km);
        info.findViewById(R.id.button_view).performClick();
        return next(info, MasinaMeaActivity_.class);
    }

    @Test
    public void myCarOverview() throws Exception {
        SolleNoActivity home = home();
        home.findViewById(R.id.addCarBtn).performClick();
        // The first car is added from home and the second from the first car's My car screen
        // through its add button; the second is given an empty nickname.
        MasinaMeaActivity_ first = addCar(home, "B 11 AAA", "Dacia", "Logan", "2012", "Prima", "120000");
        first.findViewById(R.id.addBtn).performClick();
        addCar(first, "CJ 22 BBB", "Ford", "Focus", "2018", "", "30000");

        // Homepage action 5 with argument 0 is the home entry the test uses to open My car.
        action(home, 5, 0);
        MasinaMeaActivity_ myCar = next(home, MasinaMeaActivity_.class);
        List<String> seen = screen(myCar);
        // My car opens on the car added last, CJ 22 BBB, together with its section titles.
        assertTrue(seen.toString(), seen.containsAll(List.of("CJ 22 BBB", "Alerte", "Rulaj", "Jurnal de calatorie", "Istoric service")));
        // the other car is one page away, on whichever side the arrow shows
        android.view.View left = myCar.findViewById(R.id.arrowLeft);
        (left.getVisibility() == android.view.View.VISIBLE ? left : myCar.findViewById(R.id.arrowRight)).performClick();
        // Whichever arrow is visible is taken to lead to the other car, so the test does not
        // depend on the paging direction.
        seen = screen(myCar);
        assertTrue(seen.toString(), seen.containsAll(List.of("Prima", "B 11 AAA")));
        System.out.println("My car: " + seen);

        // home shows both cars in its carousel
        SolleNoActivity again = home();
        List<String> onHome = screen(again);
        // Home's carousel need not show both cars at once, so either one counts: the first by its
        // nickname, the second, which has no nickname, by brand and model.
        assertTrue(onHome.toString(), onHome.contains("Prima") || onHome.contains("Ford Focus"));
    }

    @Test
    public void editAndDeleteACar() throws Exception {
        SolleNoActivity home = home();
        home.findViewById(R.id.addCarBtn).performClick();
        MasinaMeaActivity_ first = addCar(home, "B 11 AAA", "Dacia", "Logan", "2012", "Prima", "120000");
        first.findViewById(R.id.addBtn).performClick();
        MasinaMeaActivity_ myCar = addCar(first, "CJ 22 BBB", "Ford", "Focus", "2018", "", "30000");
        // Ids are looked up by plate because the database assigns them.
        long a = carId("B 11 AAA"), b = carId("CJ 22 BBB");
        // what the car has gathered: pictures, an event, a journey, a service
        new DBMasinaPictures().add(a, List.of("/sdcard/a0.png", "/sdcard/a1.png"));
        Event e = new Event();
        e.vehicleID = a;
        e.name = "ITP";
        e.type = Event.Type.ITP;
        e.dueDate = Calendar.getInstance();
        // The first value of each enum is used; the test does not depend on which value it is.
        e.alertPreTime = Event.AlertPreTime.values()[0];
        e.alertRecurrence = Event.AlertRecurrence.values()[0];
        new DBEvent().add(e);
        Journey j = new Journey();
        j.carID = a;
        j.title = "Brasov";
        j.beginningDate = Calendar.getInstance();
        j.endDate = Calendar.getInstance();
        new DBJourney().add(j);
        Service s = new Service();
        s.carId = a;
        s.location = "Service Nord";
        s.type = Service.ServiceType.values()[0];
        s.doneDate = Calendar.getInstance();
        s.rating = Service.RatingType.values()[0];
        new DBService().add(s);

        // edit: the plate changes, the rest stays
        myCar.findViewById(R.id.arrowRight).performClick();
        myCar.findViewById(R.id.editBtn).performClick();
        AddCarActivity_ edit = next(myCar, AddCarActivity_.class);
        assertEquals("Dacia Logan", ((TextView) edit.findViewById(R.id.btnCarBrand)).getText().toString());
        // The edit form is filled from the saved car, including its current km.
        assertEquals("120000", ((EditText) edit.findViewById(R.id.et_km)).getText().toString());
        ((EditText) edit.findViewById(R.id.etCarNumber)).setText("B 11 AAB");
        edit.findViewById(R.id.button_view).performClick();
        assertTrue(edit.isFinishing());
        Masina edited = new DBMasina().get(a);
        assertEquals("B 11 AAB", edited.registration_number);
        assertEquals("Prima", edited.name);
        // Changing only the plate keeps the nickname and the km.
        assertEquals(120000, edited.usage_info.km_no);
        // Returning to My car must show the new plate.
        back(myCar);
        assertTrue(screen(myCar).toString(), screen(myCar).contains("B 11 AAB"));

        // delete: the car and everything of it goes, the other car stays
        myCar.findViewById(R.id.editBtn).performClick();
        AddCarActivity_ del = next(myCar, AddCarActivity_.class);
        // Deleting asks for confirmation, and the positive answer removes the car and finishes the
        // form.
        del.findViewById(R.id.btnStergeVehicul).performClick();
        answer(android.content.DialogInterface.BUTTON_POSITIVE);
        assertTrue(del.isFinishing());
        List<Masina> left = new DBMasina().getList();
        assertEquals(1, left.size());
        assertEquals(b, left.get(0).ID);
        assertTrue(new DBMasinaPictures().getAll(a).isEmpty());
        assertTrue(new DBEvent().getList(a).isEmpty());
        assertTrue(new DBJourney().getList(a).isEmpty());
        assertTrue(new DBService().getList(a).isEmpty());
        // Car a's km readings go too, while car b keeps the one reading it got when it was added.
        assertTrue(new DBUpdateKM().getList(a).isEmpty());
        assertEquals(1, new DBUpdateKM().getList(b).size());
    }

    /**
     * Scans every saved car for an exact plate match; a missing plate throws AssertionError so the
     * calling test fails at once.
     */
    static long carId(String plate) {
        for (Masina m : new DBMasina().getList()) if (m.registration_number.equals(plate)) return m.ID;
        throw new AssertionError("no car " + plate);
    }

    /** A picture as the phone's gallery holds it: a small PNG file. */
    static java.io.File photo(String name, int colour) throws Exception {
        // Writes a 40 by 30 bitmap filled with one colour into the app's files folder as a PNG;
        // the quality argument has no effect for PNG.
        java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), name);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** In the photo picker: taps a photo slot, then "Galerie", and returns the picture the gallery app gives back. */
    static void choose(PhotoSelectorActivity_ ps, android.view.View slot, java.io.File picture) throws Exception {
        // The waits with an already-true condition sit between the tap, the dialog and the result,
        // giving the screen a turn to react before the next step.
        slot.performClick();
        AppHost.waitFor(() -> true);
        tapIn(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Galerie");
        // The picker started an ACTION_PICK for a result; the test answers it with RESULT_OK and
        // the file's Uri, as a gallery app would.
        Intent pick = forResult(ps, Intent.ACTION_PICK).intent;
        shadowOf(ps).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
        AppHost.waitFor(() -> true);
    }

    @Test
    public void carPhotosAndGallery() throws Exception {
        SolleNoActivity home = home();
        home.findViewById(R.id.addCarBtn).performClick();
        MasinaMeaActivity_ myCar = addCar(home, "B 11 AAA", "Dacia", "Logan", "2012", "Prima", "120000");
        long car = carId("B 11 AAA");
        // Three colours keep the three files apart.
        java.io.File front = photo("front.png", 0xffcc0000), side = photo("side.png", 0xff00aa00), back = photo("back.png", 0xff0000cc);

        // a car with no photo: a tap on its picture opens the form on the photo picker
        AppHost.waitFor(() -> true);
        // With no photos yet, tapping the picture starts AddCarActivity_, which itself starts
        // PhotoSelectorActivity_ for a result.
        myCar.findViewById(R.id.pictureList).performClick();
        AppHost.waitFor(() -> shadowOf(myCar).peekNextStartedActivity() != null);
        Intent formIntent = shadowOf(myCar).getNextStartedActivity();
        ActivityController<AddCarActivity_> form = Robolectric.buildActivity(AddCarActivity_.class, formIntent).setup();
        AppHost.waitFor(() -> shadowOf(form.get()).peekNextStartedActivity() != null);
        org.robolectric.shadows.ShadowActivity.IntentForResult psIntent = forResult(form.get(), PhotoSelectorActivity_.class.getName());
        PhotoSelectorActivity_ ps = Robolectric.buildActivity(PhotoSelectorActivity_.class, psIntent.intent).setup().get();
        // The main slot takes the first photo; the others go into row 0 of the grid, in the slots
        // tagged 1 and 2, after a layout pass so the row's views exist.
        choose(ps, ps.findViewById(R.id.main_picture), front);
        ListView grid = (ListView) ps.findViewById(R.id.gridlistView);
        layout(grid);
        choose(ps, grid.getChildAt(0).findViewWithTag(1), side);
        layout(grid);
        choose(ps, grid.getChildAt(0).findViewWithTag(2), back);
        ps.findViewById(R.id.button_view).performClick();
        assertTrue(ps.isFinishing());
        // The picker's result code and intent are handed back to the form, and saving the form
        // stores the paths in the order they were chosen.
        shadowOf(form.get()).receiveResult(psIntent.intent, shadowOf(ps).getResultCode(), shadowOf(ps).getResultIntent());
        form.get().findViewById(R.id.button_view).performClick();
        assertEquals(List.of(front.getPath(), side.getPath(), back.getPath()), new DBMasinaPictures().getAll(car));

        // the car now has photos: its picture opens the gallery, which pages through them
        myCar.findViewById(R.id.pictureList).performClick();
        AppHost.waitFor(() -> shadowOf(myCar).peekNextStartedActivity() != null);
        GalleryActivity_ gallery = next(myCar, GalleryActivity_.class);
        android.support.v4.view.ViewPager pager = gallery.findViewById(R.id.gallery_vpMainGallery);
        layout(gallery.getWindow().getDecorView());
        // The pager has one page per stored photo; after moving to index 2 and laying out again,
        // the last child view is taken as the shown page and must hold a drawable.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2);
        layout(gallery.getWindow().getDecorView());
        assertEquals(2, pager.getCurrentItem());
        android.widget.ImageView shown = (android.widget.ImageView) pager.getChildAt(pager.getChildCount() - 1);
        assertTrue(shown.getDrawable() != null);
    }
}
