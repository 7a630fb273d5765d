/*
 * Checks the password side of accounts against the test backend. A forgotten-password request for
 * a known address and for an unknown one. A login to an inactive account that asks for the
 * activation e-mail again. A reset link opened from outside the app, resolved through the manifest
 * and passed on to the reset page. Screens are built directly or from the intent the previous one
 * started, and the shared DataStore user is cleared around each test.
 */
package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.TextView;
import backend.AccountArea;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import net.zenvevik.android.solleno.datalayer.DataStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgotten password, the activation e-mail sent again, and the reset-password link. */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest extends BackendTestBase {
    @Before
    public void loggedOut() {
        // No user is left in the shared DataStore when a test starts.
        DataStore.getInstance().user = null;
    }

    /** Other test classes share this process: nobody stays logged in after these tests. */
    @After
    public void nobodyLoggedIn() {
        // Cleared again after the test, because DataStore is one instance for the whole process.
        DataStore.getInstance().user = null;
    }

    @Test
    public void forgotPassword() throws Exception {
        // The account must exist on the server for the reset request to go through.
        AccountScreens.register(backend, "Dan Vasile", "dan.vasile@mail.ro", "parola123", "0721000444");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The forgotten-password link starts its screen as an ordinary activity, not for a result.
        login.findViewById(R.id.tv_pass_forgotten).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity_.class.getName(), next.getComponent().getClassName());
        ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class, next).setup().get();

        ((TextView) forgot.findViewById(R.id.email_reset)).setText("dan.vasile@mail.ro");
        forgot.findViewById(R.id.button_view).performClick();
        AlertDialog sent = AccountScreens.dialog();
        assertEquals("Ti-am trimis pe e-mail un link pentru resetarea parolei.", shadowOf(sent).getMessage().toString());
        // The neutral button closes the forgot-password screen once the e-mail has been sent.
        AccountScreens.tap(sent, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(forgot.isFinishing());
        // The e-mailed link works: the server holds a reset for this address.
        assertTrue(backend.<AccountArea>area("account").resetPassword("dan.vasile@mail.ro", "noua1234"));
    }

    @Test
    public void forgotPasswordForAnAddressWithNoAccountShowsWhyAndStays() throws Exception {
        // This test registers no account, so the address is unknown to the server.
        ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class).setup().get();
        ((TextView) forgot.findViewById(R.id.email_reset)).setText("nimeni@mail.ro");
        forgot.findViewById(R.id.button_view).performClick();
        AlertDialog refused = AccountScreens.dialog();
        assertEquals("Nu exista niciun cont cu aceasta adresa de e-mail.", shadowOf(refused).getMessage().toString());
        AccountScreens.tap(refused, AlertDialog.BUTTON_NEUTRAL);
        // After a refusal the screen stays open, so the address can be corrected and sent again.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void resendActivationEmail() throws Exception {
        // This account is not activated, so logging in with the right password reaches the
        // inactive-account dialog instead of a login.
        AccountScreens.register(backend, "Ana Dobre", "ana.dobre@mail.ro", "parola123", "0721000555");
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((TextView) login.findViewById(R.id.et_email)).setText("ana.dobre@mail.ro");
        ((TextView) login.findViewById(R.id.et_password)).setText("parola123");
        login.findViewById(R.id.button_view).performClick();
        AlertDialog inactive = AccountScreens.dialog();
        assertEquals("Cont inactiv", shadowOf(inactive).getTitle().toString());
        // The positive button asks the server to send the activation e-mail again, and a second
        // dialog confirms it was sent.
        AccountScreens.tap(inactive, AlertDialog.BUTTON_POSITIVE);
        AlertDialog sent = AccountScreens.dialog();
        assertEquals("E-mail trimis cu succes la adresa ana.dobre@mail.ro. Daca nu il gasesti in Inbox, verifica si folderul Spam.",
                shadowOf(sent).getMessage().toString());
        // Passes both when there is no user record and when there is one that is not logged in.
        assertFalse(DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn);
    }

    @Test
    public void resetPasswordLink() throws Exception {
        // The link from the e-mail, tapped in the mail app: the system finds the screen by the manifest's
        // filter and hands it the intent (across processes, so as a parcel).
        String link = "https://m.shop.example/reseteaza-parola/3f9c2a7e51";
        // Adding the browsable category matters because an intent filter answers a link tapped in
        // another app only if it declares that category.
        Intent tapped = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The package manager matches the intent against the manifest's filters, as the system
        // does, and the link has to resolve to the login screen.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(tapped, 0);
        assertEquals(LoginActivity_.class.getName(), handler.activityInfo.name);
        Parcel parcel = Parcel.obtain();
        tapped.writeToParcel(parcel, 0);
        // Rewinds the parcel so it is read back from its first byte.
        parcel.setDataPosition(0);
        // The copy read back from the parcel is given the resolved component, so the intent is
        // explicit, as delivered by the system.
        Intent delivered = Intent.CREATOR.createFromParcel(parcel).setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        // Returns the parcel to Android's pool once the intent has been read out of it.
        parcel.recycle();

        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, delivered).setup().get();
        // The login screen sees the reset link in its intent and moves straight on to the reset
        // screen.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordActivity_.class.getName(), next.getComponent().getClassName());
        ResetPasswordActivity_ reset = Robolectric.buildActivity(ResetPasswordActivity_.class, next).setup().get();
        WebView page = reset.findViewById(R.id.webView);
        // The reset page loads the link exactly as it was tapped.
        assertEquals("https://m.shop.example/reseteaza-parola/3f9c2a7e51", shadowOf(page).getLastLoadedUrl());
    }
}
