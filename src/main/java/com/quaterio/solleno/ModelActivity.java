/*
 * Lets the user pick a vehicle model, or a series and then its model, for the brand whose id
 * arrives in the "idMarca" extra, and writes the choice into the static fields of CampuriCautare
 * or CampuriPostareAnunt according to the "publica" extra. onCreate starts a worker thread. For a
 * top-level visit, that thread refreshes the brand's models from GetModeleService into
 * DatabaseHandler at most once per 30 days. It then posts to a main-thread Handler, which reads
 * the models from the database, builds the list rows and attaches the click handler. In series
 * mode a click opens a nested ModelActivity with "dinModel" set; that instance lists the models
 * stored under the series id and skips the refresh. Picks persist in Selectii, and the static
 * modelActivity and marcaActivity references let a final pick close the whole chain of screens at
 * once.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.holders.Serie;
import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.Modele;
import com.solleno.services.GetModeleService;
import com.solleno.storage.CampuriCautare;
import com.solleno.storage.CampuriPostareAnunt;
import com.solleno.storage.Selectii;
import com.solleno.utils.InternetConnection;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

public class ModelActivity extends BaseActivity{

	/**
	 * Set by a series click to the ModelActivity that opened the nested one, so the nested
	 * instance can finish its parent once a model or "Oricare" is picked.
	 */
	public static BaseActivity modelActivity;
	/**
	 * Assigned outside this class; it is finished without a null check on each final pick, so it
	 * has to be set before the list is clicked.
	 */
	public static BaseActivity marcaActivity;
	
	private ListView lv_model_list;
	private String idMarcaVehicle;
	private DatabaseHandler db;
	private ArrayList<Modele> modele;
	private ArrayList<String> modeleName;
	private SelectedAdapter listAdapter;
	private ProgressBar pb_modele_loading;
	private Button bt_model_back;
	private Handler myHandler;
	/**
	 * 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The refresh check multiplies it by 10 to get
	 * 2,592,000,000, which is above the int maximum of 2,147,483,647, so the field and its
	 * literals must stay long.
	 */
	private long _3zile = 3l*24l*60l*60l*1000l;
	
	SharedPreferences prefs;
	/**
	 * True only when the rows are series rather than models; it decides which Selectii index is
	 * restored and which click branch runs.
	 */
	private boolean areSerii = false;
	/**
	 * Replaced by the brand id in onCreate, so each brand keeps its own last-refresh time in the
	 * "com.solleno.ui" preferences file.
	 */
	String dateTimeKey = "com.solleno.ui.model";
	ArrayList<Serie> serii = new ArrayList<Serie>();
	/**
	 * True when row 0 is the "Oricare" row, which shifts every other row one place past its index
	 * in modele or serii.
	 */
	private boolean isOricareVisible = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.e("MODEL ACTIVITY", "####### ON CREATE #########");
		setContentView(R.layout.model);
		setTitle(R.string.model);
		
		Bundle bd = getIntent().getExtras();
		idMarcaVehicle = bd.getString("idMarca");
		final boolean publica = bd.getBoolean("publica");
		
		db = new DatabaseHandler(this);
		
		dateTimeKey = idMarcaVehicle;
		
		prefs = getSharedPreferences("com.solleno.ui",
				MODE_PRIVATE);
		// Defaults to 0 for a brand never refreshed, so the age check below passes on the first
		// visit.
		final long lastUpdate = prefs.getLong(dateTimeKey, 0);
		
		// Created on the main thread, so runnables posted to it from the worker thread run on the
		// UI thread, where the list views may be touched.
		myHandler = new Handler();
		
		super.onCreate(savedInstanceState);
		
		
		// pb_modele_loading is assigned only in initialize, so that must have run by now; the bar
		// stays visible until the posted runnable hides it.
		pb_modele_loading.setVisibility(View.VISIBLE);
		
		
		Thread t = new Thread()
		{
			@Override
			public void run() 
			{
					
					// Nested instances (dinModel true) skip the refresh and only read the
					// database.
					if(!getIntent().getBooleanExtra("dinModel", false))
					{
			    		// Refreshes when the stored time is more than _3zile*10 = 2,592,000,000 ms
			    		// (30 days) old. For example, a brand refreshed 31 days ago is fetched
			    		// again, and one refreshed 29 days ago is not.
			    		if(System.currentTimeMillis() > (lastUpdate + _3zile*10))
			    		{
			    			if (InternetConnection.CheckInternetStatus(ModelActivity.this))
			    			{
			    				// The time is stored only after a successful fetch, so an attempt
			    				// that throws is tried again on the next visit.
			    				GetModeleService gms = new GetModeleService(String.valueOf(idMarcaVehicle));
					    		try 
					    		{
					    			// The brand's old rows are removed before the fetch starts,
					    			// because startGetModele is evaluated as the argument of
					    			// addModele only after this call returns.
					    			db.deleteAllModele(String.valueOf(idMarcaVehicle));
					    			db.addModele(gms.startGetModele(ModelActivity.this), idMarcaVehicle);
					    			prefs.edit().putLong(dateTimeKey, System.currentTimeMillis()).commit();
								} 
					    		catch (Exception e)
								{
					    			e.printStackTrace();
								}
			    			}
			    			else
			    			{
			    				// Dialogs must be built on the UI thread, so the no-connection
			    				// screen is posted there; meanwhile the list below still loads
			    				// from whatever the database holds.
			    				runOnUiThread(new Runnable() 
			    			    {   
			    					@Override 
			    					public void run() 
			    					{   
			    						final Dialog dialog = new Dialog(ModelActivity.this, android.R.style.Theme_Black_NoTitleBar);
			    						dialog.setContentView(R.layout.no_internet_error_screen);
			    						Button btn_reincearca = (Button)dialog.findViewById(R.id.btn_screen_error_reincerca);
			    						btn_reincearca.setOnClickListener(new View.OnClickListener() 
			    						{
			    							public void onClick(View v)
			    							{
			    								// Relaunches with the same intent, so the new
			    								// instance gets the same idMarca, publica and
			    								// dinModel extras and tries the fetch again.
			    								Intent intent = getIntent();
			    								startActivity(intent);
			    								finish();
			    								dialog.cancel();
			    							}
			    						});
			    							
			    						Button btn_screen_error_back = (Button)dialog.findViewById(R.id.btn_screen_error_back);
			    						btn_screen_error_back.setOnClickListener(new View.OnClickListener() 
			    						{
			    							public void onClick(View v)
			    							{
			    								dialog.cancel();    
			    								finish();
			    							}
			    						});
			    							
			    						dialog.show();
			    					} 
			    			    }); 
							} 
			    		}
					}
					// Posted after every branch above, including a failed fetch or a missing
					// connection, so the list is rebuilt from the database in each case.
					myHandler.post(new Runnable() 
					{ 
					   public void run() 
					   {
						   // A nested instance reads models under the series id now in
						   // idMarcaVehicle, passing the brand id stored in CampuriCautare or
						   // CampuriPostareAnunt depending on publica.
						   if(getIntent().getBooleanExtra("dinModel", false))
						   {
							   if(!publica)
							   {
								   modele = db.getAllModeleCategSlug(idMarcaVehicle, CampuriCautare.id_brand);
							   }
							   else
							   {
								   modele = db.getAllModeleCategSlug(idMarcaVehicle, CampuriPostareAnunt.id_brand);
							   }
							   
						   }
						   else
						   {
							   modele = db.getAllModele(idMarcaVehicle);
						   }
						   
						   pb_modele_loading.setVisibility(View.GONE);
						   modeleName = new ArrayList<String>();
						   // The "Oricare" row appears only when there are at least two models,
						   // and this count comes from modele even when the rows will be series.
						   if(modele.size() > 1)
						   {
							   isOricareVisible = true;
							   modeleName.add("Oricare");
						   }
						   
						   
						   if(!getIntent().getBooleanExtra("dinModel", false))
						   {
							   // Exact match: only the ids "63" and "11" switch to series mode.
							   if((idMarcaVehicle.equals("63")) || (idMarcaVehicle.equals("11")))
							   {
								   areSerii = true;
								   serii = db.getSeriiForMarca(idMarcaVehicle);
								   for(int i=0; i<serii.size(); i++)
								   {
									   // A series with an empty id is listed under the fixed label
									   // "Alt model" instead of its name.
									   if(serii.get(i).getId().equals(""))
									   {
										   modeleName.add("Alt model");
									   }
									   else
									   {
										   modeleName.add(serii.get(i).getName());
									   }
								   }
							   }
							   else
							   {
								   for(int i=0; i<modele.size(); i++)
								   {
									   modeleName.add(modele.get(i).getName());
								   }
							   }
						   }
						   else
						   {
							   for(int i=0; i<modele.size(); i++)
							   {
								   modeleName.add(modele.get(i).getName());
							   }
						   }
						   
						   // The row order here must match the index arithmetic in the click
						   // handler: the optional "Oricare" row at 0, then serii or modele in
						   // list order.
						   listAdapter = new SelectedAdapter(ModelActivity.this, modeleName);
						   lv_model_list.setAdapter(listAdapter);
						   
						   // Restores the earlier pick from Selectii. It scrolls to the stored
						   // index plus 2 for series or plus 3 for models (a stored model index 5
						   // scrolls to row 8) and highlights the stored row; -1 means there is
						   // nothing to restore. Any exception here is swallowed, so the click
						   // listener below is still attached.
						   try
						   {
							   if(areSerii)
							   {
								   if(Selectii.selectedSerie != -1)
								   {
									   lv_model_list.smoothScrollToPosition(Selectii.selectedSerie+2);
									   listAdapter.setSelectedPosition(Selectii.selectedSerie);
								   }
								   else
								   {
									   listAdapter.setSelectedPosition(-1);
								   }
									   
							   }
							   else
							   {
								   if(Selectii.selectedModel != -1)
								   {
									   lv_model_list.smoothScrollToPosition(Selectii.selectedModel+3);
									   listAdapter.setSelectedPosition(Selectii.selectedModel);
								   }
								   else
								   {
									   listAdapter.setSelectedPosition(-1);
								   }
							   }
						   }
						   catch(Exception ex)
						   {
							   
						   }
						   
						   lv_model_list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
						   {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) 
								{
									// position is the row index counting the "Oricare" row, and it
									// is saved to Selectii before any offset is removed, so it
									// matches what the restore code highlights later.
									listAdapter.setSelectedPosition(position);
									
									if(areSerii)
									{
										// Picking a different series clears the remembered model,
										// since that index belonged to the old series's list.
										if(Selectii.selectedSerie != position)
										{
											Selectii.selectedModel = -1;
										}
										
										Selectii.selectedSerie = position;
										
										 // Picking "Oricare" clears the model filter and closes
										 // both the brand screen and this one.
										 if((position == 0) && isOricareVisible)
										 {
											 CampuriCautare.id_model = null;
											 marcaActivity.finish();
											 finish();
										 }
										 else
										 {
											// Without the "Oricare" row, series rows start at 0, so the
											// position is shifted to match the position-1 lookups below.
											if(!isOricareVisible)
											{
												position++;
											}
											if(!publica)
											{
												Intent intent = new Intent(ModelActivity.this, ModelActivity.class);
												// With "Oricare" shown, row 1 maps to serii.get(0);
												// without it, row 0 was bumped to 1 above and also
												// maps to serii.get(0).
												intent.putExtra("idMarca", serii.get(position-1).getId());
												intent.putExtra("dinModel", true);
												intent.putExtra("publica", false);
												// The nested screen gets the series id as its
												// idMarca and dinModel true, so it lists that
												// series's models and skips the refresh; this screen
												// stays open beneath it.
												startActivityForResult(intent, 0, null);
												modelActivity = ModelActivity.this;
												
												CampuriCautare.MReady_Integration.model_id = serii.get(position-1).getId();
												CampuriCautare.MReady_Integration.model_name = serii.get(position-1).getName();
												CampuriCautare.MReady_Integration.model_isSet = true;
												CampuriCautare.id_model = serii.get(position-1).getId();
												
												if (CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle != null)
												{
													try
													{
														String marca = CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.getText().toString();
														try
														{
															// Keeps only the text before the first space, then
															// appends the series name, so "Brand Old" becomes
															// "Brand" plus the new name. With no space, indexOf
															// returns -1, substring throws, and the full text is
															// kept instead.
															marca = marca.substring(0, marca.indexOf(" "));
														}
														catch(Exception ex)
														{
															marca = CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.getText().toString();
														}
														CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText(marca + " " + serii.get(position-1).getName());
													}
													catch(Exception ex)
													{
														ex.printStackTrace();
														Log.e("MODEL ACTIVITY",  "eroare = " + ex.getLocalizedMessage());
													}
												}
												
											}
											else
											{
												Intent intent = new Intent(ModelActivity.this, ModelActivity.class);
												intent.putExtra("idMarca", serii.get(position-1).getId());
												intent.putExtra("dinModel", true);
												intent.putExtra("publica", true);
												startActivityForResult(intent, 0, null);
												modelActivity = ModelActivity.this;
												
												CampuriPostareAnunt.MReady_Integration.model_id = serii.get(position-1).getId();
												CampuriPostareAnunt.MReady_Integration.model_name = serii.get(position-1).getName();
												CampuriPostareAnunt.MReady_Integration.model_isSet = true;
												CampuriPostareAnunt.id_model = serii.get(position-1).getId();
												
												try
												{
													// Same brand-prefix rewrite as the other branch,
													// applied to the PublicaAnuntActivity label; any
													// failure is ignored.
													String marca = PublicaAnuntActivity.tv_publicaanunt_marcasimodel.getText().toString();
													try
													{
														marca = marca.substring(0, marca.indexOf(" "));
													}
													catch(Exception ex)
													{
														marca = PublicaAnuntActivity.tv_publicaanunt_marcasimodel.getText().toString();
													}
													PublicaAnuntActivity.tv_publicaanunt_marcasimodel.setText(marca + " " + serii.get(position-1).getName());
												}
												catch(Exception ex)
												{
													
												}
												
											}

										 }
									}
									else
									{
										
										
										Selectii.selectedModel = position;
										
										if((position == 0) && isOricareVisible)
										{
											
											// At top level, "Oricare" clears the model filter. A
											// nested instance instead keeps the series id set by
											// its parent and closes the parent ModelActivity.
											if(!getIntent().getBooleanExtra("dinModel", false))
											{
												CampuriCautare.id_model = null;

											}
											else
											{
												modelActivity.finish();

											}
											
											marcaActivity.finish();
											finish();
										}
										else
										{
											
											if(publica)
											{
												// With "Oricare" at row 0 the model is
												// modele.get(position-1), so row 3 picks
												// modele.get(2); without it, the row index is used
												// directly.
												if(isOricareVisible)
												{
													CampuriPostareAnunt.MReady_Integration.model_id = modele.get(position-1).getId();
													CampuriPostareAnunt.MReady_Integration.model_name = modele.get(position-1).getName();
													CampuriPostareAnunt.MReady_Integration.model_isSet = true;
													CampuriPostareAnunt.id_model = modele.get(position-1).getId();
													
													if (PublicaAnuntActivity.tv_publicaanunt_marcasimodel != null)
													{
														
														// Appends the model name to the current label text
														// as is, without the first-space trimming used for
														// series.
														PublicaAnuntActivity.tv_publicaanunt_marcasimodel.setText(PublicaAnuntActivity.tv_publicaanunt_marcasimodel.getText().toString() + " " + modele.get(position-1).getName());
														
													}
												}
												else
												{
													CampuriPostareAnunt.MReady_Integration.model_id = modele.get(position).getId();
													CampuriPostareAnunt.MReady_Integration.model_name = modele.get(position).getName();
													CampuriPostareAnunt.MReady_Integration.model_isSet = true;
													CampuriPostareAnunt.id_model = modele.get(position).getId();
													
													if (PublicaAnuntActivity.tv_publicaanunt_marcasimodel != null)
													{
														
														PublicaAnuntActivity.tv_publicaanunt_marcasimodel.setText(PublicaAnuntActivity.tv_publicaanunt_marcasimodel.getText().toString() + " " + modele.get(position).getName());
														
													}
												}
											}
											else
											{
												if(isOricareVisible)
												{
													CampuriCautare.MReady_Integration.model_id = modele.get(position-1).getId();
													CampuriCautare.MReady_Integration.model_name = modele.get(position-1).getName();
													CampuriCautare.MReady_Integration.model_isSet = true;
													CampuriCautare.id_model = modele.get(position-1).getId();
													// Only the CampuriCautare branches also record
													// model_name.
													CampuriCautare.model_name = modele.get(position-1).getName();
													
													CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText(CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.getText().toString() + " " + modele.get(position-1).getName());
												}
												else
												{
													if(modele != null)
													{
														CampuriCautare.MReady_Integration.model_id = modele.get(position).getId(); 
														CampuriCautare.MReady_Integration.model_name = modele.get(position).getName();
														CampuriCautare.MReady_Integration.model_isSet = true;
														CampuriCautare.id_model = modele.get(position).getId();
														CampuriCautare.model_name = modele.get(position).getName();
														
														if (CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle != null)
														{
															CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText(CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.getText().toString() + " " + modele.get(position).getName());
														}
													}
												}
											}
											
											// After a model pick, a nested instance also closes
											// its parent ModelActivity before the brand screen and
											// this one are finished.
											if(getIntent().getBooleanExtra("dinModel", false))
											{
												modelActivity.finish();
											}
											marcaActivity.finish();
											finish();
										}
										 
									}
								}
						   });
					   } 
					});
			}
		};           
		t.start();
		
		

	}
	
	

	@Override
	public void initialize() throws Exception 
	{
		Log.e("MODEL ACTIVITY", "####### ON INIT #########");
		pb_modele_loading = (ProgressBar) findViewById(R.id.pb_modele_loading);
		lv_model_list = (ListView) findViewById(R.id.lv_model_list);
		
		// A cache colour hint of 0 makes the list skip drawing a solid cached background while
		// scrolling, so the window background shows through.
		lv_model_list.setCacheColorHint(0);
		lv_model_list.setSelector(R.drawable.listselector);
		
	}

	@Override
	public void setAction() throws Exception 
	{
		
		
	}
	
	@Override
	public void commandDispatched(Command command) 
	{
		
		Log.e("MODEL ACTIVITY", "####### ON COMMAND DISPATCH #########");
		 if (command.checkName("ACTIONBAR_HOME_BUTTON"))
		 {
			 // Only a top-level instance clears the model ids in both stores; leaving a nested
			 // instance keeps the series id its parent set.
			 if (!getIntent().getBooleanExtra("dinModel", false))
			 {
				 CampuriCautare.id_model = null;
				 CampuriPostareAnunt.id_model = null;
			 }
			 finish();
		 }
		 else super.commandDispatched(command);
	}
}
