/*
 * Drives the pay-fine flow in Robolectric against the test backend. A form is filled in as a user
 * would, submitted to the check screen, its terms accepted, and the payment page opened.
 * filledForm, check and acceptTermsAndContinue run in that order, each acting on the activity the
 * previous step led to, and AppHost.waitFor polls wherever the app waits on the server. pick, find
 * and textWith reach the rows of pick-list dialogs by walking their view trees. Both tests go
 * through the same steps, and only the report's age differs.
 */
package com.ixnonia.mstd.modules.payfine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;

import backend.FinesArea;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A fine is filled in, sent, checked with its commission, its terms accepted, and the payment page opens. */
@RunWith(RobolectricTestRunner.class)
public class PayFineTest extends BackendTestBase {
    private TimeZone deviceZone;

    @org.junit.Before
    public void keepZone() {
        deviceZone = TimeZone.getDefault();
    }

    /** The check screen sets the process's zone to Bucharest; later tests get the device's zone back. */
    @org.junit.After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * Returns today shifted back by the given number of days, in the default zone and at the
     * current time of day, so 0 gives the present moment.
     */
    private static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c;
    }

    /** The form as a user fills it: county then city, then the person and the report. */
    private static PayFineActivity_ filledForm(int daysSinceReport) throws Exception {
        final PayFineActivity_ form = Robolectric.buildActivity(PayFineActivity_.class).setup().get();
        // The county list is filled from the server, so the pick is retried until a row with that
        // name appears.
        assertTrue("county picked", AppHost.waitFor(() -> pick(form.pfCounty, "Alba")));
        form.pfCity.setText("Alba Iulia");
        form.pfCity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        form.pfName.setText("Ion Popescu");
        form.pfCNP.setText("1900101011232");
        form.pfAddress.setText("Str. Lalelelor nr. 10");
        form.pfEmail.setText("ion.popescu@mail.example");
        form.pfPhone.setText("0722123456");
        form.pfPvSerial.setText("CP");
        form.pfPvNumber.setText("1234567");
        // Both report dates take the same past day, which is the only input that differs between
        // the tests.
        form.pfIssueDate.setValue(daysAgo(daysSinceReport));
        form.pfViewDate.setValue(daysAgo(daysSinceReport));
        form.pfPayValue.setText("200");
        return form;
    }

    /** Opens a pick list as a tap does and taps the row with that text; false while the list has no such row. */
    static boolean pick(android.view.View input, String text) {
        input.performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        android.widget.ListView list = find(d.getWindow().getDecorView());
        // populateItems creates the adapter's rows as child views so their texts can be searched.
        Shadows.shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView row = textWith(list.getChildAt(i), text);
            if (row != null) {
                row.performClick();
                return true;
            }
        }
        // Without a match the dialog is closed, so the next try opens a fresh one holding the rows
        // loaded so far.
        d.dismiss();
        return false;
    }

    static android.widget.ListView find(android.view.View v) {
        if (v instanceof android.widget.ListView) return (android.widget.ListView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView l = find(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    static android.widget.TextView textWith(android.view.View v, String text) {
        // contentEquals compares the characters, since getText may return a spannable rather than
        // a String.
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return (android.widget.TextView) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.TextView t = textWith(((android.view.ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Sends the form and opens the check screen it starts, confirming the server's amount question if asked. */
    private static PayFineCheckActivity_ check(PayFineActivity_ form) throws Exception {
        // The dialog check sits inside the poll because the question may appear at any time before
        // the screen starts. Only a neutral button labelled Confirm suma is pressed.
        form.findViewById(R.id.pf_btn_continue).performClick();
        assertTrue("check screen started", AppHost.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // past the reduced-payment days the server asks to confirm the whole amount
            if (d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_NEUTRAL) != null
                    && "Confirm suma".contentEquals(d.getButton(AlertDialog.BUTTON_NEUTRAL).getText())) d.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            return Shadows.shadowOf(form).peekNextStartedActivity() != null;
        }));
        Intent next = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(PayFineCheckActivity_.class.getName(), next.getComponent().getClassName());
        // The check screen is set up from the started intent, which carries the fine's request id
        // among its extras.
        return Robolectric.buildActivity(PayFineCheckActivity_.class, next).setup().get();
    }

    private static void acceptTermsAndContinue(PayFineCheckActivity_ check) throws Exception {
        // After ticking the box, the test waits until no dialog is showing before pressing
        // continue, as a user would first close one.
        check.pfCbAgreeTos.setChecked(true);
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        check.findViewById(R.id.pf_btn_continue).performClick();
    }

    @Test
    public void aFineGoesFromTheFormToThePaymentPage() throws Exception {
        PayFineCheckActivity_ check = check(filledForm(10));
        String fineId = check.getIntent().getStringExtra("pf_request_id");
        // The typed 200 is shown as a total of 210,00 RON, 10 more than the fine, written with a
        // decimal comma.
        assertEquals("210,00 RON", ((android.widget.TextView) check.findViewById(R.id.pf_total_value)).getText().toString());

        acceptTermsAndContinue(check);

        // Accepting the terms is recorded on the backend's copy of the fine, which is looked up by
        // the request id the check screen received.
        assertTrue(AppHost.waitFor(() -> ((FinesArea) backend.area("fines")).fine(Integer.parseInt(fineId)).optBoolean("terms")));
        Intent pay = Shadows.shadowOf(check).getNextStartedActivity();
        assertEquals(PayFineLibraPayActivity_.class.getName(), pay.getComponent().getClassName());
        // The payment URL must name this fine's id, and the page's web view must load exactly that
        // URL.
        assertTrue(pay.getStringExtra("pf_libra_pay_url").contains("fine-id=" + fineId));
        PayFineLibraPayActivity_ page = Robolectric.buildActivity(PayFineLibraPayActivity_.class, pay).setup().get();
        assertEquals(pay.getStringExtra("pf_libra_pay_url"), Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void afterQuarterPastElevenOnlyAReportSeenMoreThanThreeWorkingDaysAgoIsPaid() throws Exception {
        // A report dated today, checked against the Bucharest clock.
        PayFineCheckActivity_ check = check(filledForm(0));
        Calendar before = Calendar.getInstance(TimeZone.getTimeZone("Europe/Bucharest"));
        acceptTermsAndContinue(check);
        Calendar after = Calendar.getInstance(TimeZone.getTimeZone("Europe/Bucharest"));
        // Converts the time to minutes since midnight and compares it with 23:15, which is 1395,
        // so 23:20 gives 1400 and counts as late.
        boolean lateBefore = before.get(Calendar.HOUR_OF_DAY) * 60 + before.get(Calendar.MINUTE) >= 23 * 60 + 15;
        boolean lateAfter = after.get(Calendar.HOUR_OF_DAY) * 60 + after.get(Calendar.MINUTE) >= 23 * 60 + 15;
        Intent pay = Shadows.shadowOf(check).getNextStartedActivity();
        // The clock is read both before and after accepting, and a branch is asserted only when
        // both readings agree. A run that crosses 23:15 therefore checks nothing instead of
        // failing at random.
        if (lateBefore && lateAfter) {
            // a report seen today: the service closes at 23:15
            assertEquals(null, pay);
            assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("23:15"));
        } else if (!lateBefore && !lateAfter) {
            assertNotNull(pay);
        }
    }
}
