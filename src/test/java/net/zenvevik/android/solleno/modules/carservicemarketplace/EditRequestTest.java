/*
 * Checks that editing a repair request sends its own repair subcategories and not the ones an
 * earlier request left in CSMDataStore. The request is made directly on the server and the shared
 * store is seeded with another id. The edit form is opened with a Cerere that mirrors the server's
 * request, and continue is pressed without reopening the repair picker. The server's copy must
 * still list only 305.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.widget.inputs.EnumOptionInput;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static org.junit.Assert.assertEquals;

/** Editing a request. */
@RunWith(RobolectricTestRunner.class)
public class EditRequestTest extends BackendTestBase {
    @Test
    public void editedRepairRequestKeepsItsOwnRepairsWhenThePickerIsNotReopened() throws Exception {
        enterSignedInWithACar();
        int id = call("method", "makeRequest", "os", "Android", "id-user", "7", "id-category", "60", "title", "Reparatie auto",
                "description", "Frane", "location", "10", "id-locality", "1001", "car-category", "1", "car-make", "7",
                "car-model", "701", "car-cc", "1461", "car-km", "60000", "car-fuel", "2", "contact-phone", "0722111222",
                "itp-valid-for", "", "service-history", "0", "id-subcategory", "305;").getJSONObject("data").getInt("id_request");
        // an earlier new repair request left its own choice in the shared store
        CSMDataStore.getInstance().subcategoryID = new int[]{314};

        // Each field matches what makeRequest sent above, so the subcategory is the only value the
        // stale store could change.
        Cerere mine = new Cerere("Reparatie auto");
        mine.ID = id;
        mine.categoryID = 60;
        mine.subcategoryID = new int[]{305};
        mine.description = "Frane";
        mine.location = 10;
        mine.localityID = 1001;
        mine.car_km = 60000;
        mine.car_cc = "1461";
        mine.car_hp = 66;
        mine.car_phone = "0722111222";
        RequestReparatii_ form = Robolectric.buildActivity(RequestReparatii_.class,
                RequestReparatii_.intent(RuntimeEnvironment.getApplication()).editedCerere(mine).get()).setup().get();
        ((EnumOptionInput) form.findViewById(R.id.sp_fuel)).setValue(VehicleFuel.values()[0]);
        next(form);
        // Once the form finishes, the edit has gone out, so the server's list can be read.
        AppHost.waitFor(form::isFinishing);

        JSONArray sent = requests();
        assertEquals("[305]", sent.getJSONObject(sent.length() - 1).getJSONArray("id_subcategory").toString());
    }
}
