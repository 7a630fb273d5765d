package com.solleno.services;

import android.content.Context;

import com.solleno.storage.URLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Alerts on the server: a saved search (its url) or a saved ad (its id) is registered for the device's
 * push token and gets an alert token back; the token tells how many new ads there are and deletes the
 * alert.
 */
public class CriteriiCautareService {
	private final Context context;

	public CriteriiCautareService(Context context) {
		this.context = context;
	}

	/** Returns the alert token, or null when the server refuses. */
	public String saveUserSearchCriterion(String urlOrAdId, String c2dm) throws ClientProtocolException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "saveUserSearchCriterion"));
		params.add(new BasicNameValuePair("arg1", urlOrAdId));
		if (c2dm != null)
			params.add(new BasicNameValuePair("arg2", c2dm));
		JSONObject raspuns = call(params);
		return raspuns == null ? null : raspuns.optString("data", null);
	}

	/** The number of new ads for the alert token; 0 when there is no token or the server refuses. */
	public int getUpdatesByToken(String token) throws ClientProtocolException, IOException {
		if (token == null)
			return 0;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getUpdatesByToken"));
		params.add(new BasicNameValuePair("arg1", token));
		JSONObject raspuns = call(params);
		return raspuns == null ? 0 : raspuns.optInt("data", 0);
	}

	/** True when the server deleted the alert. */
	public boolean deleteToken(String token) throws ClientProtocolException, IOException {
		if (token == null)
			return false;
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "deleteToken"));
		params.add(new BasicNameValuePair("arg1", token));
		return call(params) != null;
	}

	/** The "response" object of an "ok" reply, else null. */
	private JSONObject call(List<NameValuePair> params) throws IOException {
		String response = new Request(context, URLS.URLVehicle, params, true).getResponse();
		try {
			JSONObject raspuns = new JSONObject(response).getJSONObject("response");
			return raspuns.optString("status").equals("ok") ? raspuns : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
