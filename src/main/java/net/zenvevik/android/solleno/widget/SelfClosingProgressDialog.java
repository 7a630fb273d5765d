/*
 * ProgressDialog that, after the normal back-press handling dismisses it, runs an optional
 * callback set through setOnBackPressed, letting callers react, for example by stopping work.
 */
package net.zenvevik.android.solleno.widget;

import android.app.ProgressDialog;
import android.content.Context;

import net.zenvevik.android.utils.Delegates;

public class SelfClosingProgressDialog extends ProgressDialog {

	private Delegates.Action0 callback;
	
	public SelfClosingProgressDialog(Context context) {
		super(context);
	}
	
	public SelfClosingProgressDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setOnBackPressed(Delegates.Action0 callback) {
		this.callback = callback;
	}
	
	@Override
	public void onBackPressed() {
		// The base handling runs first, so the callback sees the dialog already cancelled.
		super.onBackPressed();
		if (callback != null) {
			callback.run();
		}
	}
}
