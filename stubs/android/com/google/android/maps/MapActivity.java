// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves: a plain Activity hosting MapViews.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
