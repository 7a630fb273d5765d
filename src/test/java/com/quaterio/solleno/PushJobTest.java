package com.quaterio.solleno;

import static com.quaterio.solleno.AdsTestKit.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;
import com.solleno.storage.Storage;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import backend.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A5: push registration, an incoming message shown and listed, and opening its page. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {
    private static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = AppHost.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        AdsTestKit.freshDatabaseHelper();
                AppHost.frontTask(SolleNoActivity.class);
        app = RuntimeEnvironment.getApplication();
    }

    private void deliver(Intent intent) throws Exception {
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void registrationGivesTheAppItsPushId() throws Exception {
        GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
        Intent registration = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), registration.getComponent().getClassName());
        deliver(registration);
        // an earlier test class may have left its own id in Storage: wait for this registration's id there
        assertTrue(AppHost.waitFor(() -> GCMRegistrar.getRegistrationId(app).length() > 0 && GCMRegistrar.getRegistrationId(app).equals(Storage.C2DM)));
        assertTrue(Storage.C2DM.length() > 0);
        assertEquals(Storage.C2DM, GCMRegistrar.getRegistrationId(app));
    }

    @Test
    public void messageIsShownListedAndOpensItsPage() throws Exception {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("push_type", "1")
                .putExtra("push_title", "Promotii noi").putExtra("message", "Reduceri la service").putExtra("page", "33"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(AppHost.waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1));

        NotificariActivity list = Robolectric.buildActivity(NotificariActivity.class).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.lv_notificari);
        assertEquals(1, rows.getAdapter().getCount());
        rows.getAdapter().getView(0, null, rows).performClick();
        Intent page = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PromotiiActivity.class.getName(), page.getComponent().getClassName());
    }
}
