// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves: Web-Mercator pixels around the MapView's centre.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Only toPixels is offered here; the Maps v1 Projection also has fromPixels and
 * metersToEquatorPixels.
 */
public class Projection {
    private final MapView view;

    Projection(MapView view) { this.view = view; }

    public Point toPixels(GeoPoint in, Point out) {
        if (out == null) out = new Point();
        double scale = 256 * Math.pow(2, view.zoom);
        out.x = (int) Math.round((x(in) - x(view.center)) * scale) + view.getWidth() / 2;
        out.y = (int) Math.round((y(in) - y(view.center)) * scale) + view.getHeight() / 2;
        return out;
    }

    private static double x(GeoPoint p) { return (p.getLongitudeE6() / 1e6 + 180) / 360; }

    private static double y(GeoPoint p) {
        double s = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }
}
