package com.quaterio.solleno;

import static com.quaterio.solleno.AdsTestKit.bar;
import static com.quaterio.solleno.AdsTestKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.solleno.storage.CampuriPostareAnunt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import backend.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** F4: publish an ad with its photo; the new ad's id leads to the promotion payment step. */
@RunWith(RobolectricTestRunner.class)
public class PublishAdJobTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private PublicaAnuntActivity form;

    @Before
    public void setUp() throws Exception {
        AdsTestKit.freshDatabaseHelper();
                form = Robolectric.buildActivity(PublicaAnuntActivity.class).setup().get();
        CampuriPostareAnunt.id_brand = "7";
        CampuriPostareAnunt.id_model = "70";
        CampuriPostareAnunt.category = "2";
        CampuriPostareAnunt.year = "2015";
        CampuriPostareAnunt.fuel = "2";
        CampuriPostareAnunt.car_registration = "1";
        CampuriPostareAnunt.id_county = "10";
        int[] ids = {R.id.et_publicaanunt_putere, R.id.et_publicaanunt_capacitate_cilindrica, R.id.et_publicaanunt_rulaj,
                R.id.et_publicaanunt_pret, R.id.et_publicaanunt_nume, R.id.et_publicaanunt_prenume,
                R.id.et_publicaanunt_email, R.id.et_publicaanunt_telefon};
        String[] values = {"110", "1600", "120000", "6500", "Popescu", "Ion", "ion@example.com", "0722000000"};
        for (int k = 0; k < ids.length; k++)
            ((EditText) form.findViewById(ids[k])).setText(values[k]);
    }

    @Test
    public void publishedAdWithPhotoGoesToPayment() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "main.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        out.close();
        CampuriPostareAnunt.img_gallery = new HashMap<Integer, File>();
        CampuriPostareAnunt.img_gallery.put(0, photo);

        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));

        Intent pay = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals("net.zenvevik.android.solleno.activity.PayForPostActivity_", pay.getComponent().getClassName());
        assertTrue(pay.getStringExtra("idAd").length() > 0);
        assertNull("the form is reset once sent", CampuriPostareAnunt.id_brand);
    }

    @Test
    public void withoutAPriceNothingIsSent() throws Exception {
        ((EditText) form.findViewById(R.id.et_publicaanunt_pret)).setText("");
        form.commandDispatched(bar("ACTIONBAR_RIGHT_BUTTON"));
        settle();
        assertNull(Shadows.shadowOf(form).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
