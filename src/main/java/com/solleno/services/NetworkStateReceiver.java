package com.solleno.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solleno.utils.InternetConnection;

/**
 * On each connectivity change, and when asked, tells the app's screens inside the process whether
 * there is a network: a local "NETWORK_CONNECTION_CHANGED" broadcast whose "status" is
 * NO_INTERNET_CONNECTION or INTERNET_CONNECTION_ON.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
	public static final String ACTION = "NETWORK_CONNECTION_CHANGED";

	@Override
	public void onReceive(Context context, Intent intent) {
		checkInternetConnection(context);
	}

	public static void checkInternetConnection(Context context) {
		String status = InternetConnection.CheckInternetStatus(context) ? "INTERNET_CONNECTION_ON" : "NO_INTERNET_CONNECTION";
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtra("status", status));
	}
}
