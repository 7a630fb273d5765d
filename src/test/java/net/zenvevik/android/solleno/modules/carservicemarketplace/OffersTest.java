/*
 * Robolectric tests, run on the backend test base, that check how the offers screens react to a
 * request's state. The first test creates a request with two offers and accepts one through a
 * backend call. It then dispatches VIEW_OFFERS commands to the requests screen, checks which
 * activity each command starts, and checks whether a fresh map screen shows the route button. The
 * second test clicks the notification label on the offers list and reads the request list back
 * from the backend after each toggle. The started helper empties the shadow's queue of launched
 * intents, so calling it before an action isolates that action's launches.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.content.Intent;
import android.widget.CheckBox;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.LocationActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OfertaDetailActivity;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.OferteActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Offers of a request: the accepted one with its route, the offers list's notification switch. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest extends BackendTestBase {
    /**
     * Returns the class names of the queued started activities in launch order, consuming them as
     * it reads, so a second call right after returns an empty list.
     */
    private static List<String> started(ShadowActivity screen) {
        List<String> names = new ArrayList<>();
        // The condition both fetches and tests the next intent, ending the loop at the first null.
        for (Intent i; (i = screen.getNextStartedActivity()) != null; )
            names.add(i.getComponent().getClassName());
        return names;
    }

    /**
     * A new LocationActivity is built on every call, so a change in the answer between calls comes
     * from state held outside the activity, here the data store's detailed offer.
     */
    private static boolean routeButton() {
        LocationActivity map = Robolectric.buildActivity(LocationActivity.class).setup().get();
        return map.getActinobarRightLayoutID() == R.layout.actionbar_ruta_button;
    }

    @Test
    public void acceptedRequestOpensItsOfferOnceWithTheRouteAndAnOpenRequestsOffersHaveNoRoute() throws Exception {
        enterSignedInWithACar();
        int id = requestWithOffers();
        // The backend's getOffers call wraps its results in a "data" array; requestWithOffers is
        // expected to leave exactly two offers.
        JSONArray offers = call("method", "getOffers", "id-request", "" + id).getJSONArray("data");
        assertEquals(2, offers.length());
        // Only the first offer's id is accepted, so the other stays open.
        call("method", "acceptOffer", "id-request", "" + id, "id-offer", offers.getJSONObject(0).getString("id"),
                "name", "Ana", "phone", "0722111222", "email", "ana@mail.example", "available", "9-17");

        ViewOffersActivity_ mine = Robolectric.buildActivity(ViewOffersActivity_.class).setup().get();
        ShadowActivity shadow = shadowOf(mine);
        // Discards launches made during the screen's own setup so the later count sees only the
        // command's effect.
        started(shadow);
        Cerere accepted = new Cerere("Revizie");
        accepted.ID = id;
        accepted.accepted = true;
        // The accepted flag on the Cerere is what sends this command down the accepted-offer path.
        mine.commandDispatched(new Command(null, "VIEW_OFFERS", accepted));
        // The detail loads asynchronously; matching requestID as well guards against a detailed
        // offer left from an earlier load.
        AppHost.waitFor(() -> CSMDataStore.getInstance().detailedOffer != null && CSMDataStore.getInstance().detailedOffer.requestID == id);
        List<String> opened = started(shadow);
        // Exactly one launch proves the accepted offer's detail opens once and not repeatedly.
        assertEquals(1, opened.size());
        assertEquals(OfertaDetailActivity.class.getName(), opened.get(0));
        // The loaded offer must carry status "1" once it has been accepted.
        assertEquals("1", CSMDataStore.getInstance().detailedOffer.status);
        assertEquals(true, routeButton());

        Cerere open = new Cerere("ITP");
        // A second request whose accepted flag keeps its default, so it takes the open-request
        // path.
        open.ID = requestWithOffers();
        mine.commandDispatched(new Command(null, "VIEW_OFFERS", open));
        // An open request goes to the offers list, not to a single offer's detail.
        assertEquals(OferteActivity_.class.getName(), started(shadow).get(0));
        assertEquals(false, routeButton());
    }

    @Test
    public void notificationLabelSwitchesTheRequestsNotificationsOnTheServer() throws Exception {
        enterSignedInWithACar();
        int id = requestWithOffers();
        JSONArray mine = requests();
        // The newest request is last in the backend's list and starts with notifications on.
        assertEquals("true", mine.getJSONObject(mine.length() - 1).getString("notification"));
        // The offers list is built from its own intent builder, carrying the request id and the
        // current notification flag.
        OferteActivity_ list = Robolectric.buildActivity(OferteActivity_.class,
                OferteActivity_.intent(RuntimeEnvironment.getApplication()).offerID(id).notification(true).get()).setup().get();
        CheckBox box = (CheckBox) list.findViewById(R.id.csm_oferte_notificare);

        // The click lands on the label, not the checkbox, so the label itself must toggle the
        // setting.
        list.findViewById(R.id.csm_oferte_notificare_label).performClick();
        // Waiting for the box to clear before querying ensures the server call has had its turn.
        AppHost.waitFor(() -> !box.isChecked());
        mine = requests();
        assertEquals("false", mine.getJSONObject(mine.length() - 1).getString("notification"));

        list.findViewById(R.id.csm_oferte_notificare_label).performClick();
        AppHost.waitFor(box::isChecked);
        mine = requests();
        assertEquals("true", mine.getJSONObject(mine.length() - 1).getString("notification"));
    }
}
