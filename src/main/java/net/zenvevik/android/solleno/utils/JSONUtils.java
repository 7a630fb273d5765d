/*
 * Reads response.data from a JSON string as text, returning null unless response.status equals
 * "ok" ignoring case; malformed JSON or missing keys throw JSONException.
 */
package net.zenvevik.android.solleno.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    public static String getDataFromJson(String jsonStr) throws JSONException {

        String data = null;

        JSONObject response = new JSONObject(jsonStr).getJSONObject("response");

        String status = response.getString("status");

        if ( status.equalsIgnoreCase("ok") ) {
            data = response.getString("data");
        }

        return data;
    }
}
