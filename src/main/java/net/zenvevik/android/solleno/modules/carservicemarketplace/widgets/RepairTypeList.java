/*
 * Shows RepairType models as a checklist, each row a name with a checkbox. The checked state is
 * kept in step both ways. A click writes the checkbox value into the model, and each bind writes
 * the model value back into the checkbox. Callers read the selections through getList.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.RepairType;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class RepairTypeList extends ListViewBase<RepairType> {

    /**
     * defStyle is ignored; 0 is always passed on.
     */
    public RepairTypeList(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, 0);

    }
    public RepairTypeList(Context context, AttributeSet attrs) { super(context, attrs, 0); }

    @Override
    public ItemViewWrapper<RepairType> createViewWrapper() { return new RepairViewWrapper(); }

    public ArrayList<RepairType> getList() {
        // The cast requires the base class data to be an ArrayList at runtime.
        return (ArrayList<RepairType>) getData();
    }

    public class RepairViewWrapper extends ItemViewWrapper<RepairType>{
        @Override
        protected void wrapToView() {
            // Runs after super so the row view exists before the checkbox is looked up.
            super.wrapToView();

            final CheckBox repairCheckBox = (CheckBox)getView().findViewById(R.id.repair_type_checked);
            repairCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the checkbox state in the model, which is what getList callers later
                    // read.
                    object.checked = repairCheckBox.isChecked();
                }
            });
        }

        @AttachText(R.id.repair_type_name)
        public String getName(){

            return object.name;
        }

        // syncs the checkbox with the model whenever the item is bound
        @AttachVisibility(R.id.repair_type_name)
        public int repairVisibility(){
            CheckBox repairCheckBox = (CheckBox)getView().findViewById(R.id.repair_type_checked);
            if(object.checked == true) {
                repairCheckBox.setChecked(true);
            } else {
                repairCheckBox.setChecked(false);
            }

            // The name is never hidden; this binding always returns VISIBLE.
            return View.VISIBLE;
        }

        @Override
        public int getLayoutId() {
            return R.layout.mr_car_service_marketplace__repair_type_element;
        }
    }
}
