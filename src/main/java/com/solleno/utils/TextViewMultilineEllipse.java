package com.solleno.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/** A text view of at most a set number of lines, cut at the end when the text is longer. */
public class TextViewMultilineEllipse extends TextView {

	public TextViewMultilineEllipse(Context context) {
		super(context);
	}

	/** Cuts the text at the end of its last line; the platform shows the ellipsis mark. */
	public void setEllipsis(String ellipsis) {
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
