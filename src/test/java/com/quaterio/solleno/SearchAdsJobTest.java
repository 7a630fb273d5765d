/*
 * Drives the ad search screens against the test backend. The form's search button starts
 * RezultateCautareActivity, whose list fills asynchronously and is awaited with AppHost.waitFor
 * before its rows are clicked. Those clicks lead into DescriereVehiculActivity, the map, and the
 * saved-search and saved-ad screens. Each step reads from its shadow the intent the previous
 * screen started, and builds the next activity from it, so steps run in the user's order. The
 * results list ends in a footer row that loads the next twenty, and several tests count around it.
 */
package com.quaterio.solleno;

import static com.quaterio.solleno.AdsTestKit.bar;
import static com.quaterio.solleno.AdsTestKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.storage.CampuriCautare;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Search ads, page them, open one, save the search and the ad, find both among the saved ones. */
@RunWith(RobolectricTestRunner.class)
public class SearchAdsJobTest extends BackendTestBase {
    /**
     * A fresh database per test, since saved-search and saved-ad counts are asserted as exact
     * values (1 and 0) that leftovers would break.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.freshDatabase();
    }

    /**
     * setup runs the whole create-to-resume cycle, so the form's buttons are wired before they are
     * clicked.
     */
    private static CautareAutoActivity form() {
        return Robolectric.buildActivity(CautareAutoActivity.class).setup().get();
    }

    private RezultateCautareActivity search() throws Exception {
        return search(form());
    }

    /**
     * Clicks the lower search button and builds the results screen from the intent the form
     * started. It then waits until the adapter exists and holds more than one item, because the
     * list fills only after the backend answers.
     */
    private RezultateCautareActivity search(CautareAutoActivity form) throws Exception {
        form.findViewById(R.id.bt_cautare_auto_cauta_jos).performClick();
        Intent results = Shadows.shadowOf(form).getNextStartedActivity();
        RezultateCautareActivity r = Robolectric.buildActivity(RezultateCautareActivity.class, results).setup().get();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        return r;
    }

    @Test
    public void searchOpensAnAdAndSharesItBySms() throws Exception {
        RezultateCautareActivity r = search();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        assertTrue(list.getAdapter().getCount() > 1);

        // A freshly made row view is clicked, which starts the detail screen for ad 0.
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = Shadows.shadowOf(r).getNextStartedActivity();
        assertEquals(DescriereVehiculActivity.class.getName(), detail.getComponent().getClassName());
        DescriereVehiculActivity d = Robolectric.buildActivity(DescriereVehiculActivity.class, detail).setup().get();
        // The price text fills in once the ad's details load. Waiting on it means the visibility
        // checks below see the loaded ad, not the empty layout.
        assertTrue(AppHost.waitFor(() -> ((TextView) d.findViewById(R.id.tv_descriere_top_pret)).getText().length() > 0));
        // a private seller's ad: no fleet panel, and with it neither the fleet's map nor its ads
        assertEquals(View.GONE, d.findViewById(R.id.ll_descriere_detalii_contact_agentie).getVisibility());
        assertFalse(d.findViewById(R.id.bt_descriere_vehicul_vezi_pe_harta).isShown());
        assertFalse(d.findViewById(R.id.bt_descriere_vehicul_toate_anunturile).isShown());

        // The SMS share button starts an intent whose sms_body starts with the ad prefix.
        d.findViewById(R.id.bt_descriere_recomanda_btnSms).performClick();
        Intent sms = Shadows.shadowOf(d).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").startsWith("Anunt auto: "));
    }

    /** A geocoder that finds no address, as a real one may answer (null). */
    @Implements(Geocoder.class)
    public static class NoAddressGeocoder {
        /**
         * While this shadow is active, Robolectric calls this in place of
         * Geocoder.getFromLocation, so every reverse lookup in that test gets null.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return null;
        }
    }

    @Test
    @Config(shadows = NoAddressGeocoder.class)
    public void aFleetOnTheMapShowsTheUserEvenWithNoAddress() throws Exception {
        AdsTestKit.inBucharest();
        RezultateCautareActivity r = search();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        int row = 0;
        while (!"1003".equals(((com.solleno.serviceObjects.Anunt) list.getAdapter().getItem(row)).getId())) row++; // a fleet's ad
        list.getAdapter().getView(row, null, list).performClick();
        DescriereVehiculActivity d = Robolectric.buildActivity(DescriereVehiculActivity.class, Shadows.shadowOf(r).getNextStartedActivity()).setup().get();
        View onMap = d.findViewById(R.id.bt_descriere_vehicul_vezi_pe_harta);
        // The map button shows only after the fleet's details load, so the test waits for it
        // before clicking.
        assertTrue(AppHost.waitFor(onMap::isShown));
        onMap.performClick();
        ViewOnMapActivity map = Robolectric.buildActivity(ViewOnMapActivity.class, Shadows.shadowOf(d).getNextStartedActivity()).setup().get();
        // the fleet's star, then the user's own marker, its address left empty
        assertTrue(AppHost.waitFor(() -> map.mapView.getOverlays().size() == 3));
    }

    @Test
    public void aNewSearchAfterTheNextTwentyStartsAtTheFirstPage() throws Exception {
        CautareAutoActivity form = form();
        ListView list = (ListView) search(form).findViewById(R.id.lv_rezultate_cautare);
        // firstPage counts the ads plus the footer, which is the last view and reads "Urmatoarele
        // 20".
        int firstPage = list.getAdapter().getCount();
        View next = list.getAdapter().getView(firstPage - 1, null, list);
        assertEquals("Urmatoarele 20", ((TextView) next).getText().toString());
        // The footer click appends the next page, so the count grows past firstPage.
        next.performClick();
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > firstPage));

        // A second search from the same form must give back exactly the first-page count. The
        // paging offset from the earlier "next twenty" must not carry into the new search.
        assertEquals(firstPage, ((ListView) search(form).findViewById(R.id.lv_rezultate_cautare)).getAdapter().getCount());
    }

    /** Runs a saved search again from its row and waits for its results. */
    static ListView rerun(CautariSalvateActivity saved, View row) throws Exception {
        // The row click starts the results screen with the saved parameters. The wait is the same
        // as in search(): adapter present, more than one item.
        row.performClick();
        Intent again = Shadows.shadowOf(saved).getNextStartedActivity();
        RezultateCautareActivity rerun = Robolectric.buildActivity(RezultateCautareActivity.class, again).setup().get();
        ListView rerunList = (ListView) rerun.findViewById(R.id.lv_rezultate_cautare);
        assertTrue(AppHost.waitFor(() -> rerunList.getAdapter() != null && rerunList.getAdapter().getCount() > 1));
        return rerunList;
    }

    @Test
    public void countySearchKeepsItsFiltersWhenSortedAndItsCountyWhenSavedAndRunAgain() throws Exception {
        CautareAutoActivity form = form();
        // Picks entry 10 in the county list and entry 2 in the transmission list. The rerun below
        // expects country id "10" on every ad.
        AdsTestKit.pick(form, R.id.ll_judet, 10);
        AdsTestKit.pick(form, R.id.ll_transmisie, 2); // Automata
        RezultateCautareActivity r = search(form);
        int found = ((ListView) r.findViewById(R.id.lv_rezultate_cautare)).getAdapter().getCount();
        // Sort option 0 reloads the list, and the count afterwards must equal the unsorted count,
        // so the filters survive the sort.
        android.app.Dialog sort = AdsTestKit.pick(r, R.id.bt_rezultate_sorteaza, 0);
        assertTrue(AppHost.waitFor(() -> r.findViewById(R.id.pb_rezultate_loading).getVisibility() == View.GONE));
        ListView sorted = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        assertEquals(found, sorted.getAdapter().getCount());
        // The action bar's right button saves the search. The wait ends once a dialog other than
        // the sort dialog is the latest.
        r.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        assertTrue(AppHost.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != sort)); // "Cautare salvata!"

        CautariSalvateActivity saved = Robolectric.buildActivity(CautariSalvateActivity.class).setup().get();
        ListView list = (ListView) saved.findViewById(R.id.lv_cautari_salvate_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Toate modelele", ((TextView) row.findViewById(R.id.tv_cell_cautari_salvate_titlu)).getText().toString());

        ListView rerunList = rerun(saved, row);
        // Footer views are left out of the loop, so only ad rows are checked for the county.
        for (int i = 0; i < rerunList.getAdapter().getCount() - rerunList.getFooterViewsCount(); i++)
            assertEquals("10", ((com.solleno.serviceObjects.Anunt) rerunList.getAdapter().getItem(i)).getCountry_id());
    }

    @Test
    public void aSearchSavedAfterTheNextTwentyRunsAgainFromTheFirstPage() throws Exception {
        RezultateCautareActivity r = search();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        int firstPage = list.getAdapter().getCount();
        // The first ad of page one is kept. The rerun must start with it, showing that the saved
        // search does not keep the second page's offset.
        String firstAd = ((com.solleno.serviceObjects.Anunt) list.getAdapter().getItem(0)).getId();
        list.getAdapter().getView(firstPage - 1, null, list).performClick(); // "Urmatoarele 20"
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() > firstPage));
        r.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        // Saving completes asynchronously, so the test polls the database until one parameter set
        // is stored.
        assertTrue(AppHost.waitFor(() -> new com.solleno.DAO.DatabaseHandler(r).getSetsParametersCount() == 1));

        CautariSalvateActivity saved = Robolectric.buildActivity(CautariSalvateActivity.class).setup().get();
        ListView savedList = (ListView) saved.findViewById(R.id.lv_cautari_salvate_list);
        ListView rerunList = rerun(saved, savedList.getAdapter().getView(0, null, savedList));
        assertEquals(firstAd, ((com.solleno.serviceObjects.Anunt) rerunList.getAdapter().getItem(0)).getId());
    }

    @Test
    public void savedAdIsListedAndDeletedWithItsAlert() throws Exception {
        RezultateCautareActivity r = search();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        list.getAdapter().getView(0, null, list).performClick();
        DescriereVehiculActivity d = Robolectric.buildActivity(DescriereVehiculActivity.class, Shadows.shadowOf(r).getNextStartedActivity()).setup().get();
        assertTrue(AppHost.waitFor(() -> ((TextView) d.findViewById(R.id.tv_descriere_top_pret)).getText().length() > 0));
        d.findViewById(R.id.bt_descriere_salveaza).performClick();
        // The save button hides once the ad is stored, and waiting for that keeps the saved list
        // from opening too early.
        assertTrue(AppHost.waitFor(() -> d.findViewById(R.id.bt_descriere_salveaza).getVisibility() == View.GONE));

        AutoSalvateActivity saved = Robolectric.buildActivity(AutoSalvateActivity.class).setup().get();
        ListView savedList = (ListView) saved.findViewById(R.id.lv_auto_salvate_list);
        assertTrue(AppHost.waitFor(() -> savedList.getAdapter() != null && savedList.getAdapter().getCount() == 1));

        // The right button puts the saved list in edit mode, which makes btn_delete visible on
        // each row.
        saved.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        View row = savedList.getAdapter().getView(0, null, savedList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_delete).getVisibility());
        row.findViewById(R.id.btn_delete).performClick();
        settle();
        // Confirming with the positive button deletes the ad, and both the adapter count and the
        // database count must then reach 0.
        AdsTestKit.latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(() -> savedList.getAdapter().getCount() == 0));
        assertEquals(0, saved.db.getAnunturiSalvateCount());
    }

    @Test
    public void noSavedAdsShowsTheNote() throws Exception {
        // With the fresh database no ads are saved, so the empty note is visible while the list
        // view still exists.
        AutoSalvateActivity saved = Robolectric.buildActivity(AutoSalvateActivity.class).setup().get();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.tv_auto_salvate_gol).getVisibility());
        assertNotNull(saved.findViewById(R.id.lv_auto_salvate_list));
    }
    /**
     * Collects the prices of ad rows only, skipping footer views and any item that is not an
     * Anunt. Each price must parse as an int or parseInt throws.
     */
    private static java.util.List<Integer> prices(ListView list) {
        java.util.List<Integer> out = new java.util.ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.solleno.serviceObjects.Anunt)
                out.add(Integer.parseInt(((com.solleno.serviceObjects.Anunt) item).getPrice()));
        }
        return out;
    }

    @Test
    public void brandPickedInTheFormNarrowsTheResultsAndPriceSortOrdersThem() throws Exception {
        CautareAutoActivity form = Robolectric.buildActivity(CautareAutoActivity.class).setup().get();
        // The brand row opens MarcaActivity, and the intent the form started is used to build it.
        form.findViewById(R.id.rl_cautare_auto_marca_model).performClick();
        MarcaActivity brands = Robolectric.buildActivity(MarcaActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        ListView brandList = (ListView) brands.findViewById(R.id.lv_marci_list);
        assertTrue(AppHost.waitFor(() -> brandList.getAdapter() != null));
        // Item positions count header views, so the first real brand sits at
        // getHeaderViewsCount().
        int first = brandList.getHeaderViewsCount();
        brandList.performItemClick(brandList.getAdapter().getView(first, null, brandList), first, brandList.getAdapter().getItemId(first));
        // The pick is read back from CampuriCautare's static field, which the form's following
        // search relies on.
        String brand = CampuriCautare.id_brand;
        assertNotNull(brand);

        form.findViewById(R.id.bt_cautare_auto_cauta_jos).performClick();
        RezultateCautareActivity r = Robolectric.buildActivity(RezultateCautareActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        int all = list.getAdapter().getCount();
        // Every ad title, footer excluded, must begin with the brand name the picker stored.
        for (int i = 0; i < all - list.getFooterViewsCount(); i++)
            assertTrue(((com.solleno.serviceObjects.Anunt) list.getAdapter().getItem(i)).getTitle().startsWith(CampuriCautare.marca_name));

        // Sort option 0 must give ascending prices. The list is compared with a sorted copy:
        // prices [5000, 3000] would fail against [3000, 5000]. The label must also read "Pret
        // crescator".
        AdsTestKit.pick(r, R.id.bt_rezultate_sorteaza, 0);
        assertTrue(AppHost.waitFor(() -> r.findViewById(R.id.pb_rezultate_loading).getVisibility() == View.GONE));
        java.util.List<Integer> sorted = prices((ListView) r.findViewById(R.id.lv_rezultate_cautare));
        java.util.List<Integer> expected = new java.util.ArrayList<Integer>(sorted);
        java.util.Collections.sort(expected);
        assertEquals(expected, sorted);
        assertEquals("Pret crescator", ((TextView) r.findViewById(R.id.tv_rezultate_sorteaza)).getText().toString());
    }
}
