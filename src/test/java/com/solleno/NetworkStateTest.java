/*
 * Registers a local receiver for NETWORK_CONNECTION_CHANGED that records each status extra. It
 * then drives NetworkStateReceiver twice: first through onReceive with a connectivity intent while
 * Robolectric's default active network is present, then through checkInternetConnection after the
 * active network is cleared. The main looper is idled after each step, so each local broadcast is
 * delivered before the next, and the recorded order is on, then off.
 */
package com.solleno;

import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.solleno.services.NetworkStateReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The connection state the launcher's no-internet screen listens for. */
@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    @Test
    public void connectivityChangeTellsTheScreensWhetherThereIsANetwork() {
        Context app = RuntimeEnvironment.getApplication();
        final List<String> statuses = new ArrayList<String>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getStringExtra("status"));
            }
        }, new IntentFilter("NETWORK_CONNECTION_CHANGED"));

        // With the default shadow network in place, this call is expected to report
        // INTERNET_CONNECTION_ON.
        new NetworkStateReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes checkInternetConnection report NO_INTERNET_CONNECTION.
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        NetworkStateReceiver.checkInternetConnection(app);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, statuses.size());
        assertEquals("INTERNET_CONNECTION_ON", statuses.get(0));
        assertEquals("NO_INTERNET_CONNECTION", statuses.get(1));
    }
}
