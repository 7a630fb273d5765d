/*
 * Changes the signed-in user's password. Pressing save first checks the three fields locally and
 * marks any failing labels. If they pass, asyncChangePassword shows progress and sends the user id
 * with the old and new passwords through SollenoApi. The reply callback fills the shared errorCode
 * and message fields, and the action handed to hideProgress then either shows the server message
 * in a dialog or closes the screen. Network failures and unreadable replies end in a short toast
 * instead.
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

@EActivity(R.layout.change_password)
public class ChangePasswordActivity extends ActivityBaseWhite {

    @ViewById(R.id.old_pass_tv)
    TextView oldPassTv;

    @ViewById(R.id.new_pass_tv)
    TextView newPassTv;

    @ViewById(R.id.old_pass)
    EditText oldPassEt;

    @ViewById(R.id.new_pass)
    EditText newPassEt;

    @ViewById(R.id.new_pass_confirm)
    EditText newPassConfirmEt;

    /**
     * Written by the request callback and read later by the hideProgress action; an empty
     * errorCode is treated as success.
     */
    String errorCode = "";
    String message = "";

    @AfterViews
    public void doAfter(){
        // Clears any error marking on the two labels once the views are ready.
        restoreFromError(R.id.old_pass_tv);
        restoreFromError(R.id.new_pass_tv);
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
        {
            // Invalid input never reaches the server; instead a toast with a colored background
            // asks the user to correct the fields.
            boolean isValid = validatedInput();
            if(isValid){
                asyncChangePassword();
            }  else {
                Toast possibleSend = Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_LONG);
                possibleSend.getView().setBackgroundResource(R.color.blue_title);
                possibleSend.show();
            }
        } else if(command.checkName("ACTIONBAR_HOME_BUTTON")){
            finish();
        } else super.commandDispatched(command);
    }

    private void asyncChangePassword() {

        analyticsUtils.trackUiAction("user_logged_in");
        showProgress(getResources().getString(R.string.loading_text));

        final SollenoApi api = new SollenoApi(this);
        // The user id sent comes from the shared DataStore, not from any field on this screen.
        final User user = DataStore.getInstance().user;
        api.changePassword(user.idUser, oldPassEt.getText().toString(), newPassEt.getText().toString(), new WebRequest.WebRequestListener() {
            @Override
            public void onRequestSuccessful(WebRequest.Response response) {
                // clear the result of a previous attempt
                errorCode = "";
                message = "";
                try {
                    // The reply must wrap its data in a "response" object; a missing key throws
                    // JSONException and lands in the catch below.
                    JSONObject topObj = new JSONObject(response.getContent());

                    topObj = topObj.getJSONObject("response");
                    // Both branches read "message". If it is missing, getString throws, and the
                    // reply is reported as a server error below instead of a success.
                    if (topObj.has("error-code")) {
                        errorCode = topObj.getString("error-code");
                        message = topObj.getString("message");
                    } else {
                        message = topObj.getString("message");
                    }

                } catch (JSONException e) {
                    Logger.e(e);
                    hideProgress();
                    // Returning here skips the hideProgress action, so a reply that cannot be
                    // parsed neither closes the screen nor shows a dialog.
                    Toast.makeText(getContext(), "Eroare de server", Toast.LENGTH_LONG).show();
                    return;
                }

                hideProgress(new Delegates.Action0() {
                    @Override
                    public void run() {
                        if (!errorCode.equalsIgnoreCase("")) {

                            // Error code "106" also marks the old-password label, in addition to
                            // the dialog.
                            if(errorCode.equals("106")){
                                getErrorUtils().setInError(oldPassTv);
                            }

                            // Any non-empty error code shows the server's own message text,
                            // whatever the code is.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
                            alertDialogBuilder.setTitle("Eroare");
                            alertDialogBuilder.setMessage(message);
                            alertDialogBuilder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                        else {

                            if(errorCode.equalsIgnoreCase("")){
                                try {
                                    // On success the screen closes; any exception from finish is
                                    // only logged.
                                    finish();
                                } catch (Exception e){
                                    Logger.e(e);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                // Transport or HTTP failures show the same generic toast as a parse error.
                Logger.e(response);
                hideProgress();
                Toast.makeText(getContext(), "Eroare de server", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns true only when no check fails. Each failing check adds a label to mark, so the
     * new-password label may be added several times.
     */
    private boolean validatedInput() {
        boolean isValid = true;
        List<TextView> errorLabels = new ArrayList<TextView>();
        String errorMessage = "";

        // Resets both labels first, so marks from an earlier attempt do not remain once a field is
        // correct.
        restoreFromError(R.id.old_pass_tv);
        restoreFromError(R.id.new_pass_tv);

        // The old password needs at least 3 characters; the new one and its confirmation need at
        // least 6 each, ahead of the isValidPassword check below.
        if(oldPassEt.getText() == null || oldPassEt.getText().toString().length() < 3){
            errorLabels.add(oldPassTv);
        }
        if(newPassEt.getText() == null || newPassEt.getText().toString().length() < 6){
            errorLabels.add(newPassTv);
        }
        if(newPassConfirmEt.getText() == null || newPassConfirmEt.getText().toString().length() < 6){
            errorLabels.add(newPassTv);
        }
        // Later checks overwrite errorMessage. If the passwords differ and the new one also fails
        // isValidPassword, only the second message is shown.
        if(!newPassConfirmEt.getText().toString().equals(newPassEt.getText().toString())) {
            errorMessage = "Parola noua nu coincide cu cea confirmata!";
            errorLabels.add(newPassTv);
        }
        if(!NewAccountActivity.isValidPassword(newPassEt.getText().toString())) {
            errorMessage = "Parola trebuie sa aiba minim 8 caractere (din care minim o cifra si minim o litera).";
            errorLabels.add(newPassTv);
        }
        if(errorLabels.size() > 0){
            for (TextView tv : errorLabels ){
                getErrorUtils().setInError(tv);
            }
            // Length failures set no message, so they only mark labels and show no dialog.
            if(errorMessage.length() > 0){
                AlertDialog.Builder send = new AlertDialog.Builder(getContext());
                send.setTitle("Eroare");
                send.setMessage(errorMessage);
                send.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                send.show();
            }
            isValid = false;
        }

        return isValid;
    }

    /**
     * Created on first use by getErrorUtils and reused for every later mark and reset.
     */
    private Utils.Errors errorUtils;

    private Utils.Errors getErrorUtils(){
        if(errorUtils == null){
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Looks the label up by id on each call rather than using the injected fields.
     */
    private void restoreFromError(int fieldResourceId){
        TextView textView = (TextView)findViewById(fieldResourceId);
        getErrorUtils().restoreFromError(textView);
    }
}
