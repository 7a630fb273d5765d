// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no registry serves:
// the receiver that passes each GCM broadcast (registration or message) on to the app's GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        GCMRegistrar.deliver(context, new Intent(intent));
    }
}
