/*
 * Keeps a list of map pins drawn with one marker and answers a tap with a dialog showing the pin's
 * title and snippet. Pins are added one at a time through addOverlay, and each add calls populate
 * so the base class reads size and createItem again. The six-argument constructor stores two
 * points as text, and only when all four values are set does the dialog get a button that starts
 * MapTracker with them.
 */
package com.solleno.maps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.quaterio.solleno.MapTracker;

import java.util.ArrayList;

/**
 * Map pins drawn with one marker. Tapping a pin shows its title and text; when the overlay knows two
 * points (lata/lona and lat/lon), the dialog also offers the route between them (MapTracker).
 */
public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private final ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private final Context mContext;
	private String lata, lona, lat, lon;
	/** False: taps on the pins do nothing. */
	public boolean isClikable = true;

	public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker's bottom centre on the pin's point.
		super(boundCenterBottom(defaultMarker));
		mContext = context;
		// Populated while still empty so the base class is ready before any pin is added.
		populate();
	}

	public HelloItemizedOverlay(Drawable defaultMarker, Context context, boolean isClikable) {
		this(defaultMarker, context);
		this.isClikable = isClikable;
	}

	public HelloItemizedOverlay(Drawable defaultMarker, Context context, String lata, String lona, String lat, String lon) {
		this(defaultMarker, context);
		this.lata = lata;
		this.lona = lona;
		this.lat = lat;
		this.lon = lon;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		if (!isClikable)
			return false;
		OverlayItem item = mOverlays.get(index);
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(item.getTitle());
		dialog.setMessage(item.getSnippet());
		if (lata != null && lona != null && lat != null && lon != null) {
			dialog.setPositiveButton("Traseu", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					Intent route = new Intent(mContext, MapTracker.class);
					route.putExtra("lata", lata);
					route.putExtra("lona", lona);
					route.putExtra("lat", lat);
					route.putExtra("lon", lon);
					mContext.startActivity(route);
				}
			});
		}
		// With a null listener the close button only dismisses the dialog.
		dialog.setNegativeButton("Inchide", null);
		dialog.show();
		return true;
	}
}
