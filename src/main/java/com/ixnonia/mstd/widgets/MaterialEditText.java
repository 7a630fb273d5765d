package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.quaterio.solleno.R;
import com.rey.material.drawable.DividerDrawable;
import com.rey.material.widget.EditText;

/**
 * Material edit text whose inner input can be found by id (R.id.editTextInput) and whose divider
 * line height can be changed, to show focus and error states.
 */
public class MaterialEditText extends EditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super.init(context, attrs, defStyleAttr, defStyleRes);
        mInputView.setId(R.id.editTextInput);
    }

    /**
     * Sets the height of the line under the input, in pixels.
     */
    public void setDividerHeight(int height) {
        Drawable background = mInputView.getBackground();
        if (background instanceof DividerDrawable) {
            ((DividerDrawable) background).setDividerHeight(height);
        }
    }
}
