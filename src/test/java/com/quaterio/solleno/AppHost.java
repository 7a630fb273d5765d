package com.quaterio.solleno;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import backend.Backend;
import java.net.URI;
import java.util.List;
import net.zenvevik.android.solleno.database.v2.DBHelper;
import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the device and the network give the app in the tests: the backend replacement, the front task, time. */
public final class AppHost {
    private AppHost() {
    }

    /** Starts the backend replacement where the app's setting solleno.ws points (the pom gives it a free port). */
    public static Backend startBackend() throws Exception {
        return Backend.standard().start(URI.create(System.getProperty("solleno.ws")).getPort());
    }

    /**
     * The app's v2 database helper is a static, so within one test JVM it would stay on an earlier test's
     * database: it starts again on this test's Application (an empty database), as after a fresh install.
     */
    public static void freshDatabase() throws Exception {
        java.lang.reflect.Field instance = DBHelper.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DBHelper.init(RuntimeEnvironment.getApplication());
    }

    /** The device reports this screen as the one in front, as it does for the screen the user sees. */
    public static void frontTask(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /** Lets background work and the main looper run until done() holds, at most about ten seconds. */
    public static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** Adds to out the texts a view shows: each visible TextView's non-empty text, in layout order. */
    public static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** The screen the given one started (waited for, as its worker may start it), built as the system does from its intent. */
    public static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> expected) throws Exception {
        Assert.assertTrue("no screen started from " + from.getClass().getSimpleName(), waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null));
        Intent i = Shadows.shadowOf(from).getNextStartedActivity();
        Assert.assertEquals(expected.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(expected, i).setup().get();
    }

    /** Taps a field and then the given row of the pick list it opens (once the server's list is in). */
    public static void pick(View field, int row) throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        field.performClick();
        // the loading indicator may show first: wait for the list itself
        Assert.assertTrue(waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != before && d.isShowing() && d.getListView() != null && d.getListView().getAdapter() != null;
        }));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }

    /** The message of the alert dialog shown last, if it still shows; else null. */
    public static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? String.valueOf(Shadows.shadowOf(d).getMessage()) : null;
    }

    /** The text view below v that shows exactly this text, or null. */
    public static TextView textWith(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textWith(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }
}
