package net.zenvevik.android.solleno.modules.carservicemarketplace;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;

import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.solleno.modules.carservicemarketplace.widgets.RepairTypeList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The repair picker: a tick on a row marks that repair in the list the form reads back. */
@RunWith(RobolectricTestRunner.class)
public class RepairTypeListTest {

    @Test
    public void tickingARowMarksThatRepairAndARedrawnRowKeepsItsOwnTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RepairTypeList list = new RepairTypeList(activity, null);
        activity.setContentView(list);
        list.cloneData(Arrays.asList(new RepairType("Electrica", 305), new RepairType("Motor", 181)));

        View first = list.getAdapter().getView(0, null, new FrameLayout(activity));
        first.findViewById(R.id.repair_type_checked).performClick();

        assertTrue(list.getList().get(0).checked);
        assertFalse(list.getList().get(1).checked);

        // the same row view reused for the second repair shows that repair's own (empty) tick
        View reused = list.getAdapter().getView(1, first, new FrameLayout(activity));
        assertFalse(((CheckBox) reused.findViewById(R.id.repair_type_checked)).isChecked());
    }
}
