package net.zenvevik.android.solleno.model;

import android.widget.TextView;

import net.zenvevik.android.widget.inputs.OptionInput;

/**
 * A form field's label and its option list, so the label can be marked when nothing is chosen.
 */
public class TvSpTuple {

    public TextView tv;
    public OptionInput sp;

    public TvSpTuple(TextView tv, OptionInput sp) {
        this.tv = tv;
        this.sp = sp;
    }
}
