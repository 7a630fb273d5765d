package com.solleno.services;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.solleno.holders.FaceBookItem;

/** The app's Facebook session (old SDK object) and sharing an ad on the user's wall. */
public class Manager {
	public static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	public static Facebook fb = new Facebook(FACEBOOK_APP_ID);

	/**
	 * Opens Facebook's feed dialog with the ad (title, picture, details) and the user's text; the
	 * dialog signs the user in first when needed. Closes the sharing screen once posted.
	 */
	public static void shareFb(final Activity activity, String message, FaceBookItem item) {
		Bundle params = new Bundle();
		params.putString("message", message);
		params.putString("name", item.title);
		params.putString("picture", item.url);
		params.putString("description", item.toString());
		fb.dialog(activity, "feed", params, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				if (values != null && values.getString("post_id") != null) {
					Toast.makeText(activity, "Anuntul a fost distribuit pe Facebook", Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			}

			@Override
			public void onFacebookError(FacebookError e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onError(DialogError e) {
				Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}
}
