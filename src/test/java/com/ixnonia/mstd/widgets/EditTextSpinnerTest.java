/*
 * Checks two behaviours of EditTextSpinner inside a real activity. Typing into its input clears an
 * error mark and shows the clear button. After setSpinner, a tap on its overlay reaches the
 * listener set on the field itself, and the arrow shows.
 */
package com.ixnonia.mstd.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The form field of the vehicle evaluation screens: error marks and the pick-list mode. */
@RunWith(RobolectricTestRunner.class)
public class EditTextSpinnerTest {

    /**
     * Each test gets its own field set as an activity's content view, so it is attached and can
     * take clicks.
     */
    private EditTextSpinner field() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextSpinner field = new EditTextSpinner(activity);
        activity.setContentView(field);
        return field;
    }

    @Test
    public void typingClearsAnErrorMark() {
        EditTextSpinner field = field();
        field.setError("Camp obligatoriu");
        assertEquals("Camp obligatoriu", String.valueOf(field.editText.getError()));

        // The text goes into editTextInput while the error is read from editText, so the test
        // relies on the two being linked.
        field.editTextInput.setText("12000");

        assertNull(field.editText.getError());
        assertEquals(View.VISIBLE, field.clearBtn.getVisibility());
    }

    @Test
    public void aPickListFieldPassesTapsToItsOwnListener() {
        EditTextSpinner field = field();
        // A one-element array lets the anonymous listener set a flag the test reads afterwards.
        final boolean[] opened = {false};
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opened[0] = true;
            }
        });
        // setSpinner comes after the listener is set, and the tap on overlay must still reach that
        // listener.
        field.setSpinner();

        field.overlay.performClick();

        assertTrue(opened[0]);
        assertEquals(View.VISIBLE, field.arrow.getVisibility());
    }
}
