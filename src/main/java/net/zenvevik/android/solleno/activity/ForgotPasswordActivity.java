/*
 * Asks the server to recover the password for an e-mail address the user types. The action bar
 * save button runs validatedInput, which marks the field if its text does not match the e-mail
 * pattern, and only a valid address is sent through SollenoApi.recoverPassword. The response
 * handler records errorCode and message. Once the progress indicator is hidden, it shows either an
 * error dialog or the server's message in a dialog whose OK button also closes the screen. A
 * failed request shows a server-error toast instead.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.forgot_password)
public class ForgotPasswordActivity extends ActivityBaseWhite {

    @ViewById(R.id.email_reset)
    EditText emailReset;
    /**
     * Filled in by the response handler, where an empty errorCode means success.
     * asyncChangePassword resets errorCode before each request so an earlier error does not carry
     * over.
     */
    String errorCode = "", message = "";

    /**
     * Clears any leftover error marking on the e-mail field once the views are injected.
     */
    @AfterViews
    public void doAfter() {
        restoreFromError(R.id.email_reset);
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

            if (validatedInput()) {
                asyncChangePassword();
            }
            else {
                // Invalid input gets only this toast plus the field marking; nothing is sent to
                // the server.
                Toast toast = Toast.makeText(this, "Va rugam completati o adresa de email valida", Toast.LENGTH_LONG);
                toast.getView().setBackgroundResource(R.color.blue_title);
                toast.show();
            }

        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            finish();
        } else {
            super.commandDispatched(command);
        }
    }

    /**
     * Sends the address typed in the field, not the stored user's e-mail, and tracks an analytics
     * UI action before showing progress and starting the request.
     */
    private void asyncChangePassword() {
        analyticsUtils.trackUiAction("user_logged_in");

        showProgress(getResources().getString(R.string.loading_text));

        errorCode = "";
        SollenoApi api = new SollenoApi(this);
        User user = DataStore.getInstance().user;


        api.recoverPassword(emailReset.getText().toString(),
                new WebRequest.WebRequestListener() {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {
                        try {

                            JSONObject jsonResponse = (new JSONObject(response.getContent())).getJSONObject("response");
                            // On error the "message" value becomes the error text; on success it
                            // becomes the confirmation text shown to the user.
                            if (jsonResponse.has("error-code")) {
                                errorCode = jsonResponse.getString("error-code");
                                message = jsonResponse.getString("message");
                            } else {
                                message = jsonResponse.getString("message");
                            }

                        } catch (JSONException e) {
                            Logger.e(e);
                        }
                        hideProgress(new Delegates.Action0() {
                            @Override
                            public void run() {

                                // A non-empty error code selects this dialog, and OK only
                                // dismisses it, so the screen stays open for another try.
                                if (!errorCode.equalsIgnoreCase("")) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                                    // set title
                                    alertDialogBuilder.setTitle("Eroare de conectare");
                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(message)
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    // show it
                                    alertDialog.show();
                                } else if (errorCode.equalsIgnoreCase("")) {
                                    try {
                                        // On success the screen closes only after the user reads
                                        // the server's message and presses OK.
                                        AlertDialog.Builder alertDialogBuilder2 = new AlertDialog.Builder(getContext());
                                        alertDialogBuilder2
                                                .setMessage(message)
                                                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // close the dialog box and the screen
                                                        dialog.dismiss();
                                                        finish();
                                                    }
                                                });
                                        // create alert dialog
                                        AlertDialog alertDialog2 = alertDialogBuilder2.create();
                                        // show it
                                        alertDialog2.show();

                                    } catch (Exception e) {
                                        Logger.e(e);
                                    }


                                }
                            }
                        });
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        Logger.e(response);

                        // Here hideProgress takes no callback, so the toast is shown right away
                        // instead of after the indicator is gone.
                        hideProgress();
                        Toast.makeText(getContext(),
                                "Eroare de server",
                                Toast.LENGTH_LONG).show();
                    }
                }
        );

    }

    /**
     * Marks the input field itself, not a separate label, when its text fails the case-insensitive
     * pattern. The pattern needs text before the @, a domain, and a final part of 2 to 6 letters
     * after a dot, so an address with no dot after the @ fails. A null text is also treated as
     * invalid.
     */
    private boolean validatedInput() {
        boolean valid = true;
        List<TextView> error = new ArrayList<>();
        // Restores the field first, so an earlier error marking clears once the text passes.
        restoreFromError(emailReset.getId());

        //validate email
        Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        if (emailReset.getText() == null || !VALID_EMAIL_ADDRESS_REGEX.matcher(emailReset.getText().toString()).find()) {
            error.add(emailReset);
        }

        if (error.size() > 0) {
            for (TextView textview : error) {
                getErrorUtils().setInError(textview);
            }
            valid = false;
        }

        return valid;
    }

    /**
     * Built on first use by getErrorUtils, giving one instance per activity.
     */
    private Utils.Errors errorUtils;

    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Casts to EditText, so the id must refer to an EditText; in this class it is only used for
     * the e-mail field.
     */
    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((EditText) findViewById(textViewId));
    }


}
