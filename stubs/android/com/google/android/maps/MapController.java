// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves: moves the centre and zoom of its MapView.
package com.google.android.maps;

public class MapController {
    private final MapView view;

    MapController(MapView view) { this.view = view; }

    public void animateTo(GeoPoint point) { setCenter(point); }

    public void setCenter(GeoPoint point) {
        view.center = point;
        view.invalidate();
    }

    public int setZoom(int zoomLevel) {
        view.zoom = Math.max(1, Math.min(21, zoomLevel));
        view.invalidate();
        return view.zoom;
    }
}
