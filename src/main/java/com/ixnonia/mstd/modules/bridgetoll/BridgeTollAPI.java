/*
 * Sends requests to the bridge toll web service at the base URL plus "bridge/". Each public method
 * builds a fresh request through initRequest, adds a "method" parameter naming the server action
 * plus any order fields, and sends it asynchronously to the given listener.
 */
package com.ixnonia.mstd.modules.bridgetoll;

import android.content.Context;

import com.ixnonia.mstd.models.BridgeTollOrderInfo;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.net.webrequest.WebRequest;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;

public class BridgeTollAPI {
	private static String BRIDGE_TOLL_URL = SollenoApplication.WS_BASE_URL
			+ "bridge/";
	/**
	 * Shared by all calls and replaced by initRequest, so each public method must finish adding
	 * parameters before another call starts a new request.
	 */
	private static WebRequest request;

	/**
	 * Sets three retries and 20-second (20 * 1000 ms) read and connection timeouts, plus the API
	 * key and OS parameters common to every call.
	 */
	private static void initRequest(Context context) {
		request = new WebRequest(context).setMaxRetries(3)
				.setReadTimeout(20 * 1000).setConnectionTimeout(20 * 1000);
		request.addHeader("apikey", SollenoApi.apikey);
		request.addParam("apikey", SollenoApi.apikey);
		request.addParam("os", "Android");
		request.setRequestUrl(BRIDGE_TOLL_URL);
	}

	public static void getTexts(Context context,
			WebRequestListener associatedActivity) {
		BridgeTollAPI.initRequest(context);

		request.addParam("method", "getTexts");
		request.makeRequestAsync(associatedActivity);
	}

	public static void getVehicleCategories(Context context,
			WebRequestListener associatedActivity) {
		BridgeTollAPI.initRequest(context);

		request.addParam("method", "getVehicleCategories");
		request.makeRequestAsync(associatedActivity);
	}

	public static void validateBridgeData(Context context,
			BridgeTollOrderInfo bridgeTollOrderInfo,
			WebRequestListener associatedActivity) {
		BridgeTollAPI.initRequest(context);

		request.addParam("method", "validateBridgeData");

		// With a null order only the common parameters and method are sent; with an order,
		// vehicleCategory must be non-null or reading its id throws.
		if (bridgeTollOrderInfo != null) {
			request.addParam("category",
					bridgeTollOrderInfo.vehicleCategory.id);
			request.addParam("registrationNumber",
					bridgeTollOrderInfo.vehicleNumber);
			request.addParam("email", bridgeTollOrderInfo.personEmail);
			request.addParam("phone", bridgeTollOrderInfo.personPhone);
			request.addParam("name", bridgeTollOrderInfo.personName);
		}
		request.makeRequestAsync(associatedActivity);
	}

	public static void saveBridgeData(Context context,
			BridgeTollOrderInfo bridgeTollOrderInfo,
			WebRequestListener associatedActivity) {
		BridgeTollAPI.initRequest(context);

		request.addParam("method", "saveBridgeData");

		// Sends the same order fields as validateBridgeData, differing only in the method name.
		if (bridgeTollOrderInfo != null) {
			request.addParam("category",
					bridgeTollOrderInfo.vehicleCategory.id);
			request.addParam("registrationNumber",
					bridgeTollOrderInfo.vehicleNumber);
			request.addParam("email", bridgeTollOrderInfo.personEmail);
			request.addParam("phone", bridgeTollOrderInfo.personPhone);
			request.addParam("name", bridgeTollOrderInfo.personName);
		}

		request.makeRequestAsync(associatedActivity);
	}

}
