package net.zenvevik.android.solleno.modules.carservicemarketplace;

import backend.Backend;

import com.quaterio.solleno.AppHost;

import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.activities.NewRequestActivity_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Entering the marketplace loads the counties, towns and categories the forms need (job E1). */
@RunWith(RobolectricTestRunner.class)
public class MarketplaceEntryTest {

    @Test
    public void aLoadThatFailedIsTriedAgainOnTheNextEntry() throws Exception {
        DataStore.getInstance().nomenclatorLoaded = false;
        CSMDataStore.init(org.robolectric.RuntimeEnvironment.getApplication());
        CSMDataStore.getInstance().districts.clear();
        // no server yet
        Robolectric.buildActivity(NewRequestActivity_.class).setup();
        AppHost.waitFor(() -> !DataStore.getInstance().nomenclatorLoaded);
        assertEquals(0, CSMDataStore.getInstance().districts.size());

        Backend backend = AppHost.startBackend();
        try {
            Robolectric.buildActivity(NewRequestActivity_.class).setup();
            assertTrue(AppHost.waitFor(() -> !CSMDataStore.getInstance().districts.isEmpty()));
        } finally {
            backend.stop();
        }
    }
}
