// Stand-in for the Facebook Android SDK's com.facebook.Request (sign-in service, not served by any
// registry here): only the members this app calls. Own code. No network: the "me" request answers
// with this device's local profile (LocalProfile), and a status update goes nowhere.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private GraphUserCallback userCallback;
    private Callback callback;

    private Request(Session session) {
        this.session = session;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session);
        request.userCallback = callback;
        return request;
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session);
        request.callback = callback;
        return request;
    }

    public static void executeBatchAsync(Request... requests) {
        for (final Request request : requests) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    request.execute();
                }
            });
        }
    }

    private void execute() {
        boolean open = session != null && session.isOpened();
        Response response = new Response(open ? null : "session not open");
        if (userCallback != null) {
            userCallback.onCompleted(open ? LocalProfile.user() : null, response);
        }
        if (callback != null) {
            callback.onCompleted(response);
        }
    }
}
