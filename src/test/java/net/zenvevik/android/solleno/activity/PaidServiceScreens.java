package net.zenvevik.android.solleno.activity;

import static com.quaterio.solleno.AppHost.textWith;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import java.util.ArrayList;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the paid services' tests do as a user: open a menu action, follow the screens started, pick and read. */
final class PaidServiceScreens {
    private PaidServiceScreens() {
    }

    /** On a fresh install's database, the home screen once the server's menu shows, after a tap on the menu item of the given action. */
    static SolleNoActivity homeAction(int action) throws Exception {
        MyCarScreens.freshDatabase();
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        View grid = home.findViewById(R.id.centerMenuList);
        assertTrue(AppHost.waitFor(() -> !texts(grid).isEmpty()));
        HomepageAPI.callAction(home, action, null);
        return home;
    }

    /** The app's process ends with the test: its next start is a first run again (the home screen reads this static). */
    static void appStops() {
        SollenoApplication.firstRun = true;
    }

    static List<String> texts(View v) {
        return AppHost.texts(v, new ArrayList<>());
    }

    static List<String> screen(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Taps a date field and sets the given day in the calendar it opens. */
    static void date(View field, java.util.Calendar day) {
        field.performClick();
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The page the payment dialog shown last loads. */
    static String paymentPage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof net.zenvevik.android.solleno.usercontrols.PayDialog);
        return shadowOf((android.webkit.WebView) d.findViewById(R.id.webPayment)).getLastLoadedUrl();
    }

    /** Lays a list out as on a tall screen, so that all its rows exist. */
    static ViewGroup laidOut(View list) {
        MyCarScreens.layout(list);
        return (ViewGroup) list;
    }

    /** Taps a picker, then the row that shows the given text in the list it opens (laid out as on a tall screen). */
    static void pick(View picker, String row) throws Exception {
        // as a user, waits until the screen's loading dialog has gone
        assertTrue(AppHost.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog)
                || !ShadowDialog.getLatestDialog().isShowing()));
        picker.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = MyCarScreens.list(d.getWindow().getDecorView());
        assertTrue("no row " + row, AppHost.waitFor(() -> {
            l.setSelection(0);
            return textWith(laidOut(l), row) != null;
        }));
        textWith(l, row).performClick();
        AppHost.waitFor(() -> true);
    }

    /** The message of the alert dialog shown last, or null. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }
}
