package net.zenvevik.android.solleno.utils;

import android.content.Context;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

/**
 * Facebook helpers shared by the screens that sign in with Facebook.
 */
public class FacebookUtils {

    /**
     * Posts the app's story on the signed-in user's wall (called right after a Facebook login, e.g.
     * when an offer is accepted). Does nothing when no Facebook session is open.
     */
    public static void publishStory(Context context) {
        Session session = Session.getActiveSession();
        if (session == null || !session.isOpened()) {
            return;
        }

        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Request request = Request.newStatusUpdateRequest(session,
                "Folosesc aplicatia " + appName + " pentru masina mea.", new Request.Callback() {
                    @Override
                    public void onCompleted(Response response) {
                        if (response.getError() != null) {
                            Log.e("FacebookUtils", "story not published: " + response.getError());
                        } else {
                            Log.d("FacebookUtils", "story published");
                        }
                    }
                });
        Request.executeBatchAsync(request);
    }
}
