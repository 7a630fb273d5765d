/*
 * Loads one location by id on a background thread, then fills the screen with it and wires its
 * buttons. onCreate reads the intent extras, finds the views, attaches the listeners and sets up
 * the map controller, and only then calls incarca, because arata moves the map through that
 * controller. The fetch result reaches the main thread through mHandler, and arata stores it in
 * detalii, which every listener reads. The static activity must be set before this screen starts,
 * since the fetch uses its service and its screenResolution. When a review is added, the location
 * is fetched and shown again.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.ImageLoader;
import com.solleno.maps.HelloItemizedOverlay;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.VizibleLocation;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseMap;

/**
 * One location in full (location/ getLocationById): its data, a small map, and the ways on: call,
 * e-mail, web site, reviews (list and add), suggest an edit, the big map, the route from the user's
 * position, its promotion, and saving it among the favourite locations. The list screen that opens it
 * puts itself in activity; the calls to the server go through that screen.
 */
public class DescriereLocatieActivity extends ActivityBaseMap {
	/** The screen that opened this one (its services, position and connection checks are used). */
	public static BaseActivity activity;
	/** The controller of this screen's map; the big map recentres it on close. */
	public static MapController mapController;

	/**
	 * Request code shared by the reviews list and the add-review screen, so a result from either
	 * one reaches the same branch of onActivityResult.
	 */
	private static final int REQUEST_COMENTARII = 3;

	/**
	 * Created on the main thread, so runnables posted from the fetch thread run where the views
	 * may be touched.
	 */
	private final Handler mHandler = new Handler();
	private ImageLoader imageLoader;
	/**
	 * Set to -1 when the intent has no locatieid extra; it is still sent to the server, as the
	 * text -1.
	 */
	private int locatieId;
	/**
	 * Extras from the opener, each null when missing: distanta gets a km suffix, yourLat and
	 * yourLon decide the route button, and promotieTitlu replaces the promotion text.
	 */
	private String distanta, titleCateg, yourLat, yourLon, promotieTitlu;
	/**
	 * Null until a fetch succeeds; the click listeners take the phone, e-mail, site, titles and
	 * coordinates from it.
	 */
	private LocatieDetalii detalii;

	private TextView tv_titlu, tv_categorie, tv_adresa, tv_distanta, tv_program, tv_descriere, tv_comentarii,
			tv_promotie, tv_telefon, tv_email, tv_website;
	private RatingBar rb_rating, rb_rating_pret;
	private ImageView iv_poza;
	private ProgressBar pb_loading, pb_poza;
	private View ll_continut;
	private MapView mapview;
	private Button btn_suna, btn_email, btn_website, btn_comentarii, btn_adauga_comentariu, btn_editeaza, btn_harta,
			btn_traseu, btn_salveaza, btn_promotie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_descriere_locatie);
		locatieId = getIntent().getIntExtra("locatieid", -1);
		distanta = getIntent().getStringExtra("distaceTo");
		titleCateg = getIntent().getStringExtra("titleCateg");
		yourLat = getIntent().getStringExtra("yourPositionLatitude");
		yourLon = getIntent().getStringExtra("yourPositionLongitude");
		promotieTitlu = getIntent().getStringExtra("promotieTitlu");
		// The loader is cleared in onDestroy, which stops its downloads.
		imageLoader = new ImageLoader(this);
		initialize();
		setAction();
		mapview.setSatellite(false);
		// Kept in the static field so the big map can reach it; onDestroy sets it back to null.
		mapController = mapview.getController();
		mapController.setZoom(15);
		incarca();
	}

	@Override
	protected void onDestroy() {
		// Dropped first so the static field no longer holds this screen's map once it is
		// destroyed.
		mapController = null;
		imageLoader.clearCache();
		super.onDestroy();
	}

	private void initialize() {
		tv_titlu = (TextView) findViewById(R.id.ads_dl_titlu);
		tv_categorie = (TextView) findViewById(R.id.ads_dl_categorie);
		tv_adresa = (TextView) findViewById(R.id.ads_dl_adresa);
		tv_distanta = (TextView) findViewById(R.id.ads_dl_distanta);
		tv_program = (TextView) findViewById(R.id.ads_dl_program);
		tv_descriere = (TextView) findViewById(R.id.ads_dl_descriere);
		tv_comentarii = (TextView) findViewById(R.id.ads_dl_total_comentarii);
		tv_promotie = (TextView) findViewById(R.id.ads_dl_promotie);
		tv_telefon = (TextView) findViewById(R.id.ads_dl_telefon);
		tv_email = (TextView) findViewById(R.id.ads_dl_email);
		tv_website = (TextView) findViewById(R.id.ads_dl_website);
		rb_rating = (RatingBar) findViewById(R.id.ads_dl_rating);
		rb_rating_pret = (RatingBar) findViewById(R.id.ads_dl_rating_pret);
		iv_poza = (ImageView) findViewById(R.id.ads_dl_poza);
		pb_poza = (ProgressBar) findViewById(R.id.ads_dl_poza_loading);
		pb_loading = (ProgressBar) findViewById(R.id.ads_dl_loading);
		ll_continut = findViewById(R.id.ads_dl_continut);
		mapview = (MapView) findViewById(R.id.ads_dl_mapview);
		btn_suna = (Button) findViewById(R.id.ads_dl_btn_suna);
		btn_email = (Button) findViewById(R.id.ads_dl_btn_email);
		btn_website = (Button) findViewById(R.id.ads_dl_btn_website);
		btn_comentarii = (Button) findViewById(R.id.ads_dl_btn_comentarii);
		btn_adauga_comentariu = (Button) findViewById(R.id.ads_dl_btn_adauga_comentariu);
		btn_editeaza = (Button) findViewById(R.id.ads_dl_btn_editeaza);
		btn_harta = (Button) findViewById(R.id.ads_dl_btn_harta);
		btn_traseu = (Button) findViewById(R.id.ads_dl_btn_traseu);
		btn_salveaza = (Button) findViewById(R.id.ads_dl_btn_salveaza);
		btn_promotie = (Button) findViewById(R.id.ads_dl_btn_promotie);
	}

	/** Fetches the location and shows it; the content stays hidden until it arrives. */
	private void incarca() {
		// Hidden on every fetch, including the fetch again after a review, until a result is
		// shown.
		ll_continut.setVisibility(View.GONE);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				LocatieDetalii gasita = null;
				try {
					// Any exception, a network error among them, leaves gasita null; the runnable
					// below then only hides the progress bar and the content stays hidden.
					gasita = new GetLocatiiService(activity).getLocatieById(String.valueOf(locatieId), activity.screenResolution);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied into a final variable so the posted runnable can read it.
				final LocatieDetalii rezultat = gasita;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						pb_loading.setVisibility(View.GONE);
						if (rezultat != null)
							arata(rezultat);
					}
				});
			}
		});
		activity.startThreadAndReconnectOnOk(t, this, pb_loading);
	}

	private void arata(LocatieDetalii d) {
		detalii = d;
		// Also kept in the static VizibleLocation.locatieDetalii, where other screens can read the
		// location being shown.
		VizibleLocation.locatieDetalii = d;
		ll_continut.setVisibility(View.VISIBLE);
		tv_titlu.setText(d.getTitle());
		// The server's category wins; the category title passed by the opener is the fallback.
		tv_categorie.setText(d.getCategory() != null ? d.getCategory() : titleCateg);
		tv_adresa.setText(d.getAddress());
		// For example 2.5 is shown as "2.5 km"; with no distance the view is hidden.
		arataText(tv_distanta, distanta == null ? null : distanta + " km");
		arataText(tv_program, d.getWorking_hours());
		arataText(tv_descriere, d.getDescription());
		// A missing count is shown as "0 recenzii".
		tv_comentarii.setText((d.getTotal_comentarii() == null ? "0" : d.getTotal_comentarii()) + " recenzii");
		// A rating that is null or not a number shows zero stars.
		rb_rating.setRating(parse(d.getRating()));
		rb_rating_pret.setRating((float) d.getRating_pret());
		// Only the first usable entry of each contact list is kept; when there is none, the text
		// and its button are both hidden, so the call, e-mail and site listeners only run once
		// primul has returned a value.
		String telefon = primul(d.getPhone());
		arataText(tv_telefon, telefon);
		btn_suna.setVisibility(telefon == null ? View.GONE : View.VISIBLE);
		String email = primul(d.getEmail());
		arataText(tv_email, email);
		btn_email.setVisibility(email == null ? View.GONE : View.VISIBLE);
		String website = primul(d.getWebsite());
		arataText(tv_website, website);
		btn_website.setVisibility(website == null ? View.GONE : View.VISIBLE);
		String promotie = primul(d.getPromotion());
		// The title from the intent is shown when given, but the promotion button depends only on
		// the promotion in the fetched data.
		arataText(tv_promotie, promotieTitlu != null ? promotieTitlu : promotie);
		btn_promotie.setVisibility(promotie == null ? View.GONE : View.VISIBLE);
		DatabaseHandler db = new DatabaseHandler(this);
		// The save button shows only while the local database has no saved row for this id.
		btn_salveaza.setVisibility(db.getLocatieSalvat(locatieId) == null ? View.VISIBLE : View.GONE);
		db.close();
		// The picture is loaded only when there is a URL and the display flag is not 0; otherwise
		// the image and its progress bar are both hidden.
		if (d.getImage() != null && d.getImage().length() > 0 && d.getDisplay_image_v2() != 0) {
			iv_poza.setTag(d.getImage());
			imageLoader.DisplayImage(d.getImage(), this, iv_poza, pb_poza);
		} else {
			iv_poza.setVisibility(View.GONE);
			pb_poza.setVisibility(View.GONE);
		}
		// Null when either coordinate does not parse; then no pin is placed and the route button
		// stays hidden.
		GeoPoint punct = punct(d.getLatitude(), d.getLongitude());
		btn_traseu.setVisibility(punct != null && yourLat != null && yourLon != null ? View.VISIBLE : View.GONE);
		if (punct != null) {
			Drawable pin = getResources().getDrawable(R.drawable.star);
			// False makes taps on the pin do nothing.
			HelloItemizedOverlay overlay = new HelloItemizedOverlay(pin, this, false);
			overlay.addOverlay(new OverlayItem(punct, d.getTitle(), d.getAddress()));
			// Cleared first so a fetch after a review replaces the pin instead of adding a second
			// one.
			mapview.getOverlays().clear();
			mapview.getOverlays().add(overlay);
			mapController.animateTo(punct);
		}
		// The promotion opens on its own at most once: removing the extra keeps a later fetch,
		// after a review, from opening it again.
		if (getIntent().getBooleanExtra("promotieDeschisa", false) && promotie != null) {
			getIntent().removeExtra("promotieDeschisa");
			deschidePromotia();
		}
	}

	private void setAction() {
		btn_suna.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user places the
				// call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + primul(detalii.getPhone()))));
			}
		});
		btn_email.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to e-mail apps; the
				// location's title becomes the subject.
				Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + primul(detalii.getEmail())));
				email.putExtra(Intent.EXTRA_SUBJECT, detalii.getTitle());
				startActivity(Intent.createChooser(email, "Trimite email"));
			}
		});
		btn_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String site = primul(detalii.getWebsite());
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(site.startsWith("http") ? site : "http://" + site)));
			}
		});
		btn_comentarii.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriereLocatieActivity.this, ComentariiLocatieActivity.class);
				intent.putExtra("idlocatie", locatieId);
				intent.putExtra("locatieName", detalii.getTitle());
				intent.putExtra("total_comentarii", detalii.getTotal_comentarii());
				intent.putExtra("total_rating", detalii.getRating());
				intent.putExtra("total_rating_price", detalii.getRating_pret());
				// Started for a result so an added review can trigger a fresh fetch in
				// onActivityResult.
				startActivityForResult(intent, REQUEST_COMENTARII);
			}
		});
		btn_adauga_comentariu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriereLocatieActivity.this, AdaugaComentariuLocatieActivity.class);
				intent.putExtra("idlocatie", locatieId);
				startActivityForResult(intent, REQUEST_COMENTARII);
			}
		});
		btn_editeaza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edit screen is started with no extras.
				startActivity(new Intent(DescriereLocatieActivity.this, EditeazaLocatieActivity.class));
			}
		});
		btn_harta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriereLocatieActivity.this, LocationMap.class);
				intent.putExtra("locatieid", locatieId);
				intent.putExtra("titlu", titleCateg);
				intent.putExtra("getTitle", detalii.getTitle());
				intent.putExtra("getAdress", detalii.getAddress());
				intent.putExtra("getImage", detalii.getImage());
				startActivity(intent);
			}
		});
		btn_traseu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DescriereLocatieActivity.this, MapTracker.class);
				// The coordinates are passed on as the text the server sent.
				intent.putExtra("lat", detalii.getLatitude());
				intent.putExtra("lon", detalii.getLongitude());
				intent.putExtra("lata", yourLat);
				intent.putExtra("lona", yourLon);
				startActivity(intent);
			}
		});
		btn_salveaza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatabaseHandler db = new DatabaseHandler(DescriereLocatieActivity.this);
				// Checked again at click time so the same location is not saved twice.
				if (db.getLocatieSalvat(locatieId) == null)
					db.addLocatieSalvat(String.valueOf(locatieId));
				db.close();
				btn_salveaza.setVisibility(View.GONE);
			}
		});
		btn_promotie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deschidePromotia();
			}
		});
	}

	private void deschidePromotia() {
		Intent intent = new Intent(this, PromotieNouaActivity.class);
		// Passes the first usable promotion text, the same one that decided whether the promotion
		// button is shown.
		intent.putExtra("descriere", primul(detalii.getPromotion()));
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A review added (result 3) changes the location's rating and count.
		if (requestCode == REQUEST_COMENTARII && resultCode == 3)
			incarca();
	}

	/** The screen has its own header; the app's action bar is made for non-map screens only. */
	@Override
	public boolean hasMRActionBar() {
		return false;
	}

	@Override
	protected boolean isRouteDisplayed() {
		// The map shows only a pin, so it reports no route.
		return false;
	}

	private static void arataText(TextView tv, String text) {
		// The literal text "null" counts as empty, as do null and blank text: for example "  " or
		// "null" hides the view and leaves its text empty.
		boolean gol = text == null || text.trim().length() == 0 || text.equals("null");
		tv.setVisibility(gol ? View.GONE : View.VISIBLE);
		tv.setText(gol ? "" : text);
	}

	/** The first non-empty entry of a list, or null. */
	private static String primul(java.util.List<String> list) {
		// The literal text "null" is skipped like a blank entry; a null list gives null.
		if (list != null)
			for (String s : list)
				if (s != null && s.trim().length() > 0 && !s.equals("null"))
					return s;
		return null;
	}

	/**
	 * Null or non-numeric text gives 0, because the exception is caught.
	 */
	private static float parse(String s) {
		try {
			return Float.parseFloat(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Degrees are turned into the integer microdegrees GeoPoint takes, for example 44.4268 becomes
	 * 44426800; null or unparsable text gives null.
	 */
	private static GeoPoint punct(String lat, String lon) {
		try {
			return new GeoPoint((int) (Double.parseDouble(lat) * 1E6), (int) (Double.parseDouble(lon) * 1E6));
		} catch (Exception e) {
			return null;
		}
	}
}
