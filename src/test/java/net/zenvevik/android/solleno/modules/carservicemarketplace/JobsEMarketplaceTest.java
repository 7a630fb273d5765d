package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;

import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.ViewOffersActivity_;

import org.junit.AfterClass;
import org.junit.BeforeClass;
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

/** The marketplace jobs E1-E5 as a user does them, from the home screen's action 6. */
@RunWith(RobolectricTestRunner.class)
public class JobsEMarketplaceTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** The titles a list of requests shows, row by row. */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, new FrameLayout(list.getContext()));
            out.add(((TextView) row.findViewById(R.id.titleActionBarTextView)).getText().toString());
        }
        return out;
    }

    /** A request of user 7 made straight on the server; returns its id. */
    static int make(String category, String title) throws Exception {
        return call("method", "makeRequest", "os", "Android", "id-user", "7", "id-category", category, "title", title,
                "description", "-", "location", "10", "id-locality", "1001", "car-category", "1", "car-make", "7",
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
        assertEquals(NewRequestActivity_.class.getName(), splashIntent.getComponent().getClassName());
        NewRequestActivity_ splash = Robolectric.buildActivity(NewRequestActivity_.class, splashIntent).setup().get();
        splash.findViewById(R.id.csm_continua_btn).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ViewOffersActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ViewOffersActivity_.class, next).setup().get();
    }

    @Test
    public void E1_splashThenMyRequestsWithActiveAndHistoryTabs() throws Exception {
        enterSignedInWithACar();
        requestWithOffers();
        ((backend.CarServiceArea) backend.area("carservice")).advanceMinutes(8 * 24 * 60);
        make("61", "Revizie anuala");

        ViewOffersActivity_ mine = myRequests();
        ListView activeList = (ListView) mine.findViewById(R.id.listaCereriActive);
        ListView history = (ListView) mine.findViewById(R.id.listaCereriIstoric);
        assertTrue(AppHost.waitFor(() -> activeList.getAdapter() != null && activeList.getAdapter().getCount() == 1
                && history.getAdapter() != null && history.getAdapter().getCount() == 1));
        TabHost tabs = (TabHost) mine.findViewById(R.id.tabHost);
        tabs.setCurrentTab(1);
        assertEquals("tag2", tabs.getCurrentTabTag());
        assertEquals(List.of("Revizie anuala"), titles(activeList));
        assertEquals(List.of("Revizie"), titles(history));
        assertEquals(View.GONE, mine.findViewById(R.id.csm_cerere_noua_text).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.csm_cerere_istoric_text).getVisibility());
    }
}
