/*
 * Shows on a map the user's stored position and the locations loaded for a category, and lets the
 * user change the search radius. onCreate reads the address, category title and radius from the
 * intent and centres the map on LocationVariabliles.storedLocation. It then adds a pin overlay for
 * each complete entry of LocationVariabliles.locatiidincateg, plus one for the user. The radius
 * button opens a reusable dialog of fixed radii. Saving a choice stores it in
 * ServiceInArea.rxModified, fetches locations again on a background thread through
 * GetLocatiiService, and posts back to the UI thread to rebuild the overlays. The static
 * LocationVariabliles fields are shared state: the reload replaces locatiidincateg, and
 * storedLocation must be set for the pins and for the reload.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.solleno.maps.HelloItemizedOverlay;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.LocationVariabliles;
import com.solleno.storage.Storage;
import com.solleno.utils.MyDialog;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Showing all location on Google map 
 *
 */
public class LocatiiPeHartaActivity extends MapActivity {

	/**
	 * Passed as the context to GetLocatiiService and MyDialog.showError during a reload.
	 */
	protected static ServiceInArea baseActivity;
	private MapView mapView;
	public MapController mapController;
	private Handler mHandler;
	/**
	 * Display size as width "x" height, for example "480x800", sent with each reload request.
	 */
	String screenResolution;
	/**
	 * Radius as a bare number string, for example "20". It is set from the intent only when the
	 * radius differs from 10, and it is overwritten on each save.
	 */
	private String rx;
	/**
	 * Index into the dialog's radius list: 0 for 10 km up to 6 for 200 km, or -1 when the intent
	 * radius matches none of them.
	 */
	private int selectedkmPosition = -1;
	/**
	 * MapActivity requires this override; returning false reports that no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {

		super.onCreate(icicle);
		setContentView(R.layout.maps);

		WindowManager wm  = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		TextView title = (TextView) findViewById(R.id.title);

		int width = display.getWidth();
		int height = display.getHeight();
		screenResolution = width+"x"+height;

		mHandler = new Handler();

		TextView tv_adresa_locatia_mea = (TextView)findViewById(R.id.tv_adresa_locatia_mea);

		tv_adresa_locatia_mea.setText(getIntent().getStringExtra("adresaCurenta"));

		Button btn_back =(Button)findViewById(R.id.btn_back);

		setTitle(getIntent().getStringExtra("titleCateg"));

		title.setText(getIntent().getStringExtra("titleCateg"));

		Button btn_raza = (Button)findViewById(R.id.btn_raza);

		// A missing extra defaults to 10, which maps to position 0 and keeps the button's own
		// text. Other values set the label, for example 50 gives "50 km" and position 4. A value
		// outside the list, such as 25, still sets the label but leaves the position at -1.
		int raza = getIntent().getIntExtra("rx", 10);
		if(raza!=10){
			rx = ""+raza;
			btn_raza.setText(rx+" km");
			if (raza == 20){
				selectedkmPosition =1;
			}
			if (raza == 30){
				selectedkmPosition =2;
			}
			if (raza == 40){
				selectedkmPosition =3;
			}
			if (raza == 50){
				selectedkmPosition =4;
			}
			if (raza == 100){
				selectedkmPosition =5;
			}
			if (raza == 200){
				selectedkmPosition = 6;
			}
		}else{
			selectedkmPosition =0;
		}
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LocatiiPeHartaActivity.this.finish();

			}
		});

		mapView = (MapView)(Object) findViewById(R.id.mapview);

		mapView.setBuiltInZoomControls(true);
		mapView.setSatellite(false);

		mapController = mapView.getController();
		mapController.setZoom(15);

		if(LocationVariabliles.storedLocation != null){
			// GeoPoint takes integer microdegrees, so a latitude of 44.4268 becomes 44426800,
			// truncated toward zero.
			GeoPoint pnt = new GeoPoint(
					(int)(LocationVariabliles.storedLocation.getLatitude()*1000000),
					(int)(LocationVariabliles.storedLocation.getLongitude()*1000000));

			mapController.animateTo(pnt);
		}

		// Clearing first leaves the MapOverlay as the bottom layer under every pin added after it;
		// mapOverlays below is the same list.
		com.solleno.maps.MapOverlay mapOverlay = new com.solleno.maps.MapOverlay(this);
		List<Overlay> listOfOverlays = mapView.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay); 

		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.star);

		// Both fields must be set, because each pin also carries the user's coordinates. Entries
		// that are null or lack coordinates, title or address are skipped, and the coordinates
		// must parse as doubles or parseDouble throws.
		if(LocationVariabliles.locatiidincateg!=null&&LocationVariabliles.storedLocation!=null)
		{
			for(int i=0;i<LocationVariabliles.locatiidincateg.size();i++){
				if(LocationVariabliles.locatiidincateg.get(i)!=null)
				{
					if(LocationVariabliles.locatiidincateg.get(i).getLatitude()!=null
							&& LocationVariabliles.locatiidincateg.get(i).getLongitude()!=null
							&& LocationVariabliles.locatiidincateg.get(i).getTitle()!=null
							&& LocationVariabliles.locatiidincateg.get(i).getAddress()!=null){

						// Each location gets its own overlay holding one item, built from the
						// location's coordinate strings and the user's.
						HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this, 
								LocationVariabliles.locatiidincateg.get(i).getLatitude(),
								LocationVariabliles.locatiidincateg.get(i).getLongitude(),
								String.valueOf(LocationVariabliles.storedLocation.getLatitude()),
								String.valueOf(LocationVariabliles.storedLocation.getLongitude())
								);

						GeoPoint point = new GeoPoint((int) (Double.parseDouble(LocationVariabliles.locatiidincateg.get(i).getLatitude())*1E6),
								(int) (Double.parseDouble(LocationVariabliles.locatiidincateg.get(i).getLongitude())*1E6));
						OverlayItem overlayitem = new OverlayItem(point, LocationVariabliles.locatiidincateg.get(i).getTitle(),
								LocationVariabliles.locatiidincateg.get(i).getAddress());

						itemizedoverlay.addOverlay(overlayitem);

						mapOverlays.add(itemizedoverlay);					
					}
				}
			}
		}

		Drawable drawablex = this.getResources().getDrawable(R.drawable.green_pin);
		HelloItemizedOverlay itemizedoverlayx = new HelloItemizedOverlay(drawablex, this, false);

		if(LocationVariabliles.storedLocation != null)
		{
			GeoPoint pntx = new GeoPoint((int) (LocationVariabliles.storedLocation.getLatitude()*1E6),
					(int) (LocationVariabliles.storedLocation.getLongitude()*1E6));

			OverlayItem overlayitemx = new OverlayItem(pntx, "Unde ma aflu", getIntent().getStringExtra("adresaCurenta"));

			itemizedoverlayx.addOverlay(overlayitemx);
			// The user's pin is added after the category pins, so it draws above them.
			mapOverlays.add(itemizedoverlayx);
		}

		// Created once and reused by every radius-button click; only its list adapter and
		// listeners are replaced on each click.
		final Dialog dialog1xLV = new Dialog(this);
		dialog1xLV.setTitle("Raza");
		dialog1xLV.setContentView(R.layout.dialogwith1listview);

		Button bt_dialog1lv_salveaza = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		final ListView lv_dialog1lv = (ListView) dialog1xLV.findViewById(R.id.lv_dialog1lv);
		btn_raza.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The order of these labels must match the position mapping set from the intent in
				// onCreate.
				String[] raza ={ "10 km","20 km","30 km","40 km","50 km","100 km", "200 km" };
				final ArrayList<String> km = new  ArrayList<String>();

				for(int i = 0; i<raza.length;i++){
					km.add(String.valueOf(raza[i]));
				}

				final SelectedAdapter leftAdapter = new SelectedAdapter(LocatiiPeHartaActivity.this, km);
				lv_dialog1lv.setAdapter(leftAdapter);

				// Highlights and scrolls to the current radius when it is known.
				if(selectedkmPosition!=-1){
					leftAdapter.setSelectedPosition(selectedkmPosition);
					lv_dialog1lv.smoothScrollToPosition(selectedkmPosition);
				}
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// A tap only records and highlights the choice; nothing is reloaded until
						// the save button is pressed.
						selectedkmPosition = arg2;
						leftAdapter.setSelectedPosition(arg2);

					}
				});
				bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The label is cut to its number: "100 km" has length 6 and keeps "100",
						// while "20 km" has length 5 and keeps "20". The list holds only two- and
						// three-digit values.
						rx = km.get(selectedkmPosition);
						btn_raza.setText(rx);
						// strip the " km" suffix
						if(rx.length()==6)
							rx = rx.substring(0, 3);
						else
							rx = rx.substring(0, 2);

						// Stores the new radius in a static field of ServiceInArea, which is
						// shared beyond this activity.
						ServiceInArea.rxModified = rx;

						// The web request runs off the UI thread. Map overlays are changed only
						// inside the mHandler post, which runs on the thread that created mHandler
						// in onCreate.
						Thread t = new Thread() {
							public void run() {

								GetLocatiiService gls = new GetLocatiiService(baseActivity);
								// Reset to an empty list before the request, so if the request
								// throws, the redraw shows no category pins instead of the old
								// ones.
								LocationVariabliles.locatiidincateg = new ArrayList<>();

								try {
									LocationVariabliles.locatiidincateg = gls.getLocatiiByLocalisastion(
											getIntent().getStringExtra("idCateg"),
											String.valueOf(LocationVariabliles.storedLocation.getLatitude()),
											String.valueOf(LocationVariabliles.storedLocation.getLongitude()), 
											rx, null, null, null, null, null, null, null, null, screenResolution, Storage.C2DM,null);
								} catch (Exception e) {

									MyDialog.showError(baseActivity, e.getMessage());
									e.printStackTrace();
								}

								// Rebuilds the overlays in the same order as onCreate: the
								// MapOverlay, then the category pins, then the user's pin.
								mHandler.post(new Runnable() {
									public void run() {
										listOfOverlays.clear();
										listOfOverlays.add(mapOverlay); 

										List<Overlay> mapOverlays = mapView.getOverlays();
										Drawable drawable = getResources().getDrawable(R.drawable.star);

										// Applies the same completeness filter as onCreate,
										// written as a skip.
										for(int i=0;i<LocationVariabliles.locatiidincateg.size();i++){
											if(LocationVariabliles.locatiidincateg.get(i)==null
													|| LocationVariabliles.locatiidincateg.get(i).getLatitude()==null
													|| LocationVariabliles.locatiidincateg.get(i).getLongitude()==null
													|| LocationVariabliles.locatiidincateg.get(i).getTitle()==null
													|| LocationVariabliles.locatiidincateg.get(i).getAddress()==null)
												continue;

											HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, LocatiiPeHartaActivity.this,
													LocationVariabliles.locatiidincateg.get(i).getLatitude(),
													LocationVariabliles.locatiidincateg.get(i).getLongitude(),
													String.valueOf(LocationVariabliles.storedLocation.getLatitude()),
													String.valueOf(LocationVariabliles.storedLocation.getLongitude()));

											GeoPoint point = new GeoPoint((int) (Double.parseDouble(LocationVariabliles.locatiidincateg.get(i).getLatitude())*1E6),
													(int) (Double.parseDouble(LocationVariabliles.locatiidincateg.get(i).getLongitude())*1E6));
											OverlayItem overlayitem = new OverlayItem(point, LocationVariabliles.locatiidincateg.get(i).getTitle(),
													LocationVariabliles.locatiidincateg.get(i).getAddress());

											itemizedoverlay.addOverlay(overlayitem);

											mapOverlays.add(itemizedoverlay);
										}
										Drawable drawablex = getResources().getDrawable(R.drawable.green_pin);
										HelloItemizedOverlay itemizedoverlayx = new HelloItemizedOverlay(drawablex, LocatiiPeHartaActivity.this);

										// storedLocation is read without a check here, as it was
										// for the request, so a reload needs it set.
										GeoPoint pntx = new GeoPoint((int) (LocationVariabliles.storedLocation.getLatitude()*1E6),
												(int) (LocationVariabliles.storedLocation.getLongitude()*1E6));

										OverlayItem overlayitemx = new OverlayItem(pntx, "Unde ma aflu", getIntent().getStringExtra("adresaCurenta"));

										itemizedoverlayx.addOverlay(overlayitemx);

										mapOverlays.add(itemizedoverlayx);


									}
								});
							}
						};

						// The dialog closes at once; the map updates later, when the post runs.
						t.start();
						dialog1xLV.cancel();


					}
				});
				dialog1xLV.show();

			}
		});

	}

}
