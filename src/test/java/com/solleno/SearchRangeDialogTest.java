/*
 * Exercises SearchDialogUtils in DUAL mode, bound to a plain View. Clicking the view opens the
 * dialog, items are clicked in its left and right lists, and the save button closes it. The
 * picker's text, positions and selected values are then read back. JUnit builds a new instance per
 * test, so the activity, the picker and the save counter start fresh each time.
 */
package com.solleno;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.quaterio.solleno.R;
import com.solleno.utils.SearchDialogUtils;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The two-list range picker of the search form (cylinder capacity): bounds, their text and the values sent. */
@RunWith(RobolectricTestRunner.class)
public class SearchRangeDialogTest {
    /**
     * Position 0 is the unbounded choice. The others hold a number and a unit, and
     * getSelectedValue returns only the number: "1000 cmc" gives "1000".
     */
    private final ArrayList<String> values = new ArrayList<String>(Arrays.asList("Oricare", "1000 cmc", "1400 cmc", "1600 cmc", "2000 cmc"));
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final View element = new View(activity);
    private final SearchDialogUtils picker = new SearchDialogUtils(activity, SearchDialogUtils.DialogType.DUAL, element);
    private int saved;

    /**
     * A negative index leaves that side as it was. Item clicks pass no view, only the position and
     * id.
     */
    private void pick(int left, int right) {
        element.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = (ListView) d.findViewById(R.id.lv_dialog_left_list);
        ListView r = (ListView) d.findViewById(R.id.lv_dialog_rigth_list);
        if (left >= 0) l.performItemClick(null, left, left);
        if (right >= 0) r.performItemClick(null, right, right);
        ((Button) d.findViewById(R.id.bt_dialog_salveaza)).performClick();
    }

    @Test
    public void bothBoundsGiveARangeAndTheNumbersBeforeTheUnit() {
        picker.setAdapter(values, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saved++;
            }
        });
        // Left 1 and right 3 select 1000 and 1600 cmc, and the listener runs once on save.
        pick(1, 3);
        assertEquals(1, saved);
        assertEquals("Intre 1000 cmc si 1600 cmc", picker.getText());
        assertEquals("1000", picker.getSelectedValue1());
        assertEquals("1600", picker.getSelectedValue2());
    }

    @Test
    public void aMaximumBelowTheMinimumPullsTheMinimumDown() {
        picker.setAdapter(values, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Right 2 (1400) is below left 3 (1600), so the left moves down to 2 and both ends read
        // 1400 cmc.
        pick(3, 2);
        assertEquals(2, picker.getSelectedPosition1());
        assertEquals("Intre 1400 cmc si 1400 cmc", picker.getText());
    }

    @Test
    public void anyOnBothSidesMeansNoBound() {
        picker.setAdapter(values, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Both lists at position 0 give the "Oricate" text, with both positions left at 0.
        pick(0, 0);
        assertEquals("Oricate", picker.getText());
        assertEquals(0, picker.getSelectedPosition1());
        assertEquals(0, picker.getSelectedPosition2());
    }
}
