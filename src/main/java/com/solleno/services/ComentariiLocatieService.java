/*
 * Talks to the reviews endpoint through Request. getComentariiLocatie sends getComments for one
 * page and turns each item of the reply's data array into a Comentarii. postComentariuLocatie
 * sends addComment with the form values and returns the server's text. Both send a method name
 * with positional arg1..argN parameters and parse a reply whose top object holds a "response"
 * object; the stored Context is only passed on to Request, so the two methods share no other
 * state.
 */
package com.solleno.services;

import android.content.Context;

import com.solleno.serviceObjects.Comentarii;
import com.solleno.storage.URLS;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Reviews of a location: one page of them, and posting a new one. */
public class ComentariiLocatieService {
	private final Context context;

	public ComentariiLocatieService(Context context) {
		this.context = context;
	}

	/** One page (pages count from 1) of a location's reviews; empty when the server refuses. */
	public ArrayList<Comentarii> getComentariiLocatie(String idLocatie, String page, String count) throws IOException, JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getComments"));
		// Arguments are read by position name, so arg1 must be the location id, arg2 the page and
		// arg3 the count; swapping them asks for the wrong page.
		params.add(new BasicNameValuePair("arg1", idLocatie));
		params.add(new BasicNameValuePair("arg2", page));
		params.add(new BasicNameValuePair("arg3", count));
		String response = new Request(context, URLS.URLComentarii, params, true).getResponse();
		ArrayList<Comentarii> list = new ArrayList<Comentarii>();
		// getJSONObject throws JSONException when the reply has no "response" object, and that
		// exception reaches the caller instead of an empty list.
		JSONObject raspuns = new JSONObject(response).getJSONObject("response");
		if (!raspuns.optString("status").equals("ok"))
			return list;
		// optJSONArray gives null when data is missing or not an array; the loop test checks for
		// that, so such a reply yields an empty list.
		JSONArray items = raspuns.optJSONArray("data");
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject o = items.getJSONObject(i);
			Comentarii comment = new Comentarii();
			// A missing or non-numeric id becomes -1.
			comment.setId(o.optInt("id", -1));
			comment.setTitle(o.optString("title", null));
			comment.setContent(o.optString("content", null));
			comment.setDate(o.optString("date", null));
			comment.setRating(o.optString("rating", null));
			comment.setRating_pret(o.optString("rating_pret", null));
			comment.setDa(o.optString("da", null));
			comment.setNu(o.optString("nu", null));
			comment.setStatus(o.optString("status", null));
			comment.setId_object(o.optString("id_object", null));
			comment.setId_category(o.optString("id_category", null));
			comment.setSursa(o.optString("sursa", null));
			comment.setNume(o.optString("nume", null));
			comment.setEmail(o.optString("email", null));
			list.add(comment);
		}
		return list;
	}

	/** Posts a review; returns the server's message ("succes" on success). */
	public String postComentariuLocatie(String idLocatie, String nume, String email, String titlu, String text,
			String stele, String nivelPret) throws ClientProtocolException, IOException, JSONException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "addComment"));
		params.add(new BasicNameValuePair("arg1", idLocatie));
		params.add(new BasicNameValuePair("arg2", nume));
		params.add(new BasicNameValuePair("arg3", email));
		params.add(new BasicNameValuePair("arg4", titlu));
		params.add(new BasicNameValuePair("arg5", text));
		params.add(new BasicNameValuePair("arg6", stele));
		params.add(new BasicNameValuePair("arg7", nivelPret));
		String response = new Request(context, URLS.URLComentarii, params, true).getResponse();
		JSONObject raspuns = new JSONObject(response).getJSONObject("response");
		// Returns message when present, otherwise status; if neither key exists optString gives an
		// empty string, never null.
		return raspuns.optString("message", raspuns.optString("status"));
	}
}
