/*
 * Robolectric tests of what one marketplace request leaves behind for the next, driving the
 * request forms through helpers from CsmTestHost and MarketplaceJobTest. What the backend stored
 * is read back through last() and request(id). The first test checks that photos picked for one
 * request do not ride along with a later request that has none. The second edits a sent request
 * and checks that its photo survives. The third moves the backend clock forward until a request
 * expires, then checks that its offers can still be read while sorting and booking are hidden.
 * Form submission is asynchronous, so every backend check waits through AppHost.waitFor.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity_;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.activity.PhotoSelectorActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPieseType_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestPiese_;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static net.zenvevik.android.solleno.modules.carservicemarketplace.MarketplaceJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the marketplace jobs rest on: what one request leaves behind for the next. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest extends BackendTestBase {
    /**
     * JUnit only applies a rule held in a public field; the rule comes from keepsUser.
     */
    @org.junit.Rule
    public org.junit.rules.TestRule userKept = keepsUser();

    /**
     * Plays the photo picker: clicks the form's photo button, takes the intent it launched, and
     * answers it with RESULT_OK and a one-path picture list.
     */
    private static void photo(Activity form, int button) throws Exception {
        form.findViewById(button).performClick();
        Intent photos = shadowOf(form).getNextStartedActivity();
        // createTempFile gives each call a new path, so two requests never point at the same file.
        File photo = File.createTempFile("bara", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 4, 5, 6});
        // The result goes back against the very intent the form started, which is how the form
        // matches a reply to its request.
        shadowOf(form).receiveResult(photos, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(PhotoSelectorActivity.PICTURE_LIST, new ArrayList<>(List.of(photo.getPath()))));
    }

    /**
     * Polling predicate for waitFor. Any exception, such as a missing "photo" array before the
     * request arrives, counts as not yet and keeps the wait going.
     */
    private static boolean photos(int count) {
        try {
            return last().getJSONArray("photo").length() == count;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aRequestSentWithoutPhotosUploadsNoneOfTheEarlierRequestsPhotos() throws Exception {
        enterSignedInWithACar();
        // The first request goes through the generic form, chosen with id 99.
        RequestOther_ other = Robolectric.buildActivity(RequestOther_.class, choose(99, "Alta problema")).setup().get();
        place(other, "0744555666");
        set(other, RequestOther.class, "extraDetails", "Bara zgariata");
        ((EditText) other.findViewById(R.id.repair_type_title)).setText("Bara fata");
        ((EditText) other.findViewById(R.id.csm_vin)).setText("");
        figures(other, "130000", "1461", "75");
        // The generic form's photo button has its own id, csm_add_photos_rl, unlike the parts
        // form's.
        photo(other, R.id.csm_add_photos_rl);
        sendFrom(summary(other));
        AppHost.waitFor(() -> photos(1));
        // The first request must carry exactly the one picked photo.
        assertEquals(1, last().getJSONArray("photo").length());

        // The second request, on the parts form, picks no photo at all.
        RequestPiese_ parts = Robolectric.buildActivity(RequestPiese_.class, choose(80, "Piese auto")).setup().get();
        where(parts);
        set(parts, RequestPiese.class, "extraDetails", "Oglinda dreapta");
        figures(parts, "130000", "1461", null);
        parts.findViewById(R.id.piese_layout).performClick();
        // The parts type is picked in its own activity, built here from the intent the form
        // launched, then the picker's result code and intent are fed back.
        Intent pick = shadowOf(parts).getNextStartedActivity();
        RequestPieseType_ type = Robolectric.buildActivity(RequestPieseType_.class, pick).setup().get();
        ((RadioButton) type.findViewById(R.id.piese_sh)).setChecked(true);
        next(type);
        shadowOf(parts).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        sendFrom(summary(parts));
        AppHost.waitFor(() -> photos(1));
        JSONObject sent = last();
        // Matching the description confirms last() is now the parts request, not the earlier one.
        assertEquals("Oglinda dreapta", sent.getString("description"));
        // None of the first request's photos may carry over.
        assertEquals(0, sent.getJSONArray("photo").length());
    }

    /**
     * Same pick flow as above, reused for any radio button in the parts-type picker.
     */
    private static void partsType(RequestPiese_ parts, int button) {
        parts.findViewById(R.id.piese_layout).performClick();
        Intent pick = shadowOf(parts).getNextStartedActivity();
        RequestPieseType_ type = Robolectric.buildActivity(RequestPieseType_.class, pick).setup().get();
        ((RadioButton) type.findViewById(button)).setChecked(true);
        // next declares a checked exception; wrapping it in AssertionError lets callers skip a
        // throws clause while still failing the test.
        try {
            next(type);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(parts).receiveResult(pick, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
    }

    @Test
    public void anEditedRequestKeepsItsPhotos() throws Exception {
        enterSignedInWithACar();
        RequestPiese_ parts = Robolectric.buildActivity(RequestPiese_.class, choose(80, "Piese auto")).setup().get();
        where(parts);
        set(parts, RequestPiese.class, "extraDetails", "Stop spate");
        figures(parts, "130000", "1461", null);
        // piese_noi is picked here, a different option from the first test.
        partsType(parts, R.id.piese_noi);
        photo(parts, R.id.csm_add_photos);
        sendFrom(summary(parts));
        AppHost.waitFor(() -> photos(1));
        // The new request's backend id, used to find its row and to read it back later.
        int id = last().getInt("id");

        ViewOffersActivity_ mine = myRequests();
        android.widget.ListView active = (android.widget.ListView) mine.findViewById(R.id.listaCereriActive);
        // Waits until the active list has an adapter and shows the new request's title.
        AppHost.waitFor(() -> active.getAdapter() != null && titles(active).contains("Piese auto"));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        // Scans the adapter for the Cerere whose ID matches, builds that row fresh (null
        // convertView), and clicks its edit button, which launches the form.
        for (int i = 0; i < active.getAdapter().getCount(); i++)
            if (((net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere) active.getAdapter().getItem(i)).ID == id)
                active.getAdapter().getView(i, null, new android.widget.FrameLayout(mine)).findViewById(R.id.editeazaButton).performClick();
        // The edit form is built from the intent the edit click launched, so it loads the stored
        // request.
        RequestPiese_ edit = Robolectric.buildActivity(RequestPiese_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // Strips everything but digits from the photo counter; "1" shows the existing photo was
        // loaded into the form.
        assertEquals("1", ((android.widget.TextView) edit.findViewById(R.id.nr_photos)).getText().toString().replaceAll("[^0-9]", ""));
        set(edit, RequestPiese.class, "extraDetails", "Stop spate stanga");
        next(edit);
        // The save runs after the form finishes, so the test then polls the backend until the new
        // description appears.
        AppHost.waitFor(edit::isFinishing);
        AppHost.waitFor(() -> {
            try {
                return request(id).getString("description").equals("Stop spate stanga");
            } catch (Exception e) {
                return false;
            }
        });
        JSONObject edited = request(id);
        assertEquals("Stop spate stanga", edited.getString("description"));
        // The edit must not drop the photo sent with the original request.
        assertEquals(1, edited.getJSONArray("photo").length());
    }

    @Test
    public void offersOfAnExpiredRequestCanBeReadButNeitherSortedNorBooked() throws Exception {
        enterSignedInWithACar();
        int id = MarketplaceJobTest.make("61", "Revizie trecuta");
        ((backend.CarServiceArea) backend.area("carservice")).advanceMinutes(8 * 24 * 60);
        ViewOffersActivity_ mine = myRequests();
        android.widget.ListView history = (android.widget.ListView) mine.findViewById(R.id.listaCereriIstoric);
        AppHost.waitFor(() -> history.getAdapter() != null && titles(history).contains("Revizie trecuta"));
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        // row finds the history row by title; its new-offers control opens the offers screen.
        row(history, "Revizie trecuta").findViewById(R.id.oferteNoi).performClick();
        net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OferteActivity_ offers = Robolectric.buildActivity(
                net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OferteActivity_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        android.widget.ListView list = (android.widget.ListView) offers.findViewById(R.id.csm_lista_oferte);
        // waitFor returns whether the condition came true, so the assert fails instead of running
        // on with an empty list.
        org.junit.Assert.assertTrue(AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        // An expired request's offers cannot be sorted.
        assertEquals(android.view.View.GONE, offers.findViewById(R.id.csm_oferte_sort_button).getVisibility());

        // Clicking the right-hand part of the first offer row opens its detail.
        list.getAdapter().getView(0, null, new android.widget.FrameLayout(offers)).findViewById(R.id.csm_oferta_right_ll).performClick();
        net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OfertaDetailActivity detail = Robolectric.buildActivity(
                net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OfertaDetailActivity.class, shadowOf(offers).getNextStartedActivity()).setup().get();
        // The detail shown belongs to the expired request.
        assertEquals(id, net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore.getInstance().detailedOffer.requestID);
        // Booking is hidden for an expired request's offer.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.csm_programeaza_btn).getVisibility());
    }
}
