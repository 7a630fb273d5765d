/*
 * Lets the user edit an existing location's details and submit them from an Android screen. On
 * creation the form is filled from VizibleLocation.locatieDetalii, and a background thread loads
 * the location categories into the list of a picker dialog. Text watchers keep a String field in
 * step with each EditText; a blank entry becomes null, and the small close buttons clear both the
 * field and the String. A map activity started for a result can replace the coordinates. The
 * action-bar save command checks that a name and category are present, builds the schedule text,
 * then sends everything through EditLocationService on a worker thread while a progress dialog is
 * shown.
 */
package com.quaterio.solleno;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.CategoriiDeLocatii;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.services.EditLocationService;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.Storage;
import com.solleno.storage.VizibleLocation;
import com.solleno.utils.MyDialog;

import java.io.IOException;
import java.util.ArrayList;

import net.zenvevik.android.components.Command;

import org.json.JSONException;

public class EditeazaLocatieActivity extends BaseActivity {
	

	/**
	 * All twelve edit fields, in a fixed order: name, street, number, town, county, the three
	 * schedule fields, phone, email, website, other info. The array is static, so it holds the
	 * views of whichever instance last ran initialize(). dispatchTouchEvent checks touches against
	 * it.
	 */
	public static EditText [] editFields = new EditText[12];
	/**
	 * Values sent on save, each kept in step with its widget by a listener in setAction(). Null
	 * means "not filled"; for the two coordinates it also means "unchanged" once commandDispatched
	 * has compared them with the loaded ones.
	 */
	private String program,location_name,latitude_location,longitude_location,categorieid,inactivate,
	street,street_no,town,county,email,website,luni_vineri,sambata,duminica,phone,comment;
	private EditText edt_editeaza_denumirea,edt_editeaza_street,edt_editeaza_street_no,edt_editeaza_town,
	edt_editeaza_county,edt_editeaza_luni_vineri,edt_editeaza_sambata,edt_editeaza_duminica,edt_editeaza_telefon,
	edt_editeaza_website,edt_editeaza_email,edt_alte_informatii;
	private TextView txt_editeaza_tip_locatie;
	private Button btn_editeaza_denumirea_close,btn_editeaza_tip_locatie_close,btn_editeaza_street_close,
	btn_editeaza_street_no_close,btn_editeaza_town_close,btn_editeaza_county_close,btn_editeaza_luni_vineri_close,
	btn_editeaza_sambata_close,btn_editeaza_luni_duminica,btn_editeaza_telefon_close,btn_editeaza_email_close,
	btn_editeaza_website_close,btn_editeaza_tip_harta,bt_dialog1lv_salveaza;
	private CheckBox cb_editeaza_locatie_non_stop,cb_editeaza_locatie_inchisa;
	private LocatieDetalii locatieDetalii;
	/**
	 * Category titles shown in the picker list, filled in the same order as serviciiDefinite so a
	 * list position is also an index into it.
	 */
	private ArrayList<String> pretminim = new ArrayList<String>();
	private Dialog dialog,dialog1xLV;
	private ListView lv_dialog1lv;
	public ArrayList<CategoriiDeLocatii> serviciiDefinite;
	SelectedAdapter leftAdapter;
	/**
	 * Index of the chosen category in serviciiDefinite, or -1 while nothing is chosen.
	 */
	private int selectedTipLocatiePosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before initialize() looks up its views with findViewById,
		// and the views used further down are only assigned there.
		setContentView(R.layout.editeaza_locatia);
		// Keeps the soft keyboard hidden when the screen opens, even though the first field is an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		setTitle(R.string.editeaza_locatia);
		
		// Categories are fetched off the main thread; the adapter and list view are then touched
		// only inside the runnable posted to mHandler, which runs on the UI thread.
		Thread t = new Thread(new Runnable() {
			GetLocatiiService gls = new GetLocatiiService(EditeazaLocatieActivity.this);

			@Override
			public void run() {
				// Any failure is printed and leaves serviciiDefinite null, so the posted runnable
				// returns early and the picker list stays empty.
				try {
					serviciiDefinite = gls.getCategoriiLocatii();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						if (serviciiDefinite == null)
							return;
						for (int i = 0; i < serviciiDefinite.size(); i++)
							pretminim.add(String.valueOf(serviciiDefinite.get(i).getTitle()));

						leftAdapter = new SelectedAdapter(EditeazaLocatieActivity.this,pretminim);
						lv_dialog1lv.setAdapter(leftAdapter);
						
						// Preselects the location's current category in the picker. Ids are
						// compared as integers, so "07" and "7" match; the loop does not stop at
						// the first hit, so the last matching entry wins.
						if(VizibleLocation.locatieDetalii!=null)
						{
							if(locatieDetalii.getId_location_category()!=null) {
								for(int i=0; i<serviciiDefinite.size(); i++) {
									if(serviciiDefinite.get(i).getId()!=null && Integer.parseInt(serviciiDefinite.get(i).getId()) == Integer.parseInt(locatieDetalii.getId_location_category())){
										selectedTipLocatiePosition=i;
										leftAdapter.setSelectedPosition(selectedTipLocatiePosition);
										lv_dialog1lv.smoothScrollToPosition(selectedTipLocatiePosition);	
									}
								}
							}
						}
					}
				});
			}
		});
		
		startThreadAndReconnectOnOk(t, this, null);
		
		// Only when a location was handed over through VizibleLocation is the form prefilled;
		// otherwise locatieDetalii stays null here.
		if(VizibleLocation.locatieDetalii!=null)
		{
			this.locatieDetalii = VizibleLocation.locatieDetalii;
				if(locatieDetalii.getTitle() != null) {
					edt_editeaza_denumirea.setText(locatieDetalii.getTitle());
					btn_editeaza_denumirea_close.setVisibility(View.VISIBLE);
				}
				
				if(locatieDetalii.getCategory() != null){
					txt_editeaza_tip_locatie.setText(locatieDetalii.getCategory());
					// The category id is taken together with the title, so a location that already
					// has a category can be saved without opening the picker.
					categorieid = locatieDetalii.getId_location_category();
				}

				if(locatieDetalii.getCity() != null) {
					edt_editeaza_town.setText(locatieDetalii.getCity());
					btn_editeaza_town_close.setVisibility(View.VISIBLE);
				}

				if(locatieDetalii.getCounty() != null) {
					edt_editeaza_county.setText(locatieDetalii.getCounty());
					btn_editeaza_county_close.setVisibility(View.VISIBLE);
				}

				// Only the first phone number is shown; the email and website blocks below do the
				// same with their first entry.
				if((locatieDetalii.getPhone() != null && locatieDetalii.getPhone().size()>0) && locatieDetalii.getPhone().get(0) != null) {
					edt_editeaza_telefon.setText(locatieDetalii.getPhone().get(0));
					btn_editeaza_telefon_close.setVisibility(View.VISIBLE);
				}

				if((locatieDetalii.getEmail() != null && locatieDetalii.getEmail().size()>0) && locatieDetalii.getEmail().get(0) != null) {
					edt_editeaza_email.setText(locatieDetalii.getEmail().get(0));
					btn_editeaza_email_close.setVisibility(View.VISIBLE);
				}

				if((locatieDetalii.getWebsite() != null && locatieDetalii.getWebsite().size()>0) && locatieDetalii.getWebsite().get(0) != null) {
					edt_editeaza_website.setText(locatieDetalii.getWebsite().get(0));
					btn_editeaza_website_close.setVisibility(View.VISIBLE);
				}

				if(locatieDetalii.getStreet() != null){
					edt_editeaza_street.setText(locatieDetalii.getStreet());
					btn_editeaza_street_close.setVisibility(View.VISIBLE);
				}

				// A street number whose text contains "null" in any letter case, such as "NULL" or
				// "Null", is treated as missing and not shown.
				if(locatieDetalii.getStreet_no() != null && !locatieDetalii.getStreet_no().toUpperCase().contains("NULL")){
					edt_editeaza_street_no.setText(locatieDetalii.getStreet_no());
					btn_editeaza_street_no_close.setVisibility(View.VISIBLE);
				}

				// The loaded coordinates become the current ones; the save step compares them with
				// the originals again to decide whether to send them.
				if(locatieDetalii.getLatitude() != null)
					latitude_location = locatieDetalii.getLatitude();

				if(locatieDetalii.getLongitude() != null)
					longitude_location = locatieDetalii.getLongitude();

				// Opening hours are not loaded: the form always starts in non-stop mode, with the
				// three schedule fields and their close buttons disabled, matching what the
				// checkbox listener does when checked.
				cb_editeaza_locatie_non_stop.setChecked(true);
				program = "non-stop";
				
				edt_editeaza_duminica.setEnabled(false);
				edt_editeaza_sambata.setEnabled(false);
				edt_editeaza_luni_vineri.setEnabled(false);
				btn_editeaza_luni_vineri_close.setEnabled(false);
				btn_editeaza_sambata_close.setEnabled(false);
				btn_editeaza_luni_duminica.setEnabled(false);
			}
		}

	@Override
	public void initialize() throws Exception {
		// Binds every widget and fills editFields. It must run before setAction() attaches
		// listeners and before onCreate writes into the fields, since all of them stay null until
		// this point.
		btn_editeaza_denumirea_close = (Button) findViewById(R.id.btn_editeaza_denumirea_close);
		btn_editeaza_tip_locatie_close = (Button) findViewById(R.id.btn_editeaza_tip_locatie_close);
		btn_editeaza_street_close = (Button) findViewById(R.id.btn_editeaza_street_close);
		btn_editeaza_street_no_close = (Button) findViewById(R.id.btn_editeaza_street_no_close);
		btn_editeaza_town_close = (Button) findViewById(R.id.btn_editeaza_town_close);
		btn_editeaza_county_close = (Button) findViewById(R.id.btn_editeaza_county_close);
		btn_editeaza_luni_vineri_close = (Button) findViewById(R.id.btn_editeaza_luni_vineri_close);
		btn_editeaza_sambata_close = (Button) findViewById(R.id.btn_editeaza_sambata_close);
		btn_editeaza_luni_duminica = (Button) findViewById(R.id.btn_editeaza_luni_duminica);
		btn_editeaza_telefon_close = (Button) findViewById(R.id.btn_editeaza_telefon_close);
		btn_editeaza_email_close = (Button) findViewById(R.id.btn_editeaza_email_close);
		btn_editeaza_website_close = (Button) findViewById(R.id.btn_editeaza_website_close);
		cb_editeaza_locatie_inchisa = (CheckBox) findViewById(R.id.cb_editeaza_locatie_inchisa);
		
		txt_editeaza_tip_locatie = (TextView) findViewById(R.id.txt_editeaza_tip_locatie);
		
		edt_editeaza_denumirea = (EditText) findViewById(R.id.edt_editeaza_denumirea);
		editFields[0] = edt_editeaza_denumirea; 
		edt_editeaza_street = (EditText) findViewById(R.id.edt_editeaza_street);
		editFields[1] = edt_editeaza_street;
		edt_editeaza_street_no = (EditText) findViewById(R.id.edt_editeaza_street_no);
		editFields[2] = edt_editeaza_street_no ;
		edt_editeaza_town = (EditText) findViewById(R.id.edt_editeaza_town);
		editFields[3] = edt_editeaza_town;
		edt_editeaza_county = (EditText) findViewById(R.id.edt_editeaza_county);
		editFields[4] = edt_editeaza_county;
		btn_editeaza_tip_harta = (Button) findViewById(R.id.btn_editeaza_tip_harta);
		
		cb_editeaza_locatie_non_stop = (CheckBox) findViewById(R.id.cb_editeaza_locatie_non_stop);
		
		edt_editeaza_luni_vineri = (EditText) findViewById(R.id.edt_editeaza_luni_vineri);
		editFields[5] = edt_editeaza_luni_vineri;
		edt_editeaza_sambata = (EditText) findViewById(R.id.edt_editeaza_sambata);
		editFields[6] = edt_editeaza_sambata;
		edt_editeaza_duminica = (EditText) findViewById(R.id.edt_editeaza_duminica);
		editFields[7] = edt_editeaza_duminica;
		edt_editeaza_telefon = (EditText) findViewById(R.id.edt_editeaza_telefon);
		editFields[8] = edt_editeaza_telefon;
		edt_editeaza_email = (EditText) findViewById(R.id.edt_editeaza_email);
		editFields[9] = edt_editeaza_email;
		edt_editeaza_website = (EditText) findViewById(R.id.edt_editeaza_website);
		editFields[10] = edt_editeaza_website;
		
		edt_alte_informatii = (EditText) findViewById(R.id.edt_alte_informatii);
		editFields[11] = edt_alte_informatii;

		// dialog
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_preloader);
		TextView tv_dialog_preloader_text = (TextView) dialog.findViewById(R.id.tv_dialog_preloader_text);
		tv_dialog_preloader_text.setText("Datele locatiei sunt trimise spre validare.");
		
		// Category picker: a list of titles plus a save button. The list is filled later by the
		// category-loading thread.
		dialog1xLV = new Dialog(this);
		dialog1xLV.setTitle("Tip locatie:");
		dialog1xLV.setContentView(R.layout.dialogwith1listview);
		bt_dialog1lv_salveaza = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		lv_dialog1lv = (ListView) dialog1xLV.findViewById(R.id.lv_dialog1lv);
		lv_dialog1lv.setSelector(R.drawable.listselector);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==5 && resultCode==1) {
			latitude_location = data.getStringExtra("latitudine");
			longitude_location = data.getStringExtra("longitude");
		}
	}
	
	@Override
	public void setAction() throws Exception {

		// Opens the map picker with the current coordinates. Its request code, 5, must match the
		// check in onActivityResult.
		btn_editeaza_tip_harta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditeazaLocatieActivity.this,EditeazaPozitiaPeHartaActivity.class);
				intent.putExtra("latitudine", latitude_location);
				intent.putExtra("longitudine", longitude_location);
				startActivityForResult(intent, 5);
			}
		});

		// Checking non-stop sets program to "non-stop" and locks the three schedule fields and
		// their close buttons; unchecking clears program and unlocks them. The day texts typed
		// earlier are kept in their Strings either way.
		cb_editeaza_locatie_non_stop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if (isChecked) {
					program = "non-stop";
					edt_editeaza_duminica.setEnabled(false);
					edt_editeaza_sambata.setEnabled(false);
					edt_editeaza_luni_vineri.setEnabled(false);

					btn_editeaza_luni_vineri_close.setEnabled(false);
					btn_editeaza_sambata_close.setEnabled(false);
					btn_editeaza_luni_duminica.setEnabled(false);
				}
				else {
					program = null;
					edt_editeaza_duminica.setEnabled(true);
					edt_editeaza_sambata.setEnabled(true);
					edt_editeaza_luni_vineri.setEnabled(true);

					btn_editeaza_luni_vineri_close.setEnabled(true);
					btn_editeaza_sambata_close.setEnabled(true);
					btn_editeaza_luni_duminica.setEnabled(true);
				}
			}			
		});
		
		// The "closed" box sets inactivate to "1" and disables every other input except itself, so
		// it can still be unchecked. inactivate stays null until the box is first toggled.
		cb_editeaza_locatie_inchisa.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					inactivate = "1";
					edt_alte_informatii.setEnabled(false);
					edt_editeaza_county.setEnabled(false);
					edt_editeaza_denumirea.setEnabled(false);
					edt_editeaza_duminica.setEnabled(false);
					edt_editeaza_email.setEnabled(false);
					edt_editeaza_luni_vineri.setEnabled(false);
					edt_editeaza_sambata.setEnabled(false);
					edt_editeaza_street.setEnabled(false);
					edt_editeaza_street_no.setEnabled(false);
					edt_editeaza_telefon.setEnabled(false);
					txt_editeaza_tip_locatie.setEnabled(false);
					edt_editeaza_town.setEnabled(false);
					edt_editeaza_website.setEnabled(false);
					
					btn_editeaza_tip_harta.setEnabled(false);
					cb_editeaza_locatie_non_stop.setEnabled(false);
					
					btn_editeaza_county_close.setEnabled(false);
					btn_editeaza_denumirea_close.setEnabled(false);
					btn_editeaza_email_close.setEnabled(false);
					btn_editeaza_luni_vineri_close.setEnabled(false);
					btn_editeaza_luni_duminica.setEnabled(false);
					btn_editeaza_sambata_close.setEnabled(false);
					btn_editeaza_street_close.setEnabled(false);
					btn_editeaza_street_no_close.setEnabled(false);
					btn_editeaza_telefon_close.setEnabled(false);
					btn_editeaza_tip_locatie_close.setEnabled(false);
					btn_editeaza_town_close.setEnabled(false);
					btn_editeaza_website_close.setEnabled(false);
				}
				else {
					// Unchecking re-enables everything first, then locks the schedule again if
					// non-stop is still checked. Without this second step the blanket re-enable
					// would unlock the day fields while non-stop is on.
					inactivate = "0";
					edt_alte_informatii.setEnabled(true);
					edt_editeaza_county.setEnabled(true);
					edt_editeaza_denumirea.setEnabled(true);
					edt_editeaza_duminica.setEnabled(true);
					edt_editeaza_email.setEnabled(true);
					edt_editeaza_luni_vineri.setEnabled(true);
					edt_editeaza_sambata.setEnabled(true);
					edt_editeaza_street.setEnabled(true);
					edt_editeaza_street_no.setEnabled(true);
					edt_editeaza_telefon.setEnabled(true);
					txt_editeaza_tip_locatie.setEnabled(true);
					edt_editeaza_town.setEnabled(true);
					edt_editeaza_website.setEnabled(true);
					
					btn_editeaza_tip_harta.setEnabled(true);
					cb_editeaza_locatie_non_stop.setEnabled(true);
					
					btn_editeaza_county_close.setEnabled(true);
					btn_editeaza_denumirea_close.setEnabled(true);
					btn_editeaza_email_close.setEnabled(true);
					btn_editeaza_luni_vineri_close.setEnabled(true);
					btn_editeaza_luni_duminica.setEnabled(true);
					btn_editeaza_sambata_close.setEnabled(true);
					btn_editeaza_street_close.setEnabled(true);
					btn_editeaza_street_no_close.setEnabled(true);
					btn_editeaza_telefon_close.setEnabled(true);
					btn_editeaza_tip_locatie_close.setEnabled(true);
					btn_editeaza_town_close.setEnabled(true);
					btn_editeaza_website_close.setEnabled(true);
					
					if(cb_editeaza_locatie_non_stop.isChecked()) {
						program = "non-stop";
						edt_editeaza_duminica.setEnabled(false);
						edt_editeaza_sambata.setEnabled(false);
						edt_editeaza_luni_vineri.setEnabled(false);

						btn_editeaza_luni_vineri_close.setEnabled(false);
						btn_editeaza_sambata_close.setEnabled(false);
						btn_editeaza_luni_duminica.setEnabled(false);
					}
				}
			}
		});
		
		// A tap only marks the row; the category takes effect when the dialog's save button is
		// pressed.
		lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				leftAdapter.setSelectedPosition(position);
				selectedTipLocatiePosition = position;
			}
		});
		
		bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With nothing marked (-1), the dialog just closes and the current category is
				// left as it was.
				if(selectedTipLocatiePosition!=-1)
				{
					for (int i = 0; i < serviciiDefinite.size(); i++) {
						// The list position is also the index into serviciiDefinite.
						if(i == selectedTipLocatiePosition)
						{
							CategoriiDeLocatii categorie = serviciiDefinite.get(i);
							txt_editeaza_tip_locatie.setText(categorie.getTitle());
							// After a choice the category's close button is hidden, so clearing it
							// again needs a fresh pick from this dialog.
							btn_editeaza_tip_locatie_close.setVisibility(View.GONE);
							categorieid = categorie.getId();
							dialog1xLV.cancel();
							break;
						}
					}
				} else dialog1xLV.cancel();
			}
		});

		// The only place location_name is set from typing. Text of spaces alone, for example "
		// ", matches the whitespace pattern and becomes null, which later blocks saving.
		edt_editeaza_denumirea.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// "(\\s)*" matches the whole string only when it is all whitespace, so any visible
				// character keeps the text as typed, surrounding spaces included.
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					location_name = s.toString();
					btn_editeaza_denumirea_close.setVisibility(View.VISIBLE);
				} else {
					location_name = null;
					btn_editeaza_denumirea_close.setVisibility(View.GONE);
				}
			}
		});
		
		// Tapping the category text opens the picker instead of allowing free typing.
		txt_editeaza_tip_locatie.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog1xLV.show();
			}
		});

		edt_editeaza_street.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					street = s.toString();
					btn_editeaza_street_close.setVisibility(View.VISIBLE);
				} else {
					street = null;
					btn_editeaza_street_close.setVisibility(View.GONE);
				}
			}
		});

		edt_editeaza_street_no.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					// Same rule as the name: blank text clears street_no and hides its close
					// button, and anything else stores the raw text.
					if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
						street_no = s.toString();
						btn_editeaza_street_no_close.setVisibility(View.VISIBLE);
					} else {
						street_no = null;
						btn_editeaza_street_no_close.setVisibility(View.GONE);
					}
			}
		});
		
		edt_editeaza_town.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
					if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
						town = s.toString();
						btn_editeaza_town_close.setVisibility(View.VISIBLE);
					} else {
						town = null;
						btn_editeaza_town_close.setVisibility(View.GONE);
					}
			}
		});
		
		edt_editeaza_county.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					county = s.toString();
					btn_editeaza_county_close.setVisibility(View.VISIBLE);
				} else {
					county = null;
					btn_editeaza_county_close.setVisibility(View.GONE);
				}
			}
		});

		edt_editeaza_luni_vineri.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The day-range texts are stored separately and only combined into program at save
				// time, when non-stop is off.
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					luni_vineri = s.toString();
					btn_editeaza_luni_vineri_close.setVisibility(View.VISIBLE);
				} else {
					luni_vineri = null;
					btn_editeaza_luni_vineri_close.setVisibility(View.GONE);
				}
			}
		});

		edt_editeaza_sambata.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					sambata = s.toString();
					btn_editeaza_sambata_close.setVisibility(View.VISIBLE);
				} else {
					sambata = null;
					btn_editeaza_sambata_close.setVisibility(View.GONE);
				}
			}
		});

		edt_editeaza_duminica.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Sunday's close button is btn_editeaza_luni_duminica, despite its name; it is
				// also the one disabled by non-stop mode.
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					duminica = s.toString();
					btn_editeaza_luni_duminica.setVisibility(View.VISIBLE);
				} else {
					duminica = null;
					btn_editeaza_luni_duminica.setVisibility(View.GONE);
				}
			}
		});
		
		edt_editeaza_telefon.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					phone = s.toString();
					btn_editeaza_telefon_close.setVisibility(View.VISIBLE);
				} else {
					phone = null;
					btn_editeaza_telefon_close.setVisibility(View.GONE);
				}
			}
		});

		edt_editeaza_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*"))
				{
					email = s.toString();
					btn_editeaza_email_close.setVisibility(View.VISIBLE);
				} else 
				{
					email = null;
					btn_editeaza_email_close.setVisibility(View.GONE);
				}
			}
		});
		
		edt_editeaza_website.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) {
					website = s.toString();
					btn_editeaza_website_close.setVisibility(View.VISIBLE);
				} else {
					website = null;
					btn_editeaza_website_close.setVisibility(View.GONE);
				}
			}
		});

		edt_alte_informatii.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Other information has no close button, so only the String is updated.
				if (s.length() > 0 && !s.toString().matches("(\\s)*")) 
					comment = s.toString();
				else
					comment = null;
			}
		});

		// Btn x
		btn_editeaza_county_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_county.setText("");
				county = null;
			}
		});

		btn_editeaza_denumirea_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_denumirea.setText("");
				location_name = null;
			}
		});

		btn_editeaza_email_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				email = null;
				edt_editeaza_email.setText("");
			}
		});

		btn_editeaza_luni_vineri_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_luni_vineri.setText("");
				luni_vineri = null;
			}
		});

		btn_editeaza_luni_duminica.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_duminica.setText("");
				duminica = null;
			}
		});

		btn_editeaza_sambata_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_sambata.setText("");
				sambata = null;
			}
		});

		btn_editeaza_street_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_street.setText("");
				street = null;
			}
		});

		btn_editeaza_street_no_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_street_no.setText("");
				street_no = null;
			}
		});

		btn_editeaza_telefon_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_telefon.setText("");
				phone = null;
			}
		});

		// The category has no watcher, so this handler clears categorieid itself and hides its own
		// button; saving then requires picking a category again.
		btn_editeaza_tip_locatie_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txt_editeaza_tip_locatie.setText("");
				categorieid = null;
				btn_editeaza_tip_locatie_close.setVisibility(View.GONE);
			}
		});

		btn_editeaza_town_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edt_editeaza_town.setText("");
				town = null;
			}
		});

		btn_editeaza_website_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				website = null;
				edt_editeaza_website.setText("");
			}
		});

	}
	
	public EditText[] getFields() {
		return editFields;
	}
	
	/**
	 * Converts the view's top-left corner to screen coordinates, matching the raw coordinates of a
	 * MotionEvent. The bounds are exclusive: for a view at x=100 with width 200, x=100 and x=300
	 * count as outside and 101 to 299 as inside.
	 */
	private boolean isPointInsideView(float x, float y, View view) {
		int location[] = new int[2];
		view.getLocationOnScreen(location);
		int viewX = location[0];
		int viewY = location[1];

		// point is inside view bounds
		return ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view.getHeight())));
	}

	/**
	 * Time of the last press, written on ACTION_DOWN.
	 */
	long touchDownTime;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				touchDownTime = SystemClock.elapsedRealtime();
				break;
			// Only ACTION_UP decides; moves and cancels fall through to super untouched.
			case MotionEvent.ACTION_UP: {
				// get EditText list
				EditText[] textFields = getFields();

				if(textFields != null && textFields.length > 0){
					boolean clickIsOutsideEditTexts = true;

					// go through all the fields of the array and check if
					// the click occurred inside of them
					for (EditText field : textFields) {

						// does the event occur inside the borders of this field?
						if (isPointInsideView(ev.getRawX(), ev.getRawY(), field)) {

							// the click occurred inside an edit field. do
							// nothing here
							clickIsOutsideEditTexts = false;
							break;
						}
					}

					// click occurred outside of the EditText fields
					if (clickIsOutsideEditTexts) {

						// dismiss the keyboard
						InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

						// hide keyboard for each of the EditText fields in the array
						for (EditText field : textFields) {
							// The keyboard is hidden through each field's window token. All fields
							// share this activity's window, so any one of them would serve.
							imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
						}
					}
				}else{
					// Reached only when editFields is empty; with a length of zero the loop does
					// nothing.
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

					if(textFields != null){
						for (EditText field : textFields) {
							imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
						}
					}
				}
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_save_button;
	}

	@Override
	public void commandDispatched(Command command) {
		
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			activity.analyticsUtils.trackUiAction("locatie_post_edit_"+locatieDetalii.getId());
				
			// unchanged coordinates are not sent again
			if(latitude_location != null && longitude_location != null && locatieDetalii.getLatitude() != null && locatieDetalii.getLongitude() != null && Double.parseDouble(latitude_location) == Double.parseDouble(locatieDetalii.getLatitude()) && Double.parseDouble(longitude_location) == Double.parseDouble(locatieDetalii.getLongitude())) {
				latitude_location = null;
				longitude_location = null;
			}
			
			// Saving requires a non-blank name and a chosen category; otherwise only the message
			// below is shown and nothing is sent.
			if(!(location_name == null || categorieid == null)) {
				if(cb_editeaza_locatie_non_stop.isChecked())
					program = "NON-STOP";
				else
					program = "luni-vineri:" + luni_vineri + ", sambata" + sambata + ", duminica" + duminica;
				
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
					// Errors are printed and the user is told the save failed. The progress dialog
					// is cancelled whether or not the request succeeded.
					boolean sent = false;
					try {
						// The service is created and dropped straight away, so the request is made
						// entirely inside its constructor. lat, lon and Storage.C2DM are passed
						// through as they are.
						new EditLocationService(EditeazaLocatieActivity.this, locatieDetalii.getId(),inactivate, location_name,
								 categorieid, county, town, street, street_no, latitude_location,
								 longitude_location, program, phone, email, website, comment,String.valueOf(lat),String.valueOf(lon),Storage.C2DM);
						sent = true;
						
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					final boolean saved = sent;
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								dialog.cancel();
								if(!saved)
									MyDialog.showMessage(EditeazaLocatieActivity.this, "Datele locatiei nu au putut fi trimise.");
							}
						});
						}
							});
					// The progress dialog is shown only when this call returns true; the worker's
					// posted runnable cancels it afterwards.
					if(startThreadAndReconnectOnOk(t, this, null)) {
						dialog.show();
				}
			}
			else
				MyDialog.showMessage(this, "Campurile denumire si tip locatie sunt obligatorii.");
		}else if(command.checkName("ACTIONBAR_HOME_BUTTON")) {
			// Back in the action bar simply closes the screen, discarding any edits.
			finish();
		}
		else super.commandDispatched(command);
	}
}
