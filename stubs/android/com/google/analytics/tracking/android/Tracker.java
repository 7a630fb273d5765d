// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (not served by any registry
// here): a plain tracker that keeps set values and sends nothing anywhere.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void send(Map<String, String> params) {
    }
}
