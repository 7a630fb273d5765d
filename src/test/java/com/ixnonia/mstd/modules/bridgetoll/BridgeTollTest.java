/*
 * Drives the bridge-toll flow in Robolectric against the test backend. The form loads its
 * categories from the server, a category and a plate lead to the confirmation screen, and a
 * confirmed order ends in an SMS intent. Each test builds the next activity from the intent the
 * previous one started, and AppHost.waitFor polls until asynchronous server work has had its
 * effect. categoryList must run before any category pick, since the field offers rows only once
 * the loading dialog is gone.
 */
package com.ixnonia.mstd.modules.bridgetoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;


import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Category and plate, confirmation with terms, the order, then the SMS the toll is paid with. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTollTest extends BackendTestBase {
    /** Waits, as the user does, until the loading dialog of the server's categories is gone, then taps the category field once and returns its pick list. */
    static android.app.AlertDialog categoryList(final BridgeTollFormActivity form) throws Exception {
        // Right after setup, the latest dialog is taken to be the categories' loading dialog. The
        // later check that the pick list is a different dialog backs up that assumption.
        final android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AppHost.waitFor(() -> !loading.isShowing()));
        form.findViewById(R.id.listValue1).performClick();
        android.app.AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(list != loading && list.isShowing() && list.getListView() != null);
        return list;
    }

    @Test
    public void aTollIsOrderedAndPaidBySms() throws Exception {
        final BridgeTollFormActivity form = Robolectric.buildActivity(BridgeTollFormActivity.class).setup().get();
        // the category list comes from the server; a tap opens it and the second row is picked
        Shadows.shadowOf(categoryList(form)).clickOnItem(1);
        ((EditText) form.findViewById(R.id.listValue2)).setText("B 123 ABC");
        // The next screen starts asynchronously, so the test polls for it instead of reading it
        // right away.
        form.findViewById(R.id.continueBtn).performClick();
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));
        Intent next = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(BridgeTollConfirmationActivity.class.getName(), next.getComponent().getClassName());

        // The confirmation screen is built from the started intent, so it receives the extras the
        // form put on it.
        final BridgeTollConfirmationActivity confirm = Robolectric.buildActivity(BridgeTollConfirmationActivity.class, next).setup().get();
        ((EditText) confirm.findViewById(R.id.listValue3)).setText("Ion Popescu");
        ((EditText) confirm.findViewById(R.id.listValue4)).setText("0722123456");
        ((EditText) confirm.findViewById(R.id.listValue5)).setText("ion.popescu@mail.example");
        // Ticking the terms box is what lets the order through, and the second test covers leaving
        // it unticked.
        confirm.findViewById(R.id.termsCheckbox).performClick();
        confirm.findViewById(R.id.continueBtn).performClick();
        // A one-element array lets the lambda store the SMS intent it finds.
        final Intent[] sms = {null};
        assertTrue(AppHost.waitFor(() -> {
            // Drains every started intent and keeps the VIEW one, skipping any other screen
            // started alongside it.
            for (Intent started = Shadows.shadowOf(confirm).getNextStartedActivity(); started != null; started = Shadows.shadowOf(confirm).getNextStartedActivity())
                if (Intent.ACTION_VIEW.equals(started.getAction())) sms[0] = started;
            return sms[0] != null;
        }));
                // The expected body ends in the plate stripped of its spaces, so B 123 ABC is sent
                // as B123ABC.
                assertEquals("sms:7420", sms[0].getDataString());
        assertEquals("POD2 B123ABC", sms[0].getStringExtra("sms_body"));
        // the order holds the contact typed on the confirmation screen
        org.json.JSONObject order = ((backend.BridgeArea) backend.area("bridge")).order(
                Integer.parseInt(net.zenvevik.android.solleno.baseclasses.SollenoApplication.bridgeTollOrderInfo.orderId));
        // The three contact fields are joined with bars so one assertion compares them all. The
        // order id is parsed from the app's stored order info.
        assertEquals("Ion Popescu|0722123456|ion.popescu@mail.example", order.getString("name") + "|" + order.getString("phone") + "|" + order.getString("email"));
    }

    @Test
    public void withoutAcceptedTermsNoOrderIsSent() throws Exception {
        final BridgeTollFormActivity form = Robolectric.buildActivity(BridgeTollFormActivity.class).setup().get();
        Shadows.shadowOf(categoryList(form)).clickOnItem(0);
        ((EditText) form.findViewById(R.id.listValue2)).setText("CJ 10 XYZ");
        form.findViewById(R.id.continueBtn).performClick();
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));

        BridgeTollConfirmationActivity confirm = Robolectric.buildActivity(BridgeTollConfirmationActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        // Draining the main looper after the tap makes sure any dialog or screen start the tap
        // triggers has already happened before the checks.
        confirm.findViewById(R.id.continueBtn).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        // No SMS view intent may have been started, and the latest alert must be the warning about
        // the terms.
        for (Intent started = Shadows.shadowOf(confirm).getNextStartedActivity(); started != null; started = Shadows.shadowOf(confirm).getNextStartedActivity())
            assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("acceptati termenii"));
    }
    @Test
    public void withTheSplashHiddenTheConfirmationStillShowsTheServersInfo() throws Exception {
        // the splash, which would have fetched the texts, is hidden: the form opens first
        final BridgeTollFormActivity form = Robolectric.buildActivity(BridgeTollFormActivity.class).setup().get();
        Shadows.shadowOf(categoryList(form)).clickOnItem(0);
        ((EditText) form.findViewById(R.id.listValue2)).setText("IS 22 POD");
        form.findViewById(R.id.continueBtn).performClick();
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));

        final BridgeTollConfirmationActivity confirm = Robolectric.buildActivity(BridgeTollConfirmationActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        // Polls until the additional-info container turns visible, which requires the server's
        // texts to have arrived.
        assertTrue(AppHost.waitFor(() -> confirm.findViewById(R.id.additionalInfoLabelContainer).getVisibility() == android.view.View.VISIBLE));
    }
}
