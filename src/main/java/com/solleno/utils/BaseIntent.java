/*
 * Intent that remembers the activity it was built from, so start() launches the target class from
 * that same activity.
 */
package com.solleno.utils;

import android.app.Activity;
import android.content.Intent;

public class BaseIntent extends Intent {
    Activity activity;
    public BaseIntent(Activity activity, Class<?> cls) {
        super(activity, cls);
        this.activity = activity;
    }
    public void start() {
        activity.startActivity(this);
    }
}
