// Stand-in for the Google Cloud Messaging client library (com.google.android.gcm), which no registry serves:
// an IntentService that hands the registration and message intents it is started with to the app's callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Unlike the GCM library's service, which retries a SERVICE_NOT_AVAILABLE registration error with
 * backoff, every registration error here goes straight to onError and this stub never calls
 * onRecoverableError.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        if (intent == null) return;
        Context context = getApplicationContext();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            String id = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String gone = intent.getStringExtra("unregistered");
            if (id != null) {
                GCMRegistrar.setRegistrationId(context, id);
                onRegistered(context, id);
            } else if (gone != null) {
                GCMRegistrar.setRegistrationId(context, "");
                onUnregistered(context, gone);
            } else if (error != null) {
                onError(context, error);
            }
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                String total = intent.getStringExtra("total_deleted");
                onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
            } else {
                onMessage(context, intent);
            }
        }
    }
}
