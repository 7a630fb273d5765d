// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no registry serves:
// registration happens on the device with no network; the id it makes is kept in preferences and handed to the
// app's <package>.GCMIntentService as a REGISTRATION intent, as the real library's broadcast would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY = "regId";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    /** The stored registration id, or "" when the app is not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY, "");
    }

    public static void register(Context context, String... senderIds) {
        String id = getRegistrationId(context);
        if (id.length() == 0) id = "local-" + UUID.randomUUID();
        deliver(context, new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", id));
    }

    static void setRegistrationId(Context context, String id) {
        prefs(context).edit().putString(KEY, id).commit();
    }

    /** Starts the app's GCMIntentService with the intent, as the GCM broadcast receiver does. */
    static void deliver(Context context, Intent intent) {
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
