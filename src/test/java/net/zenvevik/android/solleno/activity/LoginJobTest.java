/*
 * Logs in against the test backend through the real screens. It covers e-mail login with a wrong
 * and then a right password, a login that survives clearing the in-memory user, Facebook login,
 * logout ending the Facebook session, a Facebook account found again after logout, and the timeout
 * path when the backend is stopped. Accounts are made and activated directly on the server. Each
 * next screen is built with Robolectric from the intent the previous one queued, and dialogs are
 * found and tapped through AccountScreens. The shared DataStore user and any active Facebook
 * session are cleared around each test.
 */
package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;
import backend.AccountArea;
import com.facebook.Session;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.utils.UserUtils;
import org.robolectric.RuntimeEnvironment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Logging in from My account (e-mail and Facebook), and the login kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest extends BackendTestBase {
    @Before
    public void loggedOut() {
        // With nobody logged in, home action 31 leads to the login options rather than to account
        // editing.
        DataStore.getInstance().user = null;
    }

    /** Other test classes share this process: nobody stays logged in after these tests. */
    @After
    public void nobodyLoggedIn() {
        DataStore.getInstance().user = null;
        // Closing and clearing the token means the next test's Facebook login starts with no
        // session.
        if (Session.getActiveSession() != null) Session.getActiveSession().closeAndClearTokenInformation();
    }

    @Test
    public void loginWithEmail() throws Exception {
        AccountScreens.register(backend, "Ion Popescu", "ion.popescu@mail.ro", "parola123", "0721234567");
        // The account is activated on the server before logging in, and activate must report
        // success.
        assertTrue(backend.<AccountArea>area("account").activate("ion.popescu@mail.ro"));

        SolleNoActivity home = AccountScreens.home();
        // Action 31 starts LoginOptions here, and starts EditAccount once a login is stored, as
        // loginKeptAcrossRestart shows.
        HomepageAPI.callAction(home, 31, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginOptionsActivity_.class.getName(), next.getComponent().getClassName());
        LoginOptionsActivity_ options = Robolectric.buildActivity(LoginOptionsActivity_.class, next).setup().get();

        options.findViewById(R.id.LoginOptions_btnEmail).performClick();
        // The login screen is started for a result. Robolectric does not pass results between
        // activities, so receiveResult hands the result back by hand further down.
        ShadowActivity.IntentForResult toLogin = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), toLogin.intent.getComponent().getClassName());
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, toLogin.intent).setup().get();

        ((TextView) login.findViewById(R.id.et_email)).setText("ion.popescu@mail.ro");
        ((TextView) login.findViewById(R.id.et_password)).setText("parola124");
        login.findViewById(R.id.button_view).performClick();
        AlertDialog refused = AccountScreens.dialog();
        assertEquals("Adresa de e-mail sau parola gresita.", shadowOf(refused).getMessage().toString());
        // The neutral button dismisses the refusal, and nobody is logged in afterwards.
        AccountScreens.tap(refused, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn);

        ((TextView) login.findViewById(R.id.et_password)).setText("parola123");
        login.findViewById(R.id.button_view).performClick();
        AlertDialog welcome = AccountScreens.dialog();
        assertEquals("Autentificare reusita", shadowOf(welcome).getTitle().toString());
        // The positive button on the success dialog finishes the login screen with RESULT_OK. The
        // options screen finishes once it receives that result.
        AccountScreens.tap(welcome, AlertDialog.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(options).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent());
        assertTrue(options.isFinishing());

        User user = DataStore.getInstance().user;
        // The user's name and phone come from the account registered on the server.
        assertTrue(user.loggedIn);
        assertEquals("Ion Popescu", user.nameAndSurname);
        assertEquals("0721234567", user.phone);
    }

    @Test
    public void loginKeptAcrossRestart() throws Exception {
        AccountScreens.register(backend, "Maria Ionescu", "maria.ionescu@mail.ro", "secret99", "0744000111");
        backend.<AccountArea>area("account").activate("maria.ionescu@mail.ro");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText("maria.ionescu@mail.ro");
        ((TextView) login.findViewById(R.id.et_password)).setText("secret99");
        login.findViewById(R.id.button_view).performClick();
        AccountScreens.tap(AccountScreens.dialog(), AlertDialog.BUTTON_POSITIVE);

        // The process ends; a new one starts with nobody in memory and opens the launcher.
        DataStore.getInstance().user = null;
        // With the in-memory user cleared, action 31 still opens account editing with the saved
        // details, so the login is kept somewhere other than the DataStore field.
        SolleNoActivity home = AccountScreens.home();
        HomepageAPI.callAction(home, 31, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditAccountActivity_.class.getName(), next.getComponent().getClassName());
        EditAccountActivity_ account = Robolectric.buildActivity(EditAccountActivity_.class, next).setup().get();
        assertEquals("Maria Ionescu", ((TextView) account.findViewById(R.id.et_namesurname)).getText().toString());
        assertEquals("maria.ionescu@mail.ro", ((TextView) account.findViewById(R.id.et_email)).getText().toString());
        assertEquals("0744000111", ((TextView) account.findViewById(R.id.et_phone)).getText().toString());
    }

    @Test
    public void loginWithFacebook() throws Exception {
        LoginOptionsActivity_ options = Robolectric.buildActivity(LoginOptionsActivity_.class).setup().get();
        options.findViewById(R.id.LoginOptions_btnFacebook).performClick();
        // The Facebook login finishes asynchronously, so the test waits for the options screen to
        // close.
        AppHost.waitFor(options::isFinishing);
        assertTrue(options.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(options).getResultCode());
        User user = DataStore.getInstance().user;
        assertTrue(user.loggedIn && user.loggedInWithFacebook);
        assertEquals("Utilizator Facebook", user.nameAndSurname);
        assertNotNull(user.idUser);
        assertFalse(user.idUser.isEmpty());
    }

    @Test
    public void loggingOutOfAFacebookLoginEndsTheFacebookSession() throws Exception {
        LoginOptionsActivity_ options = Robolectric.buildActivity(LoginOptionsActivity_.class).setup().get();
        options.findViewById(R.id.LoginOptions_btnFacebook).performClick();
        AppHost.waitFor(options::isFinishing);
        assertTrue(Session.getActiveSession().isOpened());
        // The account saved once (the server's copy comes back), then the user logs out.
        EditAccountActivity_ account = Robolectric.buildActivity(EditAccountActivity_.class).setup().get();
        ((TextView) account.findViewById(R.id.et_phone)).setText("0766555444");
        account.findViewById(R.id.button_view).performClick();
        AppHost.waitFor(account::isFinishing);

        account = Robolectric.buildActivity(EditAccountActivity_.class).setup().get();
        account.findViewById(R.id.txt_log_out).performClick();
        // On this logout dialog the negative button is the one that logs out. The test then waits
        // for the Facebook session to be gone.
        AccountScreens.tap(AccountScreens.dialog(), AlertDialog.BUTTON_NEGATIVE);
        AppHost.waitFor(() -> Session.getActiveSession() == null);
        assertEquals(null, Session.getActiveSession());
        assertFalse(DataStore.getInstance().user.loggedIn || DataStore.getInstance().user.loggedInWithFacebook);
    }

    @Test
    public void aFacebookLoginStaysLinkedAfterARestartAndAnAccountEdit() throws Exception {
        LoginOptionsActivity_ options = Robolectric.buildActivity(LoginOptionsActivity_.class).setup().get();
        options.findViewById(R.id.LoginOptions_btnFacebook).performClick();
        AppHost.waitFor(options::isFinishing);
        // The id is kept so the later Facebook login can be checked against the same account.
        String id = DataStore.getInstance().user.idUser;

        DataStore.getInstance().user = null;
        SolleNoActivity home = AccountScreens.home();
        HomepageAPI.callAction(home, 31, null);
        EditAccountActivity_ account = Robolectric.buildActivity(EditAccountActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((TextView) account.findViewById(R.id.et_phone)).setText("0766555444");
        account.findViewById(R.id.button_view).performClick();
        AppHost.waitFor(account::isFinishing);
        assertTrue(account.isFinishing());

        // Logged out, the user comes back with Facebook to the same account.
        UserUtils.clearLoginDetails(RuntimeEnvironment.getApplication());
        options = Robolectric.buildActivity(LoginOptionsActivity_.class).setup().get();
        options.findViewById(R.id.LoginOptions_btnFacebook).performClick();
        AppHost.waitFor(options::isFinishing);
        assertTrue(options.isFinishing());
        assertEquals(id, DataStore.getInstance().user.idUser);
        assertEquals("0766555444", DataStore.getInstance().user.phone);
    }

    @Test
    public void loginWhileTheServerIsUnreachable() throws Exception {
        // With the backend stopped, the login shows the timeout dialog, stays open and logs nobody
        // in.
        backend.stop();
        try {
            LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            ((TextView) login.findViewById(R.id.et_email)).setText("ion.popescu@mail.ro");
            ((TextView) login.findViewById(R.id.et_password)).setText("parola123");
            login.findViewById(R.id.button_view).performClick();
            AlertDialog timeout = AccountScreens.dialog();
            assertEquals("Eroare timeout", shadowOf(timeout).getTitle().toString());
            assertEquals(login.getString(R.string.Request_Timeout), shadowOf(timeout).getMessage().toString());
            assertFalse(login.isFinishing());
            assertFalse(DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn);
        } finally {
            // Runs even when an assertion fails, storing a newly started backend in the backend
            // field.
            backend = AppHost.startBackend();
        }
    }
}
