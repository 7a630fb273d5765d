/*
 * Draws a single request as one row of ListaCereri and checks which controls that row shows. The
 * request helper sets the offer and message counts, days left, the history value and the accepted
 * flag. The row helper puts a new list into a bare activity, gives it that one request and asks
 * its adapter for row 0. Each test tries one combination of those values.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.ListaCereri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Which buttons a row of "Cererile Mele" shows: edit, renew, offers/messages, accepted offer. */
@RunWith(RobolectricTestRunner.class)
public class ListaCereriTest {

    private static Cerere request(int offers, int messages, int daysLeft, int history, boolean accepted) {
        Cerere c = new Cerere("Revizie");
        c.oferte = offers;
        c.mesaje = messages;
        c.availableDays = daysLeft;
        c.history = history;
        c.accepted = accepted;
        return c;
    }

    /**
     * A null convertView asks the adapter for a newly built row; the FrameLayout only acts as the
     * parent for the inflated layout.
     */
    private static View row(Cerere c) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListaCereri list = new ListaCereri(activity, null);
        activity.setContentView(list);
        list.cloneData(Arrays.asList(c));
        return list.getAdapter().getView(0, null, new FrameLayout(activity));
    }

    private static int shown(View row, int id) {
        return row.findViewById(id).getVisibility();
    }

    @Test
    public void untouchedActiveRequestCanBeEditedAndWaitsForOffers() {
        // Seven days left with no offers, messages or history: the row can be edited and shows the
        // waiting-for-offers state.
        View row = row(request(0, 0, 7, 0, false));
        assertEquals(View.VISIBLE, shown(row, R.id.editare));
        assertEquals(View.VISIBLE, shown(row, R.id.no_offer));
        assertEquals(View.GONE, shown(row, R.id.offer));
        assertEquals(View.GONE, shown(row, R.id.prelungeste_rl));
        assertEquals(View.GONE, shown(row, R.id.accepted_offer));
    }

    @Test
    public void requestWithAnOfferShowsOffersAndCanNoLongerBeEdited() {
        View row = row(request(1, 0, 7, 0, false));
        assertEquals(View.GONE, shown(row, R.id.editare));
        assertEquals(View.VISIBLE, shown(row, R.id.offer));
        assertEquals(View.VISIBLE, shown(row, R.id.oferteNoi));
        assertEquals(View.GONE, shown(row, R.id.no_offer));
    }

    @Test
    public void expiredRequestWithoutRepliesCanBeRenewed() {
        // Zero days left with history 1 stands for an expired request.
        View row = row(request(0, 0, 0, 1, false));
        assertEquals(View.VISIBLE, shown(row, R.id.prelungeste_rl));
        assertEquals(View.GONE, shown(row, R.id.editare));
    }

    @Test
    public void expiredRequestWithMessagesCannotBeRenewed() {
        // The same expired request with two messages loses its renew button but shows the messages
        // badge.
        View row = row(request(0, 2, 0, 1, false));
        assertEquals(View.GONE, shown(row, R.id.prelungeste_rl));
        assertEquals(View.VISIBLE, shown(row, R.id.mesajeNoi));
    }

    @Test
    public void acceptedRequestShowsOnlyTheAcceptedOffer() {
        // Accepted takes precedence over the three offers and one message, so of these controls
        // only the accepted offer shows.
        View row = row(request(3, 1, 5, 0, true));
        assertEquals(View.VISIBLE, shown(row, R.id.accepted_offer));
        assertEquals(View.GONE, shown(row, R.id.offer));
        assertEquals(View.GONE, shown(row, R.id.editare));
        assertEquals(View.GONE, shown(row, R.id.no_offer));
    }
}
