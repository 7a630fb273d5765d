/*
 * Drives the push path end to end under Robolectric. The home screen starts, and the GCM
 * registration intent it starts is passed to GCMIntentService. The test backend's hello area is
 * then checked for the device and its token. Pushes are built as ACTION_RECEIVE intents and fed to
 * the same service. The tests then read the notification database, the shadow
 * NotificationManager's notifications, the intents their taps would fire and the notifications
 * list screen. Each test gets its own backend and a reinstalled app process in start, and stop
 * shuts the backend down.
 */
package com.quaterio.solleno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import backend.Backend;
import backend.HelloArea;
import com.google.android.gcm.GCMBaseIntentService;
import com.ixnonia.mstd.modules.homepage.HomepageActivity;
import com.ixnonia.mstd.tables.DBNotifications;
import java.util.List;
import net.zenvevik.android.solleno.AppProcess;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.utils.UDID;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push registration, a push message for a page, and the notifications list. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    /**
     * One backend per test, created in start and stopped in stop.
     */
    Backend backend;
    Application app;

    @Before
    public void start() throws Exception {
        backend = AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
        // App process state is reinstalled on the Robolectric application before any screen is
        // built, so each test begins from the same setup.
        AppProcess.reinstall(app);
        // Static fields outlive a single test in the same JVM, so the home's menu items and the
        // intent the home keeps for forwarding are cleared. push_signedInUserAndAppNotInFront
        // asserts SolleNoActivity.intent is null after forwarding, which only means something if
        // it starts null.
        HomepageActivity.allMenuItems.clear();
        SolleNoActivity.intent = null;
    }

    @After
    public void stop() {
        backend.stop();
    }

    /** The home screen starts; the GCM registration it asks for comes back to the app's service. */
    SolleNoActivity startHomeAndRegister() throws Exception {
        // The next service the home starts must be the GCM registration. That intent is run
        // through GCMIntentService on the test thread, and this is what makes the device reach the
        // backend's hello area.
        SolleNoActivity home = HomeJobTest.startHome();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GCMBaseIntentService.ACTION_REGISTRATION, registration.getAction());
        Robolectric.buildIntentService(GCMIntentService.class, registration).handleIntent();
        return home;
    }

    /**
     * Runs the push synchronously, so its database row and notification exist as soon as this
     * returns; the tests assert on them on the very next line.
     */
    static void deliver(Intent push) {
        Robolectric.buildIntentService(GCMIntentService.class, push).handleIntent();
    }

    /**
     * push_type is always "1". The page extra is a string such as "2", which the stored
     * notification reads back as page entry 2. A null title is passed on as a null extra.
     */
    static Intent push(String title, String message, String page) {
        return new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("push_type", "1")
                .putExtra("push_title", title).putExtra("message", message).putExtra("page", page);
    }

    @Test
    public void registrationPushAndNotificationsList() throws Exception {
        startHomeAndRegister();
        HelloArea hello = backend.area("hello");
        // The backend records the device under its UDID, and the token it got must equal
        // Storage.C2DM.
        JSONObject device = hello.registered(UDID.getDeviceID(app));
        assertNotNull("hello/ i_am reached the server", device);
        assertEquals(com.solleno.storage.Storage.C2DM, device.getString("token"));

        // a push for the ads search page
        deliver(push("Anunturi noi", "Au aparut 3 anunturi pentru cautarea ta", "2"));
        // One push gives exactly one unread row, holding the push title and the page string parsed
        // to 2.
        List<com.ixnonia.mstd.models.Notification> unread = new DBNotifications().getAllUnreadNotifications();
        assertEquals(1, unread.size());
        assertEquals("Anunturi noi", unread.get(0).title);
        assertEquals(2, unread.get(0).page.getEntry());

        // The newest posted notification belongs to this push. Its content intent's saved intent
        // is the one a tap would fire.
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Notification n = shown.get(shown.size() - 1);
        assertEquals("Anunturi noi", shadowOf(n).getContentTitle().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CautareAutoActivity.class.getName(), tap.getComponent().getClassName());
        // resolveActivity returns null when no declared activity matches, so this proves the tap
        // target is in the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
        // the page gets the stored entry, to mark it read when it opens
        assertTrue(tap.getBooleanExtra("pushnotification", false));
        assertEquals(unread.get(0).entry, tap.getLongExtra("push_entry", 0));

        // the notifications list shows it; a tap opens its page and marks it read
        NotificariActivity list = Robolectric.buildActivity(NotificariActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_notificari);
        // populateItems lays out the adapter's rows, so getChildAt returns real views to read and
        // click.
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getChildCount());
        String row = ((TextView) rows.getChildAt(0).findViewById(R.id.tv_notificare_subtitle)).getText().toString();
        assertTrue(row, row.contains("Au aparut 3 anunturi pentru cautarea ta"));
        // One click both starts CautareAutoActivity and marks the row read, which is why the
        // unread list is empty right after.
        rows.getChildAt(0).performClick();
        assertEquals(CautareAutoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new DBNotifications().getAllUnreadNotifications().isEmpty());
    }

    /** A push that comes without a title is still stored and shown, with the plain ticker. */
    @Test
    public void pushWithoutATitleIsShown() throws Exception {
        startHomeAndRegister();
        // A null title still gives one stored row and one notification, whose ticker falls back to
        // the fixed text checked below.
        deliver(push(null, "Au aparut 3 anunturi pentru cautarea ta", "2"));
        assertEquals(1, new DBNotifications().getAllUnreadNotifications().size());
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Ai primit o notificare!", shown.get(0).tickerText.toString());
    }

    /** A message that holds a lone markup token is listed, without the token, and the list opens. */
    @Test
    public void messageWithALoneMarkupTokenIsListed() throws Exception {
        startHomeAndRegister();
        // The message holds a "#s#" token with nothing closing it. The row subtitle is the title,
        // " - ", then the message with that token removed.
        deliver(push("Oferta", "Promotie #s#1 la schimbul de ulei", "2"));
        NotificariActivity list = Robolectric.buildActivity(NotificariActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.lv_notificari);
        shadowOf(rows).populateItems();
        assertEquals("Oferta - Promotie 1 la schimbul de ulei",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_notificare_subtitle)).getText().toString());
    }

    /** A signed-in user's device is tied to the user; a push that comes while the app is away opens the home, which forwards it. */
    @Test
    public void push_signedInUserAndAppNotInFront() throws Exception {
        // The signed-in user is put in DataStore before the home starts. The registration that
        // follows is then expected to tie the token to user id 42.
        User user = new User();
        user.loggedIn = true;
        user.idUser = "42";
        DataStore.getInstance().user = user;
        startHomeAndRegister();
        HelloArea hello = backend.area("hello");
        assertEquals(List.of(com.solleno.storage.Storage.C2DM), hello.tokensOf("42"));

        // The only running task has the launcher on top, so the app is not in front. The
        // notification's tap then targets SolleNoActivity rather than the page itself.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        deliver(push("Rovinieta", "Rovinieta expira curand", "8"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        Intent tap = shadowOf(shown.get(shown.size() - 1).contentIntent).getSavedIntent();
        assertEquals(SolleNoActivity.class.getName(), tap.getComponent().getClassName());

        // The home is put in front and built from the tapped intent. It then starts the page for
        // entry 8 and clears SolleNoActivity.intent.
        AppHost.frontTask(SolleNoActivity.class);
        SolleNoActivity home = Robolectric.buildActivity(SolleNoActivity.class, tap).setup().get();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(net.zenvevik.android.solleno.activity.RovinietaSplashActivity_.class.getName(), page.getComponent().getClassName());
        assertEquals(null, SolleNoActivity.intent);
        // the home's menu has come: none of its loading is left to reach the next test's screens
        assertTrue(AppHost.waitFor(() -> ((ViewGroup) home.findViewById(R.id.footerMenuList)).getChildCount() > 0));
    }
}
