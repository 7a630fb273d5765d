/*
 * Shows error and info messages as an alert with a single Ok button, doing the work through the
 * activity's mHandler. The static helpers choose one of two private constructors. The one-argument
 * form finishes a search-results or location-edit screen on Ok, while the boolean form sends a
 * screen opened from a notification back to SolleNoActivity. showCustomError then sets the text,
 * creates the dialog and shows it.
 */
package com.solleno.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.EditeazaLocatieActivity;
import com.quaterio.solleno.R;
import com.quaterio.solleno.RezultateCautareActivity;

public class MyDialog {

    BaseActivity activity;
    public AlertDialog.Builder ab;

    /**
     * Leaves activity and ab null, so showCustomError cannot be used on such an instance.
     */
    public MyDialog() {
    }

    /**
     * Any exception while building is swallowed, which can leave ab null. showCustomError then
     * fails inside its own try and reports the error through PrintError.
     */
    private MyDialog(BaseActivity activity) {
        try {
            this.activity = activity;
            ab = new AlertDialog.Builder(activity);
            ab.setMessage("")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Ok closes the whole screen only for these two activity
                                    // types; for any other it just dismisses the dialog.
                                    if (MyDialog.this.activity instanceof RezultateCautareActivity || MyDialog.this.activity instanceof EditeazaLocatieActivity) {
                                        MyDialog.this.activity.finish();
                                    }
                                    dialog.cancel();
                                }
                            }
                    );
        } catch (Exception err) {
        }
    }

    /**
     * The boolean only selects this overload. OK then leads to SolleNoActivity when the screen came
     * from a notification.
     */
    private MyDialog(BaseActivity activity, boolean finish) {
        try {
            this.activity = activity;
            ab = new AlertDialog.Builder(activity);
            ab.setMessage("")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // SolleNoActivity starts before this activity finishes, so the
                                    // main screen replaces the one opened from a notification.
                                    if (MyDialog.this.activity.isFromNotifications()) {
                                        Intent i = new Intent(MyDialog.this.activity, SolleNoActivity.class);
                                        MyDialog.this.activity.startActivity(i);
                                        MyDialog.this.activity.finish();
                                    }
                                }
                            }
                    );
        } catch (Exception err) {
        }
    }

    public static void showMessage(BaseActivity activity, String error) {
        new MyDialog(activity).showCustomError(error);
    }

    /**
     * Gives the same dialog as showError(activity, message).
     */
    public static void showMessage(BaseActivity activity, String path, boolean f) {
        new MyDialog(activity, f).showCustomError(path);
    }

    public static void showMessage(BaseActivity activity) {
        new MyDialog(activity).showCustomError(activity.getString(R.string.unknown_exception));
    }

    /**
     * The dialog is built and shown inside the posted Runnable, so it appears when mHandler runs
     * it rather than during this call.
     */
    public void showCustomError(final String message) {
        ((BaseActivity) activity).mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null message falls back to the unknown_exception string resource.
                    if (message != null)
                        ab.setMessage(message);
                    else
                        ab.setMessage(activity.getString(R.string.unknown_exception));
                    ab.create().show();
                } catch (Exception e) {
                    PrintError.printErr(activity, e);
                }
            }
        });
    }

    /**
     * Uses the notification-aware constructor, unlike the other two showError overloads.
     */
    public static void showError(BaseActivity activity, String message) {
        new MyDialog(activity, true).showCustomError(message);
    }

    public static void showError(BaseActivity activity) {
        new MyDialog(activity).showCustomError(activity.getString(R.string.unknown_exception));

    }

    /**
     * Prints the stack trace, then shows the generic unknown_exception text instead of the
     * exception's message.
     */
    public static void showError(BaseActivity activity, Exception unknown_exceptions) {
        unknown_exceptions.printStackTrace();
        new MyDialog(activity).showCustomError(activity.getString(R.string.unknown_exception));
    }


}
