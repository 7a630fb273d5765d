package com.solleno.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * The layer under a map's pins: with a point (degrees as text) it rings that place; without one it
 * draws nothing.
 */
public class MapOverlay extends Overlay {
	private GeoPoint point;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapOverlay(Context context) {
		paint.setColor(Color.argb(0x60, 0x1E, 0x88, 0xE5));
	}

	public MapOverlay(Context context, String lat, String lon) {
		this(context);
		try {
			point = new GeoPoint((int) (Double.parseDouble(lat) * 1E6), (int) (Double.parseDouble(lon) * 1E6));
		} catch (Exception e) {
			point = null;
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || point == null)
			return;
		Point p = mapView.getProjection().toPixels(point, null);
		canvas.drawCircle(p.x, p.y, 30, paint);
	}
}
