/*
 * Shows a list of Category models, one row each, with the category name as the row text. Tapping
 * anywhere on a row emits SELECT_SERVICE_TYPE.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Category;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.widget.lists.ListViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class CategoryList extends ListViewBase<Category> {

    /**
     * Binds one Category to one row of the category item layout.
     */
    class ThisItemViewWrapper extends ItemViewWrapper<Category> {

        @Override
        public int getLayoutId() {
            return R.layout.mr_car_service_marketplace__category_list_item;
        }

        @AttachText(R.id.category_list_item_name)
        public String setName() {
            // The row text is the model's name field as is.
            return object.name;
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            // -1 triggers on the whole item view
            return Arrays.asList(
                    new CommandTrigger(-1, "SELECT_SERVICE_TYPE")
            );
        }
    }

    /**
     * Always passes 0 as the default style to the base list.
     */
    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public ItemViewWrapper<Category> createViewWrapper() {
        return new ThisItemViewWrapper();
    }
}
