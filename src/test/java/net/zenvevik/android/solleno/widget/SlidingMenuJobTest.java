/*
 * Calls AppProcess.reinstall, saves two cars, and sets up a NotificariActivity. It then attaches
 * and opens a SlidingMenu, reads the car name from each list row, and clicks the add button. The
 * started activity must be AddCarActivity_.
 */
package net.zenvevik.android.solleno.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;
import com.quaterio.solleno.NotificariActivity;
import com.quaterio.solleno.R;
import java.util.ArrayList;
import java.util.List;
import net.zenvevik.android.solleno.AppProcess;
import net.zenvevik.android.solleno.activity.AddCarActivity_;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The car-picker sliding menu lists the saved cars and its add button opens the add-car screen. */
@RunWith(RobolectricTestRunner.class)
public class SlidingMenuJobTest {

    @Test
    public void menuListsSavedCarsAndAddOpensAddCar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The assertions below expect exactly the two cars saved here once reinstall has run.
        AppProcess.reinstall(app);
        AppProcess.saveCar("Logan", "Dacia", "Logan", "B 10 LOG");
        // This car has an empty name, so "Ford Focus" is the name its row is expected to show,
        // while the first car shows its own name, "Logan".
        AppProcess.saveCar("", "Ford", "Focus", "B 20 FOC");
        NotificariActivity screen = Robolectric.buildActivity(NotificariActivity.class).setup().get();

        SlidingMenu menu = SlidingMenu.make(screen);
        // attachToActivity runs before toggle, and toggle opens the menu.
        menu.attachToActivity();
        menu.toggle();

        ListView cars = menu.findViewById(R.id._list);
        // populateItems makes the ListView create its rows without a layout pass, so getChildCount
        // and getChildAt see them.
        shadowOf(cars).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cars.getChildCount(); i++)
            names.add(((TextView) cars.getChildAt(i).findViewById(R.id.SlidingMenu_CarName)).getText().toString());
        assertEquals(2, names.size());
        // The size check together with containsAll proves that both names are present in any
        // order. The message prints the names if the check fails.
        assertTrue(names.toString(), names.containsAll(List.of("Logan", "Ford Focus")));

        menu.findViewById(R.id.SlidingMenu_AddCar).performClick();
        // getNextStartedActivity returns the intent fired by the click, and its component class
        // name is compared with AddCarActivity_.
        assertEquals(AddCarActivity_.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
