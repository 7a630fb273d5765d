/*
 * Declares a minimal screen on MRActivityBase whose two getters are annotated to fill the two text
 * views of a platform list-item layout. The test starts that screen and checks the shown texts,
 * then changes a field and binds again to see the new value.
 */
package net.zenvevik.android.baseclasses;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.TextView;

import net.zenvevik.android.application.MRApplicationBase;
import net.zenvevik.android.bindings.annotations.attach.AttachText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen built on MRActivityBase binds its layout's views to its own annotated methods, and
 * binds again when asked after its data changes (as the app's screens do after a server reply).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityBindingTest {

    public static class CarScreen extends MRActivityBase<MRApplicationBase> {
        String plate = "B 10 AAA";
        int km = 1200;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // simple_list_item_2 provides the text1 and text2 views the annotations name;
            // attachData comes after setContentView so those views can be found when bound.
            setContentView(android.R.layout.simple_list_item_2);
            attachData();
        }

        @Override
        public boolean hasMRActionBar() {
            return false;
        }

        @Override
        public ActionBarBase getMRActionBar() {
            return null;
        }

        @Override
        public boolean hasUp() {
            return false;
        }

        @Override
        public void onConnect() {
        }

        @Override
        public void onDisconnect() {
        }

        @AttachText(android.R.id.text1)
        public String getPlate() {
            return plate;
        }

        @AttachText(android.R.id.text2)
        public String getKm() {
            // The text is derived when binding runs, so km 1200 shows as "1200 km" and, after the
            // change below, 1500 shows as "1500 km".
            return km + " km";
        }
    }

    @Test
    public void screenTextsFollowItsDataWhenBoundAgain() {
        CarScreen screen = Robolectric.buildActivity(CarScreen.class).setup().get();
        TextView plate = (TextView) screen.findViewById(android.R.id.text1);
        TextView km = (TextView) screen.findViewById(android.R.id.text2);
        assertEquals("B 10 AAA", plate.getText().toString());
        assertEquals("1200 km", km.getText().toString());

        screen.km = 1500;
        // Assigning the field alone leaves the view as it was; only this explicit bind() reads the
        // getters again, which the last assertion checks.
        screen.getBindingHelper().bind();

        assertEquals("1500 km", km.getText().toString());
    }
}
