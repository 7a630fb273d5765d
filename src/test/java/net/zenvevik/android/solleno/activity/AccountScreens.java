package net.zenvevik.android.solleno.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import backend.Backend;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.SolleNoActivity;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the account tests share: the home screen, the dialogs the account screens show, accounts made on the server. */
final class AccountScreens {
    private static final Set<Dialog> seen = new HashSet<>();

    private AccountScreens() {
    }

    /** The launcher, as the user opens it. */
    static SolleNoActivity home() {
        AppHost.frontTask(SolleNoActivity.class);
        return Robolectric.buildActivity(SolleNoActivity.class).setup().get();
    }

    /** Waits for the next message dialog (not a progress dialog) the app shows, and returns it. */
    static AlertDialog dialog() throws InterruptedException {
        AlertDialog[] found = new AlertDialog[1];
        AppHost.waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() && !seen.contains(d))
                    found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        if (found[0] == null) throw new AssertionError("no dialog was shown");
        seen.add(found[0]);
        return found[0];
    }

    /** Taps a dialog's button (AlertDialog.BUTTON_*) and lets what it starts run. */
    static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** An account someone made earlier on the website (account/ register, as the server takes it). */
    static JSONObject register(Backend backend, String name, String email, String password, String phone) throws Exception {
        return account(backend, "method", "register", "name", name, "email", email, "password", password, "phone", phone,
                "facebook-id", "");
    }

    /** One account/ call to the server, as another client makes it: name/value pairs, POSTed. */
    static JSONObject account(Backend backend, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < params.length; i += 2)
            form.append(i == 0 ? "" : "&").append(enc(params[i])).append('=').append(enc(params[i + 1]));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + "account/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream os = c.getOutputStream()) {
            os.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
