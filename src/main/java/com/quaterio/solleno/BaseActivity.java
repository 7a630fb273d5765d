package com.quaterio.solleno;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.storage.LocationVariabliles;
import com.solleno.utils.InternetConnection;

import java.util.Calendar;

import net.zenvevik.android.solleno.baseclasses.ActivityBase;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;

/**
 * Base of the ads, locations and home screens. Subclasses set their layout before super.onCreate;
 * onCreate then runs initialize() and setAction(). It keeps the user's position: the last known one at
 * creation (lat, lon, LocationVariabliles.storedLocation), then the fixes that arrive while the screen
 * is shown; the first fix of a screen that had none reloads its listing (updateLocatiaMea) and its
 * promotions (updatePromotii). It also holds the value lists of the search and publish forms.
 */
public class BaseActivity extends ActivityBase implements IBaseActivityInterface, LocationListener {

	public Handler mHandler;
	public DatabaseHandler db;
	/** The screen as "WxH" pixels, sent to the server for picture sizes. */
	public String screenResolution;
	public double lat, lon;
	public BaseActivity activity;
	public AnalyticsUtils analyticsUtils = getAnalyticsUtils();
	/** The magnetic declination at the user's position, for the compass arrows. */
	public GeomagneticField geoField;

	/** Whether a screen with no position asks the user to turn location on. */
	public boolean canShowLocationAlert = true;
	/** Whether declining that request closes the screen. */
	public boolean canFinishActivityOnLocationAlert = true;
	/** Whether the first position fix reloads the screen's listing. */
	public boolean shouldUpdateLocationListing = true;

	public String[] pretMinim = {"500", "1000", "1500", "2000", "2500", "3000", "4000", "5000", "6000", "7500", "10000",
			"12500", "15000", "20000", "25000", "30000", "40000", "50000"};
	public String[] pretMaxim = {"1000", "1500", "2000", "2500", "3000", "4000", "5000", "6000", "7500", "10000", "12500",
			"15000", "20000", "25000", "30000", "40000", "50000", "75000", "100000"};
	public String[] kmDeLa = {"Oricati", "5000", "10000", "25000", "50000", "75000", "100000", "125000", "150000", "200000",
			"250000"};
	public String[] kmPanaLa = {"Oricati", "10000", "25000", "50000", "75000", "100000", "125000", "150000", "200000",
			"250000", "300000"};
	/** "Oricare" then the years, newest first. */
	public String[] anDeLa = years();
	public String[] anPanaLa = years();
	/** In the order of the fuel codes the search sends: any, petrol 1, diesel 2, LPG 5, other 7. */
	public String[] combustibil = {"Oricare", "Benzina", "Diesel", "GPL", "Altul"};
	/** Cylinder capacities; the search sends the number before the space. */
	public String[] valuesCilindree = {"Oricare", "1000 cmc", "1200 cmc", "1400 cmc", "1600 cmc", "1800 cmc", "2000 cmc",
			"2500 cmc", "3000 cmc", "3500 cmc", "4000 cmc", "5000 cmc"};
	/** Position = id sent: 1 manual, 2 automatic. */
	public String[] valuesTransmisie = {"Oricare", "Manuala", "Automata"};
	/** Position = id sent: 1 two or three doors, 2 four or five. */
	public String[] valuesNumarUsi = {"Oricare", "2/3", "4/5"};
	public String[] valuesCulori = {"Oricare", "Alb", "Negru", "Gri", "Argintiu", "Rosu", "Albastru", "Verde", "Galben",
			"Maro", "Bej", "Portocaliu", "Altele"};
	/** The colour ids, index-aligned with valuesCulori: the codes publishing gives these colours (InformatiiSuplimentare). */
	public String[] idCulori = {null, "1", "9", "7", "3", "11", "2", "12", "6", "8", "5", "10", "18"};
	/** Position = id sent, as publishing sends it: 1 registered in Romania, 2 registered abroad, 3 not registered. */
	public String[] valuesStareInmatriculare = {"Oricare", "Inmatriculat", "Inmatriculat in strainatate", "Neinmatriculat"};
	/** The counties; a county's id is its index + 1. */
	public String[] Judet = {"Alba", "Arad", "Arges", "Bacau", "Bihor", "Bistrita Nasaud", "Botosani", "Braila", "Brasov",
			"BUCURESTI", "Buzau", "Calarasi", "Caras Severin", "Cluj", "Constanta", "Covasna", "Dambovita", "Dolj", "Galati",
			"Giurgiu", "Gorj", "Harghita", "Hunedoara", "Ialomita", "Iasi", "Ilfov", "Maramures", "Mehedinti", "Mures",
			"Neamt", "Olt", "Prahova", "Salaj", "Satu Mare", "Sibiu", "Suceava", "Teleorman", "Timis", "Tulcea", "Valcea",
			"Vaslui", "Vrancea", "Strainatate"};
	public String[] raza = {"10 km", "20 km", "30 km", "40 km", "50 km", "100 km", "200 km"};

	private LocationManager locationManager;
	private boolean hadLocation;

	private static String[] years() {
		int now = Calendar.getInstance().get(Calendar.YEAR);
		String[] y = new String[now - 1950 + 2];
		y[0] = "Oricare";
		for (int i = 1; i < y.length; i++)
			y[i] = String.valueOf(now - i + 1);
		return y;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		mHandler = new Handler();
		db = new DatabaseHandler(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenResolution = metrics.widthPixels + "x" + metrics.heightPixels;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location last = LocationVariabliles.storedLocation;
		if (last == null)
			last = lastKnownLocation();
		if (last != null)
			setLocation(last);
		hadLocation = last != null;
		try {
			initialize();
			setAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (trackActivity())
			AnalyticsUtils.sendView("/application/" + getClass().getSimpleName());
		requestLocationUpdates();
		if (!hadLocation && canShowLocationAlert && !isLocationEnabled())
			goToLocationSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null)
			locationManager.removeUpdates(this);
	}

	/** Finds the views; runs in onCreate before setAction(). */
	@Override
	public void initialize() throws Exception {
	}

	/** Sets the views' listeners. */
	@Override
	public void setAction() throws Exception {
	}

	/** Whether the screen counts as a page view in the analytics. */
	protected boolean trackActivity() {
		return false;
	}

	/** Whether the screen was opened from a push notification or the notifications list. */
	public boolean isFromNotifications() {
		Intent intent = getIntent();
		return intent != null && (intent.getBooleanExtra("pushnotification", false) || intent.getBooleanExtra("from_notifications", false));
	}

	/** Hook: the address of the position lata/lona is wanted (called by the screens that show it). */
	public void updateLocatie(double lata, double lona) {
	}

	/** Hook: the user's position became known; the screen reloads what depends on it. */
	public void updateLocatiaMea(double lata, double lona) {
	}

	/** Hook: the user's position became known; the screen reloads its promotions. */
	public void updatePromotii() {
	}

	/**
	 * Asks the user to turn location on, opening the system's location settings; declining closes
	 * the screen when canFinishActivityOnLocationAlert.
	 */
	public void goToLocationSettings() {
		if (!canShowLocationAlert || isFinishing())
			return;
		new AlertDialog.Builder(this).setTitle("Localizare")
				.setMessage("Pozitia dumneavoastra nu este cunoscuta. Activati localizarea?")
				.setPositiveButton("Setari", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton("Renunta", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (canFinishActivityOnLocationAlert)
							finish();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Starts t only when a connection is available and then returns true. Otherwise it shows a
	 * full-screen error with retry and back and returns false. pb_loading may be null.
	 */
	public boolean startThreadAndReconnectOnOk(final Thread t, final Activity acti, final ProgressBar pb_loading) {
		if (InternetConnection.CheckInternetStatus(acti)) {
			if (pb_loading != null)
				pb_loading.setVisibility(View.VISIBLE);
			try {
				t.start();
			} catch (Exception e) {
			}
			return true;
		}
		if (pb_loading != null)
			pb_loading.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(acti, android.R.style.Theme_Black_NoTitleBar);
		dialog.setContentView(R.layout.no_internet_error_screen);
		((Button) dialog.findViewById(R.id.btn_screen_error_reincerca)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThreadAndReconnectOnOk(t, acti, pb_loading);
				dialog.cancel();
			}
		});
		((Button) dialog.findViewById(R.id.btn_screen_error_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				acti.finish();
			}
		});
		dialog.show();
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location == null)
			return;
		setLocation(location);
		if (!hadLocation) {
			hadLocation = true;
			if (shouldUpdateLocationListing)
				updateLocatiaMea(lat, lon);
			updatePromotii();
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	private void setLocation(Location location) {
		LocationVariabliles.storedLocation = location;
		lat = location.getLatitude();
		lon = location.getLongitude();
		geoField = new GeomagneticField((float) lat, (float) lon, (float) location.getAltitude(), System.currentTimeMillis());
	}

	/** The newest of the providers' last fixes, or null. */
	private Location lastKnownLocation() {
		Location best = null;
		if (locationManager == null)
			return null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private boolean isLocationEnabled() {
		return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	private void requestLocationUpdates() {
		if (locationManager == null)
			return;
		for (String provider : locationManager.getProviders(true)) {
			if (LocationManager.PASSIVE_PROVIDER.equals(provider))
				continue;
			try {
				locationManager.requestLocationUpdates(provider, 60000, 100, this);
			} catch (Exception e) {
				// no permission for this provider
			}
		}
	}
}
