/*
 * Collects the details of a car-sale ad, checks them and posts them to a server, then passes the
 * new ad id to a payment screen. Form state is split between this activity's views and the static
 * fields of CampuriPostareAnunt. initialize clears those fields, the pickers write some of them,
 * and the submit step reads them all. setAction wires each form row: most rows reuse one list
 * dialog and rebind its adapter and save button for that row, while the body-type row first
 * refreshes a locally cached list on a worker thread. commandDispatched validates fields in a
 * fixed order, posts on a worker thread, and returns to the UI thread through handler to parse the
 * reply, start payment and, on success, reset the form.
 */
package com.quaterio.solleno;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solleno.listadapters.SelectedAdapter;
import com.solleno.serviceObjects.Caroserii;
import com.solleno.services.GetCaroseriiService;
import com.solleno.services.PostAdaugareAnuntService;
import com.solleno.storage.CampuriPostareAnunt;
import com.solleno.storage.Selectii;
import com.solleno.utils.BaseIntent;
import com.solleno.utils.InternetConnection;
import com.solleno.utils.MyDialog;
import com.ixnonia.mstd.tables.DBNotifications;

import java.util.ArrayList;
import java.util.Collections;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.PayForPostActivity_;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.model.User;
import net.zenvevik.android.solleno.model.constants.VehicleFuel;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Relies on inherited members db, anDeLa, combustibil, activity, analyticsUtils and
 * startThreadAndReconnectOnOk, which this class uses but does not declare.
 */
public class PublicaAnuntActivity extends BaseActivity {

	/**
	 * Clickable form rows; each opens a picker or another screen in setAction, and several serve
	 * as scroll targets when validation fails.
	 */
	private LinearLayout 
						 ll_publicaanunt_tipcaroserie,
						 ll_publicaanunt_marcasimodel,
						 ll_publicaanunt_anulfabricatiei,
						 ll_publicaanunt_tipcarburant,
						 ll_publicaanunt_stare_inmatriculare,
						 ll_publicaanunt_fotografii,
						 ll_publicaanunt_informatii_suplimentare,
						 ll_publicaanunt_descriere,
						 ll_publicaanunt_judet;
	
	/**
	 * Free-text inputs; their text is read directly at submit time rather than copied into
	 * CampuriPostareAnunt, and they are emptied after a successful post.
	 */
	private EditText     et_publicaanunt_putere,
						 et_publicaanunt_capacitate_cilindrica,
						 et_publicaanunt_rulaj,
						 et_publicaanunt_pret,
						 et_publicaanunt_nume,
						 et_publicaanunt_prenume,
						 et_publicaanunt_email,
						 et_publicaanunt_telefon;
	
	/**
	 * Save button of the shared list dialog; each picker replaces its click listener, so it always
	 * acts for the picker opened last.
	 */
	private Button       bt_dialog1lv_salveaza;
	
	/**
	 * Body types read from the local database on the picker's worker thread, then used on the UI
	 * thread both to build the sorted labels and to map the saved label back to an id.
	 */
	private ArrayList<Caroserii> caroserii;
	
	/**
	 * Index of the highlighted row in each picker, -1 meaning nothing chosen. The indexes survive
	 * between openings so the previous choice is highlighted again, and they are reset to -1 after
	 * a successful post. For body type the index refers to the sorted label list, not to
	 * caroserii.
	 */
	private int selectedCaroseriePosition=-1,
				selectedCombustibilPosition=-1,
				selectedANPosition=-1,
				selectedInmatriculataPosition=-1,
				selectedJudetPosition=-1;

	/**
	 * One dialog reused by every list picker; it is built in initialize, so no picker can work
	 * before that runs.
	 */
	private Dialog dialog1xLV;
	private ListView lv_dialog1lv;
	
	private TextView tv_publicaanunt_tipcaroserie,
		 			 tv_publicaanunt_anul_fabricatiei,
					 tv_publicaanunt_tipcarburant,
					 tv_publicaanunt_stare_inmatriculare,
					 tv_publicaanunt_judet,
					 tv_publicaanunt_fotografii;
	
	/**
	 * Static, so it holds the view of the most recently initialized instance; prefillForm and the
	 * post-success reset both write to it.
	 */
	public static TextView tv_publicaanunt_marcasimodel;
	
	/**
	 * Scroll container of the form; hidden while a post runs and scrolled to the first invalid
	 * field when validation fails.
	 */
	private ScrollView sv_publicanunt;
	private ProgressBar pb_publica_anunt_progresspublica;
	/**
	 * Raw reply of the post, written on the worker thread and read by the runnable posted to
	 * handler; set to null when the call throws.
	 */
	private String serverResponse;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there and may touch
	 * views.
	 */
	private Handler handler;
	
	/**
	 * Assigned when the body-type row is clicked; the worker thread it starts uses it to save the
	 * refresh time.
	 */
	SharedPreferences prefs;
	
	/**
	 * Car to prefill from, loaded in onCreate only when fromMasinaMea is set and the current
	 * vehicle id is nonzero; otherwise null.
	 */
	private Masina masina;

	/**
	 * Read by the next onCreate and cleared there, so only the first creation after it is set
	 * prefills the form.
	 */
	public static boolean fromMasinaMea = false;

	// 3 zile in milisecunde
	private long _3zile = 259200000L;
	/**
	 * SharedPreferences key for the last body-type refresh time; the click handler replaces this
	 * value with CAROSERIE2 before it is read.
	 */
	String dateTimeKey = "com.solleno.ui.caroserii";

	/**
	 * Runs on every return to the screen: it updates the photo label and forwards a pending
	 * push-notification intent held in SolleNoActivity.intent.
	 */
	@Override
	protected void onResume() {
		// img_gallery is only cleared in this class, so its content comes from elsewhere; checking
		// it on each resume updates the label after returning from the photo screen.
		if (CampuriPostareAnunt.img_gallery != null && 
			CampuriPostareAnunt.img_gallery.size() > 0) {
			tv_publicaanunt_fotografii.setText("modifica foto");
		}

		super.onResume();
		Logger.d("onResume().intent: " + SolleNoActivity.intent);
		// The shared intent is cleared after it is started, so a later resume does not start it
		// again; intents without the pushnotification flag are left in place. The notification
		// cancelled is the one whose id is one below SollenoApplication.notificationId.
		if(SolleNoActivity.intent != null) {
            Logger.d("onResume().intent.getExtras(): " + SolleNoActivity.intent.getExtras());
            Logger.e("onResume().pushnotification: " + SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
            Logger.e("onResume().pushnotification data: " + SolleNoActivity.intent.getExtras());
            if(SolleNoActivity.intent.getBooleanExtra("pushnotification", false)) {
	            Logger.e("START onCreate().createNotification");
	            startActivity(SolleNoActivity.intent);
		    	SolleNoActivity.intent = null;
                
                NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
                notificationManager.cancel(SollenoApplication.notificationId-1);
                
	            Logger.e("END onCreate().createNotification");
            }
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.publicaanunt);
		super.onCreate(savedInstanceState);
		setTitle(R.string.adauga_anunt);
		handler=new Handler();

		// Keeps the soft keyboard hidden on open, even though the form contains text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Prefill path: the current vehicle id from Preferences selects the car in DBMasina. Id 0
		// leaves masina null, so prefillForm then fills only the user's contact data.
		if (fromMasinaMea) {
			Preferences s = new Preferences(getApplicationContext());
			if (s.getCurrentVehicleID() != 0) {
				DBMasina dbmas = new DBMasina();
				masina = dbmas.get(s.getCurrentVehicleID());
			}
			fromMasinaMea = false;
			prefillForm();
		}

		// When opened from a push notification, the stored entry whose id is the push_entry extra
		// is marked viewed; a missing extra gives id 0.
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications dbnots = new DBNotifications();
			dbnots.setViewed(getIntent().getLongExtra("push_entry", 0));
		}
	}

	@Override
	protected boolean trackActivity() {
		return true;
	}

	@Override
	public void initialize() throws Exception {
		
		tv_publicaanunt_fotografii=(TextView)findViewById(R.id.tv_publicaanunt_fotografii);
		sv_publicanunt=(ScrollView)findViewById(R.id.sv_publicanunt);
		pb_publica_anunt_progresspublica=(ProgressBar)findViewById(R.id.pb_publica_anunt_progresspublica);
		
		ll_publicaanunt_tipcaroserie 			  = (LinearLayout)findViewById(R.id.ll_publicaanunt_tipcaroserie);
		ll_publicaanunt_marcasimodel 			  = (LinearLayout)findViewById(R.id.ll_publicaanunt_marcasimodel);
		ll_publicaanunt_anulfabricatiei 		  = (LinearLayout)findViewById(R.id.ll_publicaanunt_anulfabricatiei);
		ll_publicaanunt_tipcarburant 			  = (LinearLayout)findViewById(R.id.ll_publicaanunt_tipcarburant);
		ll_publicaanunt_stare_inmatriculare 	  = (LinearLayout)findViewById(R.id.ll_publicaanunt_stare_inmatriculare);
		ll_publicaanunt_fotografii 				  = (LinearLayout)findViewById(R.id.ll_publicaanunt_fotografii);
		ll_publicaanunt_informatii_suplimentare   = (LinearLayout)findViewById(R.id.ll_publicaanunt_informatii_suplimentare);
		ll_publicaanunt_descriere                 = (LinearLayout)findViewById(R.id.ll_publicaanunt_descriere);
		ll_publicaanunt_judet                     = (LinearLayout)findViewById(R.id.ll_publicaanunt_judet);
		
		tv_publicaanunt_tipcaroserie              =(TextView)findViewById(R.id.tv_publicaanunt_tipcaroserie);
		tv_publicaanunt_marcasimodel     =(TextView)findViewById(R.id.tv_publicaanunt_marcasimodel);
		tv_publicaanunt_anul_fabricatiei          =(TextView)findViewById(R.id.tv_publicaanunt_anul_fabricatiei);
		tv_publicaanunt_tipcarburant              =(TextView)findViewById(R.id.tv_publicaanunt_tipcarburant);
		tv_publicaanunt_stare_inmatriculare       =(TextView)findViewById(R.id.tv_publicaanunt_stare_inmatriculare);
		tv_publicaanunt_judet           	      =(TextView)findViewById(R.id.tv_publicaanunt_judet);
		
		et_publicaanunt_putere                    =(EditText)findViewById(R.id.et_publicaanunt_putere);
		et_publicaanunt_capacitate_cilindrica     =(EditText)findViewById(R.id.et_publicaanunt_capacitate_cilindrica);
		et_publicaanunt_rulaj            		  =(EditText)findViewById(R.id.et_publicaanunt_rulaj);
		et_publicaanunt_pret            		  =(EditText)findViewById(R.id.et_publicaanunt_pret);
		
		et_publicaanunt_nume            		  =(EditText)findViewById(R.id.et_publicaanunt_nume);
		et_publicaanunt_prenume            		  =(EditText)findViewById(R.id.et_publicaanunt_prenume);
		et_publicaanunt_email            		  =(EditText)findViewById(R.id.et_publicaanunt_email);
		et_publicaanunt_telefon            		  =(EditText)findViewById(R.id.et_publicaanunt_telefon);
		
	    // Built once, with its list and save button kept in fields, because every picker reuses
	    // them.
	    dialog1xLV					  = new Dialog(this);
	    dialog1xLV                    .requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog1xLV                    .setContentView(R.layout.dialogwith1listview);
		bt_dialog1lv_salveaza 		  = (Button) dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		lv_dialog1lv                  = (ListView)dialog1xLV.findViewById(R.id.lv_dialog1lv);
		
		// Clears every shared form value so each new instance starts from an empty ad. Values set
		// elsewhere before this point are lost, so only values set afterwards reach the submit.
		CampuriPostareAnunt.id_brand  = null;
		CampuriPostareAnunt.id_model  = null; 
		CampuriPostareAnunt.category  = null; 
		CampuriPostareAnunt.id_county = null; 
		CampuriPostareAnunt.registered= null;
		CampuriPostareAnunt.body	  = null;		
		CampuriPostareAnunt.fuel	  = null;		
		CampuriPostareAnunt.power     = null;		
		CampuriPostareAnunt.price	  = null;		
		CampuriPostareAnunt.year	  = null;		
		CampuriPostareAnunt.km		  = null;		
		CampuriPostareAnunt.cc	      = null;		
		CampuriPostareAnunt.description=null;
		CampuriPostareAnunt.phone	  = null;		
		CampuriPostareAnunt.email	  = null;		
		CampuriPostareAnunt.first_name= null;
		CampuriPostareAnunt.last_name = null;
		CampuriPostareAnunt.img_gallery=null;
		CampuriPostareAnunt.comfort = null;
		CampuriPostareAnunt.security = null;
		CampuriPostareAnunt.other = null;
		CampuriPostareAnunt.outdoor = null;
		CampuriPostareAnunt.car_registration = null;
		CampuriPostareAnunt.gearbox = null;
		CampuriPostareAnunt.doors = null;
		CampuriPostareAnunt.ac = null;
		CampuriPostareAnunt.traction = null;
		CampuriPostareAnunt.version = null;
		CampuriPostareAnunt.seats = null;
		CampuriPostareAnunt.color = null;
		CampuriPostareAnunt.pollution_class = null;
		CampuriPostareAnunt.deductible_vat = null;
		CampuriPostareAnunt.negotiable_price = null;
		CampuriPostareAnunt.technical_condition = null;
	}

	/**
	 * Fills the form from the logged-in user and, if loaded, from masina. With no user or a
	 * logged-out one it returns at once and fills nothing, not even the car.
	 */
	private void prefillForm() {

		User u = DataStore.getInstance().user;

		if (u == null || !u.loggedIn) {
			return;
		}

		// Each contact field is set only when the user's value is non-empty, otherwise the field
		// keeps its current text; the combined name goes to et_publicaanunt_nume.
		if (!u.nameAndSurname.equalsIgnoreCase("")) {
			et_publicaanunt_nume.setText(u.nameAndSurname);
		}
		if (!u.email.equalsIgnoreCase("")) {
			et_publicaanunt_email.setText(u.email);
		}

		if (!u.phone.equalsIgnoreCase("")) {
			et_publicaanunt_telefon.setText(u.phone);
		}
		
		if (masina != null) {
			tv_publicaanunt_marcasimodel.setText(masina.brand_name + " " +
							 masina.model_name);
				
			tv_publicaanunt_anul_fabricatiei.setText(masina.manufacture_year + "");
			// Looks up the VehicleFuel constant whose fuel id equals the car's and shows its text;
			// with no match the label keeps its text. These label writes do not set the matching
			// CampuriPostareAnunt values.
			for (int i = 0; i < VehicleFuel.values().length; ++i) {
				if (VehicleFuel.values()[i].getFuelId() == masina.vehicle_info.fuel) {
					tv_publicaanunt_tipcarburant.setText(VehicleFuel.values()[i]+"");
					break;
				}
			}
		
		
		// Values of zero or less are skipped so the field stays empty rather than showing 0; for
		// example, power 0 leaves et_publicaanunt_putere blank.
		if (masina.vehicle_info.engine_capacity > 0) {
			et_publicaanunt_capacitate_cilindrica.setText(masina.vehicle_info.engine_capacity + "");
		}

		if (masina.vehicle_info.power > 0) {
			et_publicaanunt_putere.setText(masina.vehicle_info.power + "");
		}
		
		if (masina.usage_info.km_no > 0) {
			et_publicaanunt_rulaj.setText(masina.usage_info.km_no + "");
		}
		}

	}

	@Override
	public void setAction() throws Exception {
		
		// Body-type picker. It works on a worker thread because it may refresh the cached list
		// over the network and always reads the local database before showing the list.
		ll_publicaanunt_tipcaroserie.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				// Key for category 2. The stored value is the time of the last successful refresh;
				// it is 0 when none exists, so the first open is always due for a refresh.
				PublicaAnuntActivity.this.dateTimeKey =  String.valueOf("CAROSERIE2");
				prefs = getSharedPreferences("com.solleno.ui", MODE_PRIVATE);
				final long lastUpdate = prefs.getLong(dateTimeKey, 0);
				// A refresh is due when more than _3zile*10 ms have passed. 259,200,000 ms is 3
				// days (3×24×3600×1000), and ten times that is 2,592,000,000 ms, about 30 days,
				// computed in long so it cannot overflow int.
				Thread getCaroseriiThread = new Thread(new Runnable() {

					@Override
					public void run() {
	
						// daca au trecut mai mult de 30 de zile
						if(System.currentTimeMillis() > lastUpdate + _3zile*10) {
						
						//daca nu exista conexiune la net arat mesaj
						if(InternetConnection .CheckInternetStatus(PublicaAnuntActivity.this)) {//daca exista net
							//Apel web service care face update sincro la caroserii
							try {
								// The refresh time is saved only after the add succeeds, so a fetch
								// that throws is retried on the next open. Category
								// "2" must be the same in the delete, the add and the read below.
								GetCaroseriiService gcs=new GetCaroseriiService(PublicaAnuntActivity.this,String.valueOf("2"));
								
								// The delete runs before the fetch, because the fetch is evaluated
								// as the argument of addCaroserii. If startGetCaroserii throws,
								// category 2 is left empty until a later refresh succeeds.
								db.deleteAllCaroserii(String.valueOf("2"));
								db.addCaroserii(gcs.startGetCaroserii(),String.valueOf("2"));
								//salvam la SharedPreferences timpul curent
								prefs.edit().putLong(dateTimeKey, System.currentTimeMillis()).commit();
							
								} catch (Exception e) {
								// Failures are only printed; the picker below still opens with
								// whatever rows the database holds.
								e.printStackTrace();
							}
						}
						else
						{
							// Offline, a full-screen error is built on the UI thread. Its retry
							// button restarts this activity with its own intent; its back button
							// closes the activity.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									final Dialog dialog = new Dialog(PublicaAnuntActivity.this, android.R.style.Theme_Black_NoTitleBar);
		        			    	dialog.setContentView(R.layout.no_internet_error_screen);
		        			    	Button btn_reincearca = (Button) dialog.findViewById(R.id.btn_screen_error_reincerca);
		        			    	btn_reincearca.setOnClickListener(new OnClickListener() {
		                				@Override
		        						public void onClick(View v) {
		        							final Intent intent = getIntent();
		        							startActivity(intent);
		        							finish();
		        							dialog.cancel();
		        						}
		                			});	            
		        			    	Button btn_screen_error_back = (Button) dialog.findViewById(R.id.btn_screen_error_back);
		        			    	btn_screen_error_back.setOnClickListener(new OnClickListener() {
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
						
						// Read whether or not a refresh ran, so the cached rows are used when no
						// refresh happens.
						caroserii = db.getAllCaroserii("2");
					
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								
										// Labels are built from the names and sorted for display;
										// rows named C, A, B show as A, B, C.
										ArrayList<String> pretminim= new ArrayList<String>();
										
										for(int i=0;i<caroserii.size();i++){
											pretminim.add(String.valueOf(caroserii.get(i).getName()));
										}
										Collections.sort(pretminim);
										
										final SelectedAdapter leftAdapter = new SelectedAdapter(PublicaAnuntActivity.this, pretminim);
										lv_dialog1lv.setAdapter(leftAdapter);
										// Restores the highlight from the last tap, so reopening
										// shows the previous choice.
										leftAdapter.setSelectedPosition(selectedCaroseriePosition);
										lv_dialog1lv.smoothScrollToPosition(selectedCaroseriePosition);
										
										lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
											public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
												// A tap only moves the highlight and the index;
												// nothing is stored until the save button is
												// pressed.
												leftAdapter.setSelectedPosition(arg2);
												selectedCaroseriePosition=arg2;
											}
										});
										
										bt_dialog1lv_salveaza.setOnClickListener(new Button.OnClickListener() {

											public void onClick(View v) {
												// With nothing picked, save just closes the dialog.
												// The loop stops at the first name match, so with
												// duplicate names the earliest row's id is used.
												if(selectedCaroseriePosition!=-1){
													for(int i=0;i<caroserii.size();i++){
														// pretminim was sorted, so its positions no longer
														// match the order of caroserii; the choice is mapped
														// back by name, and the body whose name
														// equals the selected label is taken.
														if( caroserii.get(i).getName().equals(pretminim.get(selectedCaroseriePosition)) ){
															Caroserii caroserie= caroserii.get(i);
															tv_publicaanunt_tipcaroserie.setText(caroserie.getName());
															// The id, not the label, is what the post sends as
															// body.
															CampuriPostareAnunt.body=caroserie.getId();
															dialog1xLV.cancel();
															break;
														}
													}
												}
												else{
													dialog1xLV.cancel();
												}
												
											}
										});
										// Shown only after the list and listeners are rebound, so
										// it never opens with another picker's adapter.
										dialog1xLV.show();

							}
						});	
					}
				});
				
				getCaroseriiThread.start();

			}
		});
		
		// Brand and model are chosen on MarcaActivity, opened for vehicle category 2 in publish
		// mode; this row never writes CampuriPostareAnunt itself.
		ll_publicaanunt_marcasimodel.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
		
				Intent intent = new Intent(PublicaAnuntActivity.this, MarcaActivity.class);
				intent.putExtra("com.quaterio.solleno.MarcaActivity.idCategorieVehicule", "2");
				intent.putExtra("com.quaterio.solleno.MarcaActivity.publicaNUCAUTA", true);
				startActivity(intent);

			}
		});
		
		
		// Year picker: the options are anDeLa without its first element, so list position p holds
		// anDeLa[p+1].
		ll_publicaanunt_anulfabricatiei.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				ArrayList<String> pretminim= new ArrayList<String>();
				// primul element e sarit
				for(int i=1;i<anDeLa.length; i++){
					pretminim.add(String.valueOf(anDeLa[i]));
				}
				
				// The option list is rebuilt on each click and captured by the save listener, so
				// the saved position indexes this fresh list.
				final SelectedAdapter leftAdapter = new SelectedAdapter(PublicaAnuntActivity.this, pretminim);
				lv_dialog1lv.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedANPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedANPosition);
				
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedANPosition=arg2;
						leftAdapter.setSelectedPosition(arg2);
					}
				});
				
				bt_dialog1lv_salveaza.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						if(selectedANPosition!=-1){
							// The shown label itself is stored as the year string.
							String pmin=pretminim.get(selectedANPosition);
							CampuriPostareAnunt.year=pmin;
							tv_publicaanunt_anul_fabricatiei.setText(pmin);
						}
						dialog1xLV.cancel();
					}
				});
				dialog1xLV.show();
			}
		});
		
		// Fuel picker, built the same way from combustibil, again skipping index 0.
		ll_publicaanunt_tipcarburant.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				ArrayList<String> pretminim= new ArrayList<String>();
				// primul element e sarit
				for(int i=1;i<combustibil.length; i++){
					pretminim.add(String.valueOf(combustibil[i]));
				}
				
				final SelectedAdapter leftAdapter = new SelectedAdapter(PublicaAnuntActivity.this, pretminim);
				lv_dialog1lv.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedCombustibilPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedCombustibilPosition);
				
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedCombustibilPosition=arg2;
						leftAdapter.setSelectedPosition(arg2);
						
					}
				});
				
				bt_dialog1lv_salveaza.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						if(selectedCombustibilPosition!=-1){
							String pmin=pretminim.get(selectedCombustibilPosition);
							// Maps the label to a fuel id: Benzina 1, Diesel 2, GPL 5, Altul 7.
							// Oricare sets null, which the submit check then rejects. Any other
							// label leaves fuel as it was while the label still changes.
							if(pmin.equals("Oricare"))CampuriPostareAnunt.fuel=null;
							if(pmin.equals("Benzina"))CampuriPostareAnunt.fuel="1";
							if(pmin.equals("Diesel"))CampuriPostareAnunt.fuel="2";
							if(pmin.equals("GPL"))CampuriPostareAnunt.fuel="5";
							if(pmin.equals("Altul"))CampuriPostareAnunt.fuel="7";
							tv_publicaanunt_tipcarburant.setText(pmin);
						}
						dialog1xLV.cancel();
					}
				});
				dialog1xLV.show();
			}
		});
		
		ll_publicaanunt_stare_inmatriculare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				ArrayList<String> pretminim= new ArrayList<String>();
				pretminim.add("Inmatriculata RO");
				pretminim.add("Inmatriculata strainatate");
				pretminim.add("Neinmatriculata");
				
				
				final SelectedAdapter leftAdapter = new SelectedAdapter(PublicaAnuntActivity.this, pretminim);
				lv_dialog1lv.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedInmatriculataPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedInmatriculataPosition);
				
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedInmatriculataPosition=arg2;
						leftAdapter.setSelectedPosition(arg2);
						
					}
				});
				
				bt_dialog1lv_salveaza.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						if(selectedInmatriculataPosition!=-1){
							String pmin=pretminim.get(selectedInmatriculataPosition);
							// Stored as position plus one: Inmatriculata RO gives 1, Inmatriculata
							// strainatate 2, Neinmatriculata 3. The order of the three adds above
							// fixes these codes.
							CampuriPostareAnunt.car_registration=String.valueOf(selectedInmatriculataPosition+1);
							tv_publicaanunt_stare_inmatriculare.setText(pmin);
						}
						dialog1xLV.cancel();
					}

				});
				dialog1xLV.show();
			}
		});
		
		// Photos are picked on another screen; onResume reflects the result in this row's label.
		ll_publicaanunt_fotografii.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
					new BaseIntent(PublicaAnuntActivity.this, AdaugaFotografiiActivity.class).start();

			}
		});
		
		
		ll_publicaanunt_informatii_suplimentare.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {		
				Intent intent = new Intent(PublicaAnuntActivity.this, InformatiiSuplimentare.class);
				startActivity(intent);
			}
		});
		

		
		ll_publicaanunt_descriere.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {		
				new BaseIntent(PublicaAnuntActivity.this, PublicaAnuntDescriereActivity.class).start();
			}
		});
		
		
		ll_publicaanunt_judet.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				
				
				// County list; its order fixes the ids sent, because id_county is the position
				// plus one.
				ArrayList<String> pretminim= new ArrayList<String>();
				pretminim.add("Alba");
				pretminim.add("Arad");
				pretminim.add("Arges");
				pretminim.add("Bacau");
				pretminim.add("Bihor");
				pretminim.add("Bistrita Nasaud");
				pretminim.add("Botosani");
				pretminim.add("Braila");
				pretminim.add("Brasov");
				pretminim.add("BUCURESTI");
				pretminim.add("Buzau");
				pretminim.add("Calarasi");
				pretminim.add("Caras Severin");
				pretminim.add("Cluj");
				pretminim.add("Constanta");
				pretminim.add("Covasna");
				pretminim.add("Dambovita");
				pretminim.add("Dolj");
				pretminim.add("Galati");
				pretminim.add("Giurgiu");
				pretminim.add("Gorj");
				pretminim.add("Harghita");
				pretminim.add("Hunedoara");
				pretminim.add("Ialomita");
				pretminim.add("Iasi");
				pretminim.add("Ilfov");
				pretminim.add("Maramures");
				pretminim.add("Mehedinti");
				pretminim.add("Mures");
				pretminim.add("Neamt");
				pretminim.add("Olt");
				pretminim.add("Prahova");
				pretminim.add("Salaj");
				pretminim.add("Satu Mare");
				pretminim.add("Sibiu");
				pretminim.add("Suceava");
				pretminim.add("Teleorman");
				pretminim.add("Timis");
				pretminim.add("Tulcea");
				pretminim.add("Valcea");
				pretminim.add("Vaslui");
				pretminim.add("Vrancea");
				pretminim.add("Strainatate");
				
				
				final SelectedAdapter leftAdapter = new SelectedAdapter(PublicaAnuntActivity.this, pretminim);
				lv_dialog1lv.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedJudetPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedJudetPosition);
				
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedJudetPosition=arg2;
						leftAdapter.setSelectedPosition(arg2);
					}
				});
				
				bt_dialog1lv_salveaza.setOnClickListener(new Button.OnClickListener() {

					public void onClick(View v) {
						if(selectedJudetPosition>=0){
							String pmin=pretminim.get(selectedJudetPosition);
							// For example, Alba gives 1, BUCURESTI 10 and Strainatate 43.
							// Inserting or reordering entries changes the id sent for every county
							// after the change.
							CampuriPostareAnunt.id_county=String.valueOf(selectedJudetPosition+1);
							tv_publicaanunt_judet.setText(pmin);
						}
						dialog1xLV.cancel();
					}
				});
				dialog1xLV.show();

			}
			});	

	}

	/**
	 * Shows a success alert whose Ok button opens DescriereVehiculActivity for add_id, with empty
	 * descriere, butonSalveaza and date extras, then closes the alert.
	 */
	public void showMessage(String message, final String add_id){
	    AlertDialog.Builder ab = new AlertDialog.Builder(this);          
	    ab.setTitle("Succes")
	           .setMessage(message)
	          .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	              public void onClick(DialogInterface dialog,int id) {
	                 Intent myIntent= new Intent(activity, DescriereVehiculActivity.class);
	                 myIntent.putExtra("idAnunt",add_id);
	                 myIntent.putExtra("descriere","");
	                 myIntent.putExtra("butonSalveaza","");
	                 myIntent.putExtra("date","");
	                 activity.startActivity(myIntent);
	                 dialog.cancel();
	              }
	          });
	    ab.show();
	}
	
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_continue_button;
	}

	/**
	 * Handles the right action-bar button by validating and publishing and the home button by
	 * closing; any other command goes to the base class.
	 */
	@Override
	public void commandDispatched(Command command) {
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			
			// Checks run in a fixed order and stop at the first failure, which shows its message
			// and scrolls to the bottom edge of that row. Brand/model fails only when both ids are
			// null, so having one of them set is enough.
			if(CampuriPostareAnunt.id_brand==null && CampuriPostareAnunt.id_model==null){
				MyDialog.showMessage(this,"Va rugam selectati marca si modelul!");
				sv_publicanunt.scrollTo(0, ll_publicaanunt_marcasimodel.getBottom());
				}
			
			else if(CampuriPostareAnunt.year==null){
				MyDialog.showMessage(this,"Va rugam alegeti anul fabricatiei");
				sv_publicanunt.scrollTo(0, ll_publicaanunt_anulfabricatiei.getBottom());
				}
			
			else if(CampuriPostareAnunt.fuel==null){
				MyDialog.showMessage(this,"Va rugam alegeti tipul de combustibil");
				sv_publicanunt.scrollTo(0, ll_publicaanunt_tipcarburant.getBottom());
				}
			

			else if((et_publicaanunt_putere.getText().toString()==null || et_publicaanunt_putere.getText().toString().length()==0)){
				MyDialog.showMessage(this,"Va rugam completati puterea motorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_putere.getBottom());
				}
			
			else if(et_publicaanunt_capacitate_cilindrica.getText().toString()==null || et_publicaanunt_capacitate_cilindrica.getText().toString().length()==0){
				MyDialog.showMessage(this,"Va rugam completati capacitatea cilindrica"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_capacitate_cilindrica.getBottom());
				}
		
			
			else if(et_publicaanunt_rulaj.getText().toString()==null  || et_publicaanunt_rulaj.getText().toString().length()==0){
				MyDialog.showMessage(this,"Va rugam completati rulajul"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_rulaj.getBottom());
				}
			
			else if(CampuriPostareAnunt.car_registration==null){
				MyDialog.showMessage(this,"Va rugam alegeti starea de inmatriculare");
				sv_publicanunt.scrollTo(0, ll_publicaanunt_stare_inmatriculare.getBottom());
				}
			
			

			else if((et_publicaanunt_pret.getText().toString()==null || et_publicaanunt_pret.getText().toString().length()==0)){
				MyDialog.showMessage(this,"Va rugam completati pretul de vanzare"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_pret.getBottom());
				}
			
			else if(et_publicaanunt_nume.getText().toString()==null || et_publicaanunt_nume.getText().toString().length()<=1){
				MyDialog.showMessage(this,"Va rugam completati numele vanzatorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_nume.getBottom());
				}
			
			else if(et_publicaanunt_prenume.getText().toString()==null || et_publicaanunt_prenume.getText().toString().length()<=1){
				MyDialog.showMessage(this,"Va rugam completati prenumele vanzatorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_prenume.getBottom());
				}
	
			else if(et_publicaanunt_email.getText().toString()==null || et_publicaanunt_email.getText().toString().length()<=1){
				MyDialog.showMessage(this,"Va rugam completati adresa de email a vanzatorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_email.getBottom());
				}
			
			else if(et_publicaanunt_email.getText().toString().matches("(\\s)*") || !et_publicaanunt_email.getText().toString().matches(".+@.+[.].+") ){
				MyDialog.showMessage(this,"Va rugam completati o adresa de email valida a vanzatorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_email.getBottom());
				}
			
			else if(et_publicaanunt_telefon.getText().toString()==null || et_publicaanunt_telefon.getText().toString().length()<=1){
				MyDialog.showMessage(this,"Va rugam completati numarul de telefon al vanzatorului"); 
				sv_publicanunt.scrollTo(0, et_publicaanunt_telefon.getBottom());
				}
			
			else if(CampuriPostareAnunt.id_county==null){
				MyDialog.showMessage(this,"Va rugam alegeti judetul vanzatorului");
				sv_publicanunt.scrollTo(0, ll_publicaanunt_judet.getBottom());
				}
			
			else{
				// The form is hidden and the progress bar shown until the result runnable posted
				// to handler restores them.
				sv_publicanunt.setVisibility(View.GONE);
				pb_publica_anunt_progresspublica.setVisibility(View.VISIBLE);
				// The post runs off the UI thread. The thread is passed to
				// startThreadAndReconnectOnOk rather than started here.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {  
						PostAdaugareAnuntService paas=new PostAdaugareAnuntService();
						try {
							// With a non-empty gallery, the first image is passed on its own as well as in
							// the full list. Otherwise, both are null.
							if(CampuriPostareAnunt.img_gallery!=null && CampuriPostareAnunt.img_gallery.size() > 0) {
								// Text inputs are read at send time on this worker thread; the
								// choices and extra details come from CampuriPostareAnunt.
								serverResponse=paas.startAdagareAnunt(PublicaAnuntActivity.this, 
									CampuriPostareAnunt.id_brand, 
									CampuriPostareAnunt.id_model, 
									CampuriPostareAnunt.category, 
									CampuriPostareAnunt.id_county, 
									CampuriPostareAnunt.registered, 
									CampuriPostareAnunt.body, 
									CampuriPostareAnunt.fuel, 
									et_publicaanunt_putere.getText().toString(), 
									et_publicaanunt_pret.getText().toString(), 
									CampuriPostareAnunt.year, 
									et_publicaanunt_rulaj.getText().toString(), 
									et_publicaanunt_capacitate_cilindrica.getText().toString(), 
									CampuriPostareAnunt.description, 
									et_publicaanunt_telefon.getText().toString(),
									et_publicaanunt_email.getText().toString(),
									et_publicaanunt_prenume.getText().toString(),
									et_publicaanunt_nume.getText().toString(),
									CampuriPostareAnunt.img_gallery.get(0),
									CampuriPostareAnunt.img_gallery,
									CampuriPostareAnunt.comfort,
									CampuriPostareAnunt.security,
									CampuriPostareAnunt.other,
									CampuriPostareAnunt.outdoor,
									CampuriPostareAnunt.car_registration, 
	        						CampuriPostareAnunt.gearbox, 
	        						CampuriPostareAnunt.doors, 
	        						CampuriPostareAnunt.ac, 
	        						CampuriPostareAnunt.traction, 
	        						CampuriPostareAnunt.version, 
	        						CampuriPostareAnunt.seats, 
	        						CampuriPostareAnunt.color, 
	        						CampuriPostareAnunt.pollution_class, 
	        						CampuriPostareAnunt.deductible_vat, 
	        						CampuriPostareAnunt.negotiable_price, 
	        						CampuriPostareAnunt.technical_condition);
							}
							else {
								serverResponse=paas.startAdagareAnunt(PublicaAnuntActivity.this, 
										CampuriPostareAnunt.id_brand, 
										CampuriPostareAnunt.id_model, 
										CampuriPostareAnunt.category, 
										CampuriPostareAnunt.id_county, 
										CampuriPostareAnunt.registered, 
										CampuriPostareAnunt.body, 
										CampuriPostareAnunt.fuel, 
										et_publicaanunt_putere.getText().toString(), 
										et_publicaanunt_pret.getText().toString(), 
										CampuriPostareAnunt.year, 
										et_publicaanunt_rulaj.getText().toString(), 
										et_publicaanunt_capacitate_cilindrica.getText().toString(), 
										CampuriPostareAnunt.description, 
										et_publicaanunt_telefon.getText().toString(),
										et_publicaanunt_email.getText().toString(),
										et_publicaanunt_prenume.getText().toString(),
										et_publicaanunt_nume.getText().toString(),
										null,
										null,
										CampuriPostareAnunt.comfort,
										CampuriPostareAnunt.security,
										CampuriPostareAnunt.other,
										CampuriPostareAnunt.outdoor,
										CampuriPostareAnunt.car_registration, 
		        						CampuriPostareAnunt.gearbox, 
		        						CampuriPostareAnunt.doors, 
		        						CampuriPostareAnunt.ac, 
		        						CampuriPostareAnunt.traction, 
		        						CampuriPostareAnunt.version, 
		        						CampuriPostareAnunt.seats, 
		        						CampuriPostareAnunt.color, 
		        						CampuriPostareAnunt.pollution_class, 
		        						CampuriPostareAnunt.deductible_vat, 
		        						CampuriPostareAnunt.negotiable_price, 
		        						CampuriPostareAnunt.technical_condition);
							}
						} catch (final Exception e1) {
							// A failed call shows its message on the UI thread and leaves
							// serverResponse null, yet the result runnable below is still posted.
							serverResponse = null;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									MyDialog.showError(PublicaAnuntActivity.this, e1.getMessage());
								}
							});
						}
						// Always posted, after success or failure, so the form and progress bar
						// are restored in both cases.
						handler.post(new Runnable() {

							@Override
							public void run() {
								sv_publicanunt.setVisibility(View.VISIBLE);
								pb_publica_anunt_progresspublica.setVisibility(View.GONE);
										boolean salvat = false;
										try {
											// A null or malformed reply throws here and leads to
											// the generic error message. A reply counts as success
											// only when response.status equals ok.
											JSONObject tResponse=new JSONObject(serverResponse);
											JSONObject raspuns=tResponse.getJSONObject("response");
											
											if((raspuns.optString("status","NO STATUS")).equals("ok")){ // in caz ca s-a raspuns cu sucess la server

												JSONObject item = raspuns.getJSONObject("data");
												// Throws if data has no id_ad, which sends control
												// to the catch before any tracking or payment
												// starts.
												item.getString("id_ad");

												analyticsUtils.trackUiAction("anunt_publica");
												
												// pornim fluxul de plata
												PayForPostActivity_.intent(PublicaAnuntActivity.this)
												.idAd(item.getString("id_ad"))
												.start();
												// Set last in the try block, so the reset below runs
												// only after the payment screen has been started.
												salvat = true;
											}	
											else MyDialog.showMessage(PublicaAnuntActivity.this,raspuns.optString("message","Anuntul nu a fost salvat"));
										} catch (Exception e) {
											// Reached on any parse error, so after a failed call
											// the user sees this message as well as the error
											// dialog from the worker thread.
											MyDialog.showMessage(PublicaAnuntActivity.this,"A aparut o eroare.Incercati mai tarziu.");
										}

										// Reset on success only: shared values, picker indexes,
										// inputs, labels and the brand/model selections in
										// Selectii are cleared so the next ad starts empty. On
										// failure everything stays in place for a retry.
										if (salvat) {
										// AICI SE RESETEAZA INFORMATIILE DIN FORMULAR
										CampuriPostareAnunt.id_brand  = null;
										CampuriPostareAnunt.id_model  = null; 
										CampuriPostareAnunt.category  = null; 
										CampuriPostareAnunt.id_county = null; 
										CampuriPostareAnunt.registered= null;
										CampuriPostareAnunt.body	  = null;		
										CampuriPostareAnunt.fuel	  = null;		
										CampuriPostareAnunt.power     = null;		
										CampuriPostareAnunt.price	  = null;		
										CampuriPostareAnunt.year	  = null;		
										CampuriPostareAnunt.km		  = null;		
										CampuriPostareAnunt.cc	      = null;		
										CampuriPostareAnunt.description=null;
										CampuriPostareAnunt.phone	  = null;		
										CampuriPostareAnunt.email	  = null;		
										CampuriPostareAnunt.first_name= null;
										CampuriPostareAnunt.last_name = null;
										CampuriPostareAnunt.img_gallery=null;
										CampuriPostareAnunt.comfort = null;
										CampuriPostareAnunt.security = null;
										CampuriPostareAnunt.other = null;
										CampuriPostareAnunt.outdoor = null;
										CampuriPostareAnunt.car_registration = null;
										CampuriPostareAnunt.gearbox = null;
										CampuriPostareAnunt.doors = null;
										CampuriPostareAnunt.ac = null;
										CampuriPostareAnunt.traction = null;
										CampuriPostareAnunt.version = null;
										CampuriPostareAnunt.seats = null;
										CampuriPostareAnunt.color = null;
										CampuriPostareAnunt.pollution_class = null;
										CampuriPostareAnunt.deductible_vat = null;
										CampuriPostareAnunt.negotiable_price = null;
										CampuriPostareAnunt.technical_condition = null;
										selectedCaroseriePosition=-1;selectedCombustibilPosition=-1;selectedANPosition=-1;selectedInmatriculataPosition=-1;selectedJudetPosition=-1;
										et_publicaanunt_putere.setText("");
										et_publicaanunt_pret.setText("");
										et_publicaanunt_rulaj.setText("");
										et_publicaanunt_capacitate_cilindrica.setText("");
										et_publicaanunt_telefon.setText("");
										et_publicaanunt_email.setText("");
										et_publicaanunt_prenume.setText("");
										et_publicaanunt_nume.setText("");
										tv_publicaanunt_tipcaroserie.setText("");
										tv_publicaanunt_anul_fabricatiei.setText("");
										tv_publicaanunt_tipcarburant.setText("");
										tv_publicaanunt_stare_inmatriculare.setText("");
										tv_publicaanunt_judet.setText("");
										tv_publicaanunt_marcasimodel.setText("");
										tv_publicaanunt_fotografii.setText("");
										Selectii.selectedMarcaPublica=-1;Selectii.selectedMarcaCauta=-1;Selectii.selectedSerie=-1;Selectii.selectedModel=-1;
										}
							
							}
						});
					}
				});
				startThreadAndReconnectOnOk(t, this, null);
				
			}
			
			

		}
		else if(command.checkName("ACTIONBAR_HOME_BUTTON")) {
			// Closing here does not clear the shared values; the next instance's initialize clears
			// them.
			finish();
		}
		else{
			super.commandDispatched(command);
		}
	}
}
