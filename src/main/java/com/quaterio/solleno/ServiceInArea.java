/*
 * Shows a list of places in one category around the current coordinates, loaded from
 * GetLocatiiService in pages of 20 and displayed through a ServiceInAreaAdapter. getInfoFromServer
 * fetches page 1 on a worker thread, then on the handler builds a fresh adapter and calls
 * setListener, whose top and bottom scroll callbacks call addItemsUp and addItemsDown. Filter,
 * sort and search state live in instance fields. They are copied into the static CampuriFiltrare
 * in onDestroy and restored in onCreate when the same category id returns. Results from the filter
 * screen (request 1) and the map screen (request 2) come back through onActivityResult, and typed
 * search text is debounced in startSearch before a reload.
 */
package com.quaterio.solleno;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.listadapters.ImageLoader;
import com.solleno.listadapters.SelectedAdapter;
import com.solleno.listadapters.ServiceInAreaAdapter;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.serviceObjects.Promotie;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.CampuriFiltrare;
import com.solleno.storage.LocationVariabliles;
import com.solleno.storage.Storage;
import com.solleno.storage.VizibleLocation;
import com.solleno.utils.ArrowDirectionLinearLayout;
import com.solleno.utils.MyDialog;
import com.ixnonia.mstd.tables.DBNotifications;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

/**
 * Each fetch replaces or extends gsdps, and every new adapter is given that same list object.
 * After building an adapter, setListener must be called again, or the new adapter has no scroll
 * callbacks.
 */
public class ServiceInArea extends BaseActivity implements IListNotifyableActivity

{
	/**
	 * Nothing in this class adds to this list. It is only handed to each new adapter.
	 */
	public ArrayList<Promotie>	promotiiArray = new ArrayList<Promotie>();

	TextView tv_adresa_locatia_mea;
	TextView tv_arata_locatii, tv_locatia_mea;
	ListView ll_servicii_auto;
	private Button btn_service_in_area_show, btn_service_in_area_filtrare, btn_service_in_area_sortare, btn_service_in_area_hide;
	private LinearLayout ll_sortare_filtrare;
	private Button btn_raza;
	/**
	 * Static, so the map screen can leave a new radius here. onActivityResult compares it with rx
	 * for request 2. onCreate resets it to null so a value from an earlier instance cannot cause a
	 * reload.
	 */
	public static String rxModified = null;

	private ProgressBar pb;
	Location location;
	public String adr;

	EditText searchInput;

	Location locationx;
	public String getkm;

	View progress_spinner_footer;
	View progress_spinner_header;

	ProgressBar spinner_footer;

	private Dialog dialog1xLV;
	private String id_Categ;
	private Button bt_dialog1lv_salveaza;
	private ListView lv_dialog1lv;

	protected Button					retrieveLocationButton;
	/**
	 * Index into the five sort options, 0 to 4. The save button maps it to a sorteazaDupa/ascDesc
	 * pair, and onCreate maps a restored pair back to it.
	 */
	private int selectedkmPosition;
	private String titleCateg;

	private SharedPreferences prefs;

	/**
	 * Radius sent with every request as a string. It defaults to "10" and is shown on btn_raza
	 * with " km" appended.
	 */
	private String rx;
	ProgressBar spinner_header;
	public int distanta;
	/**
	 * Boxed so that null can stand for "no value". It is passed to the service as is.
	 */
	private Boolean locatie_deschisa;
	/**
	 * Raw selected indexes from the filter screen. onCreate and onActivityResult turn them into
	 * the comma-separated numar_dolari and numar_stele strings.
	 */
	private ArrayList<Integer> numarDolariArray;
	private ArrayList<Integer> numarSteleArray;

	/**
	 * The list the current adapter displays. getInfoFromServer and addItemsUp replace its
	 * contents, addItemsDown appends to it, and a filter result swaps it for
	 * VizibleLocation.locatiiFiltrate.
	 */
	ArrayList<LocatieDinCategorie> gsdps;
	/**
	 * SharedPreferences key that records whether the sort/filter bar is shown.
	 */
	private String filtreazaVisible = "com.quaterio.solleno.filtreaza";
	GetLocatiiService gls;

	private String sorteazaDupa = null;
	private String numar_dolari = null;
	private String numar_stele = null;
	private String like_in_titlu = null;
	private String promotii = null;
	private String ascDesc = null;
	public String pageTitle;
	/**
	 * Next page number to request. Each fetch post-increments it as its arguments are built, so
	 * after the first load it is 2.
	 */
	int page = 1;

	boolean isFiltreazaVisible = true;
	@Override
	protected void onDestroy() {
		// Saves the filter state in statics so that reopening the same category in onCreate
		// restores it. Only the raw index lists are kept; the derived strings are rebuilt from
		// them.
		CampuriFiltrare.id_Categ = this.id_Categ;
		CampuriFiltrare.like_in_titlu = like_in_titlu;
		CampuriFiltrare.numar_dolari = numarDolariArray;
		CampuriFiltrare.locatie_deshisa = locatie_deschisa;
		CampuriFiltrare.numar_stele = numarSteleArray;

		CampuriFiltrare.promotii = promotii;
		CampuriFiltrare.rx = rx;
		CampuriFiltrare.sorteazaDupa = sorteazaDupa;
		CampuriFiltrare.ascDesc = ascDesc;
		imageLoader.clearCache();
		// The adapter is null if no load has finished yet.
		if (adapter != null) {
			adapter.clearCache();
			adapter.closeSensors();
		}

		super.onDestroy();

	}

	ArrayList<LocatieDinCategorie> items;
	ServiceInAreaAdapter adapter;

	ImageLoader imageLoader;
	/**
	 * lastSearchString holds the text seen at the last poll. isSearching stops a second debounce
	 * task from starting. isDownloadingData makes the debounce wait while a load is running.
	 */
	String lastSearchString = "";
	boolean isSearching = false;
	boolean isDownloadingData = false;

	@Override
	protected void onPause() {
		if (adapter != null) {
			adapter.closeSensors();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (adapter != null) {
			// Closing first means reopenSensors starts from a closed state, whether or not onPause
			// ran.
			adapter.closeSensors();
			adapter.reopenSensors();
			adapter.notifyDataSetChanged();
		}
		super.onResume();

		Logger.d("onResume().intent: " + SolleNoActivity.intent);

		// SolleNoActivity.intent holds a pending static intent. If it is flagged as a push
		// notification, it is forwarded once and then cleared so it is not handled again. The
		// notification with id notificationId - 1 is then cancelled.
		if (SolleNoActivity.intent != null) {
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());

			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);

				SolleNoActivity.intent = null;
				NotificationManager notificationManager;
				notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.cancel(SollenoApplication.notificationId - 1);
				Logger.e("END onCreate().createNotification");
			}
		}

	}

	@Override
	public void updateLocatie(final double lata, final double lona) {

		try {
			Geocoder gCoder = new Geocoder(this);
			List<Address> found = gCoder.getFromLocation(lata, lona, 1);
			if (found == null) {
				return;
			}
			ArrayList<Address> addresses = new ArrayList<Address>(found);

			if (addresses.size() > 0) {
				adr = "";
				if (addresses.get(0).getAddressLine(0) != null) {
					adr = adr.concat(addresses.get(0).getAddressLine(0));
				}

				if (addresses.get(0).getAddressLine(1) != null) {
					adr = adr.concat(", " + addresses.get(0).getAddressLine(1));
				}
				if (addresses.get(0).getAddressLine(2) != null) {
					adr = adr.concat(", " + addresses.get(0).getAddressLine(2));
				}

				runOnUiThread(new Runnable() {
					public void run() {
						tv_adresa_locatia_mea.setText(adr);
					}
				});
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void updateLocatiaMea(double lata, double lona) {
		// The coordinates passed in are ignored. The reload uses the current lat and lon along
		// with the current filters.
		getInfoFromServer();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.services_in_area);
		this.gls = new GetLocatiiService(this);
		rx = "10";
		// getIntExtra defaults to -1, so id_Categ is never null here. A missing extra becomes
		// "-1", and parseInt can handle it.
		this.id_Categ = String.valueOf(getIntent().getIntExtra("locatieid", -1));
		// Stored filters are reused only when the saved category id equals this one. Otherwise
		// every static is cleared, so another category's filters never leak in.
		if (CampuriFiltrare.id_Categ != null
				&& this.id_Categ != null
				&& Integer.parseInt(CampuriFiltrare.id_Categ) == Integer.parseInt(this.id_Categ)) {
			like_in_titlu = CampuriFiltrare.like_in_titlu;
			numarDolariArray = CampuriFiltrare.numar_dolari;
			numarSteleArray = CampuriFiltrare.numar_stele;

			promotii = CampuriFiltrare.promotii;
			rx = CampuriFiltrare.rx;
			sorteazaDupa = CampuriFiltrare.sorteazaDupa;
			ascDesc = CampuriFiltrare.ascDesc;
			locatie_deschisa = CampuriFiltrare.locatie_deshisa;

			// These checks map the restored sort pair back to a dialog position, the reverse of
			// the save button's mapping. If no case matches, the field keeps its default of 0.
			if (sorteazaDupa == null && ascDesc == null) {
				selectedkmPosition = 0;
			}
			if (sorteazaDupa == "rating" && ascDesc == "asc") {
				selectedkmPosition = 1;
			}
			if (sorteazaDupa == "rating" && ascDesc == "desc") {
				selectedkmPosition = 2;
			}
			if (sorteazaDupa == "rating_pret" && ascDesc == "asc") {
				selectedkmPosition = 3;
			}
			if (sorteazaDupa == "rating_pret" && ascDesc == "desc") {
				selectedkmPosition = 4;
			}

			// The indexes are sorted in place, which also sorts the list CampuriFiltrare holds.
			// The loop then walks from largest to smallest and writes each as 5 minus the index.
			// For example, [2,0] sorts to [0,2] and becomes "3,5". A null or empty list means no
			// star filter.
			if (this.numarSteleArray != null && this.numarSteleArray.size() != 0) {
				Collections.sort(this.numarSteleArray);
				this.numar_stele = "";
				for (int i = this.numarSteleArray.size() - 1; i >= 0; i--) {
					if (i == this.numarSteleArray.size() - 1) {
						this.numar_stele = this.numar_stele.concat(String.valueOf(5 - this.numarSteleArray.get(i)));
					} else {
						this.numar_stele = this.numar_stele.concat("," + String.valueOf(5 - this.numarSteleArray.get(i)));
					}
				}
			} else {
				numar_stele = null;
			}

			// Same conversion as the star list, but with 4 minus the index. For example, [3,1]
			// sorts to [1,3] and becomes "1,3". A null or empty list gives null.
			if (this.numarDolariArray != null && this.numarDolariArray.size() != 0) {
				Collections.sort(this.numarDolariArray);
				this.numar_dolari = "";
				for (int i = this.numarDolariArray.size() - 1; i >= 0; i--) {
					if (i == this.numarDolariArray.size() - 1) {
						this.numar_dolari = this.numar_dolari.concat(String.valueOf(4 - this.numarDolariArray.get(i)));
					} else {
						this.numar_dolari = this.numar_dolari.concat("," + String.valueOf(4 - this.numarDolariArray.get(i)));
					}
				}
			} else {
				numar_dolari = null;
			}
		} else {
			CampuriFiltrare.id_Categ = null;
			CampuriFiltrare.like_in_titlu = null;
			CampuriFiltrare.numar_dolari = null;
			CampuriFiltrare.numar_stele = null;

			CampuriFiltrare.promotii = null;
			CampuriFiltrare.rx = null;
			CampuriFiltrare.sorteazaDupa = null;
			CampuriFiltrare.ascDesc = null;

			CampuriFiltrare.locatie_deshisa = null;
		}
		super.onCreate(savedInstanceState);

		imageLoader = new ImageLoader(this);
		rxModified = null;

		prefs = getSharedPreferences("com.quaterio.solleno", Context.MODE_PRIVATE);
		// The bar defaults to visible. The show and hide buttons persist the choice in setAction.
		isFiltreazaVisible = prefs.getBoolean(filtreazaVisible, true);

		if (isFiltreazaVisible) {
			ll_sortare_filtrare.setVisibility(View.VISIBLE);
			btn_service_in_area_show.setVisibility(View.GONE);
		} else {
			ll_sortare_filtrare.setVisibility(View.GONE);
			btn_service_in_area_show.setVisibility(View.VISIBLE);
		}

		// Only the footer spinner is attached. It is hidden whenever a load returns fewer than 20
		// items.
		addFooterHeader();

		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications notifications = new DBNotifications();
			// Marks the stored push entry as viewed. A missing "push_entry" extra becomes 0.
			notifications.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
		// Change Title
		setTitle("");
		getInfoFromServer();

	}

	/**
	 * Attaches the scroll-edge callbacks to the current adapter. Each callback does its fetch on a
	 * new thread and switches to the UI thread for spinners and adapter updates.
	 */
	public void setListener() {
		adapter.setOnTopDetect(new ServiceInAreaAdapter.OnTopDetectListener() {

			@Override
			public void onTopDetect() {

				Thread tup = new Thread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								spinner_header.setVisibility(View.VISIBLE);
							}
						});

						// The old size is captured before addItemsUp, because that call replaces
						// the contents of gsdps.
						int sizeOld = gsdps.size();

						final boolean itemsAdded = addItemsUp();
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// addItemsUp posted its replace runnable to the UI thread before
								// this one. Runnables posted to the UI thread run in order, so
								// gsdps already holds the new items when its size is read here.
								int sizeNew = gsdps.size();
								if (itemsAdded) {
									adapter.notifyDataSetChanged(sizeOld, sizeNew);
								}

								spinner_header.setVisibility(View.GONE);
							}

						});

					}
				});

				tup.start();

			}
		});

		adapter.setOnDownDetect(new ServiceInAreaAdapter.OnDownDetectListener() {
			@Override
			public void onDownDetect() {

				final Thread tdown = new Thread(new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								spinner_footer.setVisibility(View.VISIBLE);

							}
						});

						// Load data
						final boolean itemsAdded = addItemsDown();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Update adapter
								if (itemsAdded) {
									adapter.notifyDataSetChanged();
								}
								spinner_footer.setVisibility(View.GONE);
							}
						});
					}
				});
				// The thread is started through the base helper with no progress bar. The footer
				// spinner acts as the progress indicator instead.
				startThreadAndReconnectOnOk(tdown, ServiceInArea.this, null);

			}
		});

	}

	/**
	 * Fetches the next page only when the count is a multiple of 20, meaning every page so far
	 * came back full. For example, 40 items requests the page in page, while 35 returns false with
	 * no request. synchronized keeps two bottom loads on this activity from overlapping. Errors
	 * show a dialog and return false, but page has already advanced.
	 */
	public synchronized boolean addItemsDown() {

		if (gsdps.size() % 20 == 0) {
			ArrayList<LocatieDinCategorie> newItems = new ArrayList<LocatieDinCategorie>();

			try {
				newItems = this.gls.getLocatiiByLocalisastion(this.id_Categ, String.valueOf(this.lat), String.valueOf(this.lon),
						this.rx, this.numar_dolari, this.numar_stele, this.promotii, this.sorteazaDupa, String.valueOf(page++),
						String.valueOf(20), this.like_in_titlu, this.ascDesc, this.screenResolution, Storage.C2DM,
						this.locatie_deschisa);


				if (newItems.size() > 0) {
					// The list is captured now, so the page is added to the list it was requested
					// for, even if a reload replaces gsdps before the runnable runs. true is
					// returned before the append runs, and the caller's notify is queued after it.
					final ArrayList<LocatieDinCategorie> target = gsdps;
					final ArrayList<LocatieDinCategorie> added = newItems;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							target.addAll(added);
						}
					});
					return true;
				}
			} catch (Exception e) {
				MyDialog.showError(this, e.getMessage());
				e.printStackTrace();
			}

		}
		return false;
	}

	public boolean addItemsUp() {
		ArrayList<LocatieDinCategorie> newItems = new ArrayList<LocatieDinCategorie>();
		try {
			// Only with 20 or fewer items, this refetches from page 0 with a page size equal to
			// the current count. The result replaces what gsdps holds rather than being appended.
			if (gsdps.size() <= 20) {

				newItems = this.gls.getLocatiiByLocalisastion(this.id_Categ, String.valueOf(this.lat), String.valueOf(this.lon),
						this.rx, this.numar_dolari, this.numar_stele, this.promotii, this.sorteazaDupa, String.valueOf(0),
						String.valueOf(gsdps.size()), this.like_in_titlu, this.ascDesc, this.screenResolution, Storage.C2DM,
						this.locatie_deschisa);



			}
		} catch (Exception e) {
			MyDialog.showError(this, e.getMessage());
			e.printStackTrace();
		}
		// After an exception, newItems is still the empty list, so the method returns false. With
		// more than 20 items no request is made, so it also returns false.
		if (newItems.size() > 0) {
			final ArrayList<LocatieDinCategorie> target = gsdps;
			final ArrayList<LocatieDinCategorie> loaded = newItems;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					target.clear();
					target.addAll(loaded);
				}
			});
			return true;
		}
		return false;
	}

	@Override
	public void initialize() throws Exception {
		pb = (ProgressBar) findViewById(R.id.pb);

		tv_adresa_locatia_mea = (TextView) findViewById(R.id.tv_adresa_locatia_mea);
		tv_arata_locatii = (TextView) findViewById(R.id.tv_arata_locatii);
		tv_locatia_mea = (TextView) findViewById(R.id.tv_locatia_mea);
		ll_servicii_auto = (ListView) findViewById(R.id.rl_servicii_auto);
		btn_raza = (Button) findViewById(R.id.btn_raza);
		btn_service_in_area_show = (Button) findViewById(R.id.btn_service_in_area_show);
		ll_sortare_filtrare = (LinearLayout) findViewById(R.id.ll_sortare_filtrare);
		btn_service_in_area_filtrare = (Button) findViewById(R.id.btn_service_in_area_filtrare);
		btn_service_in_area_sortare = (Button) findViewById(R.id.btn_service_in_area_sortare);
		btn_service_in_area_hide = (Button) findViewById(R.id.btn_service_in_area_hide);

		dialog1xLV = new Dialog(this);
		dialog1xLV.setTitle("Raza");
		dialog1xLV.setContentView(R.layout.dialogwith1listview);

		bt_dialog1lv_salveaza = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		lv_dialog1lv = (ListView) dialog1xLV.findViewById(R.id.lv_dialog1lv);

		progress_spinner_footer = getLayoutInflater().inflate(R.layout.progress_spinner_footer, null);
		progress_spinner_header = getLayoutInflater().inflate(R.layout.progress_spinner_header, null);
		spinner_footer = (ProgressBar) progress_spinner_footer.findViewById(R.id.progressBar1);
		spinner_header = (ProgressBar) progress_spinner_header.findViewById(R.id.progressBar1);

		ll_servicii_auto.addHeaderView(getLayoutInflater().inflate(R.layout.services_in_area_search_form, null));
		searchInput = (EditText) findViewById(R.id.searchInput);
		// Every edit calls startSearch. While a debounce task is pending, further calls do
		// nothing.
		searchInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				startSearch();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		searchInput.setOnKeyListener(new EditText.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isProceeded = false;

				// Only the ACTION_DOWN of Enter is consumed. It hides the keyboard and starts a
				// search; every other key is passed on.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							searchInput.clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

							startSearch();
							isProceeded = true;
							break;

						default:
							break;
					}
				}

				return isProceeded;
			}
		});
	}

	public void addFooterHeader() {
		ll_servicii_auto.addFooterView(progress_spinner_footer);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the filter screen. Result code 1 applies the returned filters; any other
		// code resets them and reloads.
		if (requestCode == 1) {
			shouldUpdateLocationListing = false;
			if (resultCode == 1) {
				rx = data.getStringExtra("raza");
				numarSteleArray = data.getIntegerArrayListExtra("numar_stele");
				numarDolariArray = data.getIntegerArrayListExtra("numar_dolari");

				// A missing extra becomes false, not null.
				locatie_deschisa = data.getBooleanExtra("locatie_deschisa", false);
				promotii = data.getStringExtra("promotii");
				like_in_titlu = data.getStringExtra("like_in_titlu");

				if (this.numarSteleArray != null && this.numarSteleArray.size() != 0) {
					Collections.sort(this.numarSteleArray);
					this.numar_stele = "";
					for (int i = this.numarSteleArray.size() - 1; i >= 0; i--) {
						if (i == this.numarSteleArray.size() - 1) {
							this.numar_stele = this.numar_stele.concat(String.valueOf(5 - this.numarSteleArray.get(i)));
						} else {
							this.numar_stele = this.numar_stele.concat("," + String.valueOf(5 - this.numarSteleArray.get(i)));
						}
					}
				} else {
					numar_stele = null;
				}

				if (this.numarDolariArray != null && this.numarDolariArray.size() != 0) {
					Collections.sort(this.numarDolariArray);
					this.numar_dolari = "";
					for (int i = this.numarDolariArray.size() - 1; i >= 0; i--) {
						if (i == this.numarDolariArray.size() - 1) {
							this.numar_dolari = this.numar_dolari.concat(String.valueOf(4 - this.numarDolariArray.get(i)));
						} else {
							this.numar_dolari = this.numar_dolari.concat("," + String.valueOf(4 - this.numarDolariArray.get(i)));
						}
					}
				} else {
					numar_dolari = null;
				}

				// The filter screen leaves the filtered first page ready here, so no request is
				// made. page is set to 2 so the next bottom load asks for the following page. An
				// empty list leaves the current adapter in place.
				gsdps = VizibleLocation.locatiiFiltrate;

				if (gsdps.size() != 0) {
					if (gsdps.size() < 20)
						spinner_footer.setVisibility(View.GONE);
					pb.setVisibility(View.GONE);
					if (adapter != null){
						adapter.closeSensors();
					}
					page = 2;
					adapter = new ServiceInAreaAdapter(ServiceInArea.this, gsdps, titleCateg, ll_servicii_auto, 5, promotiiArray,
							VizibleLocation.bannereFiltrare);

					setListener();
					ll_servicii_auto.setAdapter(adapter);
				}
			} else {
				// Resets the radius and all filters to their defaults, then reloads. The sort
				// choice is kept.
				rx = "10";
				numar_stele = null;
				numar_dolari = null;
				promotii = null;
				like_in_titlu = null;
				numarSteleArray = null;
				numarDolariArray = null;
				numar_dolari = null;
				numar_stele = null;

				locatie_deschisa = null;

				getInfoFromServer();
			}

		}

		try {
			// Request 2 is the map screen. A reload happens only when it left a radius that
			// differs from rx. Any exception here is ignored.
			if (requestCode == 2 && rxModified != null && !rx.equals(rxModified)) {

				rx = rxModified;
				btn_raza.setText(rx + " km");
				getInfoFromServer();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void setAction() throws Exception {

		btn_service_in_area_show.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_sortare_filtrare.setVisibility(View.VISIBLE);
				// commit writes the flag to storage at once, so the next onCreate reads the same
				// visibility.
				prefs.edit().putBoolean(filtreazaVisible, true).commit();
				btn_service_in_area_show.setVisibility(View.GONE);
			}
		});

		btn_service_in_area_hide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ll_sortare_filtrare.setVisibility(View.GONE);
				prefs.edit().putBoolean(filtreazaVisible, false).commit();
				btn_service_in_area_show.setVisibility(View.VISIBLE);
			}
		});

		btn_service_in_area_filtrare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Sends the current filter state to the filter screen. Its answer returns to
				// onActivityResult as request 1.
				Intent filtrareIntent = new Intent(ServiceInArea.this, FiltrareActivity.class);

				filtrareIntent.putExtra("raza", rx);
				filtrareIntent.putIntegerArrayListExtra("numar_stele", numarSteleArray);
				filtrareIntent.putIntegerArrayListExtra("numar_dolari", numarDolariArray);

				filtrareIntent.putExtra("promotii", promotii);
				filtrareIntent.putExtra("sortareDupa", sorteazaDupa);
				filtrareIntent.putExtra("ascDesc", ascDesc);

				filtrareIntent.putExtra("id_categorie", ServiceInArea.this.id_Categ);
				filtrareIntent.putExtra("like_in_titlu", like_in_titlu);
				filtrareIntent.putExtra("locatie_deschisa", locatie_deschisa);

				activity.analyticsUtils.trackUiAction("locatie_filtrare_" + titleCateg);

				startActivityForResult(filtrareIntent, 1);

			}
		});

		// The list adapter and listeners are rebuilt each time the dialog opens. Tapping a row
		// only marks it. Save maps positions 0 to 4 to no sort, rating asc, rating desc,
		// rating_pret asc and rating_pret desc, then reloads through updateLocatiaMea.
		btn_service_in_area_sortare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<String> sorteazaElement;

				sorteazaElement = new ArrayList<String>();
				sorteazaElement.add("Raza");
				sorteazaElement.add("Recenzie crescator");
				sorteazaElement.add("Recenzie descrescator");
				sorteazaElement.add("Pret crescator");
				sorteazaElement.add("Pret descrescator");

				activity.analyticsUtils.trackUiAction("locatie_sortare_" + titleCateg);
				final SelectedAdapter leftAdapter = new SelectedAdapter(ServiceInArea.this, sorteazaElement);
				lv_dialog1lv.setAdapter(leftAdapter);
				if (selectedkmPosition != -1) {
					leftAdapter.setSelectedPosition(selectedkmPosition);
					lv_dialog1lv.smoothScrollToPosition(selectedkmPosition);
				}

				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						selectedkmPosition = position;
						leftAdapter.setSelectedPosition(position);

					}
				});

				bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (selectedkmPosition == 0) {
							sorteazaDupa = null;
							ascDesc = null;
						}
						if (selectedkmPosition == 1) {
							sorteazaDupa = "rating";
							ascDesc = "asc";
						}
						if (selectedkmPosition == 2) {
							sorteazaDupa = "rating";
							ascDesc = "desc";
						}

						if (selectedkmPosition == 3) {
							sorteazaDupa = "rating_pret";
							ascDesc = "asc";
						}
						if (selectedkmPosition == 4) {
							sorteazaDupa = "rating_pret";
							ascDesc = "desc";
						}
						updateLocatiaMea(lat, lon);

						dialog1xLV.cancel();

					}
				});

				dialog1xLV.show();

			}
		});

	}

	/**
	 * isDownloadingData stays true from here until the posted runnable has set up the new adapter,
	 * and startSearch waits on it. The worker first geocodes the address, then resets page to 1
	 * and requests 20 items. If the request throws, gsdps is left as the empty list created just
	 * before it.
	 */
	public void getInfoFromServer() {

		isDownloadingData = true;

		Thread t = new Thread() {
			@Override
			public void run() {
				try {

					updateLocatie(lat, lon);

					page = 1;
					int pepagina = 20;

					gsdps = new ArrayList<LocatieDinCategorie>();
					gsdps = gls.getLocatiiByLocalisastion(id_Categ, String.valueOf(lat), String.valueOf(lon), rx,
							numar_dolari, numar_stele, promotii, sorteazaDupa, String.valueOf(page++), String.valueOf(pepagina),
							like_in_titlu, ascDesc, screenResolution, Storage.C2DM, locatie_deschisa);

				} catch (Exception e) {
					MyDialog.showError(ServiceInArea.this, e.getMessage());
					
					e.printStackTrace();
				}

				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (gsdps == null) {
							gsdps = new ArrayList<LocatieDinCategorie>();
						}
						// A full page of 20 means more may follow, so the footer stays visible
						// only then.
						if (gsdps.size() < 20) {
							spinner_footer.setVisibility(View.GONE);
						}

						if (adapter != null) {
							adapter.closeSensors();
						}

						// The title comes from the first item's category, so an empty result keeps
						// the previous title.
						if (gsdps.size() > 0 && gsdps.get(0).getCategory_title() != null) {
							titleCateg = gsdps.get(0).getCategory_title();
							setTitle(titleCateg);
						}

						// While search text is present, the adapter gets no banner.
						adapter = new ServiceInAreaAdapter(ServiceInArea.this, gsdps, titleCateg, ll_servicii_auto, 5,
								promotiiArray,
								searchInput.getText().toString().length() > 0 ? null : gls.getBanner());

						setListener();
						ll_servicii_auto.setAdapter(adapter);
						pb.setVisibility(View.GONE);
						isDownloadingData = false;

					}
				});
			}
		};

		startThreadAndReconnectOnOk(t, this, pb);
	}

	@Override
	public Activity getActivity() {
		return ServiceInArea.this;
	}

	@Override
	public void NotifyAdapter() {
		if (adapter != null) {

			adapter.closeSensors();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public Set<ArrowDirectionLinearLayout> getSetVisible() {
		return null;
	}

	/**
	 * Setting empty text fires afterTextChanged and so starts a search. If like_in_titlu was not
	 * already empty, the list reloads without the title filter.
	 */
	public void onCancelSearchBtnPressed(View v) {
		searchInput.setText("");

		searchInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}

	public void onClearInputSearchBtnPressed(View v) {
		searchInput.setText("");
	}

	/**
	 * Debounces search input. The task polls every 500 ms until the text matches the previous poll
	 * and no load is running. Typing "a" then "ab" stores "a", then "ab", then stops once "ab"
	 * repeats. A reload happens only when the text differs from like_in_titlu ignoring case, so
	 * "AB" after "ab" does nothing. onPostExecute starts the next task straight away, so input
	 * typed during a reload is picked up after it ends.
	 */
	void startSearch() {
		if (!isSearching) {
			isSearching = true;
			new AsyncTask<Void, Void, Void>() {
				protected void onPreExecute() { }

				protected Void doInBackground(Void... params) {
					// Wait until the input stops changing and no download is running
					while (!searchInput.getText().toString().equalsIgnoreCase(lastSearchString) || isDownloadingData) {
						lastSearchString = searchInput.getText().toString();
						Log.e("SERVICE_IN_AREA", "*** Searching for  = " + lastSearchString);
						try {
							Thread.sleep(500);
						} catch (Exception e) {
							Log.e("THREAD SLEEP", "*** EXCEPTION *** " + e.getLocalizedMessage());
						}
					}

					if (!lastSearchString.equalsIgnoreCase(like_in_titlu)) {
						like_in_titlu = lastSearchString;
						runOnUiThread(new Runnable() { public void run() { getInfoFromServer(); } });
					}

					return null;
				}

				protected void onPostExecute(Void result) {
					isSearching = false;
					searchInput.requestFocus();
					startSearch();
				}
			}.execute();
		}
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_map_button;
	}

	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			try {
				analyticsUtils.trackUiAction("locatie_harta_"+id_Categ);

				Intent intent = new Intent(ServiceInArea.this,LocatiiPeHartaActivity.class);

				intent.putExtra("adresaCurenta", adr);
				intent.putExtra("titleCateg", titleCateg);
				intent.putExtra("idCateg", id_Categ);
				intent.putExtra("rx", Integer.parseInt(rx));

				LocationVariabliles.locatiidincateg = gsdps;
				LocatiiPeHartaActivity.baseActivity = this;
				startActivityForResult(intent, 2);
			} catch (Exception e) {
			}
		} else if(command.checkName("ACTIONBAR_HOME_BUTTON")) {
			if(isFromNotifications()) {
				Intent intent = new Intent(this,SolleNoActivity.class);
				startActivity(intent);
			}
			finish();
		} else {
			super.commandDispatched(command);
		}
	}

}
