/*
 * Shows a map centred on a position that arrives as latitude and longitude text extras, and lets
 * the user pan to a new spot. onCreate reads the extras, binds the views and listeners, sets zoom
 * 18 and, when both extras exist, animates to that point. Saving returns the map centre to the
 * caller as decimal-degree strings with result code 1. Back finishes without setting a result.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

public class EditeazaPozitiaPeHartaActivity extends MapActivity {
	private Button bt_editeaza_pozitia_back;
	private MapView mapview;
	public static MapController mapController = null;
	private Button bt_editeaza_pozitia_salveaza;
	GeoPoint point;
	private String latitudine = null, longitudine = null; 

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editeaza_pozitia_pe_harta);
		latitudine = getIntent().getStringExtra("latitudine");
		longitudine = getIntent().getStringExtra("longitudine");
		try {
			this.initialize();
			this.setAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mapview.setSatellite(false);
		mapController = mapview.getController();
		mapController.setZoom(18);
		if(latitudine != null && longitudine != null) {
		// GeoPoint takes microdegrees, so degrees are scaled by 1e6 and truncated by the int cast;
		// "44.4268" becomes 44426800.
		point = new GeoPoint((int) (Double.parseDouble(latitudine) * 1e6), (int) (Double.parseDouble(longitudine) * 1e6));
			mapController.animateTo(point);
		}
		
	}

	private void initialize() {
		bt_editeaza_pozitia_back = (Button) findViewById(R.id.bt_editeaza_pozitia_back);
		mapview = (MapView) findViewById(R.id.mapview);
		bt_editeaza_pozitia_salveaza = (Button) findViewById(R.id.bt_editeaza_pozitia_salveaza);
	}

	private void setAction() {
		bt_editeaza_pozitia_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Returns the current map center as the chosen position
		bt_editeaza_pozitia_salveaza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The saved position is whatever the map is centred on now, not a tapped point.
				point = mapview.getMapCenter();
				Intent in = new Intent();
				// Dividing the microdegree value by 1,000,000 turns it back into degrees, so
				// 44426800 becomes 44.4268.
				in.putExtra("latitudine", String.valueOf(Double.valueOf(point.getLatitudeE6())/1000000));
				in.putExtra("longitude", String.valueOf(Double.valueOf(point.getLongitudeE6())/1000000));
				setResult(1, in);
				finish();
			}

		});
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
