// Stand-in for the old Facebook Android SDK object com.facebook.android.Facebook (a sign-in and
// sharing service, not served here as it is called): only the members this app calls. Own code, no
// network: the feed dialog posts at once on this device, as a signed-in user's post would, and
// reports the new post's id to the listener on the main thread.
package com.facebook.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private int posts;

    public Facebook(String appId) {
        this.appId = appId;
    }

    public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
        final Bundle values = new Bundle();
        values.putString("post_id", appId + "_" + action + "_" + (++posts));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The SDK finishes a sign-in that returned to the activity; here nothing is pending. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }
}
