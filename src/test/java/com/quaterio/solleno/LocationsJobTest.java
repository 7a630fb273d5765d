/*
 * Drives the location screens with Robolectric against the backend replacement that
 * BackendTestBase provides. Each next screen is built from the intent the previous one recorded as
 * started, read through Shadows.shadowOf(...).getNextStartedActivity(). Asynchronous loads are
 * awaited with AppHost.waitFor, which polls a condition, or with AdsTestKit.settle when the point
 * is that nothing changes. Static state shared between screens
 * (LocationVariabliles.storedLocation, VizibleLocation.locatieDetalii, ServiceInArea.rxModified)
 * is read or set directly, so setUp resets it together with the database before every test.
 */
package com.quaterio.solleno;

import static com.quaterio.solleno.AdsTestKit.bar;
import static com.quaterio.solleno.AdsTestKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixnonia.mstd.modules.homepage.HomepageFooterMenuCell;
import com.solleno.storage.LocationVariabliles;
import com.solleno.storage.VizibleLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Services in the area from the home screen's footer, the route to one, a location in full with its reviews, edits and favourite, adding one, promotions. */
@RunWith(RobolectricTestRunner.class)
public class LocationsJobTest extends BackendTestBase {
    @Before
    public void setUp() throws Exception {
        // Rebuilds the app's database before every test; the favourites test expects exactly one
        // saved location, which would not hold if an earlier test's save remained.
        AppHost.freshDatabase();
                // Clears the statically stored position; the promotions test relies on it being
                // null, so the promotions list stays unloaded until a fix is simulated.
                LocationVariabliles.storedLocation = null;
    }

    /**
     * Counts only the data rows, because the adapter's count includes the header and footer views
     * added to the list; a count of 7 with one header and one footer gives 5.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Home screen, the footer cell "Service-uri", then the first service near the user in full. */
    private DescriereLocatieActivity firstServiceNearby() throws Exception {
        // Places the user in Bucharest before the home screen starts; the detail intent below is
        // expected to carry latitude "44.4268" taken from that position.
        AdsTestKit.inBucharest();
        SolleNoActivity home = HomeJobTest.startHome();
        LinearLayout footer = home.findViewById(R.id.footerMenuList);
        while (Shadows.shadowOf(home).getNextStartedActivity() != null) ;
        // Clicks the main container of each footer cell whose label reads "Service-uri"; if no
        // cell matches, nothing starts and the intent read on the next line is null.
        for (int k = 0; k < footer.getChildCount(); k++)
            if ("Service-uri".contentEquals(((HomepageFooterMenuCell) footer.getChildAt(k)).label.getText()))
                footer.getChildAt(k).findViewById(R.id.mainContainer).performClick();
        ServiceInArea area = Robolectric.buildActivity(ServiceInArea.class, Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        ListView list = (ListView) area.findViewById(R.id.rl_servicii_auto);
        // The first data row's index follows the header views; the wait below needs the adapter
        // count above first + 1, so with one header at least three entries, counting any footers.
        int first = list.getHeaderViewsCount();
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > first + 1));
        // Builds the view of the first data row and clicks it, which makes the list start the
        // detail screen carrying the user's position as string extras.
        list.getAdapter().getView(first, null, list).performClick();
        Intent detail = Shadows.shadowOf(area).getNextStartedActivity();
        assertEquals("44.4268", detail.getStringExtra("yourPositionLatitude"));
        DescriereLocatieActivity d = Robolectric.buildActivity(DescriereLocatieActivity.class, detail).setup().get();
        // The detail screen fills its title asynchronously, so the caller receives it only once
        // the title text is non-empty.
        assertTrue(AppHost.waitFor(() -> ((TextView) d.findViewById(R.id.ads_dl_titlu)).getText().length() > 0));
        return d;
    }

    @Test
    public void nearbyServiceInFullTakesAReviewAnEditAndBecomesAFavourite() throws Exception {
        DescriereLocatieActivity d = firstServiceNearby();
        String title = ((TextView) d.findViewById(R.id.ads_dl_titlu)).getText().toString();
        assertTrue(title.length() > 0);
        // The title shown must equal the one in the static VizibleLocation.locatieDetalii, which
        // the route test also reads for the service's coordinates.
        assertEquals(title, VizibleLocation.locatieDetalii.getTitle());

        d.findViewById(R.id.ads_dl_btn_comentarii).performClick();
        ComentariiLocatieActivity reviews = Robolectric.buildActivity(ComentariiLocatieActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        ListView reviewList = (ListView) reviews.findViewById(R.id.lv_comentarii_locatie_list);
        assertTrue(AppHost.waitFor(() -> reviewList.getAdapter() != null));
        // Number of reviews before a new one is added, counting data rows only.
        int before = rows(reviewList);

        d.findViewById(R.id.ads_dl_btn_adauga_comentariu).performClick();
        AdaugaComentariuLocatieActivity add = Robolectric.buildActivity(AdaugaComentariuLocatieActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edt_adauga_recenzia_nume)).setText("Ion");
        ((EditText) add.findViewById(R.id.edt_adauga_recenzia_email)).setText("ion@example.com");
        ((EditText) add.findViewById(R.id.edt_adauga_recenzia_titlul_recenziei)).setText("Bun");
        ((EditText) add.findViewById(R.id.edt_adauga_recenzia_descriere)).setText("Service rapid si corect.");
        // Chooses four stars, then submits the review through the action-bar right button; the
        // test waits for the add screen to set result code 3.
        add.findViewById(R.id.btn_adauga_recenzia_stele_4).performClick();
        add.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(add).getResultCode() == 3));

        // Reopens the reviews from the detail screen so a new list is loaded, which must show
        // exactly one row more than before.
        d.findViewById(R.id.ads_dl_btn_comentarii).performClick();
        ComentariiLocatieActivity again = Robolectric.buildActivity(ComentariiLocatieActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        ListView againList = (ListView) again.findViewById(R.id.lv_comentarii_locatie_list);
        assertTrue(AppHost.waitFor(() -> againList.getAdapter() != null && rows(againList) == before + 1));

        d.findViewById(R.id.ads_dl_btn_editeaza).performClick();
        EditeazaLocatieActivity edit = Robolectric.buildActivity(EditeazaLocatieActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        // The edit screen must start with the location's current name in its name field.
        assertEquals(title, ((EditText) edit.findViewById(R.id.edt_editeaza_denumirea)).getText().toString());

        // Saving from the detail screen must make a newly built favourites screen list exactly one
        // entry; this depends on setUp's fresh database.
        d.findViewById(R.id.ads_dl_btn_salveaza).performClick();
        AutoLocatiiSalvateActivity favourites = Robolectric.buildActivity(AutoLocatiiSalvateActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> ((ListView) favourites.findViewById(R.id.rl_servicii_auto)).getAdapter() != null
                && ((ListView) favourites.findViewById(R.id.rl_servicii_auto)).getAdapter().getCount() == 1));
    }

    @Test
    public void routeOnTheMapRunsFromTheUserToTheService() throws Exception {
        DescriereLocatieActivity d = firstServiceNearby();
        d.findViewById(R.id.ads_dl_btn_traseu).performClick();
        MapTracker map = Robolectric.buildActivity(MapTracker.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        TextView road = (TextView) map.findViewById(R.id.description);
        // Waits for a route description of the form "Traseu", a number with one decimal, then
        // "km", such as "Traseu 3.4 km".
        assertTrue(AppHost.waitFor(() -> road.getText().toString().matches("Traseu \\d+\\.\\d km")));
        // a two-point route centres the map on its end: the service
        GeoPoint centre = ((MapView) map.findViewById(R.id.mapview)).getMapCenter();
        // Map coordinates are integers in millionths of a degree, so the stored latitude string is
        // scaled by 1E6 and truncated by the cast; 44.5 gives 44500000.
        assertEquals((int) (Double.parseDouble(VizibleLocation.locatieDetalii.getLatitude()) * 1E6), centre.getLatitudeE6());
        assertEquals((int) (Double.parseDouble(VizibleLocation.locatieDetalii.getLongitude()) * 1E6), centre.getLongitudeE6());
    }

    /** The add-location screen in Bucharest, with the first kind of location chosen in its dialog. */
    static AdaugaLocatieActivity newLocationOfTheFirstKind() throws Exception {
        AdsTestKit.inBucharest();
        AdaugaLocatieActivity a = Robolectric.buildActivity(AdaugaLocatieActivity.class).setup().get();
        // Clicking the kind-of-location row opens a dialog, which is then read back as the latest
        // dialog shown.
        a.findViewById(R.id.ll_adaugalocatie_tipcaroserie).performClick();
        Dialog kinds = ShadowDialog.getLatestDialog();
        ListView list = (ListView) kinds.findViewById(R.id.lv_dialog1lv);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        // Selects the entry at position 0 and saves it, so the form has a kind of location before
        // the caller fills in the text fields.
        list.performItemClick(null, 0, 0);
        kinds.findViewById(R.id.bt_dialog1lv_salveaza).performClick();
        return a;
    }

    @Test
    public void newLocationIsSentAndTheFormCleared() throws Exception {
        AdaugaLocatieActivity a = newLocationOfTheFirstKind();
        // The ids and values arrays are paired by index, so both must keep the same length and
        // order.
        int[] ids = {R.id.et_adaugalocatie_titlu, R.id.et_adaugalocatie_address, R.id.et_adauga_locatie_telefon,
                R.id.et_adaugalocatie_descriere, R.id.et_adaugalocatie_email, R.id.et_adaugalocatie_website};
        String[] values = {"Vulcanizare Nord", "Str. Nordului 1", "0722111222", "Non-stop", "nord@example.com", "nord.example"};
        for (int k = 0; k < ids.length; k++)
            ((EditText) a.findViewById(ids[k])).setText(values[k]);
        a.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        // An emptied title field is taken as the sign that the location was sent and the form
        // reset.
        assertTrue(AppHost.waitFor(() -> ((EditText) a.findViewById(R.id.et_adaugalocatie_titlu)).getText().toString().isEmpty()));

        // the cleared form shows no kind of location, so a second one is not sent until a kind is chosen
        for (int k = 0; k < ids.length; k++)
            ((EditText) a.findViewById(ids[k])).setText(values[k]);
        // Second submit after the reset, with no kind chosen; settle lets pending work run, and
        // the title still in place shows the form was neither sent nor cleared.
        a.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        settle();
        assertEquals("Vulcanizare Nord", ((EditText) a.findViewById(R.id.et_adaugalocatie_titlu)).getText().toString());
    }

    @Test
    public void newLocationIsKeptWhenTheServerIsUnreachable() throws Exception {
        AdaugaLocatieActivity a = newLocationOfTheFirstKind();
        // Fills only title, address, phone and email, which is enough for the form to attempt a
        // send.
        int[] ids = {R.id.et_adaugalocatie_titlu, R.id.et_adaugalocatie_address, R.id.et_adauga_locatie_telefon, R.id.et_adaugalocatie_email};
        String[] values = {"Vulcanizare Nord", "Str. Nordului 1", "0722111222", "nord@example.com"};
        for (int k = 0; k < ids.length; k++)
            ((EditText) a.findViewById(ids[k])).setText(values[k]);
        // Stops the backend replacement so the submit cannot reach it; the finally block starts a
        // new one and stores it back in the shared field, even when an assertion fails.
        backend.stop();
        try {
            a.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
            // The failed send must show an alert, and after it the typed title must still be in
            // the form.
            assertTrue(AppHost.waitFor(() -> AppHost.alert() != null));
            settle();
            assertEquals("Vulcanizare Nord", ((EditText) a.findViewById(R.id.et_adaugalocatie_titlu)).getText().toString());
        } finally {
            backend = AppHost.startBackend();
        }
    }

    @Test
    public void promotionsLoadOnceThePositionIsKnown() throws Exception {
        PromotiiActivity p = Robolectric.buildActivity(PromotiiActivity.class).setup().get();
        settle();
        ListView list = (ListView) p.findViewById(R.id.lv_promotii);
        // With no stored position, the promotions screen sets no adapter even after pending work
        // has run.
        assertEquals(null, list.getAdapter());

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.4268);
        here.setLongitude(26.1025);
        here.setTime(System.currentTimeMillis());
        // Feeds a GPS fix through the shadow LocationManager; the screen must then load promotions
        // and store the position in LocationVariabliles.storedLocation, matched to within 1e-9
        // degrees.
        Shadows.shadowOf(lm).simulateLocation(here);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0));
        assertEquals(44.4268, LocationVariabliles.storedLocation.getLatitude(), 1e-9);
    }
    @Test
    public void radiusChangedOnTheMapReloadsTheList() throws Exception {
        AdsTestKit.inBucharest();
        // Opens the service list directly, with a locatieid extra of 10, instead of going through
        // the home screen.
        ServiceInArea area = Robolectric.buildActivity(ServiceInArea.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceInArea.class).putExtra("locatieid", 10)).setup().get();
        ListView list = (ListView) area.findViewById(R.id.rl_servicii_auto);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list) > 0));
        int within10 = rows(list);

        // The right bar button opens the map, whose intent must carry the current radius, 10, in
        // "rx".
        area.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        Intent map = Shadows.shadowOf(area).getNextStartedActivity();
        assertEquals(10, map.getIntExtra("rx", 0));
        // Sets the static radius that the map screen would set, then delivers RESULT_OK as the
        // map's result; the list must reload with more rows than at radius 10, and the radius
        // button must read "200 km".
        ServiceInArea.rxModified = "200";
        Shadows.shadowOf(area).receiveResult(map, android.app.Activity.RESULT_OK, null);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list) > within10));
        assertEquals("200 km", ((TextView) area.findViewById(R.id.btn_raza)).getText().toString());
    }
    @Test
    public void nameFilterKeepsTheMatchingServices() throws Exception {
        AdsTestKit.inBucharest();
        ServiceInArea area = Robolectric.buildActivity(ServiceInArea.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceInArea.class).putExtra("locatieid", 10)).setup().get();
        ListView list = (ListView) area.findViewById(R.id.rl_servicii_auto);
        // Waits for more than one row, so that filtering down to one row is a real narrowing.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list) > 1));

        area.findViewById(R.id.btn_service_in_area_filtrare).performClick();
        Intent filter = Shadows.shadowOf(area).getNextStartedActivity();
        FiltrareActivity f = Robolectric.buildActivity(FiltrareActivity.class, filter).setup().get();
        ((EditText) f.findViewById(R.id.edt_filtreazaactivity_nume)).setText("Titan");
        f.findViewById(R.id.btn_filtreazaactivity_aplica_filtre).performClick();
        // Applying the filter must finish the filter screen with RESULT_FIRST_USER; that code and
        // the filter screen's result intent are then handed back to the list as its activity
        // result.
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(f).getResultCode() == android.app.Activity.RESULT_FIRST_USER));

        Shadows.shadowOf(area).receiveResult(filter, android.app.Activity.RESULT_FIRST_USER, Shadows.shadowOf(f).getResultIntent());
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && rows(list) == 1));
        // The one remaining row, read from the adapter just after the header views, must be the
        // service whose name contains "Titan".
        assertEquals("Service Rapid Titan", ((com.solleno.serviceObjects.LocatieDinCategorie) list.getAdapter().getItem(list.getHeaderViewsCount())).getTitle());
    }
}
