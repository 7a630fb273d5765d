/*
 * Fills the ad-publishing form, submits it through the action-bar right button and follows what
 * happens next. The form's state comes from two places: static CampuriPostareAnunt choices, which
 * the selectors would normally set, and EditText fields, both filled in setUp on a form built over
 * a fresh database. A successful send starts a payment activity whose intent carries the new ad's
 * id, and that id is then looked for in search results. A refused or incomplete ad must leave the
 * form as it was.
 */
package com.quaterio.solleno;

import static com.quaterio.solleno.AdsTestKit.bar;
import static com.quaterio.solleno.AdsTestKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.serviceObjects.Anunt;
import com.solleno.storage.CampuriPostareAnunt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Publish an ad with its photo; the new ad's id leads to the promotion payment step; the ad is found and reads in words. */
@RunWith(RobolectricTestRunner.class)
public class PublishAdJobTest extends BackendTestBase {
    /**
     * Built anew by setUp for every test, so each test submits its own form.
     */
    private PublicaAnuntActivity form;

    @Before
    public void setUp() throws Exception {
        AppHost.freshDatabase();
                form = Robolectric.buildActivity(PublicaAnuntActivity.class).setup().get();
        // These static choices are set again before every test; after a successful send the
        // publish test expects id_brand to be null, so a sent form does not keep them.
        CampuriPostareAnunt.id_brand = "7";
        CampuriPostareAnunt.id_model = "70";
        CampuriPostareAnunt.category = "2";
        CampuriPostareAnunt.year = "2015";
        CampuriPostareAnunt.fuel = "2";
        CampuriPostareAnunt.car_registration = "1";
        CampuriPostareAnunt.id_county = "10";
        // The ids and values arrays are paired by index, so both must keep the same length and
        // order.
        int[] ids = {R.id.et_publicaanunt_putere, R.id.et_publicaanunt_capacitate_cilindrica, R.id.et_publicaanunt_rulaj,
                R.id.et_publicaanunt_pret, R.id.et_publicaanunt_nume, R.id.et_publicaanunt_prenume,
                R.id.et_publicaanunt_email, R.id.et_publicaanunt_telefon};
        String[] values = {"110", "1600", "120000", "6500", "Popescu", "Ion", "ion@example.com", "0722000000"};
        for (int k = 0; k < ids.length; k++)
            ((EditText) form.findViewById(ids[k])).setText(values[k]);
    }

    @Test
    public void publishedAdWithPhotoGoesToPayment() throws Exception {
        // Writes a small four-byte file into the cache directory and registers it as gallery image
        // 0, so the send includes one photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        CampuriPostareAnunt.img_gallery = new HashMap<Integer, File>();
        CampuriPostareAnunt.img_gallery.put(0, photo);

        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));

        Intent pay = Shadows.shadowOf(form).getNextStartedActivity();
        // The payment screen is checked by its class name as a string, not by a class reference.
        assertEquals("net.zenvevik.android.solleno.activity.PayForPostActivity_", pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("idAd").length() > 0);
        assertNull("the form is reset once sent", CampuriPostareAnunt.id_brand);
    }

    @Test
    public void publishedBlackCarIsFoundByColourDoorsAndRegistrationAndItsDetailReadsInWords() throws Exception {
        CampuriPostareAnunt.color = "9"; // negru, 5 doors, not registered, cruise control, service book
        CampuriPostareAnunt.doors = "5";
        CampuriPostareAnunt.car_registration = "3";
        CampuriPostareAnunt.comfort = new String[] {"16"};
        CampuriPostareAnunt.other = new String[] {"256"};
        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));
        // The new ad's id is taken from the payment intent so it can be matched against the search
        // results.
        String id = Shadows.shadowOf(form).getNextStartedActivity().getStringExtra("idAd");

        CautareAutoActivity search = Robolectric.buildActivity(CautareAutoActivity.class).setup().get();
        // Chooses each search option by its position in the selector, then searches; the new ad
        // must be the first result.
        AdsTestKit.pick(search, R.id.ll_culoare, 2); // Negru
        AdsTestKit.pick(search, R.id.ll_numar_usi, 2); // 4/5
        AdsTestKit.pick(search, R.id.ll_stare_inmatriculare, 3); // Neinmatriculat
        search.findViewById(R.id.bt_cautare_auto_cauta_jos).performClick();
        RezultateCautareActivity r = Robolectric.buildActivity(RezultateCautareActivity.class, Shadows.shadowOf(search).getNextStartedActivity()).setup().get();
        ListView list = (ListView) r.findViewById(R.id.lv_rezultate_cautare);
        assertTrue(AppHost.waitFor(() -> list.getAdapter() != null));
        assertEquals(id, ((Anunt) list.getAdapter().getItem(0)).getId());

        list.getAdapter().getView(0, null, list).performClick();
        DescriereVehiculActivity d = Robolectric.buildActivity(DescriereVehiculActivity.class, Shadows.shadowOf(r).getNextStartedActivity()).setup().get();
        // The detail screen loads asynchronously; a non-empty price marks it as filled before its
        // sections are read.
        assertTrue(AppHost.waitFor(() -> ((TextView) d.findViewById(R.id.tv_descriere_top_pret)).getText().length() > 0));
        // Joins the features and equipment rows into one string so each expected phrase can be
        // matched in it; that whole string is the assertion message if a phrase is missing.
        String shown = texts(d.findViewById(R.id.ll_descriere_caracteristici)) + texts(d.findViewById(R.id.ll_descriere_dotari));
        for (String words : new String[] {"Culoare: Negru", "Numar usi: 5 usi", "Inmatriculare: Neinmatriculata", "Cruise control", "Carte service"})
            assertTrue(shown, shown.contains(words));
    }

    /** The texts of a detail section's rows, "name: value; " each. */
    private static String texts(View section) {
        StringBuilder b = new StringBuilder();
        ViewGroup rows = (ViewGroup) section;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.tv_descriere_caracteristici_name);
            TextView value = (TextView) rows.getChildAt(i).findViewById(R.id.tv_descriere_caracteristici_value);
            // Rows without a name view are skipped; a row with one is assumed to have a value view
            // too, and adds text such as "Culoare: Negru; ".
            if (name != null) b.append(name.getText()).append(": ").append(value.getText()).append("; ");
        }
        return b.toString();
    }

    @Test
    public void anAdTheServerRefusesKeepsTheForm() throws Exception {
        CampuriPostareAnunt.id_model = null; // a brand but no model: the server does not save it
        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        // A hidden progress bar marks the end of the request; settle then lets follow-up work run
        // before the test checks that nothing started and that the static and typed values are
        // kept.
        assertTrue(AppHost.waitFor(() -> form.findViewById(R.id.pb_publica_anunt_progresspublica).getVisibility() == View.GONE));
        settle();
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        assertEquals("7", CampuriPostareAnunt.id_brand);
        assertEquals("6500", ((EditText) form.findViewById(R.id.et_publicaanunt_pret)).getText().toString());
    }

    @Test
    public void withoutAPriceNothingIsSent() throws Exception {
        ((EditText) form.findViewById(R.id.et_publicaanunt_pret)).setText("");
        // With an empty price, submitting must start no activity and must leave a dialog showing.
        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        settle();
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
