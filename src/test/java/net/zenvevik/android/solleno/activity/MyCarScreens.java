package net.zenvevik.android.solleno.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.quaterio.solleno.AppHost;
import com.quaterio.solleno.R;
import com.quaterio.solleno.SolleNoActivity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** What the my-car tests do as a user: open home, tap, follow the screens started, pick from lists and read. */
final class MyCarScreens {
    private MyCarScreens() {
    }

    /** The home screen once the server's menu shows. */
    static SolleNoActivity home() throws Exception {
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class).setup().get();
        View grid = home.findViewById(R.id.centerMenuList);
        assertTrue(AppHost.waitFor(() -> !texts(grid).isEmpty()));
        return home;
    }

    /** A tap on a menu item of the given action (with the car the my-car menu passes, if any). */
    static void action(Activity from, int action, long carID) {
        HashMap<String, String> params = new HashMap<>();
        if (carID > 0) params.put("carID", String.valueOf(carID));
        HomepageAPI.callAction(from, action, params);
    }

    /** The screen the given one started, built as the system does from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), i);
        assertEquals(expected.getName(), i.getComponent().getClassName());
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(expected, i).setup();
        controllers.put(c.get(), c);
        return c.get();
    }

    private static final java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.WeakHashMap<>();

    /** The user comes back to this screen (the one on top of it closed). */
    static void back(Activity a) {
        controllers.get(a).pause().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<String> texts(View v) {
        return AppHost.texts(v, new ArrayList<>());
    }

    /** Every text the screen shows, laid out on a tall screen. */
    static List<String> screen(Activity a) {
        View d = a.getWindow().getDecorView();
        layout(d);
        return texts(d);
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 20000);
    }

    static TextView find(View v, String text) {
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Taps the view showing this text on the screen. */
    static void tap(Activity a, String text) {
        tapIn(a.getWindow().getDecorView(), text);
    }

    /** Taps the view showing this text in a window (a screen or a dialog). */
    static void tapIn(View d, String text) {
        layout(d);
        TextView t = find(d, text);
        assertNotNull("no " + text, t);
        View v = t;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = list(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** Taps a picker, then the row that shows the given text in the list it opens. */
    static void pick(View picker, String row) throws Exception {
        picker.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView l = list(d.getWindow().getDecorView());
        assertTrue("no row " + row, AppHost.waitFor(() -> {
            l.setSelection(0);
            layout(l);
            return find(l, row) != null;
        }));
        find(l, row).performClick();
        AppHost.waitFor(() -> true);
    }

    /** Taps the row of a list screen that shows the given text, as a tap on the list row does. */
    static void tapRow(ListView l, String row) throws Exception {
        assertTrue("no row " + row, AppHost.waitFor(() -> {
            layout(l);
            return find(l, row) != null;
        }));
        View v = find(l, row);
        while (v.getParent() != l) v = (View) v.getParent();
        View tapped = find(l, row);
        while (tapped != v && !tapped.hasOnClickListeners()) tapped = (View) tapped.getParent();
        if (tapped.hasOnClickListeners()) tapped.performClick(); // the row handles its own taps
        else {
            int pos = l.getPositionForView(v);
            l.performItemClick(v, pos, l.getItemIdAtPosition(pos));
        }
        AppHost.waitFor(() -> true);
    }

    /** The message of the alert dialog shown last, or null. */
    static String alert() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (!(d instanceof AlertDialog) || !d.isShowing()) return null;
        TextView m = d.findViewById(android.R.id.message);
        return m == null ? null : m.getText().toString();
    }

    /** Taps a button of the alert dialog shown last. */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The last screen started for a result that matches (a class name or an action); earlier ones were already followed. */
    static org.robolectric.shadows.ShadowActivity.IntentForResult forResult(Activity from, String what) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r, found = null;
        while ((r = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (what.equals(r.intent.getAction()) || (r.intent.getComponent() != null && what.equals(r.intent.getComponent().getClassName())))
                found = r;
        assertNotNull("nothing started for a result: " + what, found);
        return found;
    }

    /** A fresh install: an empty database (AppHost.freshDatabase) and the home's car list on its first page. */
    static void freshDatabase() throws Exception {
        AppHost.freshDatabase();
        com.ixnonia.mstd.modules.homepage.HomepageCarListWidget.CURRENT_PAGE = 0;
    }
}
