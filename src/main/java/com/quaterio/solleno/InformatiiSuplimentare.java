/*
 * Activity screen where the user fills in extra vehicle details for a listing: picklists for
 * doors, gearbox, traction, seats, air conditioning, color, pollution class, first registration
 * and condition, two yes/no radio pairs, a free-text field and four groups of feature checkboxes.
 * Every value lives in static fields of CampuriPostareAnunt. onCreate reads them to refill the
 * form, the dialogs and radio listeners write them as the user picks, and
 * saveInformatiiSuplimentare writes the checkboxes and text. initialize fills the option lists,
 * finds the views and builds two reusable dialogs, and setAction wires the handlers that load each
 * list into a dialog. Leaving through back or either action bar button saves before finishing.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.solleno.listadapters.SelectedAdapterRulaj;
import com.solleno.storage.CampuriPostareAnunt;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

/**
 * Holds no values of its own between visits. The form is rebuilt from CampuriPostareAnunt each
 * time onCreate runs, and everything the user picks is written back there.
 */
public class InformatiiSuplimentare extends BaseActivity{
    /**
     * Display labels for each picklist. A label's position plus one is the code stored in
     * CampuriPostareAnunt, so reordering or inserting entries changes what stored codes mean.
     */
    ArrayList<String> nrlocuri;
    ArrayList<String> cutieviteze;
    ArrayList<String> tractiune;
    ArrayList<String> ac;
    ArrayList<String> culoare;
	ArrayList<String> clasapoluare;
	/**
	 * Month labels for the left column of the registration dialog; the year labels for the right
	 * column are copied from anPanaLa in initialize.
	 */
	ArrayList<String> primainmatriculareluna;
	ArrayList<String> primainmatricularean;
	ArrayList<String> staregenerala;
	ArrayList<String> numarusi;
	
	/**
	 * One single-list dialog is shared by every picklist. Each opening swaps in its own adapter,
	 * item listener and save listener, so whichever field was tapped last decides what the save
	 * button writes.
	 */
	private Dialog dialog1xLV;
	/**
	 * Two-list dialog used only for first registration, with months on the left and years on the
	 * right.
	 */
	private Dialog dialog2xLV;
	private Button bt_dialog1lv_salveaza;
	
	private ListView dialogLeftListView;
	private ListView dialogRigthListview;
	private Button dialogSaveButton;
	
	/**
	 * Index of the highlighted row in each picklist, or -1 when nothing has been chosen on this
	 * screen. The values survive between dialog openings, so reopening a list shows the last
	 * choice. selectedAnulMinimPosition indexes the month list and selectedAnulMaximPosition the
	 * year list.
	 */
	public int selectedNrUsiPosition = -1;
	public int selectedCutieVitezePosition = -1;
	public int selectedTractiunePosition = -1;
	public int selectedNrLocuriPosition = -1;
	public int selectedAerConditionatPosition = -1;
	public int selectedCuloarePosition = -1;
	public int selectedClasaPoluarePosition = -1;
	public int selectedStareGeneralaPosition = -1;
	public int selectedAnulMinimPosition = -1;
	public int selectedAnulMaximPosition = -1;

	private ListView lv_dialog1lv;
	
	//top part
	private TextView tv_sup_info_numar_usi;
	private TextView tv_sup_info_cutie_viteze;
	private TextView tv_sup_info_tractiune;
	private TextView tv_sup_info_numar_locuri;
	private TextView tv_sup_info_aer_conditionat;
	private TextView tv_sup_info_culoare;
	private TextView tv_sup_info_clasa_poluare;
	private TextView tv_sup_info_prima_inmatriculare;
	private TextView tv_sup_info_stare_generala;
	
	//middle part - date suplimentare
	private RadioButton rb_sup_info_tva_deductibil_da;
	private RadioButton rb_sup_info_tva_deductibil_nu;
	
	private EditText et_sup_info_varianta;
	
	private RadioButton rb_sup_info_pret_negociabil_da;
	private RadioButton rb_sup_info_pret_negociabil_nu;
	
	//bottom part - checkboxes
	
	// comfort
	private CheckBox chk_alarma;
	private CheckBox chk_computer_de_bord;
	private CheckBox chk_cruise_control;
	private CheckBox chk_cuplaj_de_remorca;
	private CheckBox chk_gps;
	private CheckBox incalzire_auxiliara;
	private CheckBox inchidere_centralizata;
	private CheckBox proiectoare;
	private CheckBox scaune_electrice;
	private CheckBox scaune_incalzite;
	private CheckBox servodirectie;
	private CheckBox trapa;
	
	
	// security
	private CheckBox abs;
	private CheckBox esp;
	private CheckBox faruri_xenon;
	private CheckBox filtru_de_particule;
	private CheckBox airbag;
	
	//alte optiuni
	private CheckBox culoare_metalizata;
	private CheckBox jante_de_aliaj;
	private CheckBox senzor_de_parcare;
	
	//alte dotari
	private CheckBox carte_service;
	private CheckBox comenzi_volan;
	private CheckBox oglinzi_electrice;
	private CheckBox radio_cd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The lines below rely on the option lists and
		// views from initialize already existing by the time super.onCreate returns; otherwise
		// these fields would still be null here.
		setContentView(R.layout.suplimentar_information);
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.is);
		

		// Keeps the soft keyboard closed when the screen opens, even though the form contains an
		// EditText.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Stored codes are 1-based positions, so one is subtracted to find the label. For example,
		// seats "3" gives index 2, which is "4 locuri" in nrlocuri. A code outside the list's
		// range would throw here.
		if(CampuriPostareAnunt.seats != null){
			tv_sup_info_numar_locuri.setText(nrlocuri.get(Integer.parseInt(CampuriPostareAnunt.seats) - 1));
		}
		
		if(CampuriPostareAnunt.doors != null){
			tv_sup_info_numar_usi.setText(numarusi.get(Integer.parseInt(CampuriPostareAnunt.doors) - 1));
		}
		
		if(CampuriPostareAnunt.gearbox !=null){
			tv_sup_info_cutie_viteze.setText(cutieviteze.get(Integer.parseInt(CampuriPostareAnunt.gearbox) - 1));
		}
		
		if(CampuriPostareAnunt.traction != null){
			tv_sup_info_tractiune.setText(tractiune.get(Integer.parseInt(CampuriPostareAnunt.traction) - 1));
		}
		
		if(CampuriPostareAnunt.ac != null){
			tv_sup_info_aer_conditionat.setText(ac.get(Integer.parseInt(CampuriPostareAnunt.ac) - 1));
		}
		
		if(CampuriPostareAnunt.color != null){
			tv_sup_info_culoare.setText(culoare.get(Integer.parseInt( CampuriPostareAnunt.color) - 1));
		}
		
		if(CampuriPostareAnunt.pollution_class != null){
			tv_sup_info_clasa_poluare.setText(clasapoluare.get(Integer.parseInt(CampuriPostareAnunt.pollution_class) - 1));
		}
		
		// Registration is stored as the finished "month year" text rather than a code, so it is
		// shown as is without a lookup.
		if(CampuriPostareAnunt.registered != null){
			tv_sup_info_prima_inmatriculare.setText(CampuriPostareAnunt.registered);
		}
		
		if(CampuriPostareAnunt.technical_condition != null){
			tv_sup_info_stare_generala.setText(staregenerala.get(Integer.parseInt(CampuriPostareAnunt.technical_condition) - 1));
		}
		
		if(CampuriPostareAnunt.deductible_vat != null){
			if (CampuriPostareAnunt.deductible_vat == "0"){
				rb_sup_info_tva_deductibil_nu.setChecked(true);
			}
			if (CampuriPostareAnunt.deductible_vat == "1"){
				rb_sup_info_tva_deductibil_da.setChecked(true);
			}
		}
		
		if(CampuriPostareAnunt.negotiable_price != null){
			if (CampuriPostareAnunt.negotiable_price == "0"){
				rb_sup_info_pret_negociabil_nu.setChecked(true);
			}
			if (CampuriPostareAnunt.negotiable_price == "1"){
				rb_sup_info_pret_negociabil_da.setChecked(true);
			}
		}
		
		if (CampuriPostareAnunt.version != null){
			et_sup_info_varianta.setText(CampuriPostareAnunt.version);
		}
		
		if(CampuriPostareAnunt.comfort != null){
			if(CampuriPostareAnunt.comfort[0] == "1024"){
				chk_alarma.setChecked(true);
			}
			if(CampuriPostareAnunt.comfort[1] == "4096"){
				chk_computer_de_bord.setChecked(true);
			}
			if(CampuriPostareAnunt.comfort[2] == "16"){
				chk_cruise_control.setChecked(true);
			}
			if(CampuriPostareAnunt.comfort[3] == "512"){
				chk_cuplaj_de_remorca.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[4] == "256")){
				chk_gps.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[5] == "2")){
				incalzire_auxiliara.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[6] == "1")){
				inchidere_centralizata.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[7] == "2048")){
				proiectoare.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[8] == "8192")){
				scaune_electrice.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[9] == "4")){
				scaune_incalzite.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[10] == "8")){
				servodirectie.setChecked(true);
			}
			if((CampuriPostareAnunt.comfort[11] == "64")){
				trapa.setChecked(true);
			}
		}
		if(CampuriPostareAnunt.security != null){
			if(CampuriPostareAnunt.security[0] == "1"){
				abs.setChecked(true);
			}
			if(CampuriPostareAnunt.security[1] == "2"){
				esp.setChecked(true);
			}
			if(CampuriPostareAnunt.security[2] == "4"){
				faruri_xenon.setChecked(true);
			}
			if(CampuriPostareAnunt.security[3] == "8"){
				filtru_de_particule.setChecked(true);
			}
			if(CampuriPostareAnunt.security[4] == "32"){
				airbag.setChecked(true);
			}
		}
		if(CampuriPostareAnunt.outdoor != null){
			if(CampuriPostareAnunt.outdoor[0] == "1"){
				culoare_metalizata.setChecked(true);
			}
			if(CampuriPostareAnunt.outdoor[1] == "2"){
				jante_de_aliaj.setChecked(true);
			}
			if(CampuriPostareAnunt.outdoor[2] == "4"){
				senzor_de_parcare.setChecked(true);
			}
		}
		if(CampuriPostareAnunt.other != null){
			if(CampuriPostareAnunt.other[0] == "256"){
				carte_service.setChecked(true);
			}
			if(CampuriPostareAnunt.other[1] == "512"){
				comenzi_volan.setChecked(true);
			}
			if(CampuriPostareAnunt.other[2] == "64"){
				oglinzi_electrice.setChecked(true);
			}
			if(CampuriPostareAnunt.other[3] == "128"){
				radio_cd.setChecked(true);
			}
		}
	}

	//init
	@Override
	public void initialize() throws Exception {
		// The picklist labels are fixed here. Their order must match the codes that the save
		// handlers in setAction write and that onCreate reads back.
		nrlocuri = new ArrayList<String>();
		nrlocuri.add("2 locuri");
		nrlocuri.add("3 locuri");
		nrlocuri.add("4 locuri");
		nrlocuri.add("5 locuri");
		nrlocuri.add("peste 5 locuri");
		
		numarusi = new ArrayList<String>();
		
		numarusi.add("una");
		numarusi.add("2 usi");
		numarusi.add("3 usi");
		numarusi.add("4 usi");
		numarusi.add("5 usi");
		numarusi.add("peste 5 usi");
		
		cutieviteze = new ArrayList<String>();
		
		cutieviteze.add("manuala");
		cutieviteze.add("automata");
		cutieviteze.add("semiautomata");
		
		tractiune = new ArrayList<String>();
		tractiune.add("fata");
		tractiune.add("spate");
		tractiune.add("integrala");

		ac = new ArrayList<String>();
		ac.add("automat");
		ac.add("manual");
		ac.add("fara aer conditionat");

		culoare = new ArrayList<String>();
		culoare.add("alb");
		culoare.add("albastru");
		culoare.add("argintiu");
		culoare.add("auriu");
		culoare.add("bej");
		culoare.add("galben");
		culoare.add("gri");
		culoare.add("maro");
		culoare.add("negru");
		culoare.add("portocaliu");
		culoare.add("rosu");
		culoare.add("verde");
		culoare.add("violet");
		culoare.add("visiniu");
		culoare.add("albastru marin");
		culoare.add("grafit");
		culoare.add("roz");
		culoare.add("alta");
		
		clasapoluare = new ArrayList<String>();
		clasapoluare.add("non euro");
		clasapoluare.add("euro 1");
		clasapoluare.add("euro 2");
		clasapoluare.add("euro 3");
		clasapoluare.add("euro 4");
		clasapoluare.add("euro 5");
		clasapoluare.add("euro 6");
		
		primainmatriculareluna = new ArrayList<String>();
		primainmatricularean = new ArrayList<String>();
		
		primainmatriculareluna.add("Ianuarie");
		primainmatriculareluna.add("Februarie");
		primainmatriculareluna.add("Martie");
		primainmatriculareluna.add("Aprilie");
		primainmatriculareluna.add("Mai");
		primainmatriculareluna.add("Iunie");
		primainmatriculareluna.add("Iulie");
		primainmatriculareluna.add("August");
		primainmatriculareluna.add("Septembrie");
		primainmatriculareluna.add("Octombrie");
		primainmatriculareluna.add("Noiembrie");
		primainmatriculareluna.add("Decembrie");
		
		// Starts at index 1, so the first entry of anPanaLa is left out of the year list.
		for(int i = 1; i < anPanaLa.length; i++){
			primainmatricularean.add(String.valueOf(anPanaLa[i]));
		}
		
		staregenerala = new ArrayList<String>();
		staregenerala.add("Avariat");
		staregenerala.add("Neavariat");
		staregenerala.add("Nou, nefolosit");
		//top part
		tv_sup_info_numar_usi = (TextView) findViewById(R.id.tv_sup_info_numar_usi);
		tv_sup_info_cutie_viteze = (TextView) findViewById(R.id.tv_sup_info_cutie_viteze);
		tv_sup_info_tractiune = (TextView) findViewById(R.id.tv_sup_info_tractiune);
		
		tv_sup_info_numar_locuri = (TextView) findViewById(R.id.tv_sup_info_numar_locuri);
		tv_sup_info_aer_conditionat = (TextView) findViewById(R.id.tv_sup_info_aer_conditionat);
		tv_sup_info_culoare = (TextView) findViewById(R.id.tv_sup_info_culoare);
		
		tv_sup_info_clasa_poluare = (TextView) findViewById(R.id.tv_sup_info_clasa_poluare);
		tv_sup_info_prima_inmatriculare = (TextView) findViewById(R.id.tv_sup_info_prima_inmatriculare);
		tv_sup_info_stare_generala = (TextView) findViewById(R.id.tv_sup_info_stare_generala);
		 
		//middle part
		rb_sup_info_tva_deductibil_da = (RadioButton) findViewById(R.id.rb_sup_info_tva_deductibil_da);
		rb_sup_info_tva_deductibil_nu = (RadioButton) findViewById(R.id.rb_sup_info_tva_deductibil_nu);
		
		et_sup_info_varianta = (EditText) findViewById(R.id.et_sup_info_varianta);
		
		rb_sup_info_pret_negociabil_da = (RadioButton)findViewById(R.id.rb_sup_info_pret_negociabil_da);
		rb_sup_info_pret_negociabil_nu = (RadioButton) findViewById(R.id.rb_sup_info_pret_negociabil_nu);
		
		//bottom part - Checkboxes
		
		//comfort 
		
		chk_alarma = (CheckBox) findViewById(R.id.chk_alarma);
		chk_computer_de_bord = (CheckBox) findViewById(R.id.chk_computer_de_bord);
		chk_cruise_control = (CheckBox) findViewById(R.id.chk_cruise_control);
		chk_cuplaj_de_remorca = (CheckBox) findViewById(R.id.chk_cuplaj_de_remorca);
		chk_gps = (CheckBox) findViewById(R.id.chk_gps);
		incalzire_auxiliara = (CheckBox) findViewById(R.id.incalzire_auxiliara);
		inchidere_centralizata = (CheckBox) findViewById(R.id.inchidere_centralizata);
		proiectoare = (CheckBox) findViewById(R.id.proiectoare);
		scaune_electrice = (CheckBox) findViewById(R.id.scaune_electrice);
		scaune_incalzite = (CheckBox) findViewById(R.id.scaune_incalzite);
		servodirectie = (CheckBox) findViewById(R.id.servodirectie);
		trapa = (CheckBox) findViewById(R.id.trapa);
		
		
		// security
		
		abs = (CheckBox) findViewById(R.id.abs);
		airbag = (CheckBox) findViewById(R.id.airbag);
		esp = (CheckBox) findViewById(R.id.esp);
		faruri_xenon = (CheckBox) findViewById(R.id.faruri_xenon);
		filtru_de_particule = (CheckBox) findViewById(R.id.filtru_de_particule);

		//alte optiuni
		culoare_metalizata = (CheckBox) findViewById(R.id.culoare_metalizata);
		jante_de_aliaj = (CheckBox) findViewById(R.id.jante_de_aliaj);
		senzor_de_parcare = (CheckBox) findViewById(R.id.senzor_de_parcare);
		
		//alte dotari
		carte_service = (CheckBox) findViewById(R.id.carte_service);
		comenzi_volan = (CheckBox) findViewById(R.id.comenzi_volan);
		oglinzi_electrice = (CheckBox) findViewById(R.id.oglinzi_electrice);
		radio_cd = (CheckBox) findViewById(R.id.radio_cd);
//------------ dialog
		
		dialog1xLV = new Dialog(this);
		dialog1xLV.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1xLV.setContentView(R.layout.dialogwith1listview);	

		bt_dialog1lv_salveaza = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		lv_dialog1lv = (ListView) dialog1xLV.findViewById(R.id.lv_dialog1lv);
		// The same row selector drawable is applied to all three dialog lists so a picked row
		// looks the same in each.
		lv_dialog1lv.setSelector(R.drawable.listselector);
		
		dialog2xLV = new Dialog(this);
		dialog2xLV.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog2xLV.setContentView(R.layout.dialogwith2listviews);
	
		dialogLeftListView = (ListView) dialog2xLV.findViewById(R.id.lv_dialog_left_list);
		dialogLeftListView.setSelector(R.drawable.listselector);
		dialogRigthListview = (ListView) dialog2xLV.findViewById(R.id.lv_dialog_rigth_list);
		dialogRigthListview.setSelector(R.drawable.listselector);
		dialogSaveButton = (Button) dialog2xLV.findViewById(R.id.bt_dialog_salveaza);

	}

	//-------------------------------------------------END-INITIALIZE------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the form and closes the screen. It returns true so the default back handling
		// does not also run; every other key goes to the superclass.
		boolean handled = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveInformatiiSuplimentare();
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
	
		return handled;
	}
	

	//set action
	@Override
	public void setAction() throws Exception {
		
		// Each picklist handler follows the same steps: build an adapter over its labels,
		// highlight and scroll to its remembered position, then replace the shared dialog's item
		// and save listeners before showing it. Those listeners must be replaced on every opening,
		// or the save button would still write the field opened before.
		tv_sup_info_numar_usi.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
				final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,numarusi);
				
				
				lv_dialog1lv.setAdapter(leftAdapter);
				// With -1 no row is highlighted, so a field that has not been chosen on this
				// screen opens with nothing selected.
				leftAdapter.setSelectedPosition(selectedNrUsiPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedNrUsiPosition);
			
				
				
				// Tapping a row only moves the highlight and remembers the index. Nothing is
				// stored until the save button is pressed.
				lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						selectedNrUsiPosition = position;
						leftAdapter.setSelectedPosition(position);
					}
				});
				
				
				bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						// Pressing save with nothing chosen leaves the stored value and label
						// untouched and just closes the dialog.
						if(selectedNrUsiPosition != -1){
						String pmin = numarusi.get(selectedNrUsiPosition);
						// Stores the position plus one. For example, picking "3 usi" at index 2
						// stores doors "3", which onCreate turns back into index 2.
						CampuriPostareAnunt.doors = String.valueOf(selectedNrUsiPosition+1);
						tv_sup_info_numar_usi.setText(pmin);
						}
						// The dialog is cancelled on every save press, stored or not.
						dialog1xLV.cancel();
						
					}
				});
				
				// The dialog shows only after the adapter and both listeners are in place, so its
				// first tap already reaches this field's handlers.
				dialog1xLV.show();
			}
		});

		tv_sup_info_cutie_viteze.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,cutieviteze);
						
					
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedCutieVitezePosition);
						lv_dialog1lv.smoothScrollToPosition(selectedCutieVitezePosition);
				
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedCutieVitezePosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedCutieVitezePosition != -1){
								String pmin = cutieviteze.get(selectedCutieVitezePosition);
								CampuriPostareAnunt.gearbox = String.valueOf(selectedCutieVitezePosition+1);
								
								tv_sup_info_cutie_viteze.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						
						
						dialog1xLV.show();
			}
		
		
		});

		tv_sup_info_tractiune.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,tractiune);
						
					
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedTractiunePosition);
						lv_dialog1lv.smoothScrollToPosition(selectedTractiunePosition);
					
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedTractiunePosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedTractiunePosition != -1){
								String pmin = tractiune.get(selectedTractiunePosition);
								CampuriPostareAnunt.traction = String.valueOf(selectedTractiunePosition+1);
								
								tv_sup_info_tractiune.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						
						dialog1xLV.show();
			}		
		
		});		

		tv_sup_info_numar_locuri.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,nrlocuri);
						
						
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedNrLocuriPosition);
						lv_dialog1lv.smoothScrollToPosition(selectedNrLocuriPosition);
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedNrLocuriPosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedNrLocuriPosition != -1){
								String pmin = nrlocuri.get(selectedNrLocuriPosition);
								CampuriPostareAnunt.seats = String.valueOf(selectedNrLocuriPosition+1);
								
								
								tv_sup_info_numar_locuri.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						
						dialog1xLV.show();
			}		
		
		});	

		tv_sup_info_aer_conditionat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,ac);
						
						
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedAerConditionatPosition);
						lv_dialog1lv.smoothScrollToPosition(selectedAerConditionatPosition);
						
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

								selectedAerConditionatPosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedAerConditionatPosition != -1){
								String pmin = ac.get(selectedAerConditionatPosition);
								CampuriPostareAnunt.ac = String.valueOf(selectedAerConditionatPosition+1);
								
								tv_sup_info_aer_conditionat.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						
						
						dialog1xLV.show();
			}		
		
		});	

		tv_sup_info_culoare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,culoare);
						
						
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedCuloarePosition);
						lv_dialog1lv.smoothScrollToPosition(selectedCuloarePosition);
			
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedCuloarePosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedCuloarePosition != -1){
								String pmin = culoare.get(selectedCuloarePosition);
								CampuriPostareAnunt.color = String.valueOf(selectedCuloarePosition+1);
								
								tv_sup_info_culoare.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						
						dialog1xLV.show();
			}		
		
		});	

		tv_sup_info_clasa_poluare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,clasapoluare);
						
						
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedClasaPoluarePosition);
						lv_dialog1lv.smoothScrollToPosition(selectedClasaPoluarePosition);
				
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedClasaPoluarePosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						

						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedClasaPoluarePosition != -1){
								String pmin = clasapoluare.get(selectedClasaPoluarePosition);
								CampuriPostareAnunt.pollution_class = String.valueOf(selectedClasaPoluarePosition+1);
								
								tv_sup_info_clasa_poluare.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						dialog1xLV.show();
			}		
		
		});			
		
		// Registration uses the two-list dialog. A month and a year are picked separately, and
		// both must be chosen before anything is stored.
		tv_sup_info_prima_inmatriculare.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						// Each opening builds new adapters, so the highlight comes only from the
						// remembered indexes and not from any earlier adapter.
						final SelectedAdapterRulaj leftAdapter = new SelectedAdapterRulaj(InformatiiSuplimentare.this, 0,primainmatriculareluna);
						final SelectedAdapterRulaj rigthAdapter = new SelectedAdapterRulaj(InformatiiSuplimentare.this, 0,primainmatricularean);
						
						
						
						dialogLeftListView.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedAnulMinimPosition);
						
						dialogLeftListView.smoothScrollToPosition(selectedAnulMinimPosition);
					
						dialogLeftListView.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								leftAdapter.setSelectedPosition(position);
						
								selectedAnulMinimPosition = position;
							}
						});
						
						
						
						dialogRigthListview.setAdapter(rigthAdapter);
						rigthAdapter.setSelectedPosition(selectedAnulMaximPosition);
						dialogRigthListview.smoothScrollToPosition(selectedAnulMaximPosition);
					
						dialogRigthListview.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								rigthAdapter.setSelectedPosition(position);
								
								selectedAnulMaximPosition = position;
							}
						});

						
						dialogSaveButton.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								// If only one column has a selection, nothing is stored and the
								// dialog still closes.
								if(selectedAnulMinimPosition != -1 && selectedAnulMaximPosition != -1){
								String pmin = primainmatriculareluna.get(selectedAnulMinimPosition);
								String pmax = primainmatricularean.get(selectedAnulMaximPosition);
								// Stores the joined label text, for example "Martie 2005" if index
								// 2 of the months and a year entry of 2005 were chosen. onCreate
								// shows this string directly.
								CampuriPostareAnunt.registered = pmin + " " + pmax;
								tv_sup_info_prima_inmatriculare.setText(pmin + " "+pmax);
						
								}
								dialog2xLV.cancel();
								
							}
						});
						dialog2xLV.show();
			}		
		
		});	
		
		tv_sup_info_stare_generala.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		
						final SelectedAdapter leftAdapter = new SelectedAdapter(InformatiiSuplimentare.this,staregenerala);
						
						
						lv_dialog1lv.setAdapter(leftAdapter);
						leftAdapter.setSelectedPosition(selectedStareGeneralaPosition);
						lv_dialog1lv.smoothScrollToPosition(selectedStareGeneralaPosition);
						
						
						
						lv_dialog1lv.setOnItemClickListener(new OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
								selectedStareGeneralaPosition = position;
								leftAdapter.setSelectedPosition(position);
							}
						});
						
						
						bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if(selectedStareGeneralaPosition != -1){
								String pmin = staregenerala.get(selectedStareGeneralaPosition);
								CampuriPostareAnunt.technical_condition = String.valueOf(selectedStareGeneralaPosition+1);
								
								tv_sup_info_stare_generala.setText(pmin);
								}
								dialog1xLV.cancel();
								
							}
						});
						dialog1xLV.show();
			}		
		
		});		
		
		
		//middle part
		
		rb_sup_info_tva_deductibil_da.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			// Each radio pair keeps itself exclusive and keeps the stored flag in step. For
			// example, checking da sets deductible_vat to "1" and unchecks nu. nu's listener then
			// fires with false, sets "1" again and re-checks da, which is already checked and so
			// fires no further change. The flag ends at "1".
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					CampuriPostareAnunt.deductible_vat = "1";
					rb_sup_info_tva_deductibil_nu.setChecked(false);
				}
				else{
					CampuriPostareAnunt.deductible_vat = "0";
					rb_sup_info_tva_deductibil_nu.setChecked(true);}
			}
		});

		// Mirror of the da listener: checking nu stores "0" and unchecks da. Unchecking nu
		// re-checks da and stores "1".
		rb_sup_info_tva_deductibil_nu.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					CampuriPostareAnunt.deductible_vat = "0";
					rb_sup_info_tva_deductibil_da.setChecked(false);
				}
				else{
					CampuriPostareAnunt.deductible_vat = "1";
					rb_sup_info_tva_deductibil_da.setChecked(true);			
				}
			}
		});

		// Unchecks nu before storing "1". nu's listener, firing with false, also stores "1", so
		// the flag ends the same whichever line runs last.
		rb_sup_info_pret_negociabil_da.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					rb_sup_info_pret_negociabil_nu.setChecked(false);
					CampuriPostareAnunt.negotiable_price = "1";
				}
				else{
					rb_sup_info_pret_negociabil_nu.setChecked(true);
					CampuriPostareAnunt.negotiable_price = "0";}
			}
		});

		// Mirror of the da listener for the price pair: checked stores "0", unchecked re-checks da
		// and stores "1".
		rb_sup_info_pret_negociabil_nu.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					rb_sup_info_pret_negociabil_da.setChecked(false);
					CampuriPostareAnunt.negotiable_price = "0";
				}
				else{
					rb_sup_info_pret_negociabil_da.setChecked(true);
					CampuriPostareAnunt.negotiable_price = "1";}			
			}
		});

	}
	
	
	//-------------------------------------------end setAction----------------------------------------------	

	
	
	public void saveInformatiiSuplimentare(){
		

		// Each save replaces the arrays with new ones. A checked box puts its fixed string in its
		// own slot, and an unchecked box leaves that slot null, so earlier values never carry
		// over. The slot index and string used for each box must match the ones onCreate tests
		// when restoring.
		CampuriPostareAnunt.comfort = new String[12];
		
		if(chk_alarma.isChecked()){
			CampuriPostareAnunt.comfort[0] = "1024";
		}
		if(chk_computer_de_bord.isChecked()){
			CampuriPostareAnunt.comfort[1] = "4096";
		}
		if(chk_cruise_control.isChecked()){
			CampuriPostareAnunt.comfort[2] = "16";
		}
		if(chk_cuplaj_de_remorca.isChecked()){
			CampuriPostareAnunt.comfort[3] = "512";	
		}
		if(chk_gps.isChecked()){
			CampuriPostareAnunt.comfort[4] = "256";
		}
		if(incalzire_auxiliara.isChecked()){
			CampuriPostareAnunt.comfort[5] = "2";
		}
		if(inchidere_centralizata.isChecked()){
			CampuriPostareAnunt.comfort[6] = "1";
		}
		if(proiectoare.isChecked()){
			CampuriPostareAnunt.comfort[7] = "2048";
		}
		if(scaune_electrice.isChecked()){
			CampuriPostareAnunt.comfort[8] = "8192";
		}
		if(scaune_incalzite.isChecked()){
			CampuriPostareAnunt.comfort[9] = "4";
		}
		if(servodirectie.isChecked()){
			CampuriPostareAnunt.comfort[10] = "8";
		}
		if(trapa.isChecked()){
			CampuriPostareAnunt.comfort[11] = "64";
		}
		
		
		
		// Five security slots, filled the same way: fixed string when checked, null otherwise.
		CampuriPostareAnunt.security = new String[5];
	
		if(abs.isChecked()){
			CampuriPostareAnunt.security[0] = "1";
		}
		if(esp.isChecked()){
			CampuriPostareAnunt.security[1] = "2";
		}
		if(faruri_xenon.isChecked()){
			CampuriPostareAnunt.security[2] = "4";
		}
		if(filtru_de_particule.isChecked()){
			CampuriPostareAnunt.security[3] = "8";
		}
		if(airbag.isChecked()){
			CampuriPostareAnunt.security[4] = "32";
		}
		
		// Three slots for the outdoor group, indexed in the same order as the checkboxes below.
		CampuriPostareAnunt.outdoor = new String[3];
		
		if(culoare_metalizata.isChecked()){
			CampuriPostareAnunt.outdoor[0] = "1";
		}
		if(jante_de_aliaj.isChecked()){
			CampuriPostareAnunt.outdoor[1] = "2";
		}
		if(senzor_de_parcare.isChecked()){
			CampuriPostareAnunt.outdoor[2] = "4";
		}

		// Four slots for the other group. The length must cover the highest index written below.
		CampuriPostareAnunt.other = new String[4];
		
		if(carte_service.isChecked()){
			CampuriPostareAnunt.other[0] = "256";
		}
		if(comenzi_volan.isChecked()){
			CampuriPostareAnunt.other[1] = "512";
		}
		if(oglinzi_electrice.isChecked()){
			CampuriPostareAnunt.other[2] = "64";
		}
		if(radio_cd.isChecked()){
			CampuriPostareAnunt.other[3] = "128";
		}
		
		if(et_sup_info_varianta.getText().toString() != null){
			// The free-text field is copied as it stands, so an empty field stores an empty
			// string.
			CampuriPostareAnunt.version = et_sup_info_varianta.getText().toString();
		}

	}
	
	 @Override
		public int getActinobarRightLayoutID() {
			// Layout placed on the right of the action bar for this screen.
			return R.layout._actionbar_save_button;
		}
	 
	 @Override
		public void commandDispatched(Command command) {
			// Both action bar buttons save the form before closing, the same way the back key
			// does. Any other command goes to the superclass.
			if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
							
				saveInformatiiSuplimentare();
				this.finish();
				
			}else if(command.checkName("ACTIONBAR_HOME_BUTTON")){
				
				saveInformatiiSuplimentare();
				this.finish();
				 
			 }else {
				super.commandDispatched(command);
			}
		}

} //--------------------------------------------END-MAIN-------------------------------------------------
