/*
 * Builds a KilometersUpdateList from two odometer readings, lays it out at a fixed size, and then
 * reads the text and visibility of each row's views. The setup runs before every test, so both
 * tests see the same two rows. Today's reading comes first and a reading from an earlier day comes
 * second.
 */
package net.zenvevik.android.solleno.usercontrols;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.database.v2.models.KilometersUpdate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

/**
 * The odometer readings of a car: grouped thousands with "km", today's reading shown as "Astazi",
 * and only the latest (first) reading offers its edit/delete area.
 */
@RunWith(RobolectricTestRunner.class)
public class KilometersUpdateListTest {

    private KilometersUpdateList list;

    /**
     * Builds a reading for car 1. Only the id, the kilometer value and the date differ between the
     * two rows.
     */
    private static KilometersUpdate reading(long id, long km, Calendar date) {
        KilometersUpdate k = new KilometersUpdate();
        k.ID = id;
        k.carID = 1;
        k.value = km;
        k.date = date;
        return k;
    }

    @Before
    public void showReadings() {
        Context context = RuntimeEnvironment.getApplication();
        // The null attribute set means the list is built in code rather than inflated from a
        // layout.
        list = new KilometersUpdateList(context, null);
        Calendar earlier = Calendar.getInstance();
        earlier.set(2014, Calendar.MARCH, 5);
        // The order of this list sets the row order. The current reading is placed first, and that
        // is the row expected to show its edit/delete area.
        list.cloneData(Arrays.asList(reading(2, 123456, Calendar.getInstance()), reading(1, 98000, earlier)));
        // The rows are read back as children of the list, so measure and layout must run before
        // any text() call.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /**
     * The found view is cast to TextView. A row without the given id would make this throw a
     * NullPointerException.
     */
    private String text(int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void readingsShowGroupedKmAndTheirDay() {
        // 123456 is expected as "123.456 km", with a dot as the thousands separator.
        assertEquals("123.456 km", text(0, R.id.number));
        assertEquals("Astazi", text(0, R.id.date));
        assertEquals("98.000 km", text(1, R.id.number));
        // An older date is written day.month.year with zero padding, so 5 March 2014 becomes
        // "05.03.2014".
        assertEquals("05.03.2014", text(1, R.id.date));
    }

    @Test
    public void onlyTheLatestReadingCanBeChanged() {
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.kmUpdateDeleteLayout).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.kmUpdateDeleteLayout).getVisibility());
    }
}
