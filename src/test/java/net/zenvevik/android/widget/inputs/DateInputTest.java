/*
 * Builds a DateInput with an attribute set marking it mandatory with the format dd.MM.yyyy. It
 * clicks the input to open a DatePickerDialog, sets a date and presses the positive button. It
 * then checks the shown text, the Calendar returned by getValue, and validity.
 */
package net.zenvevik.android.widget.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import net.zenvevik.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/**
 * A date field as the event and insurance forms declare it: a tap opens the date picker, and the
 * chosen day is shown in the layout's date format.
 */
@RunWith(RobolectricTestRunner.class)
public class DateInputTest {

    @Test
    public void pickedDateIsShownInTheDeclaredFormat() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateInput expiry = new DateInput(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mandatory, "true")
                .addAttribute(R.attr.dateFormat, "dd.MM.yyyy")
                .build());
        // A mandatory input that is still empty is invalid before any date is picked.
        assertFalse(expiry.isValid());

        expiry.performClick();
        // getLatestDialog returns the dialog the click just showed, and the cast expects a
        // DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work queued by the button click before the text is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Calendar.MARCH is month 2 counted from zero, but dd.MM.yyyy shows it as 03, so
        // 2027-03-05 reads "05.03.2027".
        assertEquals("05.03.2027", expiry.getText().toString());
        assertEquals(2027, expiry.getValue().get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, expiry.getValue().get(Calendar.MONTH));
        assertEquals(5, expiry.getValue().get(Calendar.DAY_OF_MONTH));
        assertTrue(expiry.isValid());
    }
}
