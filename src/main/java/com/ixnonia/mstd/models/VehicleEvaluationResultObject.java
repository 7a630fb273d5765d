/*
 * Reads an evaluation result kept as a JSONObject in content. The getters go two or three levels
 * down by key and return null or "" instead of throwing. Reviews come from the arrays under
 * arguments.value.
 */
package com.ixnonia.mstd.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VehicleEvaluationResultObject {
	
	public JSONObject content;
	
	/**
	 * Returns null when content is null, the key is missing, or its value is not an object.
	 */
	public JSONObject getObjectForKey(String key) {
		if (content != null && content.has(key)) {
			try {
				return content.getJSONObject(key);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns "" when the outer object or the value key is missing, or when the value cannot be
	 * read as a string.
	 */
	public String getValueForKeys(String objectKey, String valueKey) {
		JSONObject jsObject = getObjectForKey(objectKey);
		if (jsObject != null && jsObject.has(valueKey)) {
			try {
				return jsObject.getString(valueKey);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * Reads content[objectKey][valueKey][subvalueKey]. Any missing or wrong level returns "".
	 */
	public String getSubvalueForKeys(String objectKey, String valueKey, String subvalueKey) {
		JSONObject jsObject = getObjectForKey(objectKey);
		if (jsObject != null && jsObject.has(valueKey)) {
			try {
				return jsObject.getJSONObject(valueKey).getString(subvalueKey);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return "";
	}
	
	/**
	 * Puts all "pro" entries before all "contra" entries. A missing array is skipped. A null
	 * content or a failure part way returns the entries gathered so far.
	 */
	public ArrayList<JSONObject> getReviewsList() {
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		String[] keys = new String[] { "pro", "contra" };
		
		try {
			if (content.has("arguments")) {
				JSONObject jsArguments = content.getJSONObject("arguments").getJSONObject("value");
				
				for (int i = 0; i < keys.length; i++) {
					if (jsArguments.has(keys[i])) {
						JSONArray jsList = jsArguments.getJSONArray(keys[i]);
						for (int k = 0; k < jsList.length(); k++) {
							list.add(jsList.getJSONObject(k));
						}
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
}
