/*
 * Drives the request forms of the car service marketplace under Robolectric against a backend and
 * checks what reaches the server. Each test signs in with a car and builds a form from the intent
 * `choose` gives for a category id and title. `place` fills what the form needs besides the date,
 * and `send` submits it. `requests()` then lists the sent requests in order, so the newest are
 * read from its end. The validation test calls `next` on an incomplete form and checks the toast,
 * the marked labels and that nothing is started. The last test sends three more kinds after an ITP
 * request and checks that none carries over earlier values.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.widget.EditText;
import android.widget.TextView;

import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestITP_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestOther_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestReparatii_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestVulcanizare;
import net.zenvevik.android.solleno.modules.carservicemarketplace.requests.RequestVulcanizare_;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.widget.inputs.DateInput;
import net.zenvevik.android.widget.inputs.EnumOptionInput;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import static net.zenvevik.android.solleno.modules.carservicemarketplace.CsmTestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A new request: category, form, summary, send. */
@RunWith(RobolectricTestRunner.class)
public class NewRequestTest extends BackendTestBase {
    @Test
    public void itpRequestGoesFromTheCategoryThroughTheSummaryToTheServer() throws Exception {
        enterSignedInWithACar();
        // The title passed to `choose` is the one asserted later as the sent request's `title`.
        RequestITP_ form = Robolectric.buildActivity(RequestITP_.class, choose(70, "ITP")).setup().get();
        place(form, "0799888777");
        // Two months ahead; the test only checks that some `itp_valid_for` value is sent, not its
        // format.
        Calendar validUntil = Calendar.getInstance();
        validUntil.add(Calendar.MONTH, 2);
        ((DateInput) form.findViewById(R.id.csm_itp_date)).setValue(validUntil);
        send(form);

        JSONArray sent = requests();
        // The request just sent is the last in the list.
        JSONObject itp = sent.getJSONObject(sent.length() - 1);
        assertEquals("ITP", itp.getString("title"));
        assertEquals("0799888777", itp.getString("contact_phone"));
        // `optString` gives "" for a missing key as well as for an empty value, so either one
        // fails here.
        assertNotEquals("", itp.optString("itp_valid_for"));
    }

    /**
     * A label counts as marked when its `TextView` carries any non-null tag.
     */
    private static boolean marked(android.app.Activity form, int label) {
        return ((TextView) form.findViewById(label)).getTag() != null;
    }

    @Test
    public void formMarksWhatIsMissingAndWantsAPhoneOfTenDigits() throws Exception {
        enterSignedInWithACar();
        RequestITP_ form = Robolectric.buildActivity(RequestITP_.class, choose(70, "ITP")).setup().get();
        ((EditText) form.findViewById(R.id.csm_tel)).setText("072123456");
        // The phone above has nine digits, and county, district and date are still empty, so
        // `next` must refuse.
        next(form);
        assertEquals(form.getString(R.string.FieldsIncorrectCompletedMessage), ShadowToast.getTextOfLatestToast());
        assertEquals(true, marked(form, R.id.csm_judet_label));
        assertEquals(true, marked(form, R.id.csm_district_label));
        assertEquals(true, marked(form, R.id.csm_itp_date_label));
        assertEquals(true, marked(form, R.id.csm_tel_label));
        // No summary screen was started while the form is invalid.
        assertNull(shadowOf(form).getNextStartedActivity());

        // Ten digits this time; with the date set below, every required field is valid.
        place(form, "0721234567");
        ((DateInput) form.findViewById(R.id.csm_itp_date)).setValue(Calendar.getInstance());
        next(form);
        // The mark is removed once the field is valid, not only added when it is wrong.
        assertEquals(false, marked(form, R.id.csm_tel_label));
        // A valid form moves on by starting the next activity.
        assertNotNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void eachLaterRequestSendsItsOwnTypedValuesAndNotThePreviousOnes() throws Exception {
        // An ITP request with a valid date goes first, so a later form that reused its values
        // would send a non-empty `itp_valid_for`.
        enterSignedInWithACar();
        RequestITP_ itp = Robolectric.buildActivity(RequestITP_.class, choose(70, "ITP")).setup().get();
        place(itp, "0799888777");
        ((DateInput) itp.findViewById(R.id.csm_itp_date)).setValue(Calendar.getInstance());
        send(itp);

        RequestReparatii_ repair = Robolectric.buildActivity(RequestReparatii_.class, choose(60, "Reparatie auto")).setup().get();
        place(repair, "0711222333");
        set(repair, RequestReparatii.class, "extraDetails", "Zgomot la franare");
        ((EditText) repair.findViewById(R.id.csm_km_bord)).setText("120000");
        ((EditText) repair.findViewById(R.id.csm_cmc)).setText("1461");
        ((EditText) repair.findViewById(R.id.csm_kw)).setText("66");
        ((EditText) repair.findViewById(R.id.csm_vin)).setText("UU1ABCDE123456789");
        ((EnumOptionInput) repair.findViewById(R.id.sp_fuel)).setValue(VehicleFuel.values()[0]);
        // the repair picker hands back the list with "Mecanica" (314) ticked
        ArrayList<RepairType> repairs = CSMDataStore.getRepairs();
        // Only index 4 is ticked, so `id_subcategory` must hold that one id and nothing else.
        repairs.get(4).checked = true;
        // The ticked list is put in the data store before the result is delivered, so it is there
        // when the form handles the result.
        CSMDataStore.getInstance().repairsList = repairs;
        // `onActivityResult` is declared on `RequestReparatii` and not public, so it is reached by
        // reflection and made accessible.
        java.lang.reflect.Method result = RequestReparatii.class.getDeclaredMethod("onActivityResult", int.class, int.class, android.content.Intent.class);
        result.setAccessible(true);
        // Request code 2, `RESULT_OK` and an empty intent; the ticked repairs come from the data
        // store, not from the intent.
        result.invoke(repair, 2, android.app.Activity.RESULT_OK, new android.content.Intent());
        send(repair);

        // No subcategory is picked for this category, so its `id_subcategory` must be empty.
        RequestVulcanizare_ tyres = Robolectric.buildActivity(RequestVulcanizare_.class, choose(20, "Vulcanizare")).setup().get();
        place(tyres, "0733444555");
        set(tyres, RequestVulcanizare.class, "extraDetails", "Schimb anvelope");
        send(tyres);

        RequestOther_ other = Robolectric.buildActivity(RequestOther_.class, choose(99, "Alta problema")).setup().get();
        place(other, "0744555666");
        set(other, RequestOther.class, "extraDetails", "Bate la relanti");
        ((EditText) other.findViewById(R.id.repair_type_title)).setText("Zgomot motor");
        ((EditText) other.findViewById(R.id.csm_km_bord)).setText("130000");
        ((EditText) other.findViewById(R.id.csm_cmc)).setText("1461");
        ((EditText) other.findViewById(R.id.csm_kw)).setText("75");
        ((EditText) other.findViewById(R.id.csm_vin)).setText("UU1ABCDE987654321");
        ((EnumOptionInput) other.findViewById(R.id.sp_fuel)).setValue(VehicleFuel.values()[0]);
        send(other);

        JSONArray sent = requests();
        // The last three are repair, tyres and other, in the order sent; the ITP request sits just
        // before them and is not read.
        JSONObject r = sent.getJSONObject(sent.length() - 3), t = sent.getJSONObject(sent.length() - 2), o = sent.getJSONObject(sent.length() - 1);
        assertEquals("Reparatie auto", r.getString("title"));
        // The ITP date sent just before must not leak into the repair request.
        assertEquals("", r.optString("itp_valid_for"));
        assertEquals("[314]", r.getJSONArray("id_subcategory").toString());
        // The value typed into the kW field is sent as `car_hp`.
        assertEquals(66, r.getInt("car_hp"));
        assertEquals("UU1ABCDE123456789", r.getString("car_vin"));
        assertEquals("0711222333", r.getString("contact_phone"));

        assertEquals("Vulcanizare", t.getString("title"));
        assertEquals("", t.optString("itp_valid_for"));
        // Empty, even though the repair request sent just before had one subcategory.
        assertEquals(0, t.getJSONArray("id_subcategory").length());
        assertEquals("0733444555", t.getString("contact_phone"));

        assertEquals("Zgomot motor", o.getString("title"));
        assertEquals(0, o.getJSONArray("id_subcategory").length());
        // 75 differs from the repair request's 66, so a reused value would fail here.
        assertEquals(75, o.getInt("car_hp"));
        assertEquals("UU1ABCDE987654321", o.getString("car_vin"));
        assertEquals("0744555666", o.getString("contact_phone"));
    }
}
