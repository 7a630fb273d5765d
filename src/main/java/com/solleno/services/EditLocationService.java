package com.solleno.services;

import android.content.Context;

import com.solleno.storage.URLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suggests changes to a location; the call is made by the constructor. A null field (left empty on
 * the form) is not sent, so the server keeps that value.
 */
public class EditLocationService {
	/** The server's reply status ("ok" when it took the suggestion). */
	public final String status;

	public EditLocationService(Context context, String id, String inactivate, String nume, String categorie,
			String judet, String oras, String strada, String numar, String latitudine, String longitudine,
			String program, String telefon, String email, String website, String comentariu, String lat, String lon,
			String c2dm) throws IOException, JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "editLocation"));
		String[] args = {id, inactivate, nume, categorie, judet, oras, strada, numar, latitudine, longitudine, program,
				telefon, email, website, comentariu, lat, lon, c2dm};
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				params.add(new BasicNameValuePair("arg" + (i + 1), args[i]));
		String response = new Request(context, URLS.URLLocatii, params, true).getResponse();
		status = new JSONObject(response).getJSONObject("response").optString("status");
	}
}
