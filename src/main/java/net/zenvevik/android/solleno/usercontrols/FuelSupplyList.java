/*
 * Defines a list control that shows one row per fuel supply record, filling each row's cost,
 * location, date and quantity text views from the row's object through the attach-text
 * annotations. The list creates one row wrapper per item via createViewWrapper. Each wrapper
 * offers edit and delete commands; the second trigger passes an extra true flag.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.database.v2.models.FuelSupply;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class FuelSupplyList extends ListViewBase<FuelSupply>{
    
    /**
     * Units suffix appended to the quantity, with a leading space so 40.5 becomes "40.5 litri".
     */
    private static String Litri = " litri";
    /**
     * SimpleDateFormat pattern giving a two-digit day, the short month name in the default locale
     * and a four-digit year.
     */
    private static String DATEFORMAT = "dd MMM yyyy";

    public FuelSupplyList(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.listViewWhiteStyle);
    }

    @Override
    public FuelSupplyListRowViewWrapper createViewWrapper() {
        return new FuelSupplyListRowViewWrapper();
    }

    public class FuelSupplyListRowViewWrapper extends ItemViewWrapper<FuelSupply> {

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            // Both triggers use -1 as the view id and differ by the command name that listeners
            // receive.
            return Arrays.asList(
                    new CommandTrigger(-1, "edit fuel supply"),
                    new CommandTrigger(-1, "delete fuel supply", true));
        }

        @Override
        public int getLayoutId() {
            return R.layout._fuel_list_item;
        }

        @AttachText(R.id.fuelCost)
        public String setCost() {
            // String.valueOf prints the raw number, so 150.0 becomes "150.0 RON" with no rounding
            // or grouping.
            return String.valueOf(object.totalCost) + " RON";
        }

        @AttachText(R.id.fuelLocation)
        public String setLocationName() {
            return object.location;
        }

        @AttachText(R.id.fuelDate)
        public String setDate() {
            // A new formatter is built on each bind, because SimpleDateFormat instances are not
            // thread-safe and this one is not shared.
            Format formatter = new SimpleDateFormat(DATEFORMAT);
            return formatter.format(object.date.getTime());
        }

        @AttachText(R.id.fuelQuantity)
        public String setQuantity() {
            return String.valueOf(object.quantity) + Litri;
        }

    }
}
