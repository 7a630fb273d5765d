/*
 * Fetches vehicle brands. The constructor fixes the request parameters: method getBrands, plus
 * arg1 when a category id is given. startGetMarci then posts them to URLS.URLVehicle and maps each
 * "data" entry to a Marci.
 */
package com.solleno.services;

import com.solleno.serviceObjects.Marci;
import com.solleno.storage.URLS;
import com.solleno.utils.MyDialog;
import com.quaterio.solleno.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetMarciService {

	private List<NameValuePair> params;
	private Request myRequest;
	
	/**
	 * Parameters are built once here, so an instance always asks for the same category; querying
	 * another category needs a new instance.
	 */
	public GetMarciService(String id_categorie){
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "getBrands"));
		if(id_categorie!= null){
			params.add(new BasicNameValuePair("arg1", id_categorie));
		}
	}
	
	public ArrayList<Marci> startGetMarci(BaseActivity activity) throws Exception{
		
		String URL = URLS.URLVehicle;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		
		if(response!=null){
			ArrayList<Marci> list = new ArrayList<Marci>();
			
			String jModele = response;
			JSONObject getModele = new JSONObject(jModele);
			raspuns = getModele.getJSONObject("response");
			// A missing status reads as "" and fails this check. Null is then returned after
			// showing the server message or "Request failed", the same result as for a null
			// response.
			if(raspuns.optString("status").equals("ok")){
				
				JSONArray item = raspuns.getJSONArray("data");
				
				for(int i=0;i<item.length();i++){
					Marci model = new Marci();
					model.setId(item.getJSONObject(i).optString("id", null));
					// A missing name becomes an empty string, while a missing id becomes null.
					model.setName(item.getJSONObject(i).optString("name"));
					list.add(model);
				}
				return list;
			}
			else{
				MyDialog.showMessage(activity, raspuns.optString("message", "Request failed"));
			}
		}
		return null;
	}
	
}
