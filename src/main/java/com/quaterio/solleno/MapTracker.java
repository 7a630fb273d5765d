/*
 * Draws a driving route between two points on a map. The origin (lata, lona) and destination (lat,
 * lon) are read as text from intent extras. A background thread asks RoadProvider for a route URL,
 * opens it and parses the stream into mRoad. It then sends an empty message to mHandler, which
 * shows the route's name and description, the route overlay, and a "Start" and an "End" pin. The
 * worker writes the coordinate fields and mRoad before sending the message, and the handler reads
 * them only after it arrives.
 */
package com.quaterio.solleno;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleno.maps.HelloItemizedOverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class MapTracker extends MapActivity {
	MapView mapView;
	Handler mHandler;
	/**
	 * Destination coordinates as text; lata and lona hold the origin.
	 */
	String lat;
	String lon;

	String lata;
	String lona;

	double toLat;
	double toLon;

	double fromLat;
	double fromLon;

	LinearLayout linearLayout;
	/**
	 * Set by the worker thread and read only in handleMessage, after the message that follows its
	 * assignment.
	 */
	private Road mRoad;

 
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_tracker);
		
		// Created in onCreate on the main thread before the worker starts, so the message is
		// handled where views can be changed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				TextView textView = (TextView) findViewById(R.id.description);
				textView.setText(mRoad.mName + " " + mRoad.mDescription);
				MapOverlay mapOverlay = new MapOverlay(mRoad, mapView);

				//create the image for the first location -- load from drawable
				Drawable drawable = getResources().getDrawable(R.drawable.green_pin);
				HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, MapTracker.this, lata, lona, lat, lon);
				// GeoPoint takes integer microdegrees, for example 44.4268 * 1E6 = 44426800. The
				// "Start" pin uses lata/lona, the route origin.
				GeoPoint location = new GeoPoint((int) (Double.parseDouble(lata) * 1E6), (int) (Double.parseDouble(lona) * 1E6));
				OverlayItem overlayitem = new OverlayItem(location, "Start", "");
				itemizedoverlay.addOverlay(overlayitem);
				
				
				//create the image for the second location -- load from drawable
				Drawable drawable2 = getResources().getDrawable(R.drawable.star);
				// Receives the same four coordinate strings as the first overlay; only the
				// drawable and pin position differ.
				HelloItemizedOverlay itemizedoverlay2 = new HelloItemizedOverlay(drawable2, MapTracker.this, lata, lona, lat, lon);
				GeoPoint location2 = new GeoPoint((int) (Double.parseDouble(lat) * 1E6), (int) (Double.parseDouble(lon) * 1E6));
				OverlayItem overlayitem2 = new OverlayItem(location2, "End", "");
				itemizedoverlay2.addOverlay(overlayitem2);

				List<Overlay> listOfOverlays = mapView.getOverlays();
				// Cleared so that the map holds only this route and its two pins.
				listOfOverlays.clear();
				// Added before the pins, so the route is drawn first and the pins appear over it.
				listOfOverlays.add(mapOverlay); //showing the route 
				
				//adding the overlays to the map
				listOfOverlays.add(itemizedoverlay);
				listOfOverlays.add(itemizedoverlay2);
								
				// Forces a redraw so the new overlays appear at once.
				mapView.invalidate();
			}
		};

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		new Thread() {
			@Override
			public void run() {

				lat = getIntent().getStringExtra("lat");
				lon = getIntent().getStringExtra("lon");
				
				lata = getIntent().getStringExtra("lata");
				lona = getIntent().getStringExtra("lona");

				// Double.parseDouble throws on a missing or non-numeric extra, which ends this
				// thread before any request is made.
				fromLat = Double.parseDouble(lata);
				fromLon = Double.parseDouble(lona);
				toLat = Double.parseDouble(lat);
				toLon = Double.parseDouble(lon);
				String url = RoadProvider.getUrl(fromLat, fromLon, toLat, toLon);
				InputStream is = getConnection(url);
				// With no stream, no message is sent, so the map keeps no route and no pins.
				if (is == null) {
					return;
				}
				mRoad = RoadProvider.getRoute(is);
				// The handler ignores the message contents and reads mRoad and the coordinate
				// fields directly.
				mHandler.sendEmptyMessage(0);
			}
		}.start();

	}

	/**
	 * Returns null when the URL is malformed or the connection fails. The caller then skips the
	 * route and sends no message.
	 */
	private InputStream getConnection(String url) {
		InputStream is = null;
		try {
			URLConnection conn = new URL(url).openConnection();
			is = conn.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	/**
	 * MapActivity requires this override; the value returned here is false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
