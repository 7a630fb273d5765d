/*
 * Runs the car service marketplace end to end against the test backend as a signed-in user. Each
 * test first calls enterSignedInWithACar. It then either fills a request form opened by choose,
 * continues to its summary and sends it, or creates requests directly on the server with make or
 * requestWithOffers and opens them through myRequests. Results are checked on both sides: list
 * rows are drawn by asking each adapter for its views, and what the server stored is read back
 * through requests(), whose last entry is the newest. The keepsUser rule restores the app's user
 * and last opened offer after every test.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.solleno.activity.LoginOptionsActivity_;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity;
import net.zenvevik.android.solleno.activity.PhotoSelectorActivity_;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.RequestSummary_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPieseType_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestRepairType_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestRevizie;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestRevizie_;
import net.zenvevik.android.widget.inputs.EnumOptionInput;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import java.io.File;
import java.nio.file.Files;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.AcceptOfertaActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.LocationActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OfertaDetailActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OferteActivity_;
import net.zenvevik.android.widget.inputs.OptionInput;
import android.os.SystemClock;
import android.view.MotionEvent;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.MessageActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;

import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The marketplace jobs as a user does them, from the home screen's action 6. */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceJobTest extends BackendTestBase {
    /**
     * enterSignedInWithACar and the signed-out test both replace the app's user, so the rule is
     * needed to give later tests the earlier one back.
     */
    @org.junit.Rule
    public org.junit.rules.TestRule userKept = keepsUser();

    /** The titles a list of requests shows, row by row. */
    static List<String> titles(ListView list) {
        // Each row is drawn afresh from the adapter with a throwaway parent, so the titles follow
        // the adapter's current data whether or not the ListView has laid out its children.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(list.getContext()));
            out.add(((TextView) row.findViewById(R.id.titleActionBarTextView)).getText().toString());
        }
        return out;
    }

    /** A request of user 7 made straight on the server; returns its id. */
    static int make(String category, String title) throws Exception {
        // County 10 and town 1001 are the place used for requests unless a test asks for another.
        return make(category, title, "10", "1001");
    }

    static int make(String category, String title, String county, String town) throws Exception {
        // Every field makeRequest expects is sent, with only the category, title, county and town
        // varying; the new id is read from data.id_request of the response.
        return call("method", "makeRequest", "os", "Android", "id-user", "7", "id-category", category, "title", title,
                "description", "-", "location", county, "id-locality", town, "car-category", "1", "car-make", "7",
                "car-model", "701", "car-cc", "1461", "car-km", "60000", "car-fuel", "2", "contact-phone", "0722111222",
                "itp-valid-for", "", "service-history", "0", "id-subcategory", "").getJSONObject("data").getInt("id_request");
    }

    /** Home screen, action 6, the splash's continue button: "Cererile Mele". */
    static ViewOffersActivity_ myRequests() throws Exception {
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        while (shadowOf(home).getNextStartedActivity() != null) ;
        HomepageAPI.callAction(home, HomepageAPI.ACTION_SERVICE_REQUEST, null);
        Intent splashIntent = shadowOf(home).getNextStartedActivity();
        // The action opens the marketplace splash first, and the splash's continue button leads to
        // My Requests.
        assertEquals(NewRequestActivity_.class.getName(), splashIntent.getComponent().getClassName());
        NewRequestActivity_ splash = Robolectric.buildActivity(NewRequestActivity_.class, splashIntent).setup().get();
        splash.findViewById(R.id.csm_continua_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ViewOffersActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ViewOffersActivity_.class, next).setup().get();
    }

    @Test
    public void splashThenMyRequestsWithActiveAndHistoryTabs() throws Exception {
        enterSignedInWithACar();
        make("61", "Revizie veche");
        ((backend.CarServiceArea) backend.area("carservice")).advanceMinutes(8 * 24 * 60);
        // Made after eight days (8 × 24 × 60 = 11 520 minutes) have passed on the backend, so the
        // first request has moved to history while this one is active.
        make("61", "Revizie anuala");

        ViewOffersActivity_ mine = myRequests();
        ListView activeList = (ListView) mine.findViewById(R.id.listaCereriActive);
        ListView history = (ListView) mine.findViewById(R.id.listaCereriIstoric);
        // Both lists load from the server, so the test waits until each has an adapter and holds
        // its own request.
        assertTrue(AppHost.waitFor(() -> activeList.getAdapter() != null && titles(activeList).contains("Revizie anuala")
                && history.getAdapter() != null && titles(history).contains("Revizie veche")));
        TabHost tabs = (TabHost) mine.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1);
        assertEquals("tag2", tabs.getCurrentTabTag());
        // Switching tabs moves no rows between the lists: each keeps only its own request.
        assertTrue(!titles(activeList).contains("Revizie veche"));
        assertTrue(!titles(history).contains("Revizie anuala"));
        // With a row in each list, neither empty-list text is shown.
        assertEquals(View.GONE, mine.findViewById(R.id.csm_cerere_noua_text).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.csm_cerere_istoric_text).getVisibility());
    }

    /** The car, county and town of a form without a phone field (the parts form). */
    static void where(Activity form) {
        ((net.zenvevik.android.widget.inputs.OptionInput) form.findViewById(R.id.csm_masina)).setValue(car);
        // Uses the first county the splash loaded and the first town in it, as place does, but
        // sets no phone.
        net.zenvevik.android.solleno.modules.carservicemarketplace.models.CSMDistrict county = CSMDataStore.getInstance().districts.get(0);
        ((net.zenvevik.android.widget.inputs.OptionInput) form.findViewById(R.id.csm_judet)).setValue(county);
        ((net.zenvevik.android.widget.inputs.OptionInput) form.findViewById(R.id.csm_district)).setValue(county.cities.get(0));
    }

    /** Types the car's figures the revision, repair and parts forms ask for. */
    static void figures(Activity form, String km, String cc, String kw) {
        ((EditText) form.findViewById(R.id.csm_km_bord)).setText(km);
        ((EditText) form.findViewById(R.id.csm_cmc)).setText(cc);
        // The parts request passes null, which leaves the kW field as it is; fuel is always set to
        // the first VehicleFuel value.
        if (kw != null) ((EditText) form.findViewById(R.id.csm_kw)).setText(kw);
        ((EnumOptionInput) form.findViewById(R.id.sp_fuel)).setValue(VehicleFuel.values()[0]);
    }

    /** The form's continue button, then the summary it opens. */
    static RequestSummary_ summary(Activity form) throws Exception {
        // Continue must open RequestSummary_, and the summary is built from that exact intent so
        // it shows this form's data.
        next(form);
        Intent shown = shadowOf(form).getNextStartedActivity();
        assertEquals(RequestSummary_.class.getName(), shown.getComponent().getClassName());
        return Robolectric.buildActivity(RequestSummary_.class, shown).setup().get();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps send on the summary; returns the screen the success dialog's button opens. */
    static Intent sendFrom(RequestSummary_ summary) throws Exception {
        // The count is read before sending, so exactly one new request on the server can be
        // asserted.
        int before = requests().length();
        summary.findViewById(R.id.sendRequest).performClick();
        // Sending is done once the success dialog with this title shows; its neutral button starts
        // the next screen, which is returned.
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Cerere trimisa cu succes!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        assertEquals(before + 1, requests().length());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        return shadowOf(summary).getNextStartedActivity();
    }

    static JSONObject last() throws Exception {
        // requests() lists the oldest first, so the last element is the request sent most
        // recently.
        JSONArray all = requests();
        return all.getJSONObject(all.length() - 1);
    }

    @Test
    public void repairWithTwoRepairsAndAPhotoIsSummedUpSentAndListed() throws Exception {
        enterSignedInWithACar();
        // choose returns the intent that the category screen starts for category 60, and the form
        // is built from it.
        RequestReparatii_ form = Robolectric.buildActivity(RequestReparatii_.class, choose(60, "Reparatie auto")).setup().get();
        place(form, "0711222333");
        set(form, RequestReparatii.class, "extraDetails", "Zgomot la franare");
        figures(form, "120000", "1461", "66");

        // The repair picker is started from the form and rows 0 and 5 are ticked. Continue in the
        // picker sets its result, which receiveResult hands back to the form as the answer to that
        // start.
        form.findViewById(R.id.add_repair).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        RequestRepairType_ picker = Robolectric.buildActivity(RequestRepairType_.class, pick).setup().get();
        ListView repairs = (ListView) picker.findViewById(R.id.repair_type_list);
        for (int row : new int[]{0, 5})
            repairs.getAdapter().getView(row, null, new FrameLayout(picker)).findViewById(R.id.repair_type_checked).performClick();
        next(picker);
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        form.findViewById(R.id.add_photos).performClick();
        Intent photos = shadowOf(form).getNextStartedActivity();
        assertEquals(PhotoSelectorActivity_.class.getName(), photos.getComponent().getClassName());
        // A small temporary file beginning with the PNG signature bytes is returned as the chosen
        // picture, through PICTURE_LIST with RESULT_OK.
        File photo = File.createTempFile("frana", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Intent chosen = new Intent().putStringArrayListExtra(PhotoSelectorActivity.PICTURE_LIST, new ArrayList<>(List.of(photo.getPath())));
        shadowOf(form).receiveResult(photos, Activity.RESULT_OK, chosen);

        RequestSummary_ summary = summary(form);
        // The summary names the car by make and model and shows the typed kilometres.
        assertEquals("Dacia Logan", text(summary, R.id.request_textviewAutovehicul));
        assertTrue(text(summary, R.id.request_textviewAutovehiculData).contains("120000 km"));
        Intent after = sendFrom(summary);
        // sendFrom returns once the request count has grown, but the photo can reach the server
        // after that, so this waits until the last request holds one photo.
        AppHost.waitFor(() -> {
            try {
                return last().getJSONArray("photo").length() == 1;
            } catch (Exception e) {
                return false;
            }
        });

        JSONObject sent = last();
        // The two ticked repairs arrive as two subcategory ids, and the extra details text as the
        // description.
        assertEquals("[305,181]", sent.getJSONArray("id_subcategory").toString());
        assertEquals(1, sent.getJSONArray("photo").length());
        assertEquals("Zgomot la franare", sent.getString("description"));
        // The screen opened from the success dialog is My Requests, where the new request must
        // appear in the active list.
        ViewOffersActivity_ mine = Robolectric.buildActivity(ViewOffersActivity_.class, after).setup().get();
        ListView active = (ListView) mine.findViewById(R.id.listaCereriActive);
        assertTrue(AppHost.waitFor(() -> active.getAdapter() != null && titles(active).contains("Reparatie auto")));
    }

    /** The repairs ticked in the picker are still ticked after the screen turned off and on again. */
    @Test
    public void theRepairPickerKeepsItsTicksOverAPause() throws Exception {
        enterSignedInWithACar();
        CSMDataStore.getInstance().repairsList = null;
        RequestReparatii_ form = Robolectric.buildActivity(RequestReparatii_.class, choose(60, "Reparatie auto")).setup().get();
        form.findViewById(R.id.add_repair).performClick();
        org.robolectric.android.controller.ActivityController<RequestRepairType_> picker =
                Robolectric.buildActivity(RequestRepairType_.class, shadowOf(form).getNextStartedActivity()).setup();
        ListView repairs = (ListView) picker.get().findViewById(R.id.repair_type_list);
        repairs.getAdapter().getView(5, null, new FrameLayout(picker.get())).findViewById(R.id.repair_type_checked).performClick();
        // Pausing and resuming the same activity is the screen going off and on again; after it,
        // the list must still have nine rows with row 5 ticked.
        picker.pause().resume();
        assertEquals(9, repairs.getAdapter().getCount());
        assertTrue(((net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType) repairs.getAdapter().getItem(5)).checked);
    }

    @Test
    public void revisionAndPartsRequestsAreSent() throws Exception {
        enterSignedInWithACar();
        RequestRevizie_ revision = Robolectric.buildActivity(RequestRevizie_.class, choose(61, "Revizie")).setup().get();
        place(revision, "0722333444");
        // The kW figure 55 is stored by the server as car_hp, as the asserts below check.
        figures(revision, "90000", "1461", "55");
        RequestSummary_ summary = summary(revision);
        assertEquals("Revizie", text(summary, R.id.request_textviewTipCerere));
        sendFrom(summary);
        JSONObject sent = last();
        assertEquals(61, sent.getInt("id_category"));
        assertEquals(90000, sent.getInt("car_km"));
        assertEquals(55, sent.getInt("car_hp"));

        // The parts form is filled only after the revision request has been sent and checked, with
        // the same car.
        RequestPiese_ parts = Robolectric.buildActivity(RequestPiese_.class, choose(80, "Piese auto")).setup().get();
        where(parts);
        set(parts, RequestPiese.class, "extraDetails", "Far stanga");
        figures(parts, "90000", "1461", null);
        // Tapping the parts area opens the part type picker. Choosing new parts there and
        // continuing returns a result that the form receives, and it is sent as subcategory 2.
        parts.findViewById(R.id.piese_layout).performClick();
        Intent pick = shadowOf(parts).getNextStartedActivity();
        RequestPieseType_ type = Robolectric.buildActivity(RequestPieseType_.class, pick).setup().get();
        ((RadioButton) type.findViewById(R.id.piese_noi)).setChecked(true);
        next(type);
        shadowOf(parts).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        sendFrom(summary(parts));
        sent = last();
        assertEquals(80, sent.getInt("id_category"));
        assertEquals("[2]", sent.getJSONArray("id_subcategory").toString());
        assertEquals("Far stanga", sent.getString("description"));
    }

    @Test
    public void summaryOffersLoginInsteadOfSendWhenSignedOut() throws Exception {
        enterSignedInWithACar();
        // A new User replaces the signed-in one after setup, so the form is filled for a user the
        // summary must treat as signed out.
        DataStore.getInstance().user = new User();
        RequestRevizie_ revision = Robolectric.buildActivity(RequestRevizie_.class, choose(61, "Revizie")).setup().get();
        place(revision, "0722333444");
        figures(revision, "90000", "1461", "55");
        RequestSummary_ summary = summary(revision);
        // Instead of the send button, the summary shows a sign-in notice and a button that opens
        // the login options.
        assertEquals(View.GONE, summary.findViewById(R.id.sendRequest).getVisibility());
        assertEquals(View.VISIBLE, summary.findViewById(R.id.tv_info_user_must_be_signed_in).getVisibility());
        summary.findViewById(R.id.btn_auth).performClick();
        assertEquals(LoginOptionsActivity_.class.getName(), shadowOf(summary).getNextStartedActivity().getComponent().getClassName());
    }

    /** The row of a list of requests showing this title, as the list draws it. */
    static View row(ListView list, String title) {
        // Matches on the title text as the row draws it; when no row matches, the AssertionError
        // lists the titles that are present.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(list.getContext()));
            if (((TextView) row.findViewById(R.id.titleActionBarTextView)).getText().toString().equals(title)) return row;
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    /**
     * Whether the server still lists a request with this id for user 7.
     */
    static boolean held(int id) throws Exception {
        JSONArray all = requests();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return true;
        return false;
    }

    /**
     * The server's record of one request, found by id; an id that is not there fails the test.
     */
    static JSONObject request(int id) throws Exception {
        JSONArray all = requests();
        for (int i = 0; i < all.length(); i++) if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
        throw new AssertionError("no request " + id);
    }

    @Test
    public void aRequestIsDeletedFromItsEditForm() throws Exception {
        enterSignedInWithACar();
        int id = make("61", "Revizie de sters");
        ViewOffersActivity_ mine = myRequests();
        ListView active = (ListView) mine.findViewById(R.id.listaCereriActive);
        assertTrue(AppHost.waitFor(() -> active.getAdapter() != null && titles(active).contains("Revizie de sters")));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        // Earlier starts from the list screen are drained first, so the edit button's start is the
        // next one read.
        row(active, "Revizie de sters").findViewById(R.id.editeazaButton).performClick();
        Intent edit = shadowOf(mine).getNextStartedActivity();
        assertEquals(RequestRevizie_.class.getName(), edit.getComponent().getClassName());
        RequestRevizie_ form = Robolectric.buildActivity(RequestRevizie_.class, edit).setup().get();
        // Delete asks for confirmation. After the positive button, the test waits for the form to
        // finish and then checks that the server no longer lists the request.
        form.findViewById(R.id.csm_sterge).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.waitFor(form::isFinishing));
        assertTrue(!held(id));
    }

    @Test
    public void anExpiredRequestIsRenewedFromTheHistoryTab() throws Exception {
        enterSignedInWithACar();
        // Placed in county 12 and town 1201 instead of make's default.
        int id = make("61", "Revizie expirata", "12", "1201");
        ((backend.CarServiceArea) backend.area("carservice")).advanceMinutes(8 * 24 * 60);
        // After eight days the server reports the request in history; the flag is compared as a
        // string.
        assertEquals("true", request(id).getString("history"));
        ViewOffersActivity_ mine = myRequests();
        ListView history = (ListView) mine.findViewById(R.id.listaCereriIstoric);
        assertTrue(AppHost.waitFor(() -> history.getAdapter() != null && titles(history).contains("Revizie expirata")));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        View expired = row(history, "Revizie expirata");
        // An expired request with no replies offers renew, which opens the revision form for it.
        assertEquals(View.VISIBLE, expired.findViewById(R.id.prelungesteButton).getVisibility());
        expired.findViewById(R.id.prelungesteButton).performClick();
        Intent renew = shadowOf(mine).getNextStartedActivity();
        RequestRevizie_ form = Robolectric.buildActivity(RequestRevizie_.class, renew).setup().get();
        ((EditText) form.findViewById(R.id.csm_kw)).setText("55");
        next(form);
        assertTrue(AppHost.waitFor(form::isFinishing));
        JSONObject renewed = request(id);
        assertEquals("false", renewed.getString("history"));
        assertEquals(55, renewed.getInt("car_hp"));
    }

    /** The prices the offers list shows, row by row. */
    static List<String> prices(ListView list) {
        // Each row's price text, read from the adapter in the list's current order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, new FrameLayout(list.getContext())).findViewById(R.id.TVPret)).getText().toString());
        return out;
    }

    @Test
    public void offersAreListedSortedByPriceOpenedOnTheMapAndAcceptedWithHours() throws Exception {
        enterSignedInWithACar();
        // requestWithOffers moves the backend clock on by 15 minutes, so the providers have
        // answered before the list opens.
        int id = requestWithOffers();
        ViewOffersActivity_ mine = myRequests();
        ListView active = (ListView) mine.findViewById(R.id.listaCereriActive);
        assertTrue(AppHost.waitFor(() -> active.getAdapter() != null && titles(active).contains("Revizie")));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        View row = null;
        // The row is found by request id, so the test does not rely on the order of the active
        // list.
        for (int i = 0; i < active.getAdapter().getCount(); i++)
            if (((net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere) active.getAdapter().getItem(i)).ID == id)
                row = active.getAdapter().getView(i, null, new FrameLayout(mine));
        // The offers badge must begin with the count 2.
        assertTrue(((TextView) row.findViewById(R.id.oferteNoi)).getText().toString().startsWith("2"));
        row.findViewById(R.id.oferteNoi).performClick();
        OferteActivity_ offers = Robolectric.buildActivity(OferteActivity_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        ListView list = (ListView) offers.findViewById(R.id.csm_lista_oferte);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));

        // The sort button opens the order dropdown, and the item reading Pret is clicked to sort
        // by price.
        offers.findViewById(R.id.csm_oferte_sort_button).performClick();
        ListView order = (ListView) offers.findViewById(R.id.csm_oferte_dropdown);
        assertEquals(View.VISIBLE, order.getVisibility());
        View pret = null;
        for (int i = 0; i < order.getAdapter().getCount(); i++) {
            View item = order.getAdapter().getView(i, null, new FrameLayout(offers));
            if (((TextView) item.findViewById(R.id.order_oferte_item)).getText().toString().equals("Pret")) pret = item;
        }
        pret.performClick();
        List<String> shown = prices(list);
        List<Integer> values = new ArrayList<>();
        // Every non-digit is stripped so that prices compare as numbers, so a text such as "1 250
        // lei" becomes 1250; the shown list must then equal its own sorted copy.
        for (String p : shown) values.add(Integer.parseInt(p.replaceAll("[^0-9]", "")));
        List<Integer> sorted = new ArrayList<>(values);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, values);

        // The first offer, the cheapest, opens a detail screen that must show that same price and
        // an address.
        list.getAdapter().getView(0, null, new FrameLayout(offers)).findViewById(R.id.csm_oferta_right_ll).performClick();
        Intent detailIntent = shadowOf(offers).getNextStartedActivity();
        assertEquals(OfertaDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        OfertaDetailActivity detail = Robolectric.buildActivity(OfertaDetailActivity.class, detailIntent).setup().get();
        assertTrue(text(detail, R.id.csm_oferta_price).contains(String.valueOf(values.get(0))));
        assertTrue(text(detail, R.id.csm_sv_address).length() > 0);
        View map = detail.findViewById(R.id.csm_oferta_mapview);
        // A down and an up at the same point, 50 ms apart, make a tap on the map, which opens
        // LocationActivity.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(LocationActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, detail.findViewById(R.id.csm_programeaza_btn).getVisibility());
        detail.findViewById(R.id.csm_programeaza_btn).performClick();
        AcceptOfertaActivity_ accept = Robolectric.buildActivity(AcceptOfertaActivity_.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) accept.findViewById(R.id.csm_oferta_accept_nume)).setText("Ana Pop");
        ((EditText) accept.findViewById(R.id.csm_oferta_accept_telefon)).setText("0722111222");
        ((EditText) accept.findViewById(R.id.csm_oferta_accept_email)).setText("ana@posta.ro");
        ((OptionInput) accept.findViewById(R.id.csm_oferta_contactat_orar)).setValue(9);
        ((OptionInput) accept.findViewById(R.id.csm_oferta_contactat_orar_end)).setValue(17);
        // The contact hours 9 and 17 are stored on the request as "9-17", along with the accepted
        // flag and the contact name.
        accept.findViewById(R.id.csm_trimite_oferta_btn).performClick();
        assertTrue(AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Oferta acceptata cu succes!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString())));
        JSONObject accepted = request(id);
        assertEquals("true", accepted.getString("accepted"));
        assertEquals("9-17", accepted.getString("available"));
        assertEquals("Ana Pop", accepted.getString("contact_name"));
    }

    /** The texts a message thread shows, top to bottom. */
    static List<String> thread(ListView list) {
        // The message texts in list order.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.add(((TextView) list.getAdapter().getView(i, null, new FrameLayout(list.getContext())).findViewById(R.id.mesaj_text)).getText().toString());
        return out;
    }

    /** My requests, then the messages badge of request id, which shows. */
    static MessageActivity_ messagesOf(int id) throws Exception {
        // Waits for any active row and drains earlier starts, then clicks the messages badge of
        // the row with this id. The thread screen is built from the intent that click started.
        ViewOffersActivity_ mine = myRequests();
        ListView active = (ListView) mine.findViewById(R.id.listaCereriActive);
        assertTrue(AppHost.waitFor(() -> active.getAdapter() != null && active.getAdapter().getCount() > 0));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        for (int i = 0; i < active.getAdapter().getCount(); i++)
            if (((Cerere) active.getAdapter().getItem(i)).ID == id) {
                View badge = active.getAdapter().getView(i, null, new FrameLayout(mine)).findViewById(R.id.mesajeNoi);
                assertEquals(View.VISIBLE, badge.getVisibility());
                badge.performClick();
            }
        return Robolectric.buildActivity(MessageActivity_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theServicesMessageIsReadAndAnswered() throws Exception {
        enterSignedInWithACar();
        int id = requestWithOffers();

        // each of the two services writes with its offer
        MessageActivity_ chat = messagesOf(id);
        ListView list = (ListView) chat.findViewById(R.id.csm_message_list);
        // The thread starts with two messages, and the first is a greeting that comes with an
        // offer.
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertTrue(thread(list).get(0).startsWith("Buna ziua! V-am trimis oferta noastra"));
        EditText compose = (EditText) chat.findViewById(R.id.csm_new_message_et);
        compose.setText("Vin joi la 10.");
        chat.findViewById(R.id.csm_new_message_btn).performClick();
        // The reply becomes the third and last message.
        assertTrue(AppHost.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("Vin joi la 10.", thread(list).get(2));
        // Leaving by the home button must mark the thread read, which the server shows as zero
        // unread messages.
        chat.commandDispatched(new Command(null, "ACTIONBAR_HOME_BUTTON", null));
        assertTrue(AppHost.waitFor(() -> {
            try {
                return request(id).getInt("unread_mesages") == 0;
            } catch (Exception e) {
                return false;
            }
        }));

        // opened again, the thread reads in the same order, oldest first
        MessageActivity_ again = messagesOf(id);
        ListView list2 = (ListView) again.findViewById(R.id.csm_message_list);
        assertTrue(AppHost.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 3));
        // When reopened, the thread still has the reply third, so the thread reads oldest first.
        assertEquals("Vin joi la 10.", thread(list2).get(2));
    }

    @Test
    public void aMessageStopsAt250CharactersWithAWarning() throws Exception {
        enterSignedInWithACar();
        MessageActivity_ chat = messagesOf(requestWithOffers());
        EditText compose = (EditText) chat.findViewById(R.id.csm_new_message_et);
        // 300 characters are set at once; the field keeps 250 of them and an alert explains the
        // limit.
        compose.setText("a".repeat(300));
        assertEquals(250, compose.length());
        assertEquals("Un mesaj poate avea maxim 250 de caractere", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
