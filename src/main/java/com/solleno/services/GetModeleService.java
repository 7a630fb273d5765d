/*
 * Fetches vehicle models for a brand. The constructor stores method getModels and, when given, the
 * brand id as arg1. startGetModele then posts these to URLS.URLVehicle and turns each "data" entry
 * into a Modele with its id, name, category name and slug.
 */
package com.solleno.services;

import com.solleno.serviceObjects.Modele;
import com.solleno.storage.URLS;
import com.solleno.utils.MyDialog;
import com.quaterio.solleno.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetModeleService {

	private List<NameValuePair> params;
	private Request myRequest;
	
	/**
	 * Params are fixed per instance; a null brand id sends only the method name.
	 */
	public GetModeleService(String id_brand){
		params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("method", "getModels"));
		if(id_brand!=null){
			params.add(new BasicNameValuePair("arg1", id_brand));
		}
		
	}
	
/**
 * Returns the parsed list when the status is "ok". Returns null on a null response, or on any
 * other status after showing the server message or "Request failed"; a missing status reads as ""
 * and counts as not ok.
 */
public ArrayList<Modele> startGetModele(BaseActivity activity) throws Exception{
		
		String URL = URLS.URLVehicle;
		myRequest = new Request(activity, URL, params, true);
		String response = myRequest.getResponse();
		JSONObject raspuns;
		
		if(response!=null){
			ArrayList<Modele> list = new ArrayList<Modele>();
			
			String jModele = response;
			JSONObject getModele = new JSONObject(jModele);
			raspuns = getModele.getJSONObject("response");
			if(raspuns.optString("status").equals("ok")){
				
				JSONArray item = raspuns.getJSONArray("data");
				
				for(int i=0;i<item.length();i++){
					Modele model = new Modele();
					model.setId(item.getJSONObject(i).optString("id", null));
					// Name and category fields fall back to empty strings when absent, while the
					// id falls back to null.
					model.setName(item.getJSONObject(i).optString("name"));
					model.setCategory_name(item.getJSONObject(i).optString("category_name"));
					model.setCategory_slug(item.getJSONObject(i).optString("category_slug"));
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
