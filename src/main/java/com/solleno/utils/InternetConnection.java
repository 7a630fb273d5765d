/*
 * Reports whether the device has an active network that is connected now, asking the platform
 * connectivity service.
 */
package com.solleno.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Whether the device has a connected network now. */
public class InternetConnection {

	public static boolean CheckInternetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as offline.
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null active network also reads as false.
		return info != null && info.isConnected();
	}
}
