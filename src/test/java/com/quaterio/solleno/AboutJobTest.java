/*
 * Opens DespreActivity and taps its phone and e-mail values. It checks that each tap starts the
 * matching intent with the value the screen displays, and that the about text is non-empty.
 */
package com.quaterio.solleno;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The about screen shows the company's number and address, and calls and e-mails it. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void phoneCallsAndEmailWritesToTheCompany() {
        DespreActivity about = Robolectric.buildActivity(DespreActivity.class).setup().get();

        TextView phone = (TextView) about.findViewById(R.id.valuePhone);
        phone.performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // e-mail intent.
        Intent call = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40700000000", call.getDataString());
        assertEquals("the number shown is the one called", "+40700000000", phone.getText().toString());

        TextView email = (TextView) about.findViewById(R.id.valueEmail);
        email.performClick();
        // The e-mail tap starts a chooser; the mail intent is its EXTRA_INTENT, and the first
        // EXTRA_EMAIL recipient is compared.
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("the address shown is the one written to", "office@contact.example", email.getText().toString());
        assertEquals(true, ((TextView) about.findViewById(R.id.valueAbout)).getText().length() > 0);
    }
}
