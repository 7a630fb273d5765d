/*
 * Offers a fixed set of sort choices for offers as a dropdown list of plain strings. Tapping any
 * entry emits ORDER_OFFERS.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class OrderOferteDropdown extends ListViewBase<String> {

    public OrderOferteDropdown(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected List<String> loadData() {

        // A new list is built on each call. The order here is the order the entries appear in.
        List<String> orderSelectList = new ArrayList<>();

        orderSelectList.add("Data");
        orderSelectList.add("Pret");
        orderSelectList.add("Valabilitate");
        orderSelectList.add("Apropiere");

        return orderSelectList;
    }

    @Override
    public ItemViewWrapper<String> createViewWrapper() {
        return new OrderOferteViewWrapper();
    }

    public class OrderOferteViewWrapper extends ItemViewWrapper<String> {

        @Override
        public int getLayoutId() {
            return R.layout.order_oferte_dropdown_item;
        }

        @AttachText(R.id.order_oferte_item)
        public String attachDropdownName() {
            // The string itself is the row text.
            return object;
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            // -1 triggers on the whole item view
            return Arrays.asList(
                    new CommandTrigger(-1, "ORDER_OFFERS")
            );
        }

    }

}
