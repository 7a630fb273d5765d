package net.zenvevik.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a simple message dialog with an OK button.
 */
public class Notifier {

    public static void alert(Context context, String title, String message) {
        alert(context, title, message, null);
    }

    /**
     * The action, when given, runs once the dialog is dismissed (by OK or by going back).
     */
    public static void alert(Context context, String title, String message, final Delegates.Action0 onDismiss) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (onDismiss != null) {
                            onDismiss.run();
                        }
                    }
                })
                .show();
    }
}
