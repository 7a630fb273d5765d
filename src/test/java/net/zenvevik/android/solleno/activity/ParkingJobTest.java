/*
 * Drives SMS parking from the home menu to the SMS the app hands off. It opens the splash screen
 * and then the parking form, and picks a city, a zone and a duration. It waits for the price the
 * server sends back, checks that the form refuses to go on without a plate, and then goes through
 * the confirmation screen. Finally it reads the SMS intent.
 */
package net.zenvevik.android.solleno.activity;

import static com.quaterio.solleno.AppHost.next;
import static net.zenvevik.android.solleno.activity.PaidServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import net.zenvevik.android.solleno.usercontrols.RegistrationNumberInput;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * next here is AppHost.next; homeAction, pick and screen come from PaidServiceScreens.
 */
@RunWith(RobolectricTestRunner.class)
public class ParkingJobTest extends BackendTestBase {
    @After
    public void appStops() {
        // Qualified because this method's own name hides the statically imported one, and an
        // unqualified call would recurse.
        PaidServiceScreens.appStops();
    }

    /** City, zone, time, the server's price, the order, and the SMS with the server's number and text. */
    @Test
    public void parkingBySms() throws Exception {
        // homeAction resets the database, opens home and taps the menu item for this action; next
        // asserts the splash screen was started.
        SmsSplashActivity_ splash = next(homeAction(11), SmsSplashActivity_.class);
        splash.findViewById(R.id.confirmBtn).performClick();
        ParkingSMSActivity_ parking = next(splash, ParkingSMSActivity_.class);
        pick(parking.findViewById(R.id.sms_parking_city), "Bucuresti");
        pick(parking.findViewById(R.id.sms_parking_zone), "Zona 1");
        pick(parking.findViewById(R.id.sms_parking_duration), "2");
        TextView price = parking.findViewById(R.id.sms_parking_price);
        // The price arrives from the server after the picks, so the test waits until the field is
        // filled.
        assertTrue(AppHost.waitFor(() -> price.getText().length() > 0));
        assertEquals("Total de plata 10 RON + TVA", price.getText().toString());

        // the plate is missing: the screen refuses to go on
        parking.findViewById(R.id.sms_parking_pay_btn).performClick();
        assertEquals("Va rugam completati corect toate campurile marcate", ShadowToast.getTextOfLatestToast());
        // null means no screen was started after the refused tap.
        assertEquals(null, shadowOf(parking).getNextStartedActivity());

        ((RegistrationNumberInput) parking.findViewById(R.id.sms_parking_registration_nr)).setText("B 123 ABC");
        parking.findViewById(R.id.sms_parking_pay_btn).performClick();
        ParkingSMSConfirmActivity_ confirm = next(parking, ParkingSMSConfirmActivity_.class);
        // Prints the confirmation screen's texts for reading; nothing is asserted on them.
        System.out.println("Parking confirmation: " + screen(confirm));
        // The terms box is ticked before paying.
        confirm.findViewById(R.id.sms_parking_confirm_cbTerms).performClick();
        confirm.findViewById(R.id.sms_parking_confirm_btn_pay).performClick();
        // A one-element array lets the lambda store the intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] sms = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (sms[0] = shadowOf(confirm).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_SENDTO, sms[0].getAction());
        assertEquals("smsto:7482", sms[0].getDataString());
        // The body is the zone's code and then the plate without spaces, so "B 123 ABC" becomes
        // "B123ABC" in "Z1 B123ABC".
        assertEquals("Z1 B123ABC", sms[0].getStringExtra("sms_body"));
    }
}
