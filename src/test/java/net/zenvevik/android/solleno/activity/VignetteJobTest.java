/*
 * Exercises the road vignette purchase against the test backend. The splash leads to the form, the
 * form leads to a confirmation screen that fetches the price, and that screen leads either to the
 * card payment page or to an SMS. The default time zone is switched to Bucharest before each test
 * and put back after it. form waits for the form's loading dialog to close before it returns and
 * fill then sets every field. Each press of continue on the same form opens a new confirmation
 * screen.
 */
package net.zenvevik.android.solleno.activity;

import static com.quaterio.solleno.AppHost.next;
import static net.zenvevik.android.solleno.activity.PaidServiceScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VignetteJobTest extends BackendTestBase {
    /**
     * Read once when the class loads, before any test changes the default, so appStops can put
     * back the host's zone.
     */
    static final java.util.TimeZone HOST_ZONE = java.util.TimeZone.getDefault();

    /** The phone keeps Romanian time, as the vignette's "starts today" is a Romanian day. */
    @org.junit.Before
    public void romanianPhone() {
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Bucharest"));
    }

    @After
    public void appStops() {
        // The zone is restored first, so it is back even if the shared shutdown step throws.
        java.util.TimeZone.setDefault(HOST_ZONE);
        PaidServiceScreens.appStops();
    }

    static RovinietaActivity_ form() throws Exception {
        RovinietaSplashActivity_ splash = next(homeAction(8), RovinietaSplashActivity_.class);
        splash.findViewById(R.id.rovinieta_splash_buton_continuare).performClick();
        RovinietaActivity_ form = next(splash, RovinietaActivity_.class);
        // countries and every category's durations load under one progress dialog
        android.app.Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> !loading.isShowing()));
        return form;
    }

    static void fill(RovinietaActivity_ form, String duration, Calendar start) throws Exception {
        pick(form.findViewById(R.id.spCarType), "autoturisme");
        pick(form.findViewById(R.id.spDuration), duration);
        ((TextView) form.findViewById(R.id.etRegistrationNumber)).setText("B 123 ABC");
        date(form.findViewById(R.id.dpStartDate), start);
        ((TextView) form.findViewById(R.id.etName)).setText("Ion Popescu");
        ((TextView) form.findViewById(R.id.et_email)).setText("ion.popescu@mail.example");
        ((TextView) form.findViewById(R.id.etPhone)).setText("0721234567");
    }

    static RovinietaConfirmActivity confirm(RovinietaActivity_ form) throws Exception {
        RovinietaConfirmActivity c = next(form, RovinietaConfirmActivity.class);
        return c;
    }

    /** Plate check and price from the server, the card page (unpaid), and the SMS to 7500 for a duration sold by SMS. */
    @Test
    public void vignette() throws Exception {
        RovinietaActivity_ form = form();
        fill(form, "7 zile", Calendar.getInstance());
        // the phone is left out: its label shows the error and nothing goes on
        ((TextView) form.findViewById(R.id.etPhone)).setText("");
        form.findViewById(R.id.btnContinue).performClick();
        assertEquals(form.getResources().getColor(R.color.label_Error), ((TextView) form.findViewById(R.id.tvPhoneLabel)).getCurrentTextColor());
        assertNull(shadowOf(form).getNextStartedActivity());
        ((TextView) form.findViewById(R.id.etPhone)).setText("0721234567");

        // today, in Romania, for 7 days: card or SMS
        form.findViewById(R.id.btnContinue).performClick();
        // In the payment choice, item 1 is card and item 0 is SMS, as the later click at item 0
        // shows.
        ShadowAlertDialog choice = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Plata prin card", choice.getItems()[1].toString());
        choice.clickOnItem(1);
        RovinietaConfirmActivity card = confirm(form);
        TextView status = card.findViewById(R.id.tvStatus);
        // Waiting for the status to start with "Pret" lets the price request to the server finish
        // before the text is compared.
        assertTrue(AppHost.waitFor(() -> status.getText().toString().startsWith("Pret")));
        System.out.println("Vignette by card: " + screen(card));
        assertEquals("Pret: 15.3 lei", status.getText().toString());
        card.findViewById(R.id.btnContinue).performClick();
        // Continue without the terms ticked only shows this alert; after the tick, the same button
        // goes on to the card page.
        assertEquals("Trebuie sa acceptati termenii si conditiile ca sa puteti continua", alert());
        card.findViewById(R.id.cbTerms).performClick();
        card.findViewById(R.id.btnContinue).performClick();
        // Parsing the address lets each query parameter be checked on its own; data_start is read
        // again further down to record the payment.
        Uri page = Uri.parse(paymentPage());
        assertEquals("m.vignetteshop.example", page.getHost());
        assertEquals("B123ABC", page.getQueryParameter("nr_inmatriculare"));
        assertEquals("12", page.getQueryParameter("id_perioada"));
        assertEquals("1", page.getQueryParameter("id_categorie"));

        form.findViewById(R.id.btnContinue).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        RovinietaConfirmActivity sms = confirm(form);
        TextView smsStatus = sms.findViewById(R.id.tvStatus);
        assertTrue(AppHost.waitFor(() -> smsStatus.getText().toString().startsWith("Pret")));
        assertEquals("Pret prin SMS: 3.5 EUR", smsStatus.getText().toString());
        sms.findViewById(R.id.cbTerms).performClick();
        sms.findViewById(R.id.btnContinue).performClick();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] sent = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (sent[0] = shadowOf(sms).getNextStartedActivity()) != null));
        assertEquals("sms:7500", sent[0].getDataString());
        assertEquals("B123ABC A7", sent[0].getStringExtra("sms_body"));

        // the card page reports the 7 days paid: the plate now has a valid vignette, so only a change of input is offered
        backend.<backend.ServicesArea>area("services").payVignetteByCard("B123ABC", 12, Long.parseLong(page.getQueryParameter("data_start")));
        form.findViewById(R.id.btnContinue).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        RovinietaConfirmActivity valid = confirm(form);
        assertTrue(AppHost.waitFor(() -> valid.findViewById(R.id.btnModifyInput).isShown()));
        assertFalse(valid.findViewById(R.id.btnContinue).isShown() || valid.findViewById(R.id.tvInfo).isShown());
    }

    /** SMS is offered only for a duration sold by SMS, starting today, in Romania; otherwise the card page follows at once. A duration in months ends the day before the same date later. */
    @Test
    public void smsOnlyForSmsDurationsStartingTodayInRomania() throws Exception {
        RovinietaActivity_ form = form();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // A 90-day vignette starting today goes straight to the confirmation, with no payment
        // choice dialog.
        fill(form, "90 zile", Calendar.getInstance());
        form.findViewById(R.id.btnContinue).performClick();
        // getBooleanExtra defaults to true here, so the check fails both when SMS is offered and
        // when the extra is missing.
        assertFalse(next(form, RovinietaConfirmActivity.class).getIntent().getBooleanExtra(RovinietaConfirmActivity.EXTRA_SMS_PAYMENT, true));

        // a year's vignette sold by SMS, but starting tomorrow: card only; it ends the day before the same date a year on
        pick(form.findViewById(R.id.spDuration), "12 luni");
        date(form.findViewById(R.id.dpStartDate), tomorrow);
        form.findViewById(R.id.btnContinue).performClick();
        RovinietaConfirmActivity year = next(form, RovinietaConfirmActivity.class);
        assertFalse(year.getIntent().getBooleanExtra(RovinietaConfirmActivity.EXTRA_SMS_PAYMENT, true));
        // A year is added before one day is taken off, so a start on the first of a month ends on
        // the last day of the previous month a year later.
        Calendar end = (Calendar) tomorrow.clone();
        end.add(Calendar.YEAR, 1);
        end.add(Calendar.DATE, -1);
        // Day, full month name and year in Romanian, to match the screen's wording.
        java.text.DateFormat ro = new java.text.SimpleDateFormat("d MMMM yyyy", new java.util.Locale("ro"));
        assertEquals("Valabilitate: de la " + ro.format(tomorrow.getTime()) + " pana la " + ro.format(end.getTime()) + " (12 luni)",
                ((TextView) year.findViewById(R.id.tvTermination)).getText().toString());

        date(form.findViewById(R.id.dpStartDate), Calendar.getInstance());
        // Starting today again, but for another country, SMS is still not offered.
        pick(form.findViewById(R.id.Rovinieta_Countries), "Ungaria");
        form.findViewById(R.id.btnContinue).performClick();
        assertFalse(next(form, RovinietaConfirmActivity.class).getIntent().getBooleanExtra(RovinietaConfirmActivity.EXTRA_SMS_PAYMENT, true));
    }
}
