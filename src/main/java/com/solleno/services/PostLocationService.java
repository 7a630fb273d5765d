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

/** Proposes a new location to the server; the call is made by the constructor. */
public class PostLocationService {
	/** The server's reply status ("ok" when it took the location). */
	public final String status;

	public PostLocationService(Context context, String categorie, String titlu, String adresa, String descriere,
			String email, String website, String telefon, String lat, String lon, String c2dm) throws IOException, JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addLocation"));
		String[] args = {categorie, titlu, adresa, descriere, email, website, telefon, lat, lon, c2dm};
		for (int i = 0; i < args.length; i++)
			if (args[i] != null)
				params.add(new BasicNameValuePair("arg" + (i + 1), args[i]));
		String response = new Request(context, URLS.URLLocatii, params, true).getResponse();
		status = new JSONObject(response).getJSONObject("response").optString("status");
	}
}
