/*
 * Shows one destination from intent extras as a star marker on a Google map at zoom 17, centred by
 * animation. If a device location is stored, a second green marker is added for it, labelled with
 * an address that is reverse-geocoded on a background thread and attached on the UI thread through
 * runOnUiThread. Closing finishes the activity. On destroy, the map in DescriereLocatieActivity is
 * panned to the same point.
 */
package com.quaterio.solleno;

import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solleno.maps.HelloItemizedOverlay;
import com.solleno.maps.MapOverlay;
import com.solleno.storage.LocationVariabliles;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.util.List;

public class ViewOnMapActivity extends MapActivity {

	public MapView mapView;
	public MapController mapController;
	GeoPoint p;
	GeoPoint pntx;
	HelloItemizedOverlay itemizedoverlayx;
	Button  button_close = null;
	Geocoder gCoder;
	List<Address> addresses;
	String add;
	Geocoder geoCoder;
	
	String adr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewonmap);
		
		
		button_close = (Button) findViewById(R.id.button_close);
		
	
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);

		mapController = mapView.getController();
		mapController.setZoom(17);
		mapView.setSatellite(false);

		// Missing extras default to -1, which becomes -1000000 microdegrees below.
		Double lat = getIntent().getDoubleExtra("latitude", -1);
		Double lng = getIntent().getDoubleExtra("longitude", -1);
		String myLat = getIntent().getStringExtra("myLat");
		
		String myLon = getIntent().getStringExtra("myLon");
		
		String myLata = lat.toString();
		String myLona = lng.toString();

		String title = getIntent().getStringExtra("title");

		String address = getIntent().getStringExtra("address");
		MapOverlay mapOverlay = new MapOverlay(this);
		
		List<Overlay> listOfOverlays = mapView.getOverlays();

		// The overlay list is cleared and MapOverlay is added first, so the markers added later go
		// after it.
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);

		// A second handle to the same overlay list of the view; the background task below also
		// adds to it.
		List<Overlay> mapOverlays = mapView.getOverlays();

		// GeoPoint takes integer microdegrees, and the cast truncates; for example, 44.4268
		// becomes 44426800.
		p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		Drawable drawable = this.getResources().getDrawable(R.drawable.star);

		// Gets the destination as strings (myLata/myLona) and the caller-supplied position
		// (myLat/myLon) unchanged.
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this, myLata, myLona, myLat, myLon);

		OverlayItem overlaynewPoint = new OverlayItem(p, title, address);

		itemizedoverlay.addOverlay(overlaynewPoint);

		mapOverlays.add(itemizedoverlay);
		mapController.animateTo(p);
		
		Drawable drawablex = this.getResources().getDrawable(R.drawable.green_pin);

		if(LocationVariabliles.storedLocation!=null){
		itemizedoverlayx = new HelloItemizedOverlay(drawablex, this, false);

		pntx = new GeoPoint((int) (LocationVariabliles.storedLocation.getLatitude() * 1E6), (int) (LocationVariabliles.storedLocation.getLongitude() * 1E6));

		gCoder = new Geocoder(this);
		// reverse-geocode the stored location off the UI thread, then add its marker
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Asks for at most one result for the stored location.
					addresses=gCoder.getFromLocation(LocationVariabliles.storedLocation.getLatitude(), LocationVariabliles.storedLocation.getLongitude(), 1);

					if (addresses != null && addresses.size() > 0) {
						adr = "";
						for (int i = 0; i < addresses.get(0).getMaxAddressLineIndex(); i++)
							adr="";
						// Joins up to the first three address lines with ", "; for example, "Str X
						// 1" and "Bucuresti" give "Str X 1, Bucuresti".
						if (addresses.get(0).getAddressLine(0) != null) {
							adr = adr.concat(addresses.get(0).getAddressLine(0));
						}
						if (addresses.get(0).getAddressLine(1) != null) {
							adr = adr.concat(", " + addresses.get(0).getAddressLine(1));
						}
						if (addresses.get(0).getAddressLine(2) != null) {
							adr = adr.concat(", " + addresses.get(0).getAddressLine(2));
						}
					}						
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				
				// Runs even when geocoding failed or found nothing; the marker then gets whatever
				// adr holds, "" if it was never set.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						OverlayItem overlayitemx = new OverlayItem(pntx, "Locatia mea", adr);					 
						itemizedoverlayx.addOverlay(overlayitemx);
						
						mapOverlays.add(itemizedoverlayx);
						
					}
				});
			}
		}).start();
		}
		
		button_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	@Override
	protected void onDestroy() {

		try{
			if (DescriereLocatieActivity.mapController != null)
				DescriereLocatieActivity.mapController.animateTo(p);
		}catch(Exception e){
			
		}
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this; the screen shows markers only, no route.
		return false;
	}
}
