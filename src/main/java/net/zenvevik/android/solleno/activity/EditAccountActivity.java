/*
 * Lets the signed-in user edit their name and phone, open the change-password screen, or log out.
 * When init calls attachData, the three @AttachText getters copy the current DataStore user values
 * into the fields; the e-mail field is shown but disabled. The action bar save button runs
 * validatedInput, and only if every field passes do saveChanges and editUser copy the field text
 * into the shared DataStore user and send it to the server, closing the screen on success. Logout
 * clears the stored login details and, for Facebook users, closes the Facebook session in the
 * background. A UiLifecycleHelper receives the create, resume, pause, destroy, result and
 * save-state callbacks, so Facebook session changes reach onSessionStateChange.
 */
package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.UserUtils;
import net.zenvevik.android.solleno.utils.Utils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout._edit_account)
public class EditAccountActivity extends ActivityBaseWhite {

    /**
     * Connects this activity's lifecycle to the Facebook session. It is created in onCreate with
     * callback, and every other overridden lifecycle method calls into it, so it must exist before
     * they run.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * Holds the "data" object of the last edit response that had no error code; the hideProgress
     * callback passes it to UserUtils.saveLoginDetails.
     */
    JSONObject data;
    /**
     * Set by the edit response handler: a non-empty errorCode selects the error dialog that shows
     * message, and an empty one selects the success path. editUser resets errorCode to empty
     * before each request, so an earlier error does not carry over.
     */
    String errorCode, message;
    @ViewById(R.id.et_namesurname)
    protected EditText etNameSurname;
    @ViewById(R.id.et_email)
    protected EditText etEmail;
    @ViewById(R.id.et_phone)
    protected EditText etPhone;
    @ViewById(R.id.txt_log_out)
    protected TextView tv_logOutTxt;

    /**
     * Returns the stored name and maps null to an empty string, so the bound field never receives
     * null; the phone and e-mail getters below follow the same rule.
     */
    @AttachText(R.id.et_namesurname)
    public String getName() {
        String value = DataStore.getInstance().user.nameAndSurname;
        if (value == null) value = "";
        return value;
    }

    @AttachText(R.id.et_phone)
    public String getPhone() {

        String value = DataStore.getInstance().user.phone;
        if (value == null) value = "";
        return value;
    }

    @AttachText(R.id.et_email)
    public String getEmail() {
        String value = DataStore.getInstance().user.email;
        if (value == null) value = "";
        return value;
    }

    @AfterViews
    public void init() {
        setTitle(R.string.EditAccountScreenTitle);
        // The log-out label is parsed as HTML, so markup inside the string resource is rendered
        // rather than shown as text.
        tv_logOutTxt.setText(Html.fromHtml(getString(R.string.log_out)));
        // The field is disabled, so the e-mail that saveChanges reads back is the value bound from
        // the store.
        etEmail.setEnabled(false);
        // Pushes the @AttachText getter values into their views; this needs the views, which is
        // why it runs last in init.
        super.attachData();
    }

    @Click(R.id.btn_change_pass)
    public void changePassClick() {
        ChangePasswordActivity_.intent(getContext()).start();
    }

    /**
     * Shows a confirmation dialog that cannot be cancelled by tapping outside it. Only the
     * negative button logs out; the positive button only closes the dialog.
     */
    @Click(R.id.txt_log_out)
    public void logOut() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set dialog message
        alertDialogBuilder
                .setMessage("Sunteti sigur ca doriti sa iesiti din cont?")
                .setCancelable(false)

                .setNegativeButton("Logout", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // log out and close the current activity

                        User user = DataStore.getInstance().user;
                        // The flag on the shared user is cleared first, and then the Facebook
                        // session is closed on a background thread.
                        if (user.loggedInWithFacebook) {
                            user.loggedInWithFacebook = false;

                            disconnectFacebookAccount();
                        }

                        // Removes the stored credentials, then sets both splash preferences back
                        // to true so those splash screens are flagged to show again.
                        UserUtils.clearLoginDetails(getApplicationContext());

                        Preferences preferencesUtils = new Preferences(getContext());
                        preferencesUtils.setShowCsmSplash(true);
                        preferencesUtils.setShowPfSplash(true);

                        finish();
                    }
                })

                .setPositiveButton("Raman logat", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // stay logged in, nothing to do
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Closes the active Facebook session and clears its token on a background thread, doing
     * nothing if there is no active session. The result only drives a debug log, which is skipped
     * once the activity is finishing.
     */
    public void disconnectFacebookAccount() {

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                if (Session.getActiveSession() != null) {
                    Session.getActiveSession().closeAndClearTokenInformation();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (!isFinishing()) {
                    if (result != null && result)
                        Log.d("Facebook disconnect: ", "succeeded");
                    else
                        Log.d("Facebook disconnect: ", "failed");
                }
            }

        }.execute();

    }

    /**
     * Checks all three fields and marks every failing label at once, instead of stopping at the
     * first error. Labels are first restored from any earlier error, so a field the user has fixed
     * loses its marking. The name needs at least 2 characters. The e-mail must match the
     * case-insensitive pattern, which needs text before the @, a domain, and a final part of 2 to
     * 6 letters after a dot, so an address with no dot after the @ fails. The phone needs at least
     * 10 characters.
     */
    private boolean validatedInput() {

        boolean valid = true;
        List<TextView> error = new ArrayList<>();
        restoreFromError(R.id.tv_namesurname);
        restoreFromError(R.id.tv_email);
        restoreFromError(R.id.tv_phone);


        //validate nameSurname
        if (etNameSurname.getText().toString().length() < 2) {
            // Errors are marked on the tv_* label views, not on the edit fields themselves.
            error.add((TextView) findViewById(R.id.tv_namesurname));
        }

        //validate email
        Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        if (!VALID_EMAIL_ADDRESS_REGEX.matcher(etEmail.getText().toString()).find()) {
            error.add((TextView) findViewById(R.id.tv_email));
        }
        //validate phone
        if (etPhone.getText().toString().isEmpty() || etPhone.getText().toString().length() < 10) {
            error.add((TextView) findViewById(R.id.tv_phone));
        }
        //set all error
        if (error.size() > 0) {
            for (TextView textview : error) {
                getErrorUtils().setInError(textview);
            }
            valid = false;
        }

        return valid;
    }

    /**
     * Built on first use by getErrorUtils, so there is one instance per activity, created only
     * after the activity exists.
     */
    private Utils.Errors errorUtils;

    private Utils.Errors getErrorUtils() {
        if (errorUtils == null) {
            errorUtils = new Utils.Errors(this);
        }
        return errorUtils;
    }

    /**
     * Clears the error marking on the view with the given id; the cast requires that id to belong
     * to a TextView.
     */
    private void restoreFromError(int textViewId) {
        getErrorUtils().restoreFromError((TextView) findViewById(textViewId));
    }

    /**
     * Writes the field values into the shared DataStore user before the server call, so the
     * in-memory user holds the new values whether or not the request then succeeds.
     */
    private void saveChanges() {
        DataStore ds = DataStore.getInstance();
        ds.user.nameAndSurname = etNameSurname.getText().toString();
        ds.user.email = etEmail.getText().toString();
        ds.user.phone = etPhone.getText().toString();
        editUser();

    }

    /**
     * Sends the store's user, including idUser and facebookID, to the server while a progress
     * indicator is shown. The listener parses the reply, and the dialog or finish happens inside
     * the callback given to hideProgress, after the indicator is gone.
     */
    private void editUser() {
        showProgress(getResources().getString(R.string.loading_text));

        errorCode = "";
        SollenoApi api = new SollenoApi(this);
        User user = DataStore.getInstance().user;
        api.editUser(
                user.idUser,
                user.nameAndSurname,
                user.email,
                user.phone,
                user.facebookID,
                new WebRequest.WebRequestListener() {
                    @Override
                    public void onRequestSuccessful(WebRequest.Response response) {
                        try {
                            // Expects a top-level "response" object. A JSONException is only
                            // logged, and errorCode then keeps the empty value that editUser set.
                            JSONObject jsonResponse = new JSONObject(response.getContent()).getJSONObject("response");
                            // Failure is decided by whether an "error-code" key is present, not by
                            // its value; the paired message is what the error dialog shows.
                            if (jsonResponse.has("error-code")) {
                                errorCode = jsonResponse.getString("error-code");
                                message = jsonResponse.getString("message");
                            } else {
                                data = jsonResponse.getJSONObject("data");
                            }

                        } catch (JSONException e) {
                            Logger.e(e);
                        }
                        hideProgress(new Delegates.Action0() {
                            @Override
                            public void run() {

                                if (!errorCode.equalsIgnoreCase("")) {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(EditAccountActivity.this);
                                    // set title
                                    alertDialogBuilder.setTitle("Eroare");

                                    // set dialog message
                                    alertDialogBuilder
                                            .setMessage(message)
                                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // just close the dialog box
                                                    dialog.dismiss();

                                                }
                                            });

                                    // create alert dialog
                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                    // show it
                                    alertDialog.show();

                                } else if (errorCode.equalsIgnoreCase("")) {
                                    // Stores the returned user data as the new login details.
                                    // finish sits in finally, so the screen closes even if saving
                                    // throws a JSONException.
                                    try {
                                        UserUtils.saveLoginDetails(data, getApplicationContext());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {

                                        finish();
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
                        // Every transport error, whatever its status, is shown to the user as the
                        // request-timeout message once the progress indicator is hidden.
                        Logger.e("Error timeout");
                        hideProgress(new Delegates.Action0() {
                            @Override
                            public void run() {
                                Toast.makeText(EditAccountActivity.this, getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Handles action bar commands: the right (save) button validates and then saves, home closes
     * the screen, and anything else goes to the base class.
     */
    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {

            if (validatedInput()) {
                saveChanges();
            }
            else {
                // On invalid input only this toast is shown; the individual fields were already
                // marked by validatedInput.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.FieldsIncorrectCompletedMessage), Toast.LENGTH_LONG);
                // The toast background is recoloured through the toast's own view.
                toast.getView().setBackgroundResource(R.color.blue_title);
                toast.show();
            }
        } else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            finish();
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    public int getActinobarRightLayoutID() {
        return R.layout._actionbar_save_button;
    }

    /**
     * Receives Facebook session state changes through uiHelper and forwards each one unchanged to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * When the session opens, sends an asynchronous Graph "me" request whose result is not used;
     * when it closes, only logs.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (state.isOpened()) {



            Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {

                @Override
                public void onCompleted(GraphUser user, Response response) {

                }
            });

            Request.executeBatchAsync(request);


            Logger.d("FB Logged in...");
        } else if (state.isClosed()) {
            Logger.d("FB Logged out...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);


        // When launched from a push notification, marks the notification entry whose id comes from
        // the "push_entry" extra as viewed, using 0 if that extra is missing.
        boolean contains = getIntent().getBooleanExtra("pushnotification", false);
        if (contains) {
            DBNotifications not = new DBNotifications();
            not.setViewed(getIntent().getLongExtra("push_entry", 0));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();

        Logger.d("onResume().intent: " + SolleNoActivity.intent);

        // SolleNoActivity.intent is a shared static pending intent. It is cleared after launch so
        // the push screen opens only once.
        if (SolleNoActivity.intent != null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());

            if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
                Logger.e("START onCreate().createNotification");
                // The pending intent is started first and then nulled. The notification cancelled
                // is the one whose id is one below SollenoApplication.notificationId.
                startActivity(SolleNoActivity.intent);
                SolleNoActivity.intent = null;
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(SollenoApplication.notificationId - 1);
                Logger.e("END onCreate().createNotification");
            }
        }

    }

    /**
     * Forwards activity results to uiHelper so the Facebook session can handle results from its
     * own login screens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

}
