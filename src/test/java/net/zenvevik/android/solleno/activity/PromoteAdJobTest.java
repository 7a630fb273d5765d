/*
 * Drives the ad-promotion screen under Robolectric against the test backend from BackendTestBase.
 * It opens the screen for a freshly saved ad, waits for the server's packages, and checks the card
 * and SMS payment paths. The choose helper taps a package row and hands back the options dialog it
 * opens, which each step then answers. Network details set on the shadow telephony service decide
 * whether SMS payment is allowed, and the shared teardown from PaidServiceScreens runs after each
 * test.
 */
package net.zenvevik.android.solleno.activity;

import static net.zenvevik.android.solleno.activity.PaidServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class PromoteAdJobTest extends BackendTestBase {
    @After
    public void appStops() {
        PaidServiceScreens.appStops();
    }

    /**
     * Clicks the package row at the given index of the laid-out list and returns a shadow of the
     * dialog that the click opened, so that its title and payment items can be checked or clicked.
     */
    static ShadowAlertDialog choose(PayForPostActivity_ pay, int row) {
        ViewGroup list = laidOut(pay.findViewById(R.id.pay_for_post_packages));
        list.getChildAt(row).performClick();
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    /** After publishing, the server's packages, the card page (unpaid) and the SMS to the carrier's number. */
    @Test
    public void promoteAnAd() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // as PublicaAnuntActivity starts it once the server saved ad 1001
        PayForPostActivity_ pay = Robolectric.buildActivity(PayForPostActivity_.class, PayForPostActivity_.intent(app).idAd("1001").get()).setup().get();
        // Packages arrive from the server after the screen starts, so nothing can be clicked until
        // the list has at least one row.
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) pay.findViewById(R.id.pay_for_post_packages)).getChildCount() > 0));
        System.out.println("Packages: " + texts(laidOut(pay.findViewById(R.id.pay_for_post_packages))));

        ShadowAlertDialog ways = choose(pay, 1);
        assertEquals("Pachet Promovare 30 zile", ways.getTitle().toString());
        assertEquals("Plata cu cardul (15.0 RON)", ways.getItems()[0].toString());
        ways.clickOnItem(0);
        // Card payment opens a page whose address carries the ad id given in the intent.
        assertEquals("https://carsite.example/mobile/index/promoveaza/1001/2", paymentPage());

        // a phone on a foreign network cannot pay by SMS
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        // With a foreign network and country, choosing SMS (item 1) on the first package shows the
        // not-available message instead of starting anything.
        phone.setNetworkOperatorName("Vodafone HU");
        phone.setNetworkCountryIso("hu");
        choose(pay, 0).clickOnItem(1);
        assertEquals(pay.getString(R.string.PayForPost_SelectPackage_NotAvailableForCarrier), alert());

        // Switching to a home network makes the same choice start an SMS intent to a short number,
        // with the ad id in the body.
        phone.setNetworkOperatorName("Orange RO");
        phone.setNetworkCountryIso("ro");
        choose(pay, 0).clickOnItem(1);
        Intent sms = shadowOf(pay).getNextStartedActivity();
        assertEquals("sms:7411", sms.getDataString());
        assertEquals("auto1001", sms.getStringExtra("sms_body"));
    }
}
