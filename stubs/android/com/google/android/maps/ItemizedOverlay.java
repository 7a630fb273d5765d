// Stand-in for Google Maps API v1 (com.google.android.maps), which no registry serves: a set of markers, each drawn with one Drawable.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import java.util.ArrayList;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    private final Drawable marker;
    private final ArrayList<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /** Takes the items from createItem into the overlay; call after the item list changes. */
    protected final void populate() {
        items.clear();
        for (int i = 0; i < size(); i++) items.add(createItem(i));
    }

    public Item getItem(int position) { return items.get(position); }

    protected static Drawable boundCenterBottom(Drawable d) {
        int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : 24, h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : 24;
        d.setBounds(-w / 2, -h, w - w / 2, 0);
        return d;
    }

    protected boolean onTap(int index) { return false; }

    /** The item nearest the tap within the marker's size, handed to onTap(int). */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(p, null);
        int r = marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 24;
        for (int i = 0; i < items.size(); i++) {
            Point at = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            if (Math.abs(at.x - tap.x) <= r && Math.abs(at.y - tap.y) <= r) return onTap(i);
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || marker == null) return;
        for (Item item : items) {
            Point at = mapView.getProjection().toPixels(item.getPoint(), null);
            canvas.save();
            canvas.translate(at.x, at.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}
