/*
 * Defines Car, a model that reports plate changes through PropertyChangedHelper. It also defines
 * CarWrapper, whose annotated getters bind text1's text and text2's visibility. The test builds a
 * layout with those ids, calls initComponents and then attachData, and checks both views before
 * and after setPlate.
 */
package net.zenvevik.android.widget.viewwrappers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.components.NotifyPropertyChange;
import net.zenvevik.android.components.PropertyChangeListener;
import net.zenvevik.android.helpers.components.PropertyChangedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A view wrapper (private and nested, as the app's row wrappers are) bound to a model: the bound
 * text and visibility follow the model's property changes.
 */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {

    private static class Car implements NotifyPropertyChange {
        /**
         * The helper is given this Car, the model whose changes it reports to listeners.
         */
        private final PropertyChangedHelper helper = new PropertyChangedHelper(this);
        private String plate;

        void setPlate(String plate) {
            // The old value is read before the field is overwritten, so the listener receives both
            // the old and the new plate.
            String old = this.plate;
            this.plate = plate;
            helper.firePropertyChanged("plate", old, plate);
        }

        @Override
        public void addListener(PropertyChangeListener listener) {
            helper.addListener(listener);
        }

        @Override
        public void removeListener(PropertyChangeListener listener) {
            helper.removeListener(listener);
        }
    }

    private static class CarWrapper extends ViewWrapper<Car> {
        @AttachText(android.R.id.text1)
        public String getPlate() {
            // object is the model passed to attachData.
            return object.plate;
        }

        @AttachVisibility(android.R.id.text2)
        public int getMissingPlateVisibility() {
            // A null plate makes text2 VISIBLE, and any set plate hides it with GONE.
            return object.plate == null ? View.VISIBLE : View.GONE;
        }
    }

    @Test
    public void boundTextAndVisibilityFollowPropertyChanges() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        TextView plateView = new TextView(context);
        plateView.setId(android.R.id.text1);
        TextView missingView = new TextView(context);
        missingView.setId(android.R.id.text2);
        root.addView(plateView);
        root.addView(missingView);

        CarWrapper wrapper = new CarWrapper();
        // initComponents runs on root before attachData, and the views it must find carry the ids
        // text1 and text2.
        wrapper.initComponents(root);
        Car car = new Car();
        wrapper.attachData(car);

        // Before any plate is set, the null plate is expected to show as empty text.
        assertEquals("", plateView.getText().toString());
        assertEquals(View.VISIBLE, missingView.getVisibility());

        // Only this setter runs between the two checks, so the views must be updated by the change
        // notification.
        car.setPlate("B 123 ABC");

        assertEquals("B 123 ABC", plateView.getText().toString());
        assertEquals(View.GONE, missingView.getVisibility());
    }
}
