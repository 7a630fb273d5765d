/*
 * Creates an EnumOptionInput over Judete and clicks it to open the option dialog. It finds the
 * ListView in the dialog's view tree, lays it out so rows exist as children, and clicks a row's
 * text1 view. The first case checks value, text, validity and dismissal. The second, with
 * mandatory set to false, picks the leading empty row and expects no value and a valid input.
 */
package net.zenvevik.android.widget.inputs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import net.zenvevik.android.solleno.model.constants.Judete;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Picking a county the way the car form does: the option list opens on tap, and the tapped row
 * becomes the input's value and text.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionInputTest {

    /**
     * A depth-first search that returns the first ListView in the tree, or null. It descends only
     * into ViewGroups.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tappedRowBecomesTheValue() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With a null attribute set the input is expected to be invalid until a choice is made.
        EnumOptionInput<Judete> county = new EnumOptionInput<Judete>(activity, null);
        county.setContent(Judete.class, Judete.values());

        assertFalse(county.isValid());

        county.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The decor view is the root of the dialog's window, so the search covers the whole
        // dialog.
        ListView list = findList(dialog.getWindow().getDecorView());
        // Rows exist as children only after measure and layout. The 2000 px height leaves room for
        // the rows read here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // Clicking the text view of the third row must select ARGES.
        list.getChildAt(2).findViewById(android.R.id.text1).performClick();

        assertEquals(Judete.ARGES, county.getValue());
        // The shown text is "Arges", which differs from the constant's name ARGES.
        assertEquals("Arges", county.getText().toString());
        assertTrue(county.isValid());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void optionalInputOffersAnEmptyFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EnumOptionInput<Judete> county = new EnumOptionInput<Judete>(activity,
                Robolectric.buildAttributeSet().addAttribute(net.zenvevik.android.R.attr.mandatory, "false").build());
        county.setContent(Judete.class, Judete.values());
        // A value is set first so that choosing the empty row visibly clears it.
        county.setValue(Judete.ALBA);

        county.performClick();
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Selecting position 0 keeps the list at its top, so child 0 is the first row.
        list.setSelection(0);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(android.R.id.text1).performClick();

        // The value is null yet the input is still valid, because it is not mandatory.
        assertNull(county.getValue());
        assertTrue(county.isValid());
    }
}
