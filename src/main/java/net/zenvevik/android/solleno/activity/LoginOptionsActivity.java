package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.solleno.utils.UserUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account entry (My account while logged out, and the CSM request summary): log in with e-mail
 * (LoginActivity), log in with Facebook, or make a new account (NewAccountActivity). A successful
 * login or registration closes this screen with RESULT_OK, as those screens do.
 */
@EActivity(R.layout._login_options)
public class LoginOptionsActivity extends ActivityBaseWhite {

    /**
     * Request codes of the e-mail login and registration screens; both finish with RESULT_OK on
     * success.
     */
    static final int CODE_LOGIN = 121, CODE_NEW_ACCOUNT = 122;

    private UiLifecycleHelper uiHelper;
    /**
     * Set by the Facebook button, so that only a session opened from this screen logs in, once.
     */
    private boolean facebookLoginPending = false;

    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    @AfterViews
    public void init() {
        setTitle(R.string.solleno_login_options_title);
    }

    @Click(R.id.LoginOptions_btnEmail)
    public void loginWithEmail() {
        LoginActivity_.intent(getContext()).startForResult(CODE_LOGIN);
    }

    @Click(R.id.LoginOptions_btnNewAccount)
    public void newAccount() {
        NewAccountActivity_.intent(getContext()).startForResult(CODE_NEW_ACCOUNT);
    }

    @Click(R.id.LoginOptions_btnFacebook)
    public void loginWithFacebook() {
        facebookLoginPending = true;
        Session session = Session.getActiveSession();
        if (session != null && !session.isOpened() && !session.isClosed()) {
            session.openForRead(new Session.OpenRequest(this).setCallback(callback));
        } else {
            Session.openActiveSession(this, true, callback);
        }
    }

    /**
     * On an opened session the Facebook profile is read, then the account linked to that Facebook
     * id is logged in on the server (account/ login with facebook-id), or made from the profile
     * when the server answers that there is none yet (account/ register with facebook-id).
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        if (!state.isOpened() || !facebookLoginPending) {
            return;
        }
        facebookLoginPending = false;

        Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
            @Override
            public void onCompleted(GraphUser user, Response response) {
                if (user == null) {
                    Toast.makeText(LoginOptionsActivity.this,
                            getResources().getString(R.string.solleno_login_options_facebook_failed),
                            Toast.LENGTH_LONG).show();
                    return;
                }
                loginOnServer(user);
            }
        });
        Request.executeBatchAsync(request);
    }

    private void loginOnServer(final GraphUser fbUser) {
        analyticsUtils.trackUiAction("user_sent_request");
        showProgress(getResources().getString(R.string.loading_text));

        final String email = fbUser.asMap().get("email") == null ? "" : (String) fbUser.asMap().get("email");
        final SollenoApi api = new SollenoApi(this);
        api.login(email, "", fbUser.getId(), new AccountListener(fbUser) {
            @Override
            void onAccountError(String errorCode, String message) {
                // 101 to a facebook-id login: no account is linked to this Facebook profile yet, so
                // one is made from the profile (registration with a facebook-id needs no password).
                // Any other error is shown.
                if (!errorCode.equals("101")) {
                    super.onAccountError(errorCode, message);
                    return;
                }
                String name = ((fbUser.getFirstName() != null ? fbUser.getFirstName() : "") + " " + (fbUser.getLastName() != null ? fbUser.getLastName() : "")).trim();
                api.register(name, email, "", "", fbUser.getId(), new AccountListener(fbUser));
            }
        });
    }

    /**
     * Reads an account/ reply ({"response":{"error-code","message"}} or {"response":{"data"}}).
     * On data the login is saved and the screen closes; an error shows the server's message unless
     * onAccountError is overridden.
     */
    private class AccountListener implements WebRequest.WebRequestListener {
        private final GraphUser fbUser;

        AccountListener(GraphUser fbUser) {
            this.fbUser = fbUser;
        }

        void onAccountError(final String errorCode, final String message) {
            hideProgress(new Delegates.Action0() {
                @Override
                public void run() {
                    new AlertDialog.Builder(LoginOptionsActivity.this)
                            .setTitle("Eroare")
                            .setMessage(errorCode.isEmpty()
                                    ? getResources().getString(R.string.solleno_login_options_facebook_failed)
                                    : message)
                            .setNeutralButton("OK", null)
                            .show();
                }
            });
        }

        @Override
        public void onRequestSuccessful(WebRequest.Response response) {
            String errorCode = "", message = "";
            JSONObject data = null;
            try {
                JSONObject jObj = new JSONObject(response.getContent()).getJSONObject("response");
                if (jObj.has("error-code")) {
                    errorCode = jObj.getString("error-code");
                    message = jObj.getString("message");
                } else {
                    data = jObj.getJSONObject("data");
                }
            } catch (JSONException e) {
                Logger.e(e);
            }

            if (!errorCode.equalsIgnoreCase("") || data == null) {
                onAccountError(errorCode, message);
                return;
            }

            final JSONObject finalData = data;
            hideProgress(new Delegates.Action0() {
                @Override
                public void run() {
                    try {
                        // The server's account first (id, city, phone), then the Facebook
                        // profile on top, which marks the login as made with Facebook.
                        UserUtils.saveLoginDetails(finalData, getApplicationContext());
                        UserUtils.saveLoginDetails(fbUser, getApplicationContext());
                    } catch (JSONException e) {
                        Logger.e(e);
                        Toast.makeText(LoginOptionsActivity.this,
                                getResources().getString(R.string.solleno_login_options_facebook_failed),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    analyticsUtils.trackUiAction("user_logged_in");
                    done();
                }
            });
        }

        @Override
        public void onError(WebRequest.Response.Status status, WebRequest.Response response) {
            hideProgress(new Delegates.Action0() {
                @Override
                public void run() {
                    Toast.makeText(LoginOptionsActivity.this,
                            getResources().getString(R.string.Request_Timeout), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void done() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == CODE_LOGIN || requestCode == CODE_NEW_ACCOUNT) && resultCode == RESULT_OK) {
            done();
        }
    }

    @Override
    public void commandDispatched(Command command) {
        if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
            finish();
        } else {
            super.commandDispatched(command);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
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
