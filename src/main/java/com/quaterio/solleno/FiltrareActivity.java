/*
 * Lets the user pick filters for a category's location list and runs the filtered query. The
 * filters are a radius from a single-choice list, star ratings and price levels from multi-choice
 * lists, a promotions checkbox, a name text and a locatie_deschisa checkbox. initialize() builds
 * the lists and preloads any filters passed in the intent. setAction() wires listeners that keep
 * the selection fields and the indicator dots in step. Apply calls GetLocatiiService off the UI
 * thread and posts the outcome back through mHandler; non-empty results go into VizibleLocation
 * and the filters go back as extras with RESULT_FIRST_USER.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.solleno.listadapters.SelectedAdapterSmaller;
import com.solleno.listadapters.SelectedAdapterWithImages;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.Storage;
import com.solleno.storage.VizibleLocation;

import java.util.ArrayList;
import java.util.Collections;

import net.zenvevik.android.components.Command;

/**
 * The same extra keys (raza, numar_stele, numar_dolari, promotii, like_in_titlu, locatie_deschisa)
 * are read on entry and written on apply, so a caller can pass a previous result back in to edit
 * it.
 */
public class FiltrareActivity extends BaseActivity {

	/**
	 * Tab buttons; each tab listener leaves only its own button selected, matching the one ll_
	 * panel it makes visible.
	 */
	private Button btn_filtrareactivity_raza;
	private Button btn_filtrareactivity_pret;
	private Button btn_filtrareactivity_recenzii;
	private Button btn_filtrareactivity_nume;
	private Button btn_filtrareactivity_promotii;

	
	private LinearLayout ll_filtreazaactivity_raza;
	private LinearLayout ll_filtreazaactivity_pret;
	private LinearLayout ll_filtreazaactivity_recenzii;
	private LinearLayout ll_filtreazaactivity_nume;
	private LinearLayout ll_filtreazaactivity_promo;
	
 	private Button btn_filtreazaactivity_anuleaza;
	private Button btn_filtreazaactivity_aplica_filtre;
	
	private ListView lv_filtreazaactivity_raza;
	private ListView lv_filtreazaactivity_pret;
	private ListView lv_filtreazaactivity_recenzii;
	
	private CheckBox tb_filtreazaactivity_prmo;
	
	/**
	 * Indicator dots, shown when the matching filter differs from its default: first radius row,
	 * all ratings, all prices, promo off, empty name.
	 */
	private ImageView iv_filtreazaactivity_bulina_raza;
	private ImageView iv_filtreazaactivity_bulina_recenzii;
	private ImageView iv_filtreazaactivity_bulina_pret;
	private ImageView iv_filtreazaactivity_bulina_nume;
	private ImageView iv_filtreazaactivity_bulina_promotii;

	private EditText edt_filtreazaactivity_nume;

	SelectedAdapterSmaller leftAdapter;
	/**
	 * Multi-choice adapters built from parallel label and drawable lists of equal length.
	 */
	SelectedAdapterWithImages preturiAdapter;
	SelectedAdapterWithImages recenziiAdapter;

	/**
	 * Reset to 1 before each query and passed post-incremented, so every request asks for page 1.
	 */
	private int page;
	private GetLocatiiService gls;

	/**
	 * Written on the worker thread and read in the Runnable posted to mHandler.
	 */
	ArrayList<LocatieDinCategorie> gsdps;
	Thread t;
	/**
	 * String forms of the raza values, one per radius row; indices match selectedkmPosition.
	 */
	java.util.ArrayList<String> km;
	
	private int selectedkmPosition =0;
	/**
	 * Prefix of km[selectedkmPosition], sent as the raza extra and to the query.
	 */
	private String selectedkm=null;
	/**
	 * Stays null until the promo checkbox changes or the intent's promotii contains "1"; after
	 * that it holds "1" or "0".
	 */
	private String SelectedPromo=null;
	/**
	 * Null means no name filter is sent.
	 */
	private String SelectedNume=null;
	
	Intent returnIntent;

	ArrayList<String> recenzii;
	private ArrayList<Integer> selectedRecenziiArray = new ArrayList<Integer>(); //contine mai mult de o pozitie
	ArrayList<Drawable> recenziiDrawable;

	ArrayList<String> preturi;
	private ArrayList<Integer> selectedPretArray = new ArrayList<Integer>(); //contine mai mult de o pozitie
	ArrayList<Drawable> pretDrawables;
	
	private String sorteazaDupa; // criteriul de sortare primit prin intent
	private String id_Categ; // id-ul categoriei primit prin intent
	private String ascDesc; // ordinea de sortare primita prin intent
	

	private Boolean locatie_deschisa;
	
	/**
	 * Comma-joined value lists built on apply from the selected rows; null means no filter of that
	 * kind.
	 */
	private String numar_stele;
	private String numar_dolari;
	
	
	/*
	 * seteaza layout-ul si titlul, preia parametrii din intent
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be in place before any findViewById lookup in initialize().
		setContentView(R.layout.filtrareactivity);
		
		super.onCreate(savedInstanceState);
		

		
		
		setTitle(R.string.filtreaza_rezultate);
		
		
		
		// Needs initialize() to have assigned this button already; marks the radius tab as the
		// active one.
		btn_filtrareactivity_raza.setSelected(true); //de la inceput trebuie sa fie acest button selectat
	
		
		// preluate din intent
		sorteazaDupa = getIntent().getStringExtra("sortareDupa");
		id_Categ  = getIntent().getStringExtra("id_categorie");
		ascDesc  = getIntent().getStringExtra("ascDesc");

	}

	
	
	/*
	 * initializeaza elementele din layout; daca un filtru contine informatii
	 * se afiseaza bulina butonului respectiv
	 */
	@Override
	public void initialize() throws Exception {
		
		btn_filtrareactivity_raza = (Button)findViewById(R.id.btn_filtrareactivity_raza);
		btn_filtrareactivity_recenzii= (Button)findViewById(R.id.btn_filtrareactivity_recenzii);
		btn_filtrareactivity_pret= (Button)findViewById(R.id.btn_filtrareactivity_pret);
		btn_filtrareactivity_nume= (Button)findViewById(R.id.btn_filtrareactivity_nume);
		btn_filtrareactivity_promotii= (Button)findViewById(R.id.btn_filtrareactivity_promotii);
		
		ll_filtreazaactivity_raza = (LinearLayout) findViewById(R.id.ll_filtreazaactivity_raza);
		ll_filtreazaactivity_recenzii= (LinearLayout)findViewById(R.id.ll_filtreazaactivity_recenzii);
		ll_filtreazaactivity_pret= (LinearLayout)findViewById(R.id.ll_filtreazaactivity_pret);
		ll_filtreazaactivity_nume= (LinearLayout)findViewById(R.id.ll_filtreazaactivity_nume);
		ll_filtreazaactivity_promo= (LinearLayout)findViewById(R.id.ll_filtreazaactivity_promo);

		lv_filtreazaactivity_raza = (ListView) findViewById(R.id.lv_filtreazaactivity_raza);
		lv_filtreazaactivity_recenzii = (ListView) findViewById(R.id.lv_filtreazaactivity_recenzii);
		lv_filtreazaactivity_pret = (ListView) findViewById(R.id.lv_filtreazaactivity_pret);
		
		tb_filtreazaactivity_prmo = (CheckBox) findViewById(R.id.tb_filtreazaactivity_prmo);
		
		edt_filtreazaactivity_nume = (EditText) findViewById(R.id.edt_filtreazaactivity_nume);

		
		iv_filtreazaactivity_bulina_raza = (ImageView) findViewById(R.id.iv_filtreazaactivity_bulina_raza);
		iv_filtreazaactivity_bulina_recenzii = (ImageView) findViewById(R.id.iv_filtreazaactivity_bulina_recenzii);
		iv_filtreazaactivity_bulina_pret = (ImageView) findViewById(R.id.iv_filtreazaactivity_bulina_pret);
		iv_filtreazaactivity_bulina_nume = (ImageView) findViewById(R.id.iv_filtreazaactivity_bulina_nume);
		iv_filtreazaactivity_bulina_promotii = (ImageView) findViewById(R.id.iv_filtreazaactivity_bulina_promotii);

		btn_filtreazaactivity_anuleaza= (Button)findViewById(R.id.btn_filtreazaactivity_anuleaza);
		btn_filtreazaactivity_aplica_filtre= (Button)findViewById(R.id.btn_filtreazaactivity_aplica_filtre);


		// One row per raza entry, in the same order, so a row position indexes both.
		km = new ArrayList<String>();
		
		for (int i = 0; i < raza.length; i++) {
			km.add(String.valueOf(raza[i]));
		}
		
		leftAdapter = new SelectedAdapterSmaller(this,0,km);
		lv_filtreazaactivity_raza.setAdapter(leftAdapter);
		
		// la actualizarea unui filtru se preia raza primita prin intent
		if(getIntent().getStringExtra("raza")!=null){

			String raz =getIntent().getStringExtra("raza");

			// Checks run in order and a later match overwrites an earlier one, so "100" must not
			// count as "10" nor "200" as "20". E.g. "100" fails the first test and then sets
			// position 5. A string matching none leaves the position unchanged (0 on a fresh
			// screen). Position 0 hides the dot; every other match shows it.
			if (raz.contains("10") &&  !raz.contains("100")){
				selectedkmPosition=0;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.GONE);
			}
			if(raz.contains("20") &&  !raz.contains("200")){
				selectedkmPosition=1;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
			if(raz.contains("30")){
				selectedkmPosition=2;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
			if(raz.contains("40")){
				selectedkmPosition=3;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
			if(raz.contains("50")){
				selectedkmPosition=4;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
			if(raz.contains("100")){
				selectedkmPosition=5;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
			if(raz.contains("200")){
				selectedkmPosition=6;
				iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
			}
				
				
		}
		
		if(selectedkmPosition!=-1){
			leftAdapter.setSelectedPosition(selectedkmPosition);
			lv_filtreazaactivity_raza.smoothScrollToPosition(selectedkmPosition);
		}
		// A six-character label keeps its first three characters and any other keeps its first
		// two. Labels shorter than two characters would throw here.
		selectedkm = km.get(selectedkmPosition);
		if(selectedkm.length()==6){
			selectedkm=selectedkm.substring(0, 3);
		}
		else{
			selectedkm=selectedkm.substring(0, 2);
		}


		
		recenzii = new ArrayList<String>();
		recenzii.add("5 stele");
		recenzii.add("4 stele");
		recenzii.add("3 stele");
		recenzii.add("2 stele");
		recenzii.add("1 stea");
		recenzii.add("fara recenzii");
		// All six rows selected is the default and means no rating filter.
		selectedRecenziiArray.add(0);
		selectedRecenziiArray.add(1);
		selectedRecenziiArray.add(2);
		selectedRecenziiArray.add(3);
		selectedRecenziiArray.add(4);
		selectedRecenziiArray.add(5);
		
		recenziiDrawable = new ArrayList<Drawable>();
		// Added in the same order as the labels, from five stars down to no reviews.
		recenziiDrawable.add(getResources().getDrawable(R.drawable.rating_stars_cinci));
		recenziiDrawable.add(getResources().getDrawable(R.drawable.rating_stars_patru));
		recenziiDrawable.add(getResources().getDrawable(R.drawable.rating_stars_trei));
		recenziiDrawable.add(getResources().getDrawable(R.drawable.rating_stars_doi));
		recenziiDrawable.add(getResources().getDrawable(R.drawable.rating_stars_unu));
		recenziiDrawable.add(getResources().getDrawable(R.drawable.stars_no));
		
		recenziiAdapter = new SelectedAdapterWithImages(this,0,recenzii,recenziiDrawable);
		lv_filtreazaactivity_recenzii.setAdapter(recenziiAdapter);
		
		// la actualizarea unui filtru se preiau recenziile primite prin intent
		if(getIntent().getIntegerArrayListExtra("numar_stele")!=null){
			// A list from the intent replaces the default entirely.
			selectedRecenziiArray = getIntent().getIntegerArrayListExtra("numar_stele");
		}
		
		// Each stored index is handed to the adapter so those rows show as chosen.
		if(selectedRecenziiArray.size()!=0){
			for (int i = 0; i < selectedRecenziiArray.size(); i++) {
				recenziiAdapter.setSelectedPosition(selectedRecenziiArray.get(i));
			}
		}
		
		// Six selected rows equals the default, so the dot is hidden; any other count shows it.
		if(recenziiAdapter.getSelectedPosition().size()!=6){
			iv_filtreazaactivity_bulina_recenzii.setVisibility(View.VISIBLE);
		}
		else{
			iv_filtreazaactivity_bulina_recenzii.setVisibility(View.GONE);
		}
		

		
		preturi = new ArrayList<String>();
		preturi.add("Foarte scump");
		preturi.add("Scump");
		preturi.add("Acceptabil");
		preturi.add("Ieftin");
		preturi.add("Fara recenzii");
		// All five price rows selected is the default and means no price filter.
		selectedPretArray.add(0);
		selectedPretArray.add(1);
		selectedPretArray.add(2);
		selectedPretArray.add(3);
		selectedPretArray.add(4);
		
		pretDrawables = new ArrayList<Drawable>();
		pretDrawables.add(getResources().getDrawable(R.drawable.rating_dollar_patru));
		pretDrawables.add(getResources().getDrawable(R.drawable.rating_dollar_trei));
		pretDrawables.add(getResources().getDrawable(R.drawable.rating_dollar_doi));
		pretDrawables.add(getResources().getDrawable(R.drawable.rating_dollar_unu));
		pretDrawables.add(getResources().getDrawable(R.drawable.rating_dollar_no));
		
		preturiAdapter = new SelectedAdapterWithImages(this,0,preturi,pretDrawables);
		lv_filtreazaactivity_pret.setAdapter(preturiAdapter);

		// la actualizarea unui filtru se preiau preturile primite prin intent
		if(getIntent().getIntegerArrayListExtra("numar_dolari")!=null){
			selectedPretArray = getIntent().getIntegerArrayListExtra("numar_dolari");
		}

		if(selectedPretArray.size()!=0){
			for (int i = 0; i < selectedPretArray.size(); i++) {
				preturiAdapter.setSelectedPosition(selectedPretArray.get(i));
			}
		}
		// Five of five is the default; any other count marks the price filter as active.
		if(preturiAdapter.getSelectedPosition().size()!=5){
			iv_filtreazaactivity_bulina_pret.setVisibility(View.VISIBLE);
		}
		else{
			iv_filtreazaactivity_bulina_pret.setVisibility(View.GONE);
		}
		
		// promotiile sunt primite prin intent
		if(getIntent().getStringExtra("promotii")!=null
				&& getIntent().getStringExtra("promotii").contains("1")){
			
			// SelectedPromo is set here directly rather than through the checkbox listener.
			tb_filtreazaactivity_prmo.setChecked(true);
			SelectedPromo = "1";
			iv_filtreazaactivity_bulina_promotii.setVisibility(View.VISIBLE);
		}
		
		// A name passed in fills the text field and becomes the current name filter.
		if(getIntent().getStringExtra("like_in_titlu")!=null){
			edt_filtreazaactivity_nume.setText(getIntent().getStringExtra("like_in_titlu"));
			iv_filtreazaactivity_bulina_nume.setVisibility(View.VISIBLE);
			SelectedNume = getIntent().getStringExtra("like_in_titlu");
		}
		
		
		((CheckBox)findViewById(R.id.checkbox_locatie_deschisa))
				.setChecked(getIntent().getBooleanExtra("locatie_deschisa",false));
		
		
	}

	
	
	/*
	 * listeneri pe toate butoanele 
	 */
	@Override
	public void setAction() throws Exception {
		
		// Puts the radius, ratings, prices, name and promo controls back to their defaults, then
		// finishes with RESULT_CANCELED.
		btn_filtreazaactivity_anuleaza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				selectedkmPosition =0;
				leftAdapter.setSelectedPosition(0);
				selectedkm = km.get(selectedkmPosition);
				if(selectedkm.length()==6){
					selectedkm=selectedkm.substring(0, 3);
				}
				else{
					selectedkm=selectedkm.substring(0, 2);
				}
				if(selectedkmPosition!=0){
					iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_raza.setVisibility(View.GONE);
				}
				
				
				// Rebuilt as all six indices; emptySelected() clears the adapter first so
				// re-marking starts from nothing.
				selectedRecenziiArray= new ArrayList<Integer>();
				selectedRecenziiArray.add(0);
				selectedRecenziiArray.add(1);
				selectedRecenziiArray.add(2);
				selectedRecenziiArray.add(3);
				selectedRecenziiArray.add(4);
				selectedRecenziiArray.add(5);
				recenziiAdapter.emptySelected();

				if(selectedRecenziiArray.size()!=0){
					for (int i = 0; i < selectedRecenziiArray.size(); i++) {
						recenziiAdapter.setSelectedPosition(selectedRecenziiArray.get(i));
					}
				}
				if(recenziiAdapter.getSelectedPosition().size()!=6){
					iv_filtreazaactivity_bulina_recenzii.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_recenzii.setVisibility(View.GONE);
				}
				
				
				// Same reset for the five price rows.
				selectedPretArray= new ArrayList<Integer>();
				selectedPretArray.add(0);
				selectedPretArray.add(1);
				selectedPretArray.add(2);
				selectedPretArray.add(3);
				selectedPretArray.add(4);
				
				preturiAdapter.emptySelected();
				if(selectedPretArray.size()!=0){
					for (int i = 0; i < selectedPretArray.size(); i++) {
						preturiAdapter.setSelectedPosition(selectedPretArray.get(i));
					}
				}
				if(preturiAdapter.getSelectedPosition().size()!=5){
					iv_filtreazaactivity_bulina_pret.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_pret.setVisibility(View.GONE);
				}

				
				edt_filtreazaactivity_nume.setText("");
				tb_filtreazaactivity_prmo.setChecked(false);
				
				// The returned intent carries no extras.
				returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				finish();
			}
		});


		// Builds the return intent from the current fields and then runs the query; the screen
		// closes only when the query yields at least one location.
		btn_filtreazaactivity_aplica_filtre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnIntent = new Intent();
				returnIntent.putExtra("raza", selectedkm);
				// A full rating selection is sent as a null list so the caller sees no rating
				// filter; prices below do the same with five.
				if(selectedRecenziiArray.size()!=6){
					returnIntent.putIntegerArrayListExtra("numar_stele",selectedRecenziiArray);
				}
				else{
					returnIntent.putIntegerArrayListExtra("numar_stele",null);
				}
				returnIntent.putExtra("like_in_titlu", SelectedNume);
				returnIntent.putExtra("promotii", SelectedPromo);
				if(selectedPretArray.size()!=5){
					returnIntent.putIntegerArrayListExtra("numar_dolari",selectedPretArray);

				}
				else{
					returnIntent.putIntegerArrayListExtra("numar_dolari",null);
				}
				
				// Row i stands for 5 - i stars, and the sorted list is walked from its end so
				// values come out ascending. E.g. rows [3, 0] sort to [0, 3] and give "2,5"; the
				// "fara recenzii" row 5 gives 0. An empty or full selection gives null.
				if(selectedRecenziiArray==null || selectedRecenziiArray.size()==0 || selectedRecenziiArray.size()==6){
					numar_stele=null;
				}
				else{
					Collections.sort(selectedRecenziiArray);
					numar_stele ="";
					for (int i = selectedRecenziiArray.size()-1; i >=0; i--) {

						if(i==selectedRecenziiArray.size()-1){
							numar_stele = numar_stele.concat(String.valueOf(5-selectedRecenziiArray.get(i)));
						}
						else{
							numar_stele = numar_stele.concat(","+String.valueOf(5-selectedRecenziiArray.get(i)));
						}
					}
				}
				
				// Price row i maps to 4 - i; e.g. rows [4, 1] sort to [1, 4] and give "0,3". An
				// empty or full selection sends null.
				if(selectedPretArray==null  || selectedPretArray.size()==0 || selectedPretArray.size()==5){
					numar_dolari=null;
				}
				else{
					Collections.sort(selectedPretArray);
					numar_dolari ="";
					for (int i = selectedPretArray.size()-1; i >=0; i--) {

						if(i==selectedPretArray.size()-1){
							numar_dolari = numar_dolari.concat(String.valueOf(4-selectedPretArray.get(i)));
						}
						else{
							numar_dolari = numar_dolari.concat(","+String.valueOf(4-selectedPretArray.get(i)));
						}
					}
				}
				
				
				// Read at apply time rather than tracked by a listener.
				CheckBox cb_locatie_deschisa = (CheckBox) findViewById(R.id.checkbox_locatie_deschisa);
				locatie_deschisa = cb_locatie_deschisa.isChecked();
				returnIntent.putExtra("locatie_deschisa",locatie_deschisa);
				

				// The query runs on this worker thread; UI work is posted back through mHandler.
				t = new Thread(new Runnable() {
					public void run() {		

						// The request asks for page 1 with 20 per page, and page is left at 2.
						page=1;
						int pepagina=20;
						gls=new GetLocatiiService(FiltrareActivity.this);
						gsdps=new ArrayList<LocatieDinCategorie>();

						
						try {

							// A thrown exception is only printed, leaving gsdps as the empty list
							// set above, which the posted check treats as no results.
							gsdps = gls.getLocatiiByLocalisastion(id_Categ, String.valueOf(lat), String.valueOf(lon),
																	 selectedkm,numar_dolari, numar_stele,SelectedPromo, sorteazaDupa, String.valueOf(page++), String.valueOf(pepagina), SelectedNume, ascDesc, screenResolution,
																	 Storage.C2DM,locatie_deschisa);

						} catch (Exception e) {
							e.printStackTrace();
						}

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// Results reach the caller through the static VizibleLocation
								// fields, while the filters travel in returnIntent.
								if (gsdps != null && gsdps.size() > 0) {

									VizibleLocation.locatiiFiltrate = gsdps;

									VizibleLocation.bannereFiltrare=gls.getBanner();

									setResult(RESULT_FIRST_USER,returnIntent);
									finish();	

								} 
								else {
									// Null or empty results keep the screen open and show the
									// toast_layout view as a long toast.
									Toast toast = new Toast(FiltrareActivity.this);

									View view = getLayoutInflater().inflate(R.layout.toast_layout,null);							 
									toast.setView(view);
									toast.setDuration(Toast.LENGTH_LONG);
									toast.show();
								}

							}
						});

					}
				});
				// The thread is handed to startThreadAndReconnectOnOk instead of being started
				// here.
				startThreadAndReconnectOnOk(t, FiltrareActivity.this, null);

			}
		});
		
		// Unchecking stores "0", not null, so once the box has changed, promotii is always
		// returned with a value.
		tb_filtreazaactivity_prmo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					iv_filtreazaactivity_bulina_promotii.setVisibility(View.VISIBLE);
					SelectedPromo="1";
				}
				else{
					iv_filtreazaactivity_bulina_promotii.setVisibility(View.GONE);
					SelectedPromo="0";
				}
			}
		});
		edt_filtreazaactivity_nume.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field sets SelectedNume back to null, so the returned like_in_titlu
				// reads as null.
				if(s.length()!=0){
					iv_filtreazaactivity_bulina_nume.setVisibility(View.VISIBLE);
					SelectedNume=s.toString();
				}
				else{
					iv_filtreazaactivity_bulina_nume.setVisibility(View.GONE);
					SelectedNume=null;
				}
			}
		});
		
		lv_filtreazaactivity_raza.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Single choice: the clicked row replaces the radius and is trimmed to the same
				// prefix as in initialize(). Only row 0 hides the dot.
				selectedkmPosition = position;
				leftAdapter.setSelectedPosition(position);
				selectedkm = km.get(selectedkmPosition);

				if(selectedkm.length()== 6){
					selectedkm=selectedkm.substring(0,3);
				}
				else{
					selectedkm=selectedkm.substring(0,2);
				}

				if(selectedkmPosition!=0&& selectedkmPosition != -1){
					iv_filtreazaactivity_bulina_raza.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_raza.setVisibility(View.GONE);
				}
				
				
			}
		});
		
		lv_filtreazaactivity_pret.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// The adapter holds the multi-selection; the field is refreshed from it after each
				// click, and its size decides the dot.
				preturiAdapter.setSelectedPosition(position);

				selectedPretArray = preturiAdapter.getSelectedPosition();
				
				if(selectedPretArray.size()!=5){
					iv_filtreazaactivity_bulina_pret.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_pret.setVisibility(View.GONE);
				}
			}
		});

		lv_filtreazaactivity_recenzii.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Same for ratings, where six selected rows means no filter.
				recenziiAdapter.setSelectedPosition(position);
				
				selectedRecenziiArray = recenziiAdapter.getSelectedPosition();
				
				if(selectedRecenziiArray.size()!=6){
					iv_filtreazaactivity_bulina_recenzii.setVisibility(View.VISIBLE);
				}
				else{
					iv_filtreazaactivity_bulina_recenzii.setVisibility(View.GONE);
				}
			}
		});

		// Each tab listener shows its own panel, hides the other four and selects only its own
		// button; filter state is untouched.
		btn_filtrareactivity_raza.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_filtreazaactivity_raza.setVisibility(View.VISIBLE);
				ll_filtreazaactivity_recenzii.setVisibility(View.GONE);
				ll_filtreazaactivity_pret.setVisibility(View.GONE);
				ll_filtreazaactivity_nume.setVisibility(View.GONE);
				ll_filtreazaactivity_promo.setVisibility(View.GONE);

				btn_filtrareactivity_raza.setSelected(true);
				btn_filtrareactivity_recenzii.setSelected(false);
				btn_filtrareactivity_pret.setSelected(false);
				btn_filtrareactivity_nume.setSelected(false);
				btn_filtrareactivity_promotii.setSelected(false);
			}
		});

		btn_filtrareactivity_recenzii.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_filtreazaactivity_raza.setVisibility(View.GONE);
				ll_filtreazaactivity_recenzii.setVisibility(View.VISIBLE);
				ll_filtreazaactivity_pret.setVisibility(View.GONE);
				ll_filtreazaactivity_nume.setVisibility(View.GONE);
				ll_filtreazaactivity_promo.setVisibility(View.GONE);

				btn_filtrareactivity_raza.setSelected(false);
				btn_filtrareactivity_recenzii.setSelected(true);
				btn_filtrareactivity_pret.setSelected(false);
				btn_filtrareactivity_nume.setSelected(false);
				btn_filtrareactivity_promotii.setSelected(false);
			}
		});

		btn_filtrareactivity_pret.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_filtreazaactivity_raza.setVisibility(View.GONE);
				ll_filtreazaactivity_recenzii.setVisibility(View.GONE);
				ll_filtreazaactivity_pret.setVisibility(View.VISIBLE);
				ll_filtreazaactivity_nume.setVisibility(View.GONE);
				ll_filtreazaactivity_promo.setVisibility(View.GONE);

				btn_filtrareactivity_raza.setSelected(false);
				btn_filtrareactivity_recenzii.setSelected(false);
				btn_filtrareactivity_pret.setSelected(true);
				btn_filtrareactivity_nume.setSelected(false);
				btn_filtrareactivity_promotii.setSelected(false);
			}
		});

		btn_filtrareactivity_nume.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_filtreazaactivity_raza.setVisibility(View.GONE);
				ll_filtreazaactivity_recenzii.setVisibility(View.GONE);
				ll_filtreazaactivity_pret.setVisibility(View.GONE);
				ll_filtreazaactivity_nume.setVisibility(View.VISIBLE);
				ll_filtreazaactivity_promo.setVisibility(View.GONE);


				btn_filtrareactivity_raza.setSelected(false);
				btn_filtrareactivity_recenzii.setSelected(false);
				btn_filtrareactivity_pret.setSelected(false);
				btn_filtrareactivity_nume.setSelected(true);
				btn_filtrareactivity_promotii.setSelected(false);
			}
		});

		btn_filtrareactivity_promotii.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_filtreazaactivity_raza.setVisibility(View.GONE);
				ll_filtreazaactivity_recenzii.setVisibility(View.GONE);
				ll_filtreazaactivity_pret.setVisibility(View.GONE);
				ll_filtreazaactivity_nume.setVisibility(View.GONE);
				ll_filtreazaactivity_promo.setVisibility(View.VISIBLE);

				btn_filtrareactivity_raza.setSelected(false);
				btn_filtrareactivity_recenzii.setSelected(false);
				btn_filtrareactivity_pret.setSelected(false);
				btn_filtrareactivity_nume.setSelected(false);
				btn_filtrareactivity_promotii.setSelected(true);
			}
		});
	}
	
	
	
	
	@Override
	public void commandDispatched(Command command) {
		// The action-bar home command finishes without calling setResult, so the caller gets
		// RESULT_CANCELED and no filters; other commands go to the base class.
		if(command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		}
		else {
			super.commandDispatched(command);
		}
		
	}

}
