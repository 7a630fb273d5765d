package com.quaterio.solleno;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import net.zenvevik.android.components.Command;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** What the ads and locations job tests share: the position, waiting for the screens' calls, bar buttons. */
final class AdsTestKit {
    private AdsTestKit() {
    }

    /** The device knows its position (central Bucharest). */
    static void inBucharest() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(44.4268);
        l.setLongitude(26.1025);
        l.setTime(System.currentTimeMillis());
        Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Lets the screens' worker threads reach the server and post their results back. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** An action-bar button press as the bar sends it. */
    static Command bar(String name) {
        return new Command(null, name, null);
    }

    /** Opens a search-form filter (or the results' sort), taps the choice at `position` in its list and saves; returns that dialog. */
    static android.app.Dialog pick(android.app.Activity form, int filter, int position) {
        form.findViewById(filter).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.ListView) d.findViewById(R.id.lv_dialog1lv)).performItemClick(null, position, 0);
        d.findViewById(R.id.bt_dialog1lv_salveaza).performClick();
        return d;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
