// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves: a view that keeps its overlays,
// centre and zoom and draws the overlays on a plain background (no map tiles).
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps v1 MapView, this stub cannot be dragged or pinched: onTouchEvent consumes every
 * touch and acts only on the lift, as a tap; zoom controls, satellite mode and the API key are
 * ignored.
 */
public class MapView extends ViewGroup {
    GeoPoint center = new GeoPoint(44426800, 26102500);
    int zoom = 12;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
    }

    public MapView(Context context, String apiKey) {
        this(context, (AttributeSet) null);
    }

    public MapController getController() { return controller; }

    public List<Overlay> getOverlays() { return overlays; }

    public GeoPoint getMapCenter() { return center; }

    public Projection getProjection() { return projection; }

    public void setBuiltInZoomControls(boolean on) { }

    public void setSatellite(boolean on) { }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).layout(0, 0, r - l, b - t);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay o : new ArrayList<Overlay>(overlays)) o.draw(canvas, this, false, getDrawingTime());
    }

    /** A tap goes to the overlays, topmost first, as a map point. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() != MotionEvent.ACTION_UP) return true;
        double scale = 256 * Math.pow(2, zoom);
        double lon = center.getLongitudeE6() / 1e6 + (e.getX() - getWidth() / 2.0) / scale * 360;
        double lat = center.getLatitudeE6() / 1e6 - (e.getY() - getHeight() / 2.0) / scale * 360 * Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
        GeoPoint p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
        for (int i = overlays.size() - 1; i >= 0; i--)
            if (overlays.get(i).onTap(p, this)) return true;
        return true;
    }
}
