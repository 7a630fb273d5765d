package com.quaterio.solleno;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** F9: the about screen calls and e-mails the company. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobTest {

    @Test
    public void phoneCallsAndEmailWritesToTheCompany() {
        DespreActivity about = Robolectric.buildActivity(DespreActivity.class).setup().get();

        about.findViewById(R.id.valuePhone).performClick();
        Intent call = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+40700000000", call.getDataString());

        about.findViewById(R.id.valueEmail).performClick();
        Intent chooser = Shadows.shadowOf(about).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(true, ((TextView) about.findViewById(R.id.valueAbout)).getText().length() > 0);
    }
}
