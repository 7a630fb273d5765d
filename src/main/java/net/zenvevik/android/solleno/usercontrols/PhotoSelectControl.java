/*
 * Defines a horizontal strip that shows one image per string item. Each item string is decoded
 * through PhotoUtils' gallery decoder while the row is bound, so decoding runs on each bind rather
 * than being cached here. Each item exposes a PhotoClick command.
 */
package net.zenvevik.android.solleno.usercontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

import java.util.Arrays;
import java.util.List;

import net.zenvevik.android.solleno.utils.PhotoUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachBitmap;
import net.zenvevik.android.widget.lists.TwoWayViewBase;
import net.zenvevik.android.widget.viewwrappers.ItemViewWrapper;

import org.lucasr.twowayview.TwoWayView;

public class PhotoSelectControl extends TwoWayViewBase<String>{

    public PhotoSelectControl(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    /**
     * Holds one string item, which attachBitmap hands to the gallery decoder as is.
     */
    protected class ThisItemViewWrapper extends ItemViewWrapper<String> {

        @Override
        protected List<CommandTrigger> getCommandTriggers() {
            return Arrays.asList(
                    new CommandTrigger(-1, "PhotoClick"));
        }

        @AttachBitmap(R.id.control1)
        public Bitmap attachBitmap() {
            // The bitmap is decoded synchronously each time the item binds, unlike the async
            // loading used by the grid control.
            return PhotoUtils.getInstance(getContext()).decodeFromGallery(object);
        }
        
        @Override
        public int getLayoutId() {
            return R.layout._photo_select_control_item;
        }
    }

    @Override
    public ItemViewWrapper createViewWrapper() {
        return new ThisItemViewWrapper();
    }

    @Override
    public TwoWayView.Orientation getOrientation() {
        // Fixed horizontal orientation, whatever the layout attributes request.
        return TwoWayView.Orientation.HORIZONTAL;
    }
}
