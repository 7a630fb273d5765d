/*
 * Drives the login, forgot-password, new-account, change-password and edit-account screens under
 * Robolectric with bad input, and checks that each screen refuses it before anything is sent. type
 * fills a field, and send taps the send button and reads back which of the given labels now carry
 * the error colour. refusedUnsent checks for the generic toast and that no progress dialog has
 * appeared. Tests that need a logged-in user put a User into the DataStore singleton, and the
 * lifecycle methods set it back to null so the state does not reach other classes.
 */
package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.BackendTestBase;
import com.quaterio.solleno.R;
import java.util.ArrayList;
import java.util.List;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import org.junit.After;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The checks the account forms make before anything is sent: e-mail, password rules, required fields. */
@RunWith(RobolectricTestRunner.class)
public class AccountValidationTest extends BackendTestBase {
    /**
     * Runs both before and after each test, so every form opens as if nobody were logged in.
     */
    @Before
    @After
    public void loggedOut() {
        DataStore.getInstance().user = null;
    }

    /**
     * Casting to TextView also covers EditText fields, because EditText extends TextView.
     */
    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Taps the action bar's send button; answers which of the given labels are shown in error. */
    private static List<Integer> send(Activity screen, int... labels) throws InterruptedException {
        screen.findViewById(R.id.button_view).performClick();
        AppHost.waitFor(() -> true);
        // A label counts as marked only when its current text colour equals this resolved
        // label_Error value exactly.
        int error = screen.getResources().getColor(R.color.label_Error);
        // Labels are checked in the order they are passed in, so the result can be compared with
        // List.of in that order, e.g. [tv_namesurname, tv_email, tv_phone].
        List<Integer> marked = new ArrayList<>();
        for (int label : labels)
            if (((TextView) screen.findViewById(label)).getCurrentTextColor() == error) marked.add(label);
        return marked;
    }

    private static void refusedUnsent(Activity screen) {
        // ShadowDialog keeps every dialog shown during the test, so a progress dialog from any
        // earlier step in the same test would also fail this check.
        assertEquals(screen.getString(R.string.FieldsIncorrectCompletedMessage), ShadowToast.getTextOfLatestToast());
        assertTrue("nothing is sent", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog));
    }

    /** Other test classes share this process: nobody stays logged in after these tests. */
    @After
    public void nobodyLoggedIn() {
        DataStore.getInstance().user = null;
    }

    @Test
    public void anEmailWithoutDomainOrAtIsRefusedOnEveryForm() throws Exception {
        // There are four shapes of bad address: no @ sign, no dot in the domain, a space in the
        // local part, and an empty local part. Each one is tried on both the login and the
        // forgot-password forms.
        for (String bad : new String[] {"ion.popescu", "ion@popescu", "ion popescu@mail.ro", "@mail.ro"}) {
            LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
            type(login, R.id.et_email, bad);
            type(login, R.id.et_password, "parola123");
            // The bad address is the assertion message, so a failure names the input. Only
            // tv_email is marked because the password passes the local check.
            assertEquals(bad, List.of(R.id.tv_email), send(login, R.id.tv_email, R.id.tv_password));
            refusedUnsent(login);

            ForgotPasswordActivity_ forgot = Robolectric.buildActivity(ForgotPasswordActivity_.class).setup().get();
            type(forgot, R.id.email_reset, bad);
            assertEquals(bad, List.of(R.id.email_reset), send(forgot, R.id.email_reset));
            // The forgot-password form shows its own e-mail message rather than the generic toast
            // that refusedUnsent expects.
            assertEquals("Va rugam completati o adresa de email valida", ShadowToast.getTextOfLatestToast());
        }
        // Corrected, the mark goes and the form is sent.
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        type(login, R.id.et_email, "ion.popescu");
        type(login, R.id.et_password, "parola123");
        // This first send marks the label, so the empty list after the correction shows that the
        // mark is cleared, not just never set.
        send(login, R.id.tv_email);
        type(login, R.id.et_email, "Ion.Popescu@Mail.ro");
        assertEquals(List.of(), send(login, R.id.tv_email, R.id.tv_password));
        // No account with this address was made in this test, so an error dialog shows the request
        // got past the local checks and was answered.
        assertEquals("Eroare", shadowOf(AccountScreens.dialog()).getTitle().toString());
    }

    @Test
    public void passwordRules() throws Exception {
        // Both accepted passwords are 8 characters long with letters and at least one digit.
        assertTrue(NewAccountActivity.isValidPassword("abcdefg1"));
        assertTrue(NewAccountActivity.isValidPassword("1234567X"));
        // The refused inputs are letters only, digits only, too short, empty, null, and accented
        // letters with a digit, so those accented letters do not count as letters. String.valueOf
        // turns null into a printable message.
        for (String weak : new String[] {"abcdefgh", "12345678", "abcde1", "", null, "ăîșțâăî1"})
            assertFalse(String.valueOf(weak), NewAccountActivity.isValidPassword(weak));

        // A new account with a weak password: its label is marked and the rule is shown.
        NewAccountActivity_ screen = Robolectric.buildActivity(NewAccountActivity_.class).setup().get();
        type(screen, R.id.et_namesurname, "Ion Popescu");
        type(screen, R.id.et_email, "ion.weak@mail.ro");
        type(screen, R.id.et_password, "parolaparola");
        type(screen, R.id.et_phone, "0721234567");
        // Name, e-mail and a 10-digit phone pass, so only the password label is marked.
        assertEquals(List.of(R.id.tv_password), send(screen, R.id.tv_namesurname, R.id.tv_email, R.id.tv_password, R.id.tv_phone));
        assertEquals("Parola trebuie sa aiba minim 8 caractere (din care minim o cifra si minim o litera).",
                shadowOf(AccountScreens.dialog()).getMessage().toString());
        refusedUnsent(screen);

        // Changing it: the two new passwords must match, and the new one must follow the same rule.
        User user = new User();
        // The change-password form is opened with this logged-in user in the DataStore.
        user.loggedIn = true;
        user.idUser = "1001";
        DataStore.getInstance().user = user;
        ChangePasswordActivity_ change = Robolectric.buildActivity(ChangePasswordActivity_.class).setup().get();
        type(change, R.id.old_pass, "parola123");
        type(change, R.id.new_pass, "noua2parola");
        type(change, R.id.new_pass_confirm, "noua2parolA");
        // The confirmation differs only in the case of its last letter, so the match is
        // case-sensitive. Only the new password's label is marked.
        assertEquals(List.of(R.id.new_pass_tv), send(change, R.id.old_pass_tv, R.id.new_pass_tv));
        assertEquals("Parola noua nu coincide cu cea confirmata!", shadowOf(AccountScreens.dialog()).getMessage().toString());
        // The confirmation is set first, and then both fields get a password with no digit, so the
        // rule is what refuses the form rather than a mismatch.
        type(change, R.id.new_pass_confirm, "noua2parola");
        type(change, R.id.new_pass, "nouaparola");
        type(change, R.id.new_pass_confirm, "nouaparola");
        assertEquals(List.of(R.id.new_pass_tv), send(change, R.id.old_pass_tv, R.id.new_pass_tv));
        assertEquals("Parola trebuie sa aiba minim 8 caractere (din care minim o cifra si minim o litera).",
                shadowOf(AccountScreens.dialog()).getMessage().toString());
        refusedUnsent(change);
    }

    @Test
    public void requiredFieldsAreMarkedTogether() throws Exception {
        NewAccountActivity_ screen = Robolectric.buildActivity(NewAccountActivity_.class).setup().get();
        // The two-character name, the empty e-mail and the 9-digit phone all fail at the same
        // time, while the password passes. All three labels are marked in one send.
        type(screen, R.id.et_namesurname, "Io");
        type(screen, R.id.et_email, "");
        type(screen, R.id.et_password, "parola123");
        type(screen, R.id.et_phone, "072123456");
        assertEquals(List.of(R.id.tv_namesurname, R.id.tv_email, R.id.tv_phone),
                send(screen, R.id.tv_namesurname, R.id.tv_email, R.id.tv_password, R.id.tv_phone));
        refusedUnsent(screen);

        User user = new User();
        user.loggedIn = true;
        user.idUser = "1001";
        user.nameAndSurname = "Ion Popescu";
        user.email = "ion@mail.ro";
        user.phone = "0721234567";
        DataStore.getInstance().user = user;
        // The edit form starts from the stored user's details. Only the name (cut to one
        // character) and the phone (emptied) are changed.
        EditAccountActivity_ account = Robolectric.buildActivity(EditAccountActivity_.class).setup().get();
        type(account, R.id.et_namesurname, "I");
        type(account, R.id.et_phone, "");
        assertEquals(List.of(R.id.tv_namesurname, R.id.tv_phone), send(account, R.id.tv_namesurname, R.id.tv_email, R.id.tv_phone));
        refusedUnsent(account);
        // A refused edit leaves the stored user's name untouched.
        assertEquals("Ion Popescu", DataStore.getInstance().user.nameAndSurname);
    }
}
