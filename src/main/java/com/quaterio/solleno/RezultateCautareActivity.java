/*
 * Shows search results as a list of Anunt objects, fetched by GetAnunturiService on a background
 * thread and handed back to the UI thread through handler. The criteria come from one of four
 * places, checked in order: a fleet id in the intent, a saved ParametriCautare row (by category id
 * or by token), the static CampuriCautare fields for a detailed search, or CampuriCautare for a
 * budget search. A footer button loads 20 more results at a time into the same list. The sort
 * dialog writes order fields back into CampuriCautare and reloads. The action bar save button
 * stores the last search URL on the server, then a ParametriCautare row locally.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.ParametriCautare;
import com.solleno.listadapters.RezultateCautareListAdapter;
import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.Anunt;
import com.solleno.services.CriteriiCautareService;
import com.solleno.services.GetAnunturiService;
import com.solleno.storage.CampuriCautare;
import com.solleno.storage.Storage;
import com.solleno.utils.MyDialog;
import com.ixnonia.mstd.tables.DBNotifications;

import java.io.IOException;
import java.util.ArrayList;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

import org.apache.http.client.ClientProtocolException;

public class RezultateCautareActivity extends BaseActivity{
	private ListView lv_rezultate_cautare;
	
	private TextView tv_rezultate_sorteaza; 
	private LinearLayout iv_sorteaza;
	private ProgressBar pb_rezultate_loading;
	/**
	 * Starts as an empty list, so if the first load throws, the list stays empty and the
	 * no-results dialog appears.
	 */
	private ArrayList<Anunt> anunturi=new ArrayList<Anunt>();
	/**
	 * Holds just the page fetched by the latest "next 20" click; it is merged into anunturi on the
	 * UI thread.
	 */
	private ArrayList<Anunt> anunturinoi;
	Button urmatoarele20;
	/**
	 * Number of results requested so far; it is the offset of the next page and the size asked for
	 * when a sort reloads the list.
	 */
	int count=20;
	private Handler handler;
	GetAnunturiService gas;
	private Dialog dialog1xLV;
	private ListView lv_dialog1lv;
	private Button bt_dialog1lv_salveaza; 
	private Button  bt_rezultate_sorteaza;
	int selectedSorteazaPosition;
	int fleetIdfromDescriere;
	/**
	 * 1 means anuntDinSalvariId is a search token, looked up with getCategoryByToken; any other
	 * value means it is a category id.
	 */
	int dinnotificare=0;
	private String anuntDinSalvariId;
	private String token_search;
	RezultateCautareListAdapter	rezultateAdapter;

	private Boolean tipcautare;
	
	/**
	 * Update count for the saved token from getUpdatesByToken; only the first load passes it to
	 * the adapter, while a sort reload passes 0.
	 */
	int hot=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and the progress bar used a few lines down is
		// assigned only in initialize(), so initialize() must have run against this layout by
		// then.
		setContentView(R.layout.rezultatecautare);
		super.onCreate(savedInstanceState);
		setTitle(R.string.rezultate);
		dinnotificare=getIntent().getIntExtra("dinNotificare", 0);
		tipcautare= getIntent().getBooleanExtra("tipcautare", true);
		gas=new GetAnunturiService(this);
		// -1 means the intent has no fleet id; any other value selects the fleet-only search.
		fleetIdfromDescriere=getIntent().getIntExtra("fleetIdfromDescriere", -1);
		// Null means the screen was not opened from a saved search, so the CampuriCautare fields
		// drive the search.
		anuntDinSalvariId=getIntent().getStringExtra("parametriId");	
		
		handler=new Handler();

		pb_rezultate_loading.setVisibility(View.VISIBLE);

		ArrayList<ParametriCautare> param =db.getAllSetsParameters();

		if (tipcautare) 
		{
			// cauta in tabela de parametri primul set identic cu criteriile curente
				int i = 0;
		
				// Leaves i at the first stored set whose fields all equal the current
				// CampuriCautare, or at param.size() if none match; with three sets where only the
				// second matches, i stops at 1. Null matches only null. Numeric fields go through
				// Integer.parseInt, so "020" equals "20", and non-numeric text throws
				// NumberFormatException, which nothing here catches. The stored model only has to
				// contain the current model text.
				while (i < param.size() )
				{
					if(!(((param.get(i).getId_brand() == null && CampuriCautare.id_brand == null)
							||(param.get(i).getId_brand()!=null && CampuriCautare.id_brand!=null && Integer.parseInt(param.get(i).getId_brand()) == Integer.parseInt(CampuriCautare.id_brand)))
							&&
							((param.get(i).getId_model()==null&&CampuriCautare.id_model==null)||(param.get(i).getId_model()!=null&&CampuriCautare.id_model!=null&&param.get(i).getId_model().contains(CampuriCautare.id_model)))
							&&
							((param.get(i).getPrice_min() == null && CampuriCautare.price_min == null)
							||(param.get(i).getPrice_min() != null && CampuriCautare.price_min !=null&&Integer.parseInt(param.get(i).getPrice_min()) == Integer.parseInt(CampuriCautare.price_min)))
							&&
							((param.get(i).getPrice_max() == null && CampuriCautare.price_max == null)
							||(param.get(i).getPrice_max() != null && CampuriCautare.price_max !=null&&Integer.parseInt(param.get(i).getPrice_max()) == Integer.parseInt(CampuriCautare.price_max)))
							&&
							((param.get(i).getYear_min() == null && CampuriCautare.year_min == null)
							||(param.get(i).getYear_min() != null && CampuriCautare.year_min !=null&&Integer.parseInt(param.get(i).getYear_min()) == Integer.parseInt(CampuriCautare.year_min)))
							&&
							((param.get(i).getYear_max() == null && CampuriCautare.year_max == null)
							||(param.get(i).getYear_max() != null && CampuriCautare.year_max !=null&&Integer.parseInt(param.get(i).getYear_max()) == Integer.parseInt(CampuriCautare.year_max)))
							&&
							((param.get(i).getKm_min() == null && CampuriCautare.km_min == null)
							||(param.get(i).getKm_min() != null && CampuriCautare.km_min !=null&&Integer.parseInt(param.get(i).getKm_min()) == Integer.parseInt(CampuriCautare.km_min)))
							&&
							((param.get(i).getKm_max() == null && CampuriCautare.km_max == null)
							||(param.get(i).getKm_max() != null && CampuriCautare.km_max !=null&&Integer.parseInt(param.get(i).getKm_max()) == Integer.parseInt(CampuriCautare.km_max)))
							&&
							((param.get(i).getFuel() == null && CampuriCautare.fuel == null)
							||(param.get(i).getFuel() != null && CampuriCautare.fuel !=null&&Integer.parseInt(param.get(i).getFuel()) == Integer.parseInt(CampuriCautare.fuel)))
							&&
							((param.get(i).getBody() == null && CampuriCautare.body == null)
							||(param.get(i).getBody() != null && CampuriCautare.body !=null&&Integer.parseInt(param.get(i).getBody()) == Integer.parseInt(CampuriCautare.body)))
							&&
							((param.get(i).getCountryOfOrigin() == null && CampuriCautare.countryOfOrigin == null)
							||(param.get(i).getCountryOfOrigin() != null && CampuriCautare.countryOfOrigin !=null&&Integer.parseInt(param.get(i).getCountryOfOrigin()) == Integer.parseInt(CampuriCautare.countryOfOrigin)))
							&&
							((param.get(i).getCountry() == null && CampuriCautare.country == null)
							||(param.get(i).getCountry() != null && CampuriCautare.country !=null&&Integer.parseInt(param.get(i).getCountry()) == Integer.parseInt(CampuriCautare.country)))
							&&
							((param.get(i).getFleet() == null && CampuriCautare.fleet == null)
							||(param.get(i).getFleet() != null && CampuriCautare.fleet !=null&&Integer.parseInt(param.get(i).getFleet()) == Integer.parseInt(CampuriCautare.fleet)))
							&&
							((param.get(i).getFleet_id() == null && CampuriCautare.fleet_id == null)
							||(param.get(i).getFleet_id() != null && CampuriCautare.fleet_id !=null&&Integer.parseInt(param.get(i).getFleet_id()) == Integer.parseInt(CampuriCautare.fleet_id)))
							&&
							((param.get(i).getBody2() == null && CampuriCautare.body2 == null)
							||(param.get(i).getBody2() != null && CampuriCautare.body2 !=null&&Integer.parseInt(param.get(i).getBody2()) == Integer.parseInt(CampuriCautare.body2)))
							&&
							((param.get(i).getOrderby() == null && CampuriCautare.orderby == null)						
							||(param.get(i).getOrderby() != null && CampuriCautare.orderby !=null&&param.get(i).getOrderby() == CampuriCautare.orderby))
							&&
							((param.get(i).getOrder_dir() == null && CampuriCautare.order_dir == null)
							||(param.get(i).getOrder_dir() != null && CampuriCautare.order_dir !=null&&param.get(i).getOrder_dir().equals(CampuriCautare.order_dir)))))
					
					{
						i++;
					}
					else
					{
						break;
					}
				}	
		}

		else
		{
			int i = 0;
	
			while (i < param.size() )
			{
				// A budget search compares only price_max, body and tip_sort, with the same
				// null-matches-null rule.
				if(!(
						((param.get(i).getPrice_max() == null && CampuriCautare.price_max == null)
						||(param.get(i).getPrice_max() != null && CampuriCautare.price_max !=null&&Integer.parseInt(param.get(i).getPrice_max()) == Integer.parseInt(CampuriCautare.price_max)))
						&&
						((param.get(i).getBody() == null && CampuriCautare.body == null)
						||(param.get(i).getBody() != null && CampuriCautare.body !=null&&Integer.parseInt(param.get(i).getBody()) == Integer.parseInt(CampuriCautare.body)))
						&&
						((param.get(i).getTip_sort() == null && CampuriCautare.tip_sort == null)						
						||(param.get(i).getTip_sort() != null && CampuriCautare.tip_sort !=null&&Integer.parseInt(param.get(i).getTip_sort()) == Integer.parseInt(CampuriCautare.tip_sort)))))
				
				{
					i++;
				}
				else
				{
					break;
				}
			}	
	
		}
		
		
		// Network and database work run here, off the UI thread; the first matching branch below
		// decides the request.
		Thread t = new Thread()
		{
			public void run()
			{				
				try{
					if (fleetIdfromDescriere!=-1){
						// Every criterion is null except the fleet id, passed as a string in the
						// thirteenth slot.
						anunturi=gas.startGetAnunturi(null, null, null, null, null, null, null, null, null, null, 
								null, null,String.valueOf(fleetIdfromDescriere), null, null, null, null, null, screenResolution, null);
					}else if (anuntDinSalvariId!= null){
					db =new DatabaseHandler(RezultateCautareActivity.this);
					
					ParametriCautare pc;
					if (dinnotificare==1){
						pc= db.getCategoryByToken(anuntDinSalvariId);		
					}else{
						pc=	db.getCategory(anuntDinSalvariId);
					}
					// The database is closed before the network calls below, once the saved set
					// has been read.
					db.close();
					CriteriiCautareService ccs = new CriteriiCautareService(RezultateCautareActivity.this);
					hot = ccs.getUpdatesByToken(pc.getToken_search());	
					
					// A saved set with tip_sort is rerun as a budget search; any other saved set
					// reruns the full search with its stored fields, offset and count.
					if (pc.getTip_sort()!=null){
						anunturi=gas.startGetAnunturiByBudget(pc.getPrice_max(),pc.getBody() ,pc.getTip_sort(),null, null);		
					}else{
					anunturi=gas.startGetAnunturi(pc.getId_brand(), pc.getId_model(), pc.getPrice_min(), pc.getPrice_max(), pc.getYear_min(), 
							pc.getYear_max(), pc.getKm_min(), pc.getKm_max(), pc.getFuel(), pc.getBody(), pc.getCountry(),
							pc.getFleet(), pc.getFleet_id(), pc.getBody2(), pc.getOrderby(), pc.getOrder_dir(), pc.getOffset(), pc.getCount(), screenResolution, pc.getCountryOfOrigin());
					}}else  if (tipcautare){
				        // Note that CampuriCautare.judet goes in the slot that the saved-set
				        // branch fills with getCountry().
				        anunturi = gas.startGetAnunturiMoreData(
				        		CampuriCautare.id_brand, 
				        		CampuriCautare.id_model, 
				        		CampuriCautare.price_min, 
				        		CampuriCautare.price_max, 
				        		CampuriCautare.year_min, 
				        		CampuriCautare.year_max, 
				        		CampuriCautare.km_min, 
				        		CampuriCautare.km_max,
				        		CampuriCautare.fuel, 
				        		CampuriCautare.body, 
				        		CampuriCautare.judet, 
				        		CampuriCautare.fleet, 
				        		CampuriCautare.fleet_id, 
				        		CampuriCautare.body2, 
				        		CampuriCautare.orderby, 
				        		CampuriCautare.order_dir, 
				        		CampuriCautare.offset, 
				        		CampuriCautare.count, 
				        		screenResolution, 
				        		CampuriCautare.cilindree_min, 
				        		CampuriCautare.cilindree_max,
				        		CampuriCautare.transmisie,
				        		CampuriCautare.numar_usi,
				        		CampuriCautare.culoare,
				        		CampuriCautare.stareInmatriculare,
				        		CampuriCautare.countryOfOrigin);
					}else{
						// Null offset and count go to the service for the first budget page.
						anunturi = gas.startGetAnunturiByBudget(CampuriCautare.price_max, CampuriCautare.body, CampuriCautare.tip_sort,null, null);
					}
					
				}
				catch(Exception e)
				{
					// The exception is only printed, so anunturi keeps its previous value and the
					// posted block below reports no results.
					e.printStackTrace();
				}
				
				// Views may be touched only on the UI thread; handler was created in onCreate on
				// that thread.
				handler.post(new Runnable() {					
					@Override
					public void run() {
						if (fleetIdfromDescriere!=-1){
							// Fleet results hide the sort bar.
							iv_sorteaza.setVisibility(View.GONE);
						}
						if (anuntDinSalvariId!=null){
						
						}
						pb_rezultate_loading.setVisibility(View.GONE);
						
						// Both a null list and an empty one show the same error dialog.
						if (anunturi != null) {
						if (anunturi.size()!=0){
						// The adapter is given the shared anunturi list, which is why paging can
						// add to that list and call notifyDataSetChanged.
						rezultateAdapter = new RezultateCautareListAdapter(RezultateCautareActivity.this, anunturi, true,hot,gas.getBanner());
							lv_rezultate_cautare.setAdapter(rezultateAdapter);
							// Fewer than 20 results means there is no next page; for example, 13
							// results hide the footer button.
							if (anunturi.size() < 20) {
								urmatoarele20.setVisibility(View.GONE);
							}
						}else {
							MyDialog.showError(RezultateCautareActivity.this, "Cautarea dvs. nu a returnat niciun rezultat!");
						}
						}else {
							MyDialog.showError(RezultateCautareActivity.this, "Cautarea dvs. nu a returnat niciun rezultat!");						
						}
							
					}
				});			
			}
		};
		startThreadAndReconnectOnOk(t,RezultateCautareActivity.this,pb_rezultate_loading);

		// Marks the stored notification entry as viewed; push_entry defaults to 0 when the extra
		// is missing.
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications notifications = new DBNotifications();
			notifications.setViewed(getIntent().getLongExtra("push_entry", 0));
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// SolleNoActivity.intent is a static field holding a pending intent; it is cleared after
		// starting, so a later resume does not start it again.
		if (SolleNoActivity.intent != null) {
			Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());

			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				SolleNoActivity.intent = null;
				
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
				// Cancels the notification whose id is one below
				// SollenoApplication.notificationId.
				notificationManager.cancel(SollenoApplication.notificationId - 1);
				
				Logger.e("END onCreate().createNotification");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The adapter is null when no results ever arrived, so the cache is cleared only when one
		// exists.
		if (rezultateAdapter!=null){
		rezultateAdapter.clearCache();}
		super.onDestroy();
	}
	
	@Override
	public void initialize() throws Exception {
		iv_sorteaza = (LinearLayout)findViewById(R.id.iv_sorteaza);
		tv_rezultate_sorteaza = (TextView)findViewById(R.id.tv_rezultate_sorteaza);
		pb_rezultate_loading=(ProgressBar)findViewById(R.id.pb_rezultate_loading);
		lv_rezultate_cautare = (ListView)findViewById(R.id.lv_rezultate_cautare);
		// A cache color hint of 0 makes the list's scroll cache transparent.
		lv_rezultate_cautare.setCacheColorHint(0);
		// Inflated with no parent and attached as the list footer, so it scrolls after the last
		// result.
		urmatoarele20= (Button) getLayoutInflater().inflate(R.layout.bt_urmatoare20, null);
		lv_rezultate_cautare.addFooterView(urmatoarele20);
		bt_rezultate_sorteaza=(Button)findViewById(R.id.bt_rezultate_sorteaza);		

		// The sort dialog is built once here and reused on every sort click; its list and save
		// button are filled in per click in setAction.
		dialog1xLV=new Dialog(this);
        dialog1xLV.setTitle("Ordoneaza dupa:");
        dialog1xLV.setContentView(R.layout.dialogwith1listview);
        bt_dialog1lv_salveaza=(Button)dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
        lv_dialog1lv=(ListView)dialog1xLV.findViewById(R.id.lv_dialog1lv);
        lv_dialog1lv.setSelector(R.drawable.listselector);
	}

	@Override
	public void setAction() throws Exception {
		urmatoarele20.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
			// Offset takes the old count before the bump: the first click asks from offset "20"
			// with count becoming 40, the second from "40" with count 60.
			CampuriCautare.offset=String.valueOf(count);
				count=count+20;
				// Cleared per click, so it stays null when the request fails and nothing is added.
				anunturinoi=null;
				pb_rezultate_loading.setVisibility(View.VISIBLE);			
				Thread t= new Thread(){
					public void run(){
						// This local gas hides the field, so paging leaves the field's search URL
						// and result count, which the save command reads, unchanged.
						GetAnunturiService gas =new GetAnunturiService(RezultateCautareActivity.this);						
						try {
							if (fleetIdfromDescriere!=-1){
								anunturinoi=gas.startGetAnunturi(null, null, null, null, null, null, null, null, null, null, 
										null, null,String.valueOf(fleetIdfromDescriere), null, null, null, CampuriCautare.offset, CampuriCautare.count, screenResolution, null);
							}else if (anuntDinSalvariId!= null){
							db =new DatabaseHandler(RezultateCautareActivity.this);								
							ParametriCautare pc;
							if (dinnotificare==1){
								pc= db.getCategoryByToken(anuntDinSalvariId);		
							}else{
								pc=	db.getCategory(anuntDinSalvariId);		
							}		
							db.close();
							
							if (pc.getTip_sort()!=null){
								anunturinoi=gas.startGetAnunturiByBudget(pc.getPrice_max(),pc.getBody() ,pc.getTip_sort(),CampuriCautare.offset,pc.getCount());
							}else{
								anunturinoi=gas.startGetAnunturi(pc.getId_brand(), pc.getId_model(), pc.getPrice_min(), pc.getPrice_max(), pc.getYear_min(),
										pc.getYear_max(), pc.getKm_min(), pc.getKm_max(), pc.getFuel(), pc.getBody(), pc.getCountry(), pc.getFleet(),  
										pc.getFleet_id(), pc.getBody2(), pc.getOrderby(), pc.getOrder_dir(), CampuriCautare.offset, pc.getCount(), screenResolution, pc.getCountryOfOrigin());
							}
							}else  if (tipcautare){
							anunturinoi = gas.startGetAnunturiMoreData(CampuriCautare.id_brand, CampuriCautare.id_model, CampuriCautare.price_min, CampuriCautare.price_max, CampuriCautare.year_min,
									CampuriCautare.year_max, CampuriCautare.km_min, CampuriCautare.km_max, CampuriCautare.fuel, CampuriCautare.body, CampuriCautare.judet,
									CampuriCautare.fleet, CampuriCautare.fleet_id, CampuriCautare.body2, CampuriCautare.orderby, CampuriCautare.order_dir,	CampuriCautare.offset,
									CampuriCautare.count, screenResolution, CampuriCautare.cilindree_min, CampuriCautare.cilindree_max, CampuriCautare.transmisie,
									CampuriCautare.numar_usi, CampuriCautare.culoare, CampuriCautare.stareInmatriculare, CampuriCautare.countryOfOrigin);
							}else{
								anunturinoi = gas.startGetAnunturiByBudget(CampuriCautare.price_max, CampuriCautare.body, CampuriCautare.tip_sort, CampuriCautare.offset, CampuriCautare.count);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						} 
						handler.post(new Runnable() {								
							@Override
							public void run() {
								pb_rezultate_loading.setVisibility(View.GONE);
								// A null page means the request failed or threw; a successful page
								// is appended to the shared list.
								if (anunturinoi != null)
								{
									anunturi.addAll(anunturinoi);
									rezultateAdapter.notifyDataSetChanged();
									// A short page, such as 7 results, is the last one, so the
									// footer button is hidden.
									if (anunturinoi.size() < 20) {
										urmatoarele20.setVisibility(View.GONE);
									}
								}
								else
								{
									// Rolls count back so the next click asks for the same offset
									// again: after a failed click from 20 to 40, count returns to
									// 20 and the retry sends offset "20".
									count=count-20;
									MyDialog.showError(RezultateCautareActivity.this, "Eroare la incarcarea rezultatelor!");
								}
							}
						});			
							}
				};
				startThreadAndReconnectOnOk(t, RezultateCautareActivity.this, null);
			}
		});
		bt_rezultate_sorteaza.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				analyticsUtils.trackUiAction("anunt_sortare");
				final  ArrayList<String> sorteaza_elements=new ArrayList<String>();
				// Detailed searches get eight choices in ascending/descending pairs; budget
				// searches get three.
				if (anuntDinSalvariId!=null){
					db =new DatabaseHandler(RezultateCautareActivity.this);
					
					ParametriCautare pc;
					if (dinnotificare==1){
						pc= db.getCategoryByToken(anuntDinSalvariId);		
					}else{
						pc=	db.getCategory(anuntDinSalvariId);
					}					
					db.close();
					if (pc.getTip_sort()==null){
					sorteaza_elements.add("Pret crescator");
					sorteaza_elements.add("Pret descrescator");
					sorteaza_elements.add("An crescator");
					sorteaza_elements.add("An descrescator");
					sorteaza_elements.add("Data crescator");
					sorteaza_elements.add("Data descrescator");
					sorteaza_elements.add("Km crescator");
					sorteaza_elements.add("Km descrescator");}
					else {		
					sorteaza_elements.add("An");
					sorteaza_elements.add("Pret");
					sorteaza_elements.add("Km");
					}
				}
				else	if (tipcautare){
					sorteaza_elements.add("Pret crescator");
					sorteaza_elements.add("Pret descrescator");
					sorteaza_elements.add("An crescator");
					sorteaza_elements.add("An descrescator");
					sorteaza_elements.add("Data crescator");
					sorteaza_elements.add("Data descrescator");
					sorteaza_elements.add("Km crescator");
					sorteaza_elements.add("Km descrescator");
				}else {		
					sorteaza_elements.add("An");
					sorteaza_elements.add("Pret");
					sorteaza_elements.add("Km");}
			// A new adapter and new listeners are set on each open, replacing those from the
			// previous open.
			final SelectedAdapter leftAdapter= new SelectedAdapter(RezultateCautareActivity.this, sorteaza_elements);
			lv_dialog1lv.setAdapter(leftAdapter);
				
			lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
						// The position stays across openings; if the user saves without tapping,
						// the last chosen position (0 at first) is used.
						selectedSorteazaPosition=arg2;	
						leftAdapter.setSelectedPosition(arg2);
				}
				});
			bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no results loaded, saving only closes the dialog.
						if (anunturi!=null&&anunturi.size()>0){
							if (anuntDinSalvariId!=null){
								db =new DatabaseHandler(RezultateCautareActivity.this);

								ParametriCautare pc;
								if (dinnotificare==1){
									pc= db.getCategoryByToken(anuntDinSalvariId);		
								}else{
									pc=	db.getCategory(anuntDinSalvariId);
								}							
								db.close();
								if (pc.getTip_sort()==null){
									// Even positions sort ascending and odd ones descending; for
									// example, position 5, "Data descrescator", gives DESC on
									// adddate.
									if (selectedSorteazaPosition%2==0)
										{CampuriCautare.order_dir="ASC";								
										}else {
											CampuriCautare.order_dir="DESC";
										}
									tv_rezultate_sorteaza.setText(sorteaza_elements.get(selectedSorteazaPosition));
									if ((selectedSorteazaPosition==0||selectedSorteazaPosition==1))
										{CampuriCautare.orderby="price";}
									if (selectedSorteazaPosition==2||selectedSorteazaPosition==3)
										{CampuriCautare.orderby="year";}
									if (selectedSorteazaPosition==4||selectedSorteazaPosition==5)
										{CampuriCautare.orderby="adddate";	}
									if (selectedSorteazaPosition==6||selectedSorteazaPosition==7)
										{CampuriCautare.orderby="km";}}
									else {
										tv_rezultate_sorteaza.setText(sorteaza_elements.get(selectedSorteazaPosition));
										// Budget positions 0, 1 and 2 map to tip_sort "1", "2" and
										// "3".
										if (selectedSorteazaPosition==0){CampuriCautare.tip_sort="1";	}
										if (selectedSorteazaPosition==1){CampuriCautare.tip_sort="2";	}
										if (selectedSorteazaPosition==2){CampuriCautare.tip_sort="3";	}
									}
									}
								else if (tipcautare){
									if (selectedSorteazaPosition%2==0)
									{CampuriCautare.order_dir="ASC";								
									}else {
										CampuriCautare.order_dir="DESC";
									}
								tv_rezultate_sorteaza.setText(sorteaza_elements.get(selectedSorteazaPosition));
								if ((selectedSorteazaPosition==0||selectedSorteazaPosition==1))
									{CampuriCautare.orderby="price";}
								if (selectedSorteazaPosition==2||selectedSorteazaPosition==3)
									{CampuriCautare.orderby="year";}
								if (selectedSorteazaPosition==4||selectedSorteazaPosition==5)
									{CampuriCautare.orderby="adddate";	}
								if (selectedSorteazaPosition==6||selectedSorteazaPosition==7)
									{CampuriCautare.orderby="km";}}
								
								else{
									tv_rezultate_sorteaza.setText(sorteaza_elements.get(selectedSorteazaPosition));
									if (selectedSorteazaPosition==0){CampuriCautare.tip_sort="1";	}
									if (selectedSorteazaPosition==1){CampuriCautare.tip_sort="2";	}
									if (selectedSorteazaPosition==2){CampuriCautare.tip_sort="3";	}
								}
								pb_rezultate_loading.setVisibility(View.VISIBLE);		
								Thread t= new Thread(){
									public void run(){
										// Replaces the field gas, so a later save stores the URL
										// and count of this sorted reload.
										gas =new GetAnunturiService(RezultateCautareActivity.this);
										try {
											if (fleetIdfromDescriere!=-1){
												// The reload sends a null offset and count as the
												// size, fetching everything loaded so far in the new
												// order; after one "next 20" click, count is 40, so
												// 40 results come back from the start.
												anunturi=gas.startGetAnunturi(null, null, null, null, null, null, null, null, null, null, 
														null, null,String.valueOf(fleetIdfromDescriere), null, null, null, null, String.valueOf(count), screenResolution, null);
											}else if (anuntDinSalvariId!= null){
											db =new DatabaseHandler(RezultateCautareActivity.this);											
											ParametriCautare pc;
											if (dinnotificare==1){
												pc= db.getCategoryByToken(anuntDinSalvariId);		
											}else{
												pc=	db.getCategory(anuntDinSalvariId);
											}											
											db.close();											
											// For a saved budget set, the freshly chosen
											// CampuriCautare.tip_sort is used, not the stored one.
											if (pc.getTip_sort()!=null)
												{anunturi=gas.startGetAnunturiByBudget(pc.getPrice_max(),pc.getBody() ,CampuriCautare.tip_sort,null, String.valueOf(count));}
												else {
												anunturi=gas.startGetAnunturi(pc.getId_brand(), pc.getId_model(), pc.getPrice_min(), pc.getPrice_max(), pc.getYear_min(),
														pc.getYear_max(), pc.getKm_min(), pc.getKm_max(), pc.getFuel(), pc.getBody(), pc.getCountry(), pc.getFleet(),
														pc.getFleet_id(), pc.getBody2(), CampuriCautare.orderby, CampuriCautare.order_dir, null, String.valueOf(count), screenResolution, pc.getCountryOfOrigin());
												}
											}
											else  if (tipcautare){
											 	anunturi=gas.startGetAnunturiMoreData(CampuriCautare.id_brand, CampuriCautare.id_model, CampuriCautare.price_min, CampuriCautare.price_max, CampuriCautare.year_min,
															CampuriCautare.year_max, CampuriCautare.km_min, CampuriCautare.km_max, CampuriCautare.fuel, CampuriCautare.body, CampuriCautare.judet,
															CampuriCautare.fleet, CampuriCautare.fleet_id, CampuriCautare.body2, CampuriCautare.orderby, CampuriCautare.order_dir,	null,
															String.valueOf(count), screenResolution, CampuriCautare.cilindree_min, CampuriCautare.cilindree_max, CampuriCautare.transmisie,
															CampuriCautare.numar_usi, CampuriCautare.culoare, CampuriCautare.stareInmatriculare, CampuriCautare.countryOfOrigin);
											}else {
												anunturi = gas.startGetAnunturiByBudget(CampuriCautare.price_max, CampuriCautare.body, CampuriCautare.tip_sort,null,String.valueOf(count));
											}
											
										} catch (Exception e) {
											e.printStackTrace();
										} 
										handler.post(new Runnable() {								
											@Override
											public void run() {
												pb_rezultate_loading.setVisibility(View.GONE);
												// Any non-null list replaces the adapter, with the
												// update count set to 0.
												if (anunturi != null)
												{

													rezultateAdapter = new RezultateCautareListAdapter(RezultateCautareActivity.this,anunturi, true,0,gas.getBanner());
													lv_rezultate_cautare.setAdapter(rezultateAdapter);

												}
											}
										});
											}
								};
								startThreadAndReconnectOnOk(t, RezultateCautareActivity.this, null);
							}
							// The dialog closes right away; the reload, if one was started,
							// finishes in the background.
							dialog1xLV.cancel();
							
					}
				});				
				
				dialog1xLV.show();
			}
		});
	}
	
	@Override
	public int getActinobarRightLayoutID() {
		// Supplies the layout for the right side of the action bar, which holds the save button.
		return R.layout._actionbar_save_button2;
	}	

	@Override
	public void commandDispatched(Command command) {
		// Saving needs network access first, so it runs on a thread; the local row is written only
		// after the server returns a token.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			analyticsUtils.trackUiAction("anunt_salveaza_cautare");
			
			Thread t= new Thread(new Runnable() {				
				@Override
				public void run() 
				{
					CriteriiCautareService ccs=new CriteriiCautareService(RezultateCautareActivity.this);
					try {
						// The URL saved is the last search run by the field gas. On failure the
						// exception is printed, token_search is cleared and nothing is stored below.
						token_search=ccs.saveUserSearchCriterion(gas.getSearchUrl(),Storage.C2DM);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						token_search=null;
					} catch (IOException e) {
						e.printStackTrace();
						token_search=null;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (token_search==null) {
								MyDialog.showError(RezultateCautareActivity.this, "Cautarea nu a putut fi salvata!");
								return;
							}
							// The row is built from the current static CampuriCautare values, not
							// from the saved set this screen may have been opened with.
							DatabaseHandler db=new DatabaseHandler(RezultateCautareActivity.this);
							ParametriCautare param = new ParametriCautare();
							param.setId_brand(CampuriCautare.id_brand);
							param.setId_model(CampuriCautare.id_model);
							param.setPrice_min(CampuriCautare.price_min);
							param.setPrice_max(CampuriCautare.price_max);
							param.setYear_min(CampuriCautare.year_min);
							param.setYear_max(CampuriCautare.year_max);
							param.setKm_min(CampuriCautare.km_min);
							param.setKm_max(CampuriCautare.km_max);
							param.setFuel(CampuriCautare.fuel);
							param.setBody(CampuriCautare.body);
							// The county goes where the search sends it (arg11), which the rerun reads back.
							param.setCountry(CampuriCautare.judet);
							param.setFleet(CampuriCautare.fleet);
							param.setCountryOfOrigin(CampuriCautare.countryOfOrigin);
							param.setFleet_id(CampuriCautare.fleet_id);
							param.setBody2(CampuriCautare.body2);
							param.setOrderby(CampuriCautare.orderby);
							param.setOrder_dir(CampuriCautare.order_dir);
							// A null offset makes a rerun of the saved search begin at the first
							// page.
							param.setOffset(null);
							param.setCount(CampuriCautare.count);
							
							param.setCaroserieBuget(CampuriCautare.caroserieBuget);
							param.setBuget(CampuriCautare.buget);
							param.setTip_sort(CampuriCautare.tip_sort);
							
							param.setMarca_name(CampuriCautare.marca_name);
							param.setModel_name(CampuriCautare.model_name);
							param.setCaroserie(CampuriCautare.caroserie);
							
							
							// The result count comes from the field gas, meaning the first load or
							// the latest sort reload, not from paging.
							param.setNumar_cautari(String.valueOf(gas.numberOfAnunturi));
							param.setToken_search(token_search);
							// The token is stored with the row, so it can later be found by
							// getCategoryByToken.
							db.addParametriCautare(param);
							db.close();
				        
							MyDialog.showMessage(RezultateCautareActivity.this, "Cautare salvata! " +
									"Cautarea ta a fost salvata cu succes", false);
						}
					});		
				}
			});
			startThreadAndReconnectOnOk(t,RezultateCautareActivity.this, null);
		}
		else if (command.checkName("ACTIONBAR_HOME_BUTTON")) {	

			// When isFromNotifications() is true, SolleNoActivity is started before finishing, so
			// home leads there.
			if (isFromNotifications())
			{
				Intent intent = new Intent(RezultateCautareActivity.this, SolleNoActivity.class);
				startActivity(intent);
			}
			finish();
		} else {
			// Any other command is passed to the base class.
			super.commandDispatched(command);
		}
	}
}
