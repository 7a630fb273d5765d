/*
 * Shows one location's detail screen and lets the user phone it. initialize fills the title,
 * address and image from the launching intent's extras, and setAction wires the buttons. onCreate
 * records the screen size and hands a worker thread to the base class; that thread fetches the
 * location's details by the "locatieid" extra. The worker then posts a task through mHandler that
 * stores the location's phone number in fix or mobil, and the call button reads those two fields.
 * Both action bar buttons close the screen.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.listadapters.ImageLoader;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.services.GetLocatiiService;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

public class LocationMap extends BaseActivity {

	TextView tv_locatii_categorii_titlu;
	TextView tv_locatii_categorii_subtitlu;
	ProgressBar pb_cell_locatii_categorii_loadingImage;
	ImageView iv_cell_locatii_categorii_poza;
	LinearLayout ll_servicii_auto;
	private Button btn_suna;
	private Button btn_route;
	private String titleCateg;
	private TextView tv_title;
	TextView tv_adresa_locatia_mea;

	ArrayList<LocatieDinCategorie> gsdps;
	ImageLoader imageLoader;

	LocatieDetalii gl;
	public ArrayList<String> tel;
	public String fix;
	public String mobil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.harta_locatie);
		super.onCreate(savedInstanceState);
		WindowManager wm = (WindowManager) getSystemService(this.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// A 480 by 800 display gives "480x800", which is sent with the id to getLocatieById.
		screenResolution = String.valueOf(width) + "x"
				+ String.valueOf(height);
		// Created before the fetch so that gl is not null when the posted task runs after
		// getLocatieById has thrown.
		gl = new LocatieDetalii();
		Thread t = new Thread() {
			@SuppressWarnings("static-access")
			public void run() {
				GetLocatiiService gls = new GetLocatiiService(
						LocationMap.this);

				try {
					// A missing extra gives the default -1, and the empty-string concatenation
					// sends it as the text "-1".
					gl = gls.getLocatieById("" + getIntent().getIntExtra("locatieid", -1), screenResolution);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Posted whether or not the fetch succeeded, so it may read details from the empty
				// object created in onCreate.
				mHandler.post(new Runnable() {
					public void run() {

						tel = gl.getPhone();

						try {
							// With an empty list the call button is hidden, and the following
							// get(0) throws IndexOutOfBoundsException. The empty catch absorbs it,
							// so fix and mobil keep their earlier values.
							if (tel.size() == 0) {
								btn_suna.setVisibility(View.GONE);
							}
							
							// For the list [null, "m"], mobil becomes "m". For a list holding only
							// null, get(1) throws and the catch absorbs it.
							if (tel.get(0) != null) {
								fix = tel.get(0);
							}else{
								mobil = tel.get(1);
							}
						} catch (Exception e) {
						}

					}
				});
			}
		};
		// The worker is not started here; startThreadAndReconnectOnOk is given the thread and this
		// activity.
		startThreadAndReconnectOnOk(t, this, null);

	}

	@Override
	public void initialize() throws Exception {
		imageLoader = new ImageLoader(this);

		// The "titlu" extra becomes the action bar title, while "getTitle" and "getAdress" fill
		// the two text lines below.
		titleCateg = getIntent().getStringExtra("titlu");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(titleCateg);

		tv_locatii_categorii_titlu = (TextView) findViewById(R.id.tv_locatii_categorii_titlu);
		tv_locatii_categorii_titlu.setText(getIntent().getStringExtra(
				"getTitle"));

		tv_locatii_categorii_subtitlu = (TextView) findViewById(R.id.tv_locatii_categorii_subtitlu);
		tv_locatii_categorii_subtitlu.setText(getIntent().getStringExtra(
				"getAdress"));
		pb_cell_locatii_categorii_loadingImage = (ProgressBar) findViewById(R.id.pb_cell_locatii_categorii_loadingImage);
		iv_cell_locatii_categorii_poza = (ImageView) findViewById(R.id.iv_cell_locatii_categorii_poza);
		iv_cell_locatii_categorii_poza.setTag(getIntent().getStringExtra(
				"getImage"));

		// The URL is passed together with the target view and its progress bar, so ImageLoader
		// gets both views it needs to show the picture.
		imageLoader.DisplayImage(getIntent().getStringExtra("getImage"),
				activity, iv_cell_locatii_categorii_poza,
				pb_cell_locatii_categorii_loadingImage);

		btn_suna = (Button) findViewById(R.id.btn_suna);
		btn_route = (Button) findViewById(R.id.btn_route);
		tv_adresa_locatia_mea = (TextView) findViewById(R.id.tv_adresa_locatia_mea);
		ll_servicii_auto = (LinearLayout) findViewById(R.id.rl_servicii_auto);
	}

	@Override
	public void setAction() throws Exception {
		btn_suna.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				try {
					// prefer the fixed line, fall back to the mobile number
					if (fix != null) {
						// ACTION_CALL dials straight away and needs the CALL_PHONE permission. Any
						// failure to start it is shown to the user by the catch below.
						Intent call = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + fix));
						startActivity(call);
					} else {
						Intent call = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + mobil));
						startActivity(call);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// The exception text is shown briefly, so a failed call still gives the user
					// feedback instead of failing silently.
					Toast.makeText(LocationMap.this, e.toString(),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		btn_route.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			}
		});

	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_favorite_button;
	}

	@Override
	public void commandDispatched(Command command) {
		// The right and home action bar buttons both close the screen. Any other command goes to
		// the base class.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			finish();
		} else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		} else {
			super.commandDispatched(command);
		}
	}

}
