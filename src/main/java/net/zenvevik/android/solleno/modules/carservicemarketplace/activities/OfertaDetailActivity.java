/*
 * Shows the offer held in CSMDataStore.detailedOffer: price, address, execution time, validity,
 * description, a map pin, and the distance and direction from the user. onCreate reads the offer
 * once, sets the title and draws the map; onResume refreshes the direction arrow, starts the
 * distance task and calls bind, which pulls every @Attach method. Tapping the map opens
 * LocationActivity and the schedule button opens AcceptOfertaActivity. When coordinates are
 * missing or empty, fixed fallback coordinates are written into the offer's location object, which
 * is the one CSMDataStore holds.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solleno.maps.HelloItemizedOverlay;
import com.solleno.maps.MapOverlay;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.utils.ArrowDirectionLinearLayout;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.quaterio.solleno.R;

import java.util.List;

import net.zenvevik.android.solleno.modules.carservicemarketplace.baseclasses.MapActivityBase;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Cerere;
import net.zenvevik.android.solleno.modules.carservicemarketplace.models.Oferta;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.CSMDataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.FormatUtils;
import net.zenvevik.android.bindings.annotations.attach.AttachText;
import net.zenvevik.android.bindings.annotations.attach.AttachTextColor;
import net.zenvevik.android.bindings.annotations.attach.AttachVisibility;
import net.zenvevik.android.services.LocationDetector;
import net.zenvevik.android.utils.Logger;

public class OfertaDetailActivity extends MapActivityBase {
	private MapOverlay mapOverlay;
	private MapView mapview;
	private LocatieDetalii locatie;
	private Oferta oferta;
	private ArrowDirectionLinearLayout directionArrow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no offer the title is left as is, no map is drawn, onResume stops after binding and
		// the bound fields show placeholders.
		oferta = CSMDataStore.getInstance().detailedOffer;
		if (oferta != null) {
			// Uses the location title when it is non-empty, the offer's userID when the title is
			// null, and leaves the title unchanged when it is empty.
			if (oferta.location.getTitle() != null) {
				if (!oferta.location.getTitle().isEmpty())
					setTitle(oferta.location.getTitle());
			} else
				setTitle(String.valueOf(oferta.userID));
		}

		setContentView(R.layout.mr_car_service_marketplace__oferta_detail_activity);

		findViewById(R.id.csm_programeaza_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analyticsUtils.trackUiAction("csm_continue");
				AcceptOfertaActivity_.intent(getContext()).start();
			}
		});

		directionArrow = new ArrowDirectionLinearLayout(getContext());

		mapview = (MapView) findViewById(R.id.csm_oferta_mapview);
		mapview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On finger lift it opens LocationActivity; returning false leaves the touch to
				// the map's own handling.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP: {
					Intent locationStart = new Intent(OfertaDetailActivity.this, LocationActivity.class);
					startActivity(locationStart);
				}
					break;
				}
				return false;
			}
		});
		if (oferta != null)
			setMap();

		// Makes sure LocationDetector exists before setDistance reads it in onResume.
		if (LocationDetector.getInstance() == null) {
			LocationDetector.init(getContext());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new arrow view is made on every resume, which is why the container is emptied before
		// it is added.
		directionArrow = new ArrowDirectionLinearLayout(getContext());

		getBindingHelper().bind();

		if (oferta == null)
			return;

		setDistance();

		// Only coordinates that are both non-null and non-empty get the arrow; a null coordinate
		// takes the else branch, while an empty one skips the arrow entirely.
		if (oferta.location.getLatitude() != null && oferta.location.getLongitude() != null) {
			if (!oferta.location.getLatitude().isEmpty() && !oferta.location.getLongitude().isEmpty()) {
				if (((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).getChildCount() <= 0)
					((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).addView(directionArrow);
				else {
					((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).removeAllViews();
					((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).addView(directionArrow);
				}
				// Double.parseDouble throws NumberFormatException if a coordinate is not numeric
				// text.
				directionArrow.setLocation(Double.parseDouble(oferta.location.getLatitude()),
						Double.parseDouble(oferta.location.getLongitude()));
			}
		} else {
			oferta.location.setLatitude("44.254079");
			oferta.location.setLongitude("26.6782");

			if (((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).getChildCount() <= 0)
				((LinearLayout) findViewById(R.id.csm_oferta_sageata_ll)).addView(directionArrow);
			directionArrow.setLocation(Double.parseDouble(oferta.location.getLatitude()),
					Double.parseDouble(oferta.location.getLongitude()));
		}
	}

	@AttachText(R.id.csm_oferta_price)
	public String attachPrice() {
		// Formats the price with FormatUtils.customFormat and appends " RON"; with no offer only
		// "RON" is shown.
		return ((oferta != null) ? FormatUtils.customFormat(oferta.price) + " RON" : "RON");
	}

	@AttachText(R.id.csm_sv_address)
	public String attachAddress() {
		// Shows "Adresa" when there is no offer or the address is empty, only the address when
		// city or county is empty, and otherwise "address, county, city", e.g. "A, B, C".
		return ((oferta != null) ? ((oferta.location.getAddress().isEmpty()) ? "Adresa"
				: ((oferta.location.getCity().isEmpty() || oferta.location.getCounty().isEmpty()) ? oferta.location
						.getAddress() : oferta.location.getAddress() + ", " + oferta.location.getCounty() + ", "
						+ oferta.location.getCity())) : "Adresa");
	}

	@AttachText(R.id.detalii_oferta_header_tv)
	public String attachDetailsText() {
		String text = "";
		if (oferta != null) {
			Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
			// Both branches yield the same string, so the current request does not change the
			// header.
			text = ((currentCerere != null) ? getResources().getString(R.string.detalii_oferta) : getResources()
					.getString(R.string.detalii_oferta));
		} else {
			text = getResources().getString(R.string.detalii_oferta);
		}
		return text;
	}

	@AttachText(R.id.csm_oferta_timp_executie)
	public String attachExecTime() {
		// An execution type of "h" gives hours, anything else days: executionNr 3 with "h" gives
		// "3 ore", with "d" gives "3 zile".
		return ((oferta != null) ? ((oferta.executionType.equals("h")) ? (String.valueOf(oferta.executionNr)) + " ore"
				: (String.valueOf(oferta.executionNr)) + " zile") : "zile");
	}

	@AttachText(R.id.csm_oferta_valability)
	public String attachValability() {
		if (oferta != null) {
			Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
			// Any offer with availableDays above 0 shows "N zile" (both branches of the ternary
			// are equal); zero, negative or no offer shows "Expirat".
			if (oferta.availableDays > 0) {
				return ((currentCerere != null && currentCerere.accepted && currentCerere.history == 1) ? (String
						.valueOf(oferta.availableDays)) + " zile" : (String.valueOf(oferta.availableDays)) + " zile");
			}
		}
		return "Expirat";
	}

	@AttachTextColor(R.id.csm_oferta_valability)
	public int attachValabilityColor() {
		// Reads the text already in the view, so the red color matches attachValability only after
		// that text has been applied.
		if (((TextView) findViewById(R.id.csm_oferta_valability)).getText().toString() != null
				&& ((TextView) findViewById(R.id.csm_oferta_valability)).getText().toString().equals("Expirat"))
			return getResources().getColor(R.color.red);
		else
			return getResources().getColor(R.color.com_facebook_blue);
	}

	@AttachVisibility(R.id.csm_programeaza_btn)
	public int attachProgrameazaVisibility() {
		if (oferta != null) {
			Cerere currentCerere = CSMDataStore.getInstance().currentCerere;
			// Visible only when the offer still has days left, the current request is not history
			// (the compound test reduces to history == 1) and the offer status is "2".
			if (oferta.availableDays > 0) {
				if ((currentCerere != null)
						&& ((currentCerere.accepted && currentCerere.history == 1) || currentCerere.history == 1))
					return View.GONE;
				/* istoric */
				else if (oferta.status.equals("2"))
					return View.VISIBLE;
				else
					return View.GONE;
			}
		}
		return View.GONE;
	}

	@AttachText(R.id.csm_oferta_desc)
	public String attachOfertaDesc() {
		// An empty description yields an empty string rather than a placeholder.
		return ((oferta != null && oferta.description.length() > 0) ? oferta.description : "");
	}

	/**
	 * Replaces all overlays with a MapOverlay for the offer location, then adds a star pin that
	 * does not react to taps, and centers at zoom 13.
	 */
	public void setMap() {

		mapview = (MapView) findViewById(R.id.csm_oferta_mapview);
		locatie = oferta.location;
		MapController mapController = mapview.getController();

		mapOverlay = new MapOverlay(this, locatie.getLatitude(), locatie.getLongitude());

		List<Overlay> listOfOverlays = mapview.getOverlays();
		listOfOverlays.clear();
		listOfOverlays.add(mapOverlay);

		// Obtained from getOverlays again, so the pin lands in the overlays list that was just
		// cleared and refilled above.
		List<Overlay> mapOverlays = mapview.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.star);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this, locatie.getLatitude(),
				locatie.getLongitude(), locatie.getLatitude(), locatie.getLongitude());
		itemizedoverlay.isClikable = false;

		GeoPoint point;

		try {
			// GeoPoint takes micro-degrees: a latitude of "45.5" becomes 45500000. A non-numeric
			// or null coordinate falls back to the same fixed point that onResume and setDistance
			// write as strings, scaled by 1E6.
			point = new GeoPoint((int) (Double.parseDouble(locatie.getLatitude()) * 1E6), (int) (Double
					.parseDouble(locatie.getLongitude()) * 1E6));
		} catch (NumberFormatException e) {
			Logger.e(e);
			point = new GeoPoint(44254079, 26678200);
		} catch (NullPointerException e) {
			Logger.e(e);
			point = new GeoPoint(44254079, 26678200);
		}
		OverlayItem overlayitem = new OverlayItem(point, locatie.getTitle(), locatie.getAddress());
		itemizedoverlay.addOverlay(overlayitem);
		mapOverlays.add(itemizedoverlay);
		mapController.animateTo(point);
		mapController.setZoom(13);
	}

	private void setDistance() {
		// Computes the distance off the UI thread and returns "" when there is no user location or
		// either coordinate is null.
		new AsyncTask<String, String, String>() {
			@Override
			protected String doInBackground(String... params) {
				String distance = "";
				Location userLocation = null;
				if (LocationDetector.getInstance() != null)
					userLocation = LocationDetector.getInstance().getLocation();
				if (userLocation != null && oferta.location.getLatitude() != null
						&& oferta.location.getLongitude() != null) {
					// Empty coordinates are replaced with the fallback values before parsing, so
					// Float.parseFloat never sees "".
					if (oferta.location.getLatitude().equals(""))
						oferta.location.setLatitude("44.254079");
					if (oferta.location.getLongitude().equals(""))
						oferta.location.setLongitude("26.6782");
					Float dist = FormatUtils.distance((float) userLocation.getLatitude(),
							(float) userLocation.getLongitude(), Float.parseFloat(oferta.location.getLatitude()),
							Float.parseFloat(oferta.location.getLongitude()));
					// The FormatUtils.distance result is formatted and suffixed with " km".
					distance = FormatUtils.customFormat(dist) + " km";
				}
				return distance;
			}

			@Override
			protected void onPostExecute(String distance) {
				super.onPostExecute(distance);
				((TextView) findViewById(R.id.csm_distanta_tv)).setText(distance);
				// Only a non-empty result makes the view visible; an empty result leaves its
				// visibility as it was.
				if (!distance.equals(""))
					findViewById(R.id.csm_distanta_tv).setVisibility(View.VISIBLE);
			}
		}.execute();
	}
}
