/*
 * Defines a grid of photo picker items whose cells are squared to the column width. Each cell
 * loads its image asynchronously from a web URL or a local path, with a placeholder drawable. A
 * cell rebinds when it gets its location-change event, and every cell raises an item_selected
 * command.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.model.PhotoPickerElement;
import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmapAsync;
import net.zenvevik.android.components.PropertyChange;
import net.zenvevik.android.widget.AsyncImage;
import net.zenvevik.android.widget.lists.GridViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

public class PhotoGridView extends GridViewBase<PhotoPickerElement> {

    /**
     * Kept from the shared PhotoUtils instance, though nothing in this class reads it.
     */
    protected PhotoUtils photoUtils;

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.photoUtils = PhotoUtils.getInstance(getContext());
        // The field has no initializer, so a value stored by setColumnWidth during the super
        // constructor survives. If it is still 0, it becomes -1, which layout params read as
        // MATCH_PARENT.
        if(this.columnWidth == 0)
            this.columnWidth = -1;
    }

    protected int columnWidth;

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public ItemViewWrapper createViewWrapper() {
        return new ThisItemViewWrapper();
    }

    private class ThisItemViewWrapper extends ItemViewWrapper<PhotoPickerElement> {

        @Override
        public int getLayoutId() {
            return R.layout._photo_gridview_layout_item;
        }

        @Override
        protected void wrapToView() {
            // Width and height both take columnWidth, making square cells, and the params are set
            // again so the view lays out with the new size.
            ViewGroup.LayoutParams icon = this.bindingHelper.getViewById(-1).getLayoutParams();
            icon.width = columnWidth;
            icon.height = columnWidth;
            this.bindingHelper.getViewById(-1).setLayoutParams(icon);
        }

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "item_selected"));
        }

        @AttachBitmapAsync(R.id.photoSelector)
        public AsyncImage attachBitmap() {
            // A null item or location still yields an empty address with the placeholder, so the
            // cell never binds a null.
            if(object == null || object.location == null)
                return new AsyncImage("", R.drawable.photo_normal);

            if(object.location.startsWith("http://") || object.location.startsWith("https://"))
                return new AsyncImage(object.location, R.drawable.photo_normal);
            
            if(object.location.length() > 1 && 
                    !object.location.startsWith("file://"))
                return new AsyncImage("file://" + object.location, R.drawable.photo_normal);
            
            return new AsyncImage(object.location, R.drawable.photo_normal);
        }
        
        /**
         * Rebinds the item when its location changes.
         */
        @Override
        public void propertyChanged(PropertyChange event) {
            // Events other than the location change go to the base handler.
            if(event.confirmPropertyName("photo_grid_view_location_change")) {
                bindingHelper.bind();
            } else {
                super.propertyChanged(event);
            }
        }
    }
    
}
