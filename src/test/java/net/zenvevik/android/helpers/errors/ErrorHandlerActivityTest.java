/*
 * Builds the crash intent by hand, with the exception as an extra, and checks that the manifest
 * resolves it to exactly one activity. It then starts ErrorHandlerActivity with that intent and
 * checks the report text and the send button.
 */
package net.zenvevik.android.helpers.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The crash screen, reached by the crash action the manifest declares: it shows the stack trace
 * with device data and can send them as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorHandlerActivityTest {

    @Test
    public void crashReportIsShownAndCanBeSent() {
        Intent crash = new Intent(UncaughtExceptionHelper.ACTION_HANDLE_CRASH)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra(UncaughtExceptionHelper.EXTRA_EXCEPTION, new IllegalStateException("masina lipsa"));
        // Exactly one match is required, so a second activity declaring the same action would make
        // this fail.
        assertEquals(1, RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(crash, 0).size());

        ErrorHandlerActivity screen = Robolectric.buildActivity(ErrorHandlerActivity.class, crash).setup().get();

        String report = ((TextView) screen.findViewById(net.zenvevik.android.R.id.txtStackTrace)).getText().toString();
        assertTrue(report.contains("masina lipsa"));
        // The report carries a diagnostic section besides the exception message.
        assertTrue(report.contains("Diagnostic Information"));

        screen.findViewById(net.zenvevik.android.R.id.btnSend).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The send button starts a chooser; the ACTION_SEND intent is wrapped in its EXTRA_INTENT
        // extra, and that intent's text holds the exception message.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("masina lipsa"));
    }
}
