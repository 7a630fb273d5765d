/*
 * Draws a route, given as pairs of longitude and latitude in degrees, as a blue line over a map.
 * The constructor moves the map to the middle point of the route; each draw projects every point
 * to pixels and joins them into one path.
 */
package com.quaterio.solleno;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/** Draws a road's route (pairs of longitude, latitude) as a line over the map and centres the map on it. */
public class MapOverlay extends Overlay {
	private final Road mRoad;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapOverlay(Road road, MapView mv) {
		mRoad = road;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		if (road.mRoute.length > 0) {
			// The middle point by index: for 5 points, index 2.
			double[] mid = road.mRoute[road.mRoute.length / 2];
			mv.getController().animateTo(new GeoPoint((int) (mid[1] * 1E6), (int) (mid[0] * 1E6)));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mv, boolean shadow) {
		// Skips the shadow pass, and routes of fewer than two points, which have no line.
		if (shadow || mRoad.mRoute.length < 2)
			return;
		Path path = new Path();
		Point p = new Point();
		for (int i = 0; i < mRoad.mRoute.length; i++) {
			// Index 1 holds the latitude and index 0 the longitude.
			mv.getProjection().toPixels(new GeoPoint((int) (mRoad.mRoute[i][1] * 1E6), (int) (mRoad.mRoute[i][0] * 1E6)), p);
			if (i == 0)
				path.moveTo(p.x, p.y);
			else
				path.lineTo(p.x, p.y);
		}
		canvas.drawPath(path, paint);
	}
}
