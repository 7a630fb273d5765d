/*
 * Checks the messages screen of a request against a live backend. The helper `open` builds a
 * request with a given `ID` and `history`, sends it through `VIEW_MESSAGES` on the offers list,
 * and starts the activity that command launched. The test sends a message and counts the request's
 * messages on the server before and after. It then opens the same request with `history` 1 and
 * expects the compose bar to be gone.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.view.View;
import android.widget.EditText;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.components.Command;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.MessageActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Messages on a request. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends BackendTestBase {
    /** Opens a request's messages from "Cererile Mele", as its row's messages badge does. */
    private static MessageActivity_ open(int id, int history) {
        Cerere request = new Cerere("Revizie");
        request.ID = id;
        // The test passes 0 to get a writable thread and 1 to get one whose compose bar must end
        // up hidden.
        request.history = history;
        // The loop after setup drains every activity the offers list started while loading, so the
        // activity read at return is the one started by `VIEW_MESSAGES`.
        ViewOffersActivity_ mine = Robolectric.buildActivity(ViewOffersActivity_.class).setup().get();
        while (shadowOf(mine).getNextStartedActivity() != null) ;
        mine.commandDispatched(new Command(null, "VIEW_MESSAGES", request));
        return Robolectric.buildActivity(MessageActivity_.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aSentMessageReachesTheServiceAndAnArchivedRequestCannotBeWrittenTo() throws Exception {
        enterSignedInWithACar();
        int id = requestWithOffers();
        MessageActivity_ thread = open(id, 0);
        // Counting first makes the later check relative, so it holds whatever messages the request
        // already had.
        int before = call("method", "getMessages", "id-request", "" + id).getJSONArray("data").length();
        ((EditText) thread.findViewById(R.id.csm_new_message_et)).setText("Pot veni marti?");
        thread.findViewById(R.id.csm_new_message_btn).performClick();
        // The cleared input is taken as the sign that sending finished; without this wait the
        // server could be queried before the message arrives.
        AppHost.waitFor(() -> ((EditText) thread.findViewById(R.id.csm_new_message_et)).length() == 0);

        JSONArray onServer = call("method", "getMessages", "id-request", "" + id).getJSONArray("data"); // newest first
        // Exactly one more, so a message stored twice or not at all fails.
        assertEquals(before + 1, onServer.length());
        assertEquals("Pot veni marti?", onServer.getJSONObject(0).getString("message"));

        // Same request, now opened with `history` 1.
        View composeBar = open(id, 1).findViewById(R.id.csm_message_layout_bottom);
        AppHost.waitFor(() -> composeBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, composeBar.getVisibility());
    }
}
