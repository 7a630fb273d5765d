// Stand-in for the Facebook Android SDK's com.facebook.Session (sign-in service, not served by any
// registry here): only the members this app calls. Own code. There is no network and no login
// page: opening a session succeeds at once on this device, and the callbacks are posted to the
// main thread, the way the SDK reports a finished login.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;

    public static Session getActiveSession() {
        return activeSession;
    }

    /**
     * Makes a new active session and opens it. Returns null when no login UI is allowed and no
     * session is open already, as the SDK does.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        if (activeSession != null && activeSession.isOpened()) {
            activeSession.addCallback(callback);
            activeSession.notifyState(null);
            return activeSession;
        }
        if (!allowLoginUI) {
            return null;
        }
        Session session = new Session();
        activeSession = session;
        session.addCallback(callback);
        session.open();
        return session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString("com.facebook.Session.state", session.state.name());
        }
    }

    public void openForRead(OpenRequest request) {
        if (request != null) {
            addCallback(request.callback);
        }
        open();
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        if (activeSession == this) {
            activeSession = null;
        }
        notifyState(null);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void open() {
        state = SessionState.OPENED;
        notifyState(null);
    }

    private void notifyState(final Exception exception) {
        final SessionState current = state;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, current, exception);
                }
            }
        });
    }
}
