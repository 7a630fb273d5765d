/*
 * Walks the account screens as a user would, against the test backend: creating an account from
 * the home menu through login options, signing up with an e-mail the server already holds, and
 * opening the terms page. Screens are built one at a time from the intent their parent started,
 * and results for started-for-result screens are handed back by hand with receiveResult. The
 * shared DataStore user is cleared before and after each test, so no run sees a login left by
 * another.
 */
package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import net.zenvevik.android.solleno.datalayer.DataStore;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A new account from My account, an e-mail already taken, and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class NewAccountJobTest extends BackendTestBase {
    @Before
    public void loggedOut() {
        // Each test starts with no user in the shared DataStore, so no screen begins already
        // logged in.
        DataStore.getInstance().user = null;
    }

    private static NewAccountActivity_ fill(NewAccountActivity_ screen, String name, String email, String password, String phone) {
        ((TextView) screen.findViewById(R.id.et_namesurname)).setText(name);
        ((TextView) screen.findViewById(R.id.et_email)).setText(email);
        ((TextView) screen.findViewById(R.id.et_password)).setText(password);
        ((TextView) screen.findViewById(R.id.et_phone)).setText(phone);
        return screen;
    }

    /** Other test classes share this process: nobody stays logged in after these tests. */
    @After
    public void nobodyLoggedIn() {
        // Same reset as before the test, since DataStore is a process-wide instance.
        DataStore.getInstance().user = null;
    }

    @Test
    public void newAccount() throws Exception {
        SolleNoActivity home = AccountScreens.home();
        HomepageAPI.callAction(home, 31, null);
        // The intent the menu action started is built as the login options screen, as the system
        // would build it.
        LoginOptionsActivity_ options = Robolectric.buildActivity(LoginOptionsActivity_.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        options.findViewById(R.id.LoginOptions_btnNewAccount).performClick();
        // The options screen starts the new-account screen for a result, so the test must later
        // pass that result back itself.
        ShadowActivity.IntentForResult toNew = shadowOf(options).getNextStartedActivityForResult();
        assertEquals(NewAccountActivity_.class.getName(), toNew.intent.getComponent().getClassName());
        // The new-account screen gets the very intent options sent, including any extras.
        NewAccountActivity_ screen = Robolectric.buildActivity(NewAccountActivity_.class, toNew.intent).setup().get();

        fill(screen, "Andrei Matei", "andrei.matei@mail.ro", "masina2024", "0733111222");
        screen.findViewById(R.id.button_view).performClick();
        // Submitting the form shows a dialog whose title names the address that now has to be
        // activated.
        AlertDialog activate = AccountScreens.dialog();
        assertEquals("Acum trebuie sa-ti activezi contul andrei.matei@mail.ro!", shadowOf(activate).getTitle().toString());
        AccountScreens.tap(activate, AlertDialog.BUTTON_NEUTRAL);
        // The neutral button closes the new-account screen with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not carry a result between screens built separately, so the OK is
        // handed to options by hand; options then closes as well.
        shadowOf(options).receiveResult(toNew.intent, Activity.RESULT_OK, new Intent());
        assertTrue(options.isFinishing());

        // The account is on the server, waiting for its activation link.
        JSONObject login = AccountScreens.account(backend, "method", "login", "email", "andrei.matei@mail.ro",
                "password", "masina2024", "facebook-id", "");
        // The server refuses a login for the new account with this error code, which shows the
        // account exists there but is not active yet.
        assertEquals("102", login.getString("error-code"));
        // The app's user record keeps the name typed on the form.
        assertEquals("Andrei Matei", DataStore.getInstance().user.nameAndSurname);
    }

    @Test
    public void existingEmailOffersLogin() throws Exception {
        // The address is registered on the server first, so the form's submit finds it taken.
        AccountScreens.register(backend, "Elena Stan", "elena.stan@mail.ro", "parola123", "0722000333");
        // Built with no intent, straight from the screen class rather than through login options.
        NewAccountActivity_ screen = fill(Robolectric.buildActivity(NewAccountActivity_.class).setup().get(),
                "Elena Stan", "elena.stan@mail.ro", "altaparola9", "0722000333");
        screen.findViewById(R.id.button_view).performClick();
        AlertDialog exists = AccountScreens.dialog();
        assertEquals("Cont existent", shadowOf(exists).getTitle().toString());
        assertEquals("Exista deja un cont cu adresa elena.stan@mail.ro.", shadowOf(exists).getMessage().toString());
        // The positive button opens the login screen for a result.
        AccountScreens.tap(exists, AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult toLogin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginActivity_.class.getName(), toLogin.intent.getComponent().getClassName());

        // Logged in there, the new-account screen closes too.
        shadowOf(screen).receiveResult(toLogin.intent, Activity.RESULT_OK, new Intent());
        // A RESULT_OK from login makes the new-account screen finish with RESULT_OK too, so its
        // own caller can close.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void termsPage() throws Exception {
        SolleNoActivity home = AccountScreens.home();
        // This menu action starts the terms screen.
        HomepageAPI.callAction(home, 35, null);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(TermeniSiConditiiAccount_.class.getName(), next.getComponent().getClassName());
        TermeniSiConditiiAccount_ terms = Robolectric.buildActivity(TermeniSiConditiiAccount_.class, next).setup().get();
        WebView page = terms.findViewById(R.id.webView);
        // The shadow WebView records the last URL it was asked to load, so the page's address can
        // be checked without any network.
        assertEquals("http://m.portal.example/termeni", shadowOf(page).getLastLoadedUrl());
        // The action bar title names the page.
        assertEquals("Termeni si conditii", ((TextView) terms.findViewById(R.id.tvActionBar_HomeText)).getText().toString());
    }
}
