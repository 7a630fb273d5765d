package net.zenvevik.android.solleno.modules.carservicemarketplace.utils;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.quaterio.solleno.R;

/**
 * Soft keyboard and tab indicator helpers.
 */
public class ViewUtils {

    /**
     * Hides the soft keyboard from whichever view of the activity has the focus; does nothing
     * when no view has it.
     */
    public static void hideSoftKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            hideSoftKeyboard(focused, activity);
        }
    }

    public static void hideSoftKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showSoftKeyboard(EditText editText, Context context) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * A tab indicator showing the given text.
     */
    public static View createTabView(Context context, String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.csm_tab_indicator, null);
        ((TextView) view.findViewById(R.id.csm_tab_text)).setText(text);
        return view;
    }
}
