package com.ixnonia.mstd.modules.bridgetoll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** D9: category and plate, confirmation with terms, the order, then the SMS the toll is paid with. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTollTest {
    static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void aTollIsOrderedAndPaidBySms() throws Exception {
        final BridgeTollFormActivity form = Robolectric.buildActivity(BridgeTollFormActivity.class).setup().get();
        // the category list comes from the server; a tap opens it and the second row is picked
        assertTrue(AppHost.waitFor(() -> {
            form.findViewById(R.id.listValue1).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        }));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) form.findViewById(R.id.listValue2)).setText("B 123 ABC");
        form.findViewById(R.id.continueBtn).performClick();
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));
        Intent next = Shadows.shadowOf(form).getNextStartedActivity();
        assertEquals(BridgeTollConfirmationActivity.class.getName(), next.getComponent().getClassName());

        final BridgeTollConfirmationActivity confirm = Robolectric.buildActivity(BridgeTollConfirmationActivity.class, next).setup().get();
        confirm.findViewById(R.id.termsCheckbox).performClick();
        confirm.findViewById(R.id.continueBtn).performClick();
        final Intent[] sms = {null};
        assertTrue(AppHost.waitFor(() -> {
            for (Intent started = Shadows.shadowOf(confirm).getNextStartedActivity(); started != null; started = Shadows.shadowOf(confirm).getNextStartedActivity())
                if (Intent.ACTION_VIEW.equals(started.getAction())) sms[0] = started;
            return sms[0] != null;
        }));
                assertEquals("sms:7420", sms[0].getDataString());
        assertEquals("POD2 B123ABC", sms[0].getStringExtra("sms_body"));
    }

    @Test
    public void withoutAcceptedTermsNoOrderIsSent() throws Exception {
        final BridgeTollFormActivity form = Robolectric.buildActivity(BridgeTollFormActivity.class).setup().get();
        assertTrue(AppHost.waitFor(() -> {
            form.findViewById(R.id.listValue1).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        }));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ((EditText) form.findViewById(R.id.listValue2)).setText("CJ 10 XYZ");
        form.findViewById(R.id.continueBtn).performClick();
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null));

        BridgeTollConfirmationActivity confirm = Robolectric.buildActivity(BridgeTollConfirmationActivity.class, Shadows.shadowOf(form).getNextStartedActivity()).setup().get();
        confirm.findViewById(R.id.continueBtn).performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();

        for (Intent started = Shadows.shadowOf(confirm).getNextStartedActivity(); started != null; started = Shadows.shadowOf(confirm).getNextStartedActivity())
            assertTrue(!Intent.ACTION_VIEW.equals(started.getAction()));
        assertTrue(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("acceptati termenii"));
    }
}
