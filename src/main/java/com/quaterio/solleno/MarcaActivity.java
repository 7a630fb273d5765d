/*
 * Shows a pickable, sorted list of vehicle brands for one category, either for publishing an ad or
 * for building a search, and hands the chosen brand to the model screen. onCreate starts a
 * background thread that refreshes the local brand table from the web service when the stored
 * timestamp is old enough. It then posts back to the UI thread to read the table, build the list
 * and wire the click handler. The views it uses come from initialize(), and setAction() adds
 * keyboard-aware hiding of the alphabet strip, Enter-to-filter search and letter-jump scrolling.
 * The selection is kept in shared static holders (Selectii, CampuriCautare, CampuriPostareAnunt)
 * read by other screens.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.Marci;
import com.solleno.services.GetMarciService;
import com.solleno.storage.CampuriCautare;
import com.solleno.storage.CampuriPostareAnunt;
import com.solleno.storage.Selectii;
import com.solleno.utils.InternetConnection;

import java.util.ArrayList;
import java.util.Collections;

import net.zenvevik.android.components.Command;

public class MarcaActivity extends BaseActivity {

	private Handler myHandler;
	private DatabaseHandler db;

	SharedPreferences prefs;
	/**
	 * Base SharedPreferences key for the last refresh time. onCreate suffixes it with the category
	 * id.
	 */
	String dateTimeKey = "com.solleno.ui.marca";
	/**
	 * 1000*60*60*24*3 = 259,200,000 ms. Multiplied by 10 in the refresh check, this gives
	 * 2,592,000,000 ms, i.e. thirty days.
	 */
	private long _3zile = 1000 * 60  * 60 * 24 * 3 ;// trei zile 

	private View header;
	private ArrayList<Marci> marci;
	private ArrayList<String> marciName;
	private View rl_marca;
	private ProgressBar pb_marci_loading;
	private ListView lv_marci_list;
	private FrameLayout fl_alfabet;
	private TextView tv_letter;
	private EditText searchMarca;
	
	private int idCategorieVehicle;
	/**
	 * Scratch values for the alphabet strip touch handler: pixel height per letter, row index and
	 * the resulting letter.
	 */
	double pas;
	int y;
	char litera;
	private SelectedAdapter listAdapter;
	public static final String idCategorieVehicule_KEY = "com.quaterio.solleno.MarcaActivity.idCategorieVehicule";
	public static final String publicaNUCAUTA_KEY = "com.quaterio.solleno.MarcaActivity.publicaNUCAUTA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.marca);
		super.onCreate(savedInstanceState);
		setTitle(R.string.marca);

		db = new DatabaseHandler(this);

		// The category defaults to 2 and the mode defaults to publishing (true) when the caller
		// passes no extras.
		idCategorieVehicle = getIntent().getIntExtra(idCategorieVehicule_KEY, 2);
		final boolean publica = getIntent().getBooleanExtra(publicaNUCAUTA_KEY, true);
		// The refresh time is kept per category, e.g. "com.solleno.ui.marca2" for the default
		// category 2.
		dateTimeKey = dateTimeKey + String.valueOf(idCategorieVehicle);

		myHandler = new Handler();
		prefs = this.getSharedPreferences("com.solleno.ui",Context.MODE_PRIVATE);

		// A missing key reads as 0, so on a first run the refresh condition is always met.
		final long lastUpdate = prefs.getLong(dateTimeKey, 0);

		// pb_marci_loading is looked up in initialize(), so that lookup must already have run when
		// this line executes.
		pb_marci_loading.setVisibility(View.VISIBLE);

		Thread t = new Thread(){
			public void run() {         

				//seteaza in DB doar dc ma voi pune sa fac update, pentru a fi sigur nu iau de 2 ori
				if (System.currentTimeMillis() > lastUpdate + _3zile*10) {
					if (InternetConnection.CheckInternetStatus(MarcaActivity.this)) {

						// Stamping the time before the network call means a quick reopen won't
						// start a second download. If the call throws, the catch puts back the old
						// value so the next opening retries.
						prefs.edit().putLong(dateTimeKey, System.currentTimeMillis()).commit();

						try {
							// The category's rows are cleared before the fetch. A failed fetch
							// therefore leaves this category's table empty until the next
							// successful refresh.
							db.deleteAllMarci(String.valueOf(idCategorieVehicle));
							GetMarciService gms = new GetMarciService(String.valueOf(idCategorieVehicle));
							db.addMarca(gms.startGetMarci(MarcaActivity.this),String.valueOf(idCategorieVehicle));

						} catch (Exception e) {
							e.printStackTrace();
							prefs.edit().putLong(dateTimeKey, lastUpdate).commit();
						}
					}
					else
					{
						// Dialogs must be built on the UI thread, while this code runs on the
						// worker thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								final Dialog dialog = new Dialog(MarcaActivity.this,android.R.style.Theme_Black_NoTitleBar);
								dialog.setContentView(R.layout.no_internet_error_screen);
								
								Button btn_reincearca = (Button) dialog.findViewById(R.id.btn_screen_error_reincerca);
								btn_reincearca.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// Retry relaunches this activity with the same intent, so
										// category and mode are kept, then closes the current
										// instance.
										Intent intent = getIntent();
										startActivity(intent);
										finish();
										dialog.cancel();
									}
								});
								
								Button btn_screen_error_back = (Button) dialog.findViewById(R.id.btn_screen_error_back);
								btn_screen_error_back.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.cancel();
										finish();

									}
								});
								dialog.show();
							}
						});
					}
				}

				// myHandler was created on the UI thread in onCreate, so this block runs there. It
				// runs whether or not a refresh happened, so cached brands are shown even when
				// offline.
				myHandler.post(new Runnable() {
					@Override
					public void run() {

						marci = db.getAllMarci(String.valueOf(idCategorieVehicle));
						pb_marci_loading.setVisibility(View.GONE);

						// The sorted name list loses the link to each Marci. Clicks therefore look
						// the id up again by matching the name in marci.
						marciName = new ArrayList<String>();
						for(int i =0;i<marci.size();i++)
						{
							marciName.add(marci.get(i).getName());
						}
						Collections.sort(marciName);

						listAdapter = new SelectedAdapter(MarcaActivity.this, marciName);
						// Header order sets how click positions map to indexes. The search field
						// is always position 0, and in search mode "Oricare" is position 1.
						lv_marci_list.addHeaderView(header);
						if(!publica)
						{
							View headerOricare = getLayoutInflater().inflate(R.layout.cell_picker_half, null);
							((TextView)headerOricare.findViewById(R.id.tv_picker_half_textItem)).setText("Oricare");
							lv_marci_list.addHeaderView(headerOricare);
						}
						lv_marci_list.setAdapter(listAdapter);
						if(!publica)
						{
							if(Selectii.selectedMarcaCauta != -1)
							{
								listAdapter.setSelectedPosition(Selectii.selectedMarcaCauta);
								// The scroll target is offset by 3 from the stored index.
								lv_marci_list.smoothScrollToPosition(Selectii.selectedMarcaCauta + 3);
							}
							else
								listAdapter.setSelectedPosition(-1);
						}
						else
						{
							if(Selectii.selectedMarcaPublica != -1)
							{
								listAdapter.setSelectedPosition(Selectii.selectedMarcaPublica);
								lv_marci_list.smoothScrollToPosition(Selectii.selectedMarcaPublica + 3);
							}
							else
								listAdapter.setSelectedPosition(-1);
						}
						lv_marci_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position 0 is the search field header, not a brand
								if(position == 0)
									return;

								try 
								{
									if(publica)
									{
										// In publish mode only the search header precedes the
										// brands. For example, position 3 maps to index 2 in
										// marciName.
										listAdapter.setSelectedPosition(position-1);
										// Choosing a different brand invalidates the series and
										// model chosen under the old one, so both are reset to -1.
										if(listAdapter.getSelectedPosition() != Selectii.selectedMarcaPublica)
										{
											Selectii.selectedSerie = -1;
											Selectii.selectedModel = -1;
										}
										Selectii.selectedMarcaPublica = listAdapter.getSelectedPosition();
										for(int i =0;i<marci.size();i++)
										{
											if(marci.get(i).getName().equals(marciName.get(listAdapter.getSelectedPosition())))
											{
												Intent intent = new Intent(MarcaActivity.this, ModelActivity.class);
												String idmarca = marci.get(i).getId();
												if(!publica)
												{
													CampuriCautare.id_brand = idmarca;
													CampuriCautare.marca_name = marci.get(i).getName();
													CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText(marci.get(i).getName());

													CampuriCautare.MReady_Integration.brand_id = idmarca;
													CampuriCautare.MReady_Integration.brand_name = marci.get(i).getName();
													CampuriCautare.MReady_Integration.brand_isSet = true;
												}
												else
												{
													CampuriPostareAnunt.id_brand = idmarca;
													if(PublicaAnuntActivity.tv_publicaanunt_marcasimodel != null)
														PublicaAnuntActivity.tv_publicaanunt_marcasimodel.setText(marci.get(i).getName());

													CampuriPostareAnunt.MReady_Integration.brand_id = idmarca;
													CampuriPostareAnunt.MReady_Integration.brand_name = marci.get(i).getName();
													CampuriPostareAnunt.MReady_Integration.brand_isSet = true;
												}
												intent.putExtra("idMarca",idmarca);
												intent.putExtra("publica",publica);
												ModelActivity.marcaActivity = MarcaActivity.this;
												startActivity(intent);
												break;
											}
										}
									}
									else
									{
										// Search mode has two headers. Position 2 gives brand
										// index 0, and position 1 ("Oricare") gives -1.
										listAdapter.setSelectedPosition(position-2);
										if(listAdapter.getSelectedPosition() != Selectii.selectedMarcaCauta)
										{
											Selectii.selectedSerie = -1;
											Selectii.selectedModel = -1;
										}
										Selectii.selectedMarcaCauta = listAdapter.getSelectedPosition();

										// -1 is the "Oricare" header: any brand
										if(listAdapter.getSelectedPosition() != -1)
										{
											for(int i =0;i<marci.size();i++)
											{
												if(marci.get(i).getName().equalsIgnoreCase((marciName.get(listAdapter.getSelectedPosition()))))
												{
													Intent intent = new Intent(MarcaActivity.this, ModelActivity.class);
													String idmarca = marci.get(i).getId();
													if(!publica)
													{
														CampuriCautare.id_brand = idmarca;
														CampuriCautare.marca_name = marci.get(i).getName();
														if(CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle != null)
															CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText(marci.get(i).getName());
														CampuriCautare.MReady_Integration.brand_id = idmarca;
														CampuriCautare.MReady_Integration.brand_name = marci.get(i).getName();
														CampuriCautare.MReady_Integration.brand_isSet = true;
													}
													else
													{
														CampuriPostareAnunt.id_brand = idmarca;
														if(PublicaAnuntActivity.tv_publicaanunt_marcasimodel != null)
															PublicaAnuntActivity.tv_publicaanunt_marcasimodel.setText(marci.get(i).getName());

														CampuriPostareAnunt.MReady_Integration.brand_id = idmarca;
														CampuriPostareAnunt.MReady_Integration.brand_name = marci.get(i).getName();
														CampuriPostareAnunt.MReady_Integration.brand_isSet = true;
													}
													intent.putExtra("idMarca",idmarca);
													intent.putExtra("publica",publica);
													ModelActivity.marcaActivity = MarcaActivity.this;
													startActivity(intent);
													break;
												}
											}
										}
										else
										{
											// Choosing any brand clears both brand and model from
											// the search fields and returns to the caller without
											// opening the model screen.
											CampuriCautare.id_brand = null;
											CampuriCautare.id_model = null;
											CampuriCautare.marca_name = null;
											CampuriCautare.model_name = null;
											CautareAutoActivity.tv_cauta_auto_marca_si_model_subtitle.setText("");
											finish();
										}
									}

								}
								catch (Exception e) {
									e.printStackTrace();
								}							
							}
						});
					}
				});                       
			}};
			t.start();
	}

	@Override
	public void initialize() throws Exception {

		rl_marca = findViewById(R.id.rl_marca);
		
		pb_marci_loading = (ProgressBar)this.findViewById(R.id.pb_marci_loading);
		lv_marci_list = (ListView)this.findViewById(R.id.lv_marci_list);
		lv_marci_list.setCacheColorHint(0);
		lv_marci_list.setSelector(R.drawable.listselector);
		fl_alfabet = (FrameLayout)this.findViewById(R.id.fl_alfabet);
		tv_letter = (TextView)this.findViewById(R.id.tv_letter);
		
		// The search field is a list header, inflated here without a parent and added to the list
		// later in onCreate.
		header = getLayoutInflater().inflate(R.layout.search_field, null);
		searchMarca = (EditText)header.findViewById(R.id.et_search_field);

	}

	@Override
	public void setAction() throws Exception {

		// Runs on every layout pass of the root layout, comparing the root view height with this
		// layout's height.
		rl_marca.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout()
			{
			    // a large difference means the soft keyboard is shown
			    int heightDiff = rl_marca.getRootView().getHeight() - rl_marca.getHeight();
			    // More than 100 px of difference is treated as the soft keyboard being open, so
			    // the alphabet strip is hidden. It comes back 150 ms after the difference drops.
			    if (heightDiff > 100) 
			    {
			    	fl_alfabet.setVisibility(View.GONE);
			    } 
			    else 
			    {
			    	Handler handler = new Handler();
			    	handler.postDelayed(new Runnable() {
			    		@Override
			    		public void run() {
			    			fl_alfabet.setVisibility(View.VISIBLE);
			    		}
			    	}, 150);
			    }
			}	 
		});

		searchMarca.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean processed = false;
				// Filters on any event carrying the Enter key code, both down and up, and returns
				// true so the event is consumed. Matching is a case-insensitive prefix test, so
				// empty text matches every brand.
				if(keyCode == KeyEvent.KEYCODE_ENTER)
				{
					final String marcaname = searchMarca.getText().toString().toLowerCase();
					listAdapter.setFilter(new Predicate<String>() {
						@Override
						public boolean apply(String t) {
							return t.toLowerCase().startsWith(marcaname);
						}	
					});
					processed = true;
				}
				return processed;

			}
		});

		fl_alfabet.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean retValue = false;
				try
				{
					tv_letter.setVisibility(View.GONE);
					// The strip is split into 26 equal bands, one per letter. For example, with a
					// height of 520 px each band is 20 px, and a touch at y = 105 gives band 5,
					// which is 'F' (65 + 5 = 70).
					pas = 1.0*fl_alfabet.getHeight()/26;
					y = (int)(event.getY()/pas);
					litera = (char)(y+65);

					// Touches far enough above the strip produce a character before 'A' and are
					// clamped to 'A'. Touches below the last band map to '#'.
					if(litera<'A')
					{
						litera = 'A';
					}
					else if(litera >'Z')
					{
						litera = '#';
					}

					switch(event.getAction())
					{
					// Dragging only shows the letter preview. Scrolling and selection happen when
					// the finger lifts.
					case MotionEvent.ACTION_MOVE:
						tv_letter.setVisibility(View.VISIBLE);
						tv_letter.setText(litera+"");
						break;
					case MotionEvent.ACTION_UP:
						// marciName is null until the UI-thread block in onCreate has run, so a
						// lift before the list loads does nothing.
						if(marciName != null)
						{
							for(int i =0;i< marciName.size();i++)
							{
								if(marciName.get(i).startsWith(String.valueOf(litera)))
								{
									// When scrolling down, the target is pushed 5 rows further so
									// the matching row lands inside the visible area rather than
									// at its edge.
									if(lv_marci_list.getFirstVisiblePosition() < i)
										lv_marci_list.smoothScrollToPosition(i+5);
									else
										lv_marci_list.smoothScrollToPosition(i);
									listAdapter.setSelectedPosition(i);
									break;
								}
							}

						}
						break;
					}
					// Returning true keeps receiving the rest of the gesture. Any exception makes
					// the handler return false.
					retValue = true;
				}
				catch(Exception e)
				{
					retValue = false;
				}
				return retValue;
			}
		});
	}

	@Override
	public void commandDispatched(Command command) {
		// The action bar home button simply closes this screen. Every other command goes to the
		// base class.
		if (command.checkName("ACTIONBAR_HOME_BUTTON")) 
		{
			finish();
		} 
		else 
		{
			super.commandDispatched(command);
		}
	}
}
