/*
 * Fetches the car body types from the vehicle endpoint and maps each entry of the reply's "data"
 * array to a Caroserii holding its id and name. The request pairs, method "getCarBodies" plus an
 * optional category in arg1, are built once in the constructor and never cleared. Every call to
 * startGetCaroserii on one instance therefore sends the same query.
 */
package com.solleno.services;

import com.solleno.serviceObjects.Caroserii;
import com.solleno.storage.URLS;
import com.solleno.utils.MyDialog;
import com.quaterio.solleno.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetCaroseriiService  {
	private Request myRequest;
	private BaseActivity activity;
	private List<NameValuePair> params;

	public GetCaroseriiService(BaseActivity baseActivity, String id_categorie) {
		this.activity = baseActivity;
		params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "getCarBodies"));
		if (id_categorie  != null)
			params.add(new BasicNameValuePair("arg1", id_categorie));
		
	}

	public ArrayList<Caroserii> startGetCaroserii()throws Exception {

			String URL = URLS.URLVehicle;
			myRequest = new Request(activity, URL, params, true);
			String response = myRequest.getResponse();
			if (response != null) {
				ArrayList<Caroserii> list = new ArrayList<Caroserii>();
				String jCaroserii = response;
				JSONObject getCaroserii = new JSONObject(jCaroserii);
				JSONObject raspuns = getCaroserii.getJSONObject("response");
				// Entries with no id or name get the placeholders "No Id" and "No name" rather
				// than null. A non-"ok" reply shows the server's message and returns null, a null
				// body returns null without a dialog, and network or JSON errors propagate to the
				// caller.
				if (raspuns.optString("status", "NO STATUS").equals("ok")) {
					JSONArray item = raspuns.getJSONArray("data");
					for (int i = 0; i < item.length(); i++) {

						Caroserii caroserie = new Caroserii();
						caroserie.setId(item.getJSONObject(i).optString("id",
								"No Id"));
						caroserie.setName(item.getJSONObject(i).optString(
								"name", "No name"));
						list.add(caroserie);
					}
					return list;
				} else {
					MyDialog.showMessage(activity, raspuns.optString("message","Request failed"));
				}
			}
			return null;
	}

}
