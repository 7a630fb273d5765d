/*
 * Asks the locations endpoint for promotions near a point and builds one Promotie per item of the
 * reply's data array, copying each key into the matching setter. The class holds no state; the
 * Context goes straight to Request.
 */
package com.solleno.services;

import android.content.Context;

import com.solleno.serviceObjects.Promotie;
import com.solleno.storage.URLS;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/** Promotions of the locations around a point. */
public class GetPromotiiService {

	/**
	 * The promotions within radius km of lat/lon; null when the server refuses. A null timestamp or
	 * token is left out.
	 */
	public ArrayList<Promotie> addParametersGetPromotionsByCoordinates(Context context, String lat, String lon,
			String radius, String timestamp, String c2dm) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getPromotions"));
		params.add(new BasicNameValuePair("arg1", lat));
		params.add(new BasicNameValuePair("arg2", lon));
		params.add(new BasicNameValuePair("arg3", radius));
		// Optional arguments are dropped rather than sent empty, so a call with no timestamp
		// carries arg5 without arg4.
		if (timestamp != null)
			params.add(new BasicNameValuePair("arg4", timestamp));
		if (c2dm != null)
			params.add(new BasicNameValuePair("arg5", c2dm));
		String response = new Request(context, URLS.URLLocatii, params, true).getResponse();
		JSONObject raspuns = new JSONObject(response).getJSONObject("response");
		// A refused reply gives null, not an empty list, so callers must check for null before
		// iterating.
		if (!raspuns.optString("status").equals("ok"))
			return null;
		ArrayList<Promotie> list = new ArrayList<Promotie>();
		// getJSONArray throws when an "ok" reply has no data array, and that exception reaches the
		// caller.
		JSONArray items = raspuns.getJSONArray("data");
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			Promotie p = new Promotie();
			// Each key is read with a null fallback, so a key missing from one item leaves that
			// Promotie field null without affecting the others.
			p.setId(o.optString("id", null));
			p.setTitle(o.optString("title", null));
			p.setShort_title(o.optString("short_title", null));
			p.setDescription(o.optString("description", null));
			p.setImage(o.optString("image", null));
			p.setEnd(o.optString("end", null));
			p.setStart(o.optString("start", null));
			p.setSaved(o.optString("saved", null));
			p.setUpdated(o.optString("updated", null));
			p.setDeleted(o.optString("deleted", null));
			p.setUrl(o.optString("url", null));
			p.setId_location(o.optString("id_location", null));
			p.setId_location_group(o.optString("id_location_group", null));
			p.setDistance(o.optString("distance", null));
			p.setStatus(o.optString("status", null));
			list.add(p);
		}
		return list;
	}
}
