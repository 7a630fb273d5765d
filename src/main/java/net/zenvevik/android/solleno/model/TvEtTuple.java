package net.zenvevik.android.solleno.model;

import android.widget.EditText;
import android.widget.TextView;

/**
 * A form field's label and its text box, so the label can be marked when the box is empty.
 */
public class TvEtTuple {

    public TextView tv;
    public EditText et;

    public TvEtTuple(TextView tv, EditText et) {
        this.tv = tv;
        this.et = et;
    }
}
