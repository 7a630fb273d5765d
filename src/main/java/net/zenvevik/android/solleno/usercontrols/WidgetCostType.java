/*
 * Lists the non-deleted cost types read from DBCostType and lets the user delete those whose ID is
 * above a fixed threshold, after a yes/no dialog. The list is computed in the view wrapper on each
 * bind, not taken from attached data, so rebinding after a delete re-reads the table. The add
 * button raises "add cost type", which this widget consumes without acting on; every other command
 * except delete goes to the base class.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.CostType;
import net.zenvevik.android.solleno.database.v2.tables.DBCostType;
import net.zenvevik.android.baseclasses.WidgetBase;
import net.zenvevik.android.bindings.annotations.attach.AttachListClone;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.widget.viewwrappers.ViewWrapper;

public class WidgetCostType extends WidgetBase<List<CostType>> {

    /**
     * IDs up to and including this value are protected. A delete command for ID 6 is ignored,
     * while ID 7 opens the confirmation dialog.
     */
    private int DEFAULT_COST_TYPE_NO = 6;
    /**
     * Set in createViewWrapper and kept so the dialog callback can rebind the list after a delete.
     */
    private ThisViewWrapper thisViewWrapper;

    public WidgetCostType(Context context) {
        super(context, null);
    }

    public static WidgetCostType make(Context context, List<CostType> costTypes) {
        WidgetCostType result = new WidgetCostType(context);
        // The widget is constructed in code rather than inflated from a layout, so onFinishInflate
        // is called here to run the base class's setup.
        result.onFinishInflate();
        return result;
    }

    @Override
    protected List<CostType> getAttachedData() {
        // No data is attached from outside; the list comes from attachData in the wrapper.
        return null;
    }

    @Override
    protected ViewWrapper<List<CostType>> createViewWrapper() {

        thisViewWrapper =  new ThisViewWrapper();
        return thisViewWrapper;
    }

    @Override
    protected int getLayoutId() {
        return R.layout._widget_cost_type_layout;
    }

    @Override
    public void commandDispatched(Command command) {
        // Returning here stops the command from reaching the base class.
        if (command.checkName("add cost type"))
            return;
        else if (command.checkName("delete cost type")) {
            if(command.extractPayload(CostType.class).ID > DEFAULT_COST_TYPE_NO)
            confirmDeleteCostType(command.extractPayload(CostType.class));
        }
        else
            super.commandDispatched(command);
    }

    private void confirmDeleteCostType(final CostType costType){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // Only the positive button deletes; the negative button falls to the default
                    // branch and nothing changes.
                    case DialogInterface.BUTTON_POSITIVE:
                        (new DBCostType()).delete(costType.ID);
                        // Rebinding re-runs attachData, so the deleted type disappears from the
                        // list at once.
                        thisViewWrapper.getBindingHelper().bind();
                        break;
                    default:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(
                getResources().getString(R.string.ConfirmDeleteMessage))
                .setPositiveButton(getResources().getString(R.string.Yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.No), dialogClickListener).show();
    }

    private class ThisViewWrapper extends ViewWrapper<List<CostType>>{

        @AttachListClone(R.id.AddExpense_CostType_List)
        public List<CostType> attachData(){
            List<CostType> fullList = new DBCostType().getList();
            List<CostType> list = new ArrayList<CostType>();
            // Rows marked isDeleted stay in the table but are left out of the displayed list.
            for (CostType costType : fullList){
                if (!costType.isDeleted)
                    list.add(costType);
            }

            return list;
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers()
        {
            return Arrays.asList(
                    new CommandTrigger(R.id.AddExpense_AddCostType_Button, "add cost type")
            );
        }

    }

}
