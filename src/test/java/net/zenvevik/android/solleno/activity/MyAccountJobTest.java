/*
 * Drives the logged-in My account screens under Robolectric against the backend that
 * BackendTestBase supplies, and checks both the screens and what the server stored. Before each
 * test a fresh user is registered, activated and logged in on the server, and the reply's data is
 * saved with UserUtils so the app sees an earlier login; after each test the shared DataStore user
 * is cleared again. myAccount reaches the account screen the way home does, by firing a homepage
 * action and building the activity it starts. loginOnServer asks the backend directly, so edits
 * and password changes are checked on the server and not only on screen.
 */
package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import backend.AccountArea;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.UserUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My account while logged in: edit the account, change the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountJobTest extends BackendTestBase {
    /** A user who logged in on this phone earlier (the login screen saved the server's reply). */
    @Before
    public void loggedIn() throws Exception {
        // Clears any user left in the process-wide DataStore by an earlier test, so the saved
        // login below is the only user state the screens find.
        DataStore.getInstance().user = null;
        // The nanoTime suffix gives each test its own address, so registering again in the next
        // test does not meet an account already on the backend.
        String email = "user" + System.nanoTime() + "@mail.ro";
        AccountScreens.register(backend, "Radu Pop", email, "parola123", "0721000666");
        // The account is activated through the backend's account area before the login below, as a
        // confirmed user would be.
        backend.<AccountArea>area("account").activate(email);
        JSONObject reply = AccountScreens.account(backend, "method", "login", "email", email, "password", "parola123", "facebook-id", "");
        // Only the "data" object of the login reply is saved, which is the part the account screen
        // later reads as the logged-in user.
        UserUtils.saveLoginDetails(reply.getJSONObject("data"), RuntimeEnvironment.getApplication());
    }

    /**
     * Fires homepage action 31 on a freshly built home and checks that the intent it starts
     * targets EditAccountActivity_; the screen is then built from that same intent so any extras
     * it carries reach the activity.
     */
    private static EditAccountActivity_ myAccount() {
        SolleNoActivity home = AccountScreens.home();
        HomepageAPI.callAction(home, 31, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EditAccountActivity_.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EditAccountActivity_.class, next).setup().get();
    }

    /**
     * Logs in straight on the backend with the stored user's email and the given password; it
     * reads DataStore's user, so it only works while loggedIn's user is still set. Callers read
     * either the reply's "data" or its "error-code".
     */
    private static JSONObject loginOnServer(String password) throws Exception {
        return AccountScreens.account(backend, "method", "login", "email", DataStore.getInstance().user.email,
                "password", password, "facebook-id", "");
    }

    /** Other test classes share this process: nobody stays logged in after these tests. */
    @After
    public void nobodyLoggedIn() {
        DataStore.getInstance().user = null;
    }

    @Test
    public void editAccount() throws Exception {
        EditAccountActivity_ account = myAccount();
        ((TextView) account.findViewById(R.id.et_namesurname)).setText("Radu Popa");
        ((TextView) account.findViewById(R.id.et_phone)).setText("0755123456");
        // The test waits on AppHost until the screen is finishing before checking anything, rather
        // than asserting right after the click.
        account.findViewById(R.id.button_view).performClick();
        AppHost.waitFor(account::isFinishing);
        assertTrue(account.isFinishing());

        // A fresh login reads the new name and phone back from the server, and the preferences
        // check shows the local copy changed as well.
        JSONObject onServer = loginOnServer("parola123").getJSONObject("data");
        assertEquals("Radu Popa", onServer.getString("name"));
        assertEquals("0755123456", onServer.getString("phone"));
        assertEquals("Radu Popa", RuntimeEnvironment.getApplication()
                .getSharedPreferences("net.zenvevik.android.solleno.UserData", Context.MODE_PRIVATE).getString("nameAndSurname", null));
    }

    @Test
    public void changePassword() throws Exception {
        EditAccountActivity_ account = myAccount();
        account.findViewById(R.id.btn_change_pass).performClick();
        Intent next = shadowOf(account).getNextStartedActivity();
        assertEquals(ChangePasswordActivity_.class.getName(), next.getComponent().getClassName());
        ChangePasswordActivity_ change = Robolectric.buildActivity(ChangePasswordActivity_.class, next).setup().get();
        TextView oldLabel = change.findViewById(R.id.old_pass_tv);
        // The label's colour before any error is kept so the test can later show it is reset after
        // a successful change.
        int plain = oldLabel.getCurrentTextColor();

        ((TextView) change.findViewById(R.id.old_pass)).setText("parola321");
        ((TextView) change.findViewById(R.id.new_pass)).setText("noua2parola");
        ((TextView) change.findViewById(R.id.new_pass_confirm)).setText("noua2parola");
        change.findViewById(R.id.button_view).performClick();
        AlertDialog wrong = AccountScreens.dialog();
        // A wrong old password shows this message and turns the old-password label to the error
        // colour; tapping the neutral button closes the dialog and leaves the form open for
        // another try.
        assertEquals("Parola veche nu este corecta.", shadowOf(wrong).getMessage().toString());
        assertEquals(change.getResources().getColor(R.color.label_Error), oldLabel.getCurrentTextColor());
        AccountScreens.tap(wrong, AlertDialog.BUTTON_NEUTRAL);

        ((TextView) change.findViewById(R.id.old_pass)).setText("parola123");
        // Only the old password was retyped; the new password and its confirmation keep the text
        // typed before the failed attempt.
        change.findViewById(R.id.button_view).performClick();
        AppHost.waitFor(change::isFinishing);
        assertTrue(change.isFinishing());
        assertEquals(plain, oldLabel.getCurrentTextColor());
        // The old password is now refused with error code "101" and the new one returns data, so
        // the change reached the server.
        assertEquals("101", loginOnServer("parola123").getString("error-code"));
        assertTrue(loginOnServer("noua2parola").has("data"));
    }

    @Test
    public void logOut() throws Exception {
        EditAccountActivity_ account = myAccount();
        // Log out asks for confirmation; in this dialog the negative button is the one that
        // confirms, finishing the screen and marking the user as not logged in.
        account.findViewById(R.id.txt_log_out).performClick();
        AlertDialog sure = AccountScreens.dialog();
        assertEquals("Sunteti sigur ca doriti sa iesiti din cont?", shadowOf(sure).getMessage().toString());
        AccountScreens.tap(sure, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(account.isFinishing());
        assertFalse(DataStore.getInstance().user.loggedIn);

        // My account now offers to log in, also after a restart.
        DataStore.getInstance().user = null;
        // Clearing the in-memory user imitates a restart, so action 31 leading to
        // LoginOptionsActivity_ shows the logged-out state is kept outside memory too.
        SolleNoActivity home = AccountScreens.home();
        HomepageAPI.callAction(home, 31, null);
        assertEquals(LoginOptionsActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
