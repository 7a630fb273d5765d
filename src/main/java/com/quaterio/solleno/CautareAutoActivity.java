/*
 * Builds the vehicle search form and stores every choice in the static CampuriCautare fields.
 * initialize resets these fields to empty. The search buttons then start RezultateCautareActivity
 * with only the tipcautare extra and leave the criteria in those fields. Price, mileage and year
 * share one two-list dialog, and fuel and body share one single-list dialog; each opening rebinds
 * the adapters and listeners, so only the latest opener's handlers are live. Body types are read
 * from a local table per category and refetched on a background thread once the per-category
 * timestamp in shared preferences is over 30 days old. Cylinder capacity, transmission, doors,
 * colour, county and registration use SearchDialogUtils, where position 0 means no filter.
 */
package com.quaterio.solleno;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.SelectedAdapter;
import com.solleno.listadapters.SelectedAdapterRulaj;
import com.solleno.serviceObjects.Caroserii;
import com.solleno.services.GetCaroseriiService;
import com.solleno.storage.CampuriCautare;
import com.solleno.utils.SearchDialogUtils;
import com.ixnonia.mstd.tables.DBNotifications;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.SollenoApi;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

public class CautareAutoActivity extends BaseActivity{
	
	/**
	 * True only while the Germania button is on. The Germania click handler toggles on this flag
	 * rather than on the button, because clicking a checked RadioButton does not uncheck it.
	 */
	private boolean isChecked 			= false;
	/**
	 * True while the fleet button is on. Each of the two handlers clears the other's flag when it
	 * turns its own button on, so at most one of the two stays checked.
	 */
	private boolean isParcuriChecked	= false;
	
	//categorie vehicul
	private LinearLayout ll_cautare_auto_underHeader_menu;
	private Button bt_auto_click;
	private Button bt_moto_click;
	private Button bt_camioane_click;
	private Button bt_autobuze_click;
	
	private RadioButton rb_cauta_auto_germania;
	private RadioButton rb_cauta_auto_parcuri;
	
	//																				Begin Dialog2xLV
																private Dialog			 dialog2xLV;
																private TextView		 dialogLeftListTitle;
																private TextView		 dialogRigthListTitle;
																private ListView 		 dialogLeftListView;
																private ListView 		 dialogRigthListview;
																private Button 			 dialogSaveButton;
	//																				End Dialog2xLV
	
	//																				Begin Dialog1xLV
																private Dialog			 dialog1xLV;
																private Button			 bt_dialog1lv_salveaza;
																private ListView		 lv_dialog1lv;
	//																				End Dialog1xLV
	
	//valori default => ca sa se poata sterge campurile
	private int idCategorieVehicul	= 2; 
	
	/**
	 * Positions into the picker lists, with -1 meaning nothing chosen yet. They outlive each
	 * dialog, so reopening a picker highlights the earlier choice and scrolls back to it.
	 */
	private int selectedPretMinimPosition = -1;
	private int selectedPretMaximPosition = -1;
	
	private int selectedRulajMinimPosition = -1;
	private int selectedRulajMaximPosition = -1;
	
	private int selectedAnulMinimPosition = -1;
	private int selectedAnulMaximPosition = -1;
	
	private int selectedCombustibilPosition = -1;
	
	/**
	 * Position 0 is the "Toate caroseriile" entry. The category buttons reset this to 0, so after
	 * a switch the body dialog highlights "all bodies".
	 */
	private int selectedCaroseriePosition = -1;
	
	//layouturi
	private LinearLayout ll_cautare_auto_pret;
	private LinearLayout ll_cautare_auto_rulaj;
	private LinearLayout ll_cautare_auto_anul_fabricatiei;
	private LinearLayout ll_cautare_auto_combustibil;
	private LinearLayout ll_cautare_auto_caroserie;
	
	//[Marca si Model]
	private RelativeLayout rl_cautare_auto_marca_model;
	/**
	 * Static, so it can be reached without an instance of this activity. It holds the view found
	 * by the most recent initialize, and the category buttons clear it on a switch.
	 */
	public static TextView tv_cauta_auto_marca_si_model_subtitle;
	
	//[Pret]
	private TextView tv_cautare_auto_pret_subtitle;
	
	//[Rulaj]
	private TextView tv_cautare_auto_rulaj_subtitle;
	
	//[Anul fabricatiei]
	private TextView tv_cautare_auto_anul_fabricatiei_subtitle;
	
	//[Combustibil]
	private TextView tv_cautare_auto_combustibil_subtitle;
	
	//[Caroserie]
	private TextView tv_cautare_auto_caroserie_subtitle;
	
	//values
	SelectedAdapter caroseriiAdapter;
	/**
	 * Local store of body types, one group per category code, read and rewritten by the body
	 * dialog.
	 */
	private DatabaseHandler db;
	/**
	 * Holds the last list read from the database for the current category. The body save handler
	 * matches the chosen label against these names to find the id.
	 */
	private ArrayList<Caroserii> caroserii;
	
	// setari pentru listview 
	SharedPreferences	prefs;
	/**
	 * 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms. Because it is a long, the body refresh check's "*
	 * 10" gives 2,592,000,000 ms without going past the int range.
	 */
	private long  _3zile			=	1000l * 60l * 60l * 24l * 3l; //3 zile
	/**
	 * Replaced with a per-category key each time the body dialog opens; this initial value is not
	 * read in this class.
	 */
	String 	dateTimeKey		= "com.solleno.ui.caroserii";	//added at the end motos,camioane etc	
	/**
	 * Recreated on the UI thread each time the body dialog opens.
	 */
	private Handler 			handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the content view is already in place when
		// BaseActivity.onCreate runs.
		setContentView(R.layout.cautare_auto);
		super.onCreate(savedInstanceState);
		setTitle(R.string.cautare_auto);

		ImageView half_back = (ImageView) findViewById(R.id.back_btn);
		// Replaces the back arrow with the home icon when the layout has a back_btn view.
		if (half_back != null) half_back.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
		
		db = new DatabaseHandler(this);
		new SollenoApi(this).vodafoneMStats("Cautare auto");
		// When opened from a push, the push_entry id is passed to DBNotifications.setViewed; a
		// missing extra passes 0.
		if (getIntent().getBooleanExtra("pushnotification", false)) {
			DBNotifications entry = new DBNotifications();
			entry.setViewed(getIntent().getLongExtra("push_entry", 0L));
		}
		

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.d("onResume().intent: "+SolleNoActivity.intent);
		// SolleNoActivity.intent is static. It is forwarded once and then set to null, so later
		// resumes do not start it again.
		if (SolleNoActivity.intent!=null){
			Logger.d("onResume().intent.getExtras(): "+SolleNoActivity.intent.getExtras());
			Logger.e("onResume().pushnotification: "+SolleNoActivity.intent.getBooleanExtra("pushnotification", false));
			Logger.e("onResume().pushnotification data: "+SolleNoActivity.intent.getExtras());
			// Only push intents are forwarded; any other intent stays in the static field
			// untouched.
			if (SolleNoActivity.intent.getBooleanExtra("pushnotification", false)){
				Logger.e("START onCreate().createNotification");
				startActivity(SolleNoActivity.intent);
				SolleNoActivity.intent = null;
				NotificationManager notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
				// Cancels the notification whose id is one below SollenoApplication.notificationId.
				notificationManager.cancel(SollenoApplication.notificationId-1); 
				Logger.e("END onCreate().createNotification");
			}
		}
	}

	@Override
	protected boolean trackActivity() {
		return true;
	}

	@Override
	public void initialize() throws Exception {
		
		ll_cautare_auto_underHeader_menu	= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_underHeader_menu);
		
		//Catgerii de vehicule
		bt_auto_click 						= (Button)		 	findViewById(R.id.bt_cautare_auto_auto_click_aux);
		bt_moto_click 						= (Button)		 	findViewById(R.id.bt_cautare_auto_moto_click_aux);
		bt_camioane_click 					= (Button)		 	findViewById(R.id.bt_cautare_auto_camioane_click_aux);
		bt_autobuze_click					= (Button)		 	findViewById(R.id.bt_cautare_auto_autobuze_click_aux);
		
		rb_cauta_auto_germania				= (RadioButton)		findViewById(R.id.rb_cauta_auto_germania);
		rb_cauta_auto_parcuri				= (RadioButton)		findViewById(R.id.rb_cauta_auto_parcuri);
		
		ll_cautare_auto_pret 				= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_pret);
		ll_cautare_auto_rulaj				= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_rulaj);
		ll_cautare_auto_anul_fabricatiei	= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_anul_fabricatiei);
		ll_cautare_auto_combustibil			= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_combustibil);
		ll_cautare_auto_caroserie			= (LinearLayout) 	findViewById(R.id.ll_cautare_auto_caroserie);
		
		rl_cautare_auto_marca_model			= (RelativeLayout)  findViewById(R.id.rl_cautare_auto_marca_model);
		
		tv_cauta_auto_marca_si_model_subtitle=(TextView) 		findViewById(R.id.tv_cauta_auto_marca_si_model_subtitle);
		
		tv_cautare_auto_pret_subtitle		= (TextView)		findViewById(R.id.tv_cautare_auto_pret_subtitle);
		tv_cautare_auto_rulaj_subtitle		= (TextView)		findViewById(R.id.tv_cautare_auto_rulaj_subtitle);
		tv_cautare_auto_anul_fabricatiei_subtitle = (TextView)	findViewById(R.id.tv_cautare_auto_anul_fabricatiei_subtitle);
		tv_cautare_auto_combustibil_subtitle= (TextView)		findViewById(R.id.tv_cautare_auto_combustibil_subtitle);
		tv_cautare_auto_caroserie_subtitle	= (TextView)		findViewById(R.id.tv_cautare_auto_caroserie_subtitle);
		
		//																				Begin Dialog2xLV
		dialog2xLV	= new Dialog(this);
		dialog2xLV.setContentView(R.layout.dialogwith2listviews);

		dialogLeftListView = (ListView) dialog2xLV.findViewById(R.id.lv_dialog_left_list);
		dialogLeftListView.setSelector(R.drawable.listselector);

		dialogRigthListview = (ListView) dialog2xLV.findViewById(R.id.lv_dialog_rigth_list);
		dialogRigthListview.setSelector(R.drawable.listselector);

		dialogLeftListTitle = (TextView) dialog2xLV.findViewById(R.id.tv_dialog_left_list_title);
		dialogRigthListTitle = (TextView) dialog2xLV.findViewById(R.id.tv_dialog_right_list_title);

		dialogSaveButton = (Button) dialog2xLV.findViewById(R.id.bt_dialog_salveaza);
		//																				End Dialog2xLV
		
		
		//																				Begin Dialog1xLV
		dialog1xLV	= new Dialog(this);
		dialog1xLV.setContentView(R.layout.dialogwith1listview);
		bt_dialog1lv_salveaza = (Button)dialog1xLV.findViewById(R.id.bt_dialog1lv_salveaza);
		lv_dialog1lv	 		= (ListView)dialog1xLV.findViewById(R.id.lv_dialog1lv);
		lv_dialog1lv.setSelector(R.drawable.listselector);
		//																				End Dialog1xLV
		
		
		//Reinit campurile 
		CampuriCautare.id_brand					= null;
		// Every criterion is cleared whenever initialize runs, so a new search screen never
		// carries filters left over from an earlier one.
		CampuriCautare.id_model					= null;
		CampuriCautare.price_min				= null;
		CampuriCautare.price_max				= null;
		CampuriCautare.year_min					= null;
		CampuriCautare.year_max					= null;
		CampuriCautare.km_min					= null;
		CampuriCautare.km_max					= null;
		CampuriCautare.fuel						= null;
		CampuriCautare.body						= null;
		CampuriCautare.buget					= null;
		CampuriCautare.country					= null;
		CampuriCautare.fleet					= null;
		CampuriCautare.fleet_id					= null;
		// body2 is set to the Auto code so it matches the default idCategorieVehicul of 2 and the
		// Auto button.
		CampuriCautare.body2					= "2";
		CampuriCautare.orderby					= null;
		CampuriCautare.order_dir				= null;
		CampuriCautare.offset					= null;
		CampuriCautare.count					= null;
		CampuriCautare.marca_name				= null;
		CampuriCautare.model_name				= null;
		CampuriCautare.caroserie				= null;
		CampuriCautare.cilindree_min			= null;
		CampuriCautare.cilindree_max			= null;
		CampuriCautare.transmisie				= null;
		CampuriCautare.numar_usi				= null;
		CampuriCautare.culoare					= null;
		CampuriCautare.judet					= null;
		CampuriCautare.stareInmatriculare		= null;
		CampuriCautare.countryOfOrigin			= null;

	}

	@Override
	public void setAction() throws Exception {
		
		// The bottom search button sends the criteria only through the CampuriCautare fields; the
		// intent carries just the tipcautare flag.
		findViewById(R.id.bt_cautare_auto_cauta_jos).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				analyticsUtils.trackUiAction("anunt_cauta_jos");
				Intent	intent = new Intent(CautareAutoActivity.this, RezultateCautareActivity.class);
				intent.putExtra("tipcautare", true);
				// A new search starts at the first page; "next 20" on the results moved the offset.
				CampuriCautare.offset = null;
				startActivity(intent);
			}
		});
		
		//cautare Germania
		rb_cauta_auto_germania.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// isChecked tracks only the Germania button. Turning Germania on sets
				// countryOfOrigin "2" and clears and hides the county row. Turning it off restores
				// "1" and shows the row again.
				if(isChecked){
					rb_cauta_auto_germania.setChecked(false);
					CampuriCautare.countryOfOrigin = "1";
					findViewById(R.id.ll_judet).setVisibility(View.VISIBLE);
					findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
					isChecked = false;
				}
				else{
					isChecked = true;
					// Turning Germania on also turns the fleet button off, and writes fleet "0"
					// only if the fleet filter had been on.
					rb_cauta_auto_parcuri.setChecked(false);
					if (isParcuriChecked) { CampuriCautare.fleet = "0"; isParcuriChecked = false; }
					CampuriCautare.countryOfOrigin = "2";
					CampuriCautare.judet = null;
					((TextView)findViewById(R.id.tv_judet_subtitle)).setText("");
					findViewById(R.id.ll_judet).setVisibility(View.GONE);
					findViewById(R.id.imageView4).setVisibility(View.GONE);
					rb_cauta_auto_germania.setChecked(true);
				}
				findViewById(R.id.bt_cautare_auto_cauta_jos).requestFocus();
			}
		});
		
		//cauta parcuri auto
		rb_cauta_auto_parcuri.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning the fleet filter on unchecks Germania, sets fleet "1" and
				// countryOfOrigin "1", and shows the county row again, since Germania may have
				// hidden it.
				if(!isParcuriChecked){
					rb_cauta_auto_germania.setChecked(false);
					isChecked = false;
					
					rb_cauta_auto_parcuri.setChecked(true);
					
					// pentru req catre api
					CampuriCautare.fleet = "1";
					CampuriCautare.countryOfOrigin = "1";
					findViewById(R.id.ll_judet).setVisibility(View.VISIBLE);
					findViewById(R.id.imageView4).setVisibility(View.VISIBLE);
					isParcuriChecked = true;
				}
				else{
					// Turning the fleet filter off sets fleet "0" and clears the county.
					// countryOfOrigin and the county row are left as they were.
					isParcuriChecked = false;
					
					CampuriCautare.fleet = "0";
					
					((TextView)findViewById(R.id.tv_judet_subtitle)).setText("");
					CampuriCautare.judet = null;
					rb_cauta_auto_parcuri.setChecked(false);
				}
				findViewById(R.id.bt_cautare_auto_cauta_jos).requestFocus();
			}
		});
		
		//categorie vehicul
			//Click Categorie Vehicul [Auto]
		bt_auto_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each category button stores its code in both idCategorieVehicul and body2, where
				// Auto is 2. idCategorieVehicul is passed to MarcaActivity and keys the body list.
				// The button then clears brand, model and body, because those only make sense
				// inside one category.
				idCategorieVehicul=2;
				
				CampuriCautare.body2 = "2";
				
				ll_cautare_auto_underHeader_menu.setBackgroundResource(R.drawable.sectionnav_auto);
				
				tv_cauta_auto_marca_si_model_subtitle.setText(null);
				tv_cautare_auto_caroserie_subtitle.setText(null);
				
				CampuriCautare.id_brand 	= null;
				CampuriCautare.id_model 	= null;
				CampuriCautare.body			= null;
				CampuriCautare.caroserie	= null;
				CampuriCautare.marca_name   = null;
				CampuriCautare.model_name   = null;
				selectedCaroseriePosition = 0;
			}
		});
			//Click Categorie Vehicul [Moto]
		bt_moto_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The moto button uses code 3 and clears the same fields as Auto.
				idCategorieVehicul=3;
				CampuriCautare.body2 = "3";
				ll_cautare_auto_underHeader_menu.setBackgroundResource(R.drawable.sectionnav_moto);
				
				tv_cauta_auto_marca_si_model_subtitle.setText(null);
				tv_cautare_auto_caroserie_subtitle.setText(null);
				
				CampuriCautare.id_brand = null;
				CampuriCautare.id_model = null;
				CampuriCautare.body		= null;
				CampuriCautare.caroserie = null;
				CampuriCautare.marca_name = null;
				CampuriCautare.model_name   = null;
				selectedCaroseriePosition = 0;
			}
		});
			//Click Categorie Vehicul [Camioane]
		bt_camioane_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camioane button uses code 4.
				idCategorieVehicul=4;
				CampuriCautare.body2 = "4";
				ll_cautare_auto_underHeader_menu.setBackgroundResource(R.drawable.sectionnav_camioane);
				
				tv_cauta_auto_marca_si_model_subtitle.setText(null);
				tv_cautare_auto_caroserie_subtitle.setText(null);
				
				CampuriCautare.id_brand  = null;
				CampuriCautare.id_model  = null;
				CampuriCautare.body		 = null;
				CampuriCautare.caroserie = null;
				CampuriCautare.marca_name = null;
				CampuriCautare.model_name   = null;
				selectedCaroseriePosition = 0;
			}
		});
		
			//Click categorie vehicul [Autobuze]
		bt_autobuze_click.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The autobuze button uses code 1.
				idCategorieVehicul=1;
				CampuriCautare.body2 = "1";
				ll_cautare_auto_underHeader_menu.setBackgroundResource(R.drawable.sectionnav_autobuz);
									
				tv_cauta_auto_marca_si_model_subtitle.setText(null);
				tv_cautare_auto_caroserie_subtitle.setText(null);
				
				CampuriCautare.id_brand = null;
				CampuriCautare.id_model = null;
				CampuriCautare.body		= null;
				CampuriCautare.caroserie = null;
				CampuriCautare.marca_name = null;
				CampuriCautare.model_name   = null;
				selectedCaroseriePosition = 0;
			}
		});
			
			//Click [Marca si model]
		rl_cautare_auto_marca_model.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// Passes the current category so the brand list matches it. startActivity is used,
				// so nothing comes back through onActivityResult.
				Intent i = new Intent(CautareAutoActivity.this, MarcaActivity.class);
				i.putExtra("com.quaterio.solleno.MarcaActivity.idCategorieVehicule", idCategorieVehicul);
				i.putExtra("com.quaterio.solleno.MarcaActivity.publicaNUCAUTA", false); // false = Cauta// true = Public
				startActivity(i);
			}
		});
		
			//Click [Pret]
		ll_cautare_auto_pret.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2xLV.setTitle("Pret");
				dialogLeftListTitle.setText("PretMinim:");
				dialogRigthListTitle.setText("Pret maxim:");
				
				// Each label is the price followed by " € ". On save the number is recovered by
				// cutting at the first space found from index 1.
				final ArrayList<String> pretminim = new ArrayList<String>();
				final ArrayList<String> pretmaxim = new ArrayList<String>();

				for (int i=0;i<pretMinim.length;i++){
					pretminim.add(String.valueOf(pretMinim[i])+" \u20ac ");
				}
				for (int i=0;i<pretMaxim.length;i++){
					pretmaxim.add(String.valueOf(pretMaxim[i])+" \u20ac ");
				}

				final SelectedAdapter leftAdapter 		= new SelectedAdapter(CautareAutoActivity.this, pretminim);
				final SelectedAdapter rigthAdapter 		= new SelectedAdapter(CautareAutoActivity.this, pretmaxim);

				dialogLeftListView.setAdapter(leftAdapter);
				// Restores the highlight from the last session of this dialog; -1 highlights
				// nothing.
				leftAdapter.setSelectedPosition(selectedPretMinimPosition);
				dialogLeftListView.smoothScrollToPosition(selectedPretMinimPosition);
				dialogLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						leftAdapter.setSelectedPosition(arg2);
						selectedPretMinimPosition = arg2;

						// Keeps the max position at or after the min. For example, picking min 3
						// while max is 1, or still -1, moves max to 3 as well.
						if(selectedPretMaximPosition < arg2){
							rigthAdapter.setSelectedPosition(arg2);
							dialogRigthListview.smoothScrollToPosition(arg2);
							selectedPretMaximPosition = arg2;
						}
					}

				});

				dialogRigthListview.setAdapter(rigthAdapter);
				rigthAdapter.setSelectedPosition(selectedPretMaximPosition);
				dialogRigthListview.smoothScrollToPosition(selectedPretMaximPosition);
				dialogRigthListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						rigthAdapter.setSelectedPosition(arg2);
						selectedPretMaximPosition = arg2;
						// Mirror rule: a max picked below the current min pulls the min down with
						// it. For example, with min 5, picking max 2 sets min to 2.
						if(selectedPretMinimPosition > arg2){
							leftAdapter.setSelectedPosition(arg2);
							dialogLeftListView.smoothScrollToPosition(arg2);
							selectedPretMinimPosition = arg2;
						}
					}

				});

				dialogSaveButton.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						String pmin = null, pmax = null;
						if(selectedPretMinimPosition > -1 ){
							pmin = pretminim.get(selectedPretMinimPosition);
							// Example: "5000 € " has its first space from index 1 at index 4, so
							// "5000" is stored.
							CampuriCautare.price_min = pretminim.get(selectedPretMinimPosition).substring(0, pretminim.get(selectedPretMinimPosition).indexOf(" ",1));
						}
						// A side left at -1 keeps its CampuriCautare value from before.
						if(selectedPretMaximPosition > -1&&selectedPretMaximPosition < pretmaxim.size()){
							pmax = pretmaxim.get(selectedPretMaximPosition);
							CampuriCautare.price_max = pretmaxim.get(selectedPretMaximPosition).substring(0, pretmaxim.get(selectedPretMaximPosition).indexOf(" ",1));
						}
						// If neither side was chosen, the subtitle keeps its earlier text.
						if (pmin != null && pmax != null) tv_cautare_auto_pret_subtitle.setText("Intre "+pmin+" si "+pmax);
						if (pmin == null && pmax !=null) tv_cautare_auto_pret_subtitle.setText("Pana la "+pmax);
						if (pmin != null && pmax == null) tv_cautare_auto_pret_subtitle.setText("De la "+pmin);
						dialog2xLV.cancel();
					}
				});
				dialog2xLV.show();
			}
		});
		
			//Click [Rulaj]
		ll_cautare_auto_rulaj.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2xLV.setTitle("Rulaj");
				dialogLeftListTitle.setText("De la:");
				dialogRigthListTitle.setText("Pana la:");
				
				final ArrayList<String> pretminim = new ArrayList<String>();
				final ArrayList<String> pretmaxim = new ArrayList<String>();

				for (int i=0;i<kmDeLa.length;i++){
					pretminim.add(String.valueOf(kmDeLa[i])+" km");
				}
				for (int i=0;i<kmPanaLa.length;i++){
					pretmaxim.add(String.valueOf(kmPanaLa[i])+" km");
				}

				// SelectedAdapterRulaj is built with an extra 0 argument; the rest follows the
				// price dialog, with " km" as the suffix.
				final SelectedAdapterRulaj leftAdapter 		= new SelectedAdapterRulaj(CautareAutoActivity.this,0, pretminim);
				final SelectedAdapterRulaj rigthAdapter 		= new SelectedAdapterRulaj(CautareAutoActivity.this,0, pretmaxim);

				dialogLeftListView.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedRulajMinimPosition);
				dialogLeftListView.smoothScrollToPosition(selectedRulajMinimPosition);
				dialogLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						leftAdapter.setSelectedPosition(arg2);
						selectedRulajMinimPosition = arg2;

						// As for price, except a max at position 0 is never moved; an unchosen max
						// (-1) still follows the picked min.
						if(selectedRulajMaximPosition < arg2 && selectedRulajMaximPosition!= 0){
							rigthAdapter.setSelectedPosition(arg2);
							dialogRigthListview.smoothScrollToPosition(arg2);
							selectedRulajMaximPosition = arg2;
						}
					}

				});

				dialogRigthListview.setAdapter(rigthAdapter);
				rigthAdapter.setSelectedPosition(selectedRulajMaximPosition);
				dialogRigthListview.smoothScrollToPosition(selectedRulajMaximPosition);
				dialogRigthListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						rigthAdapter.setSelectedPosition(arg2);
						selectedRulajMaximPosition = arg2;
						// Mirror rule, except a min at position 0 is never pulled down.
						if(selectedRulajMinimPosition != 0 &&selectedRulajMinimPosition > arg2){
							leftAdapter.setSelectedPosition(arg2);
							dialogLeftListView.smoothScrollToPosition(arg2);
							selectedRulajMinimPosition = arg2;
						}
					}

				});

				dialogSaveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String pmin = null, pmax = null;

						if(selectedRulajMinimPosition>=0)
							pmin = pretminim.get(selectedRulajMinimPosition).substring(0, pretminim.get(selectedRulajMinimPosition).indexOf(" ",1));

						if(selectedRulajMaximPosition>=0)
							pmax = pretmaxim.get(selectedRulajMaximPosition).substring(0, pretmaxim.get(selectedRulajMaximPosition).indexOf(" ",1));
						// An "Oricati" side clears its bound, and a side that was never chosen
						// leaves its field unchanged.
						if (pmin!=null)
							if (pmin.contains("Oricati")) {CampuriCautare.km_min = null;}
							else CampuriCautare.km_min = pmin;
						if (pmax!=null)
							if (pmax.contains("Oricati")) {CampuriCautare.km_max = null;}
							else CampuriCautare.km_max = pmax;
						// The subtitle is picked from the resulting fields. "Oricati km" appears
						// only when both are null and both sides were picked. One null field shows
						// a one-sided range, and otherwise both bounds are shown. The " km" cut
						// off above is added back here.
						if (CampuriCautare.km_min == null && CampuriCautare.km_max == null){if (pmin != null && pmax != null) tv_cautare_auto_rulaj_subtitle.setText("Oricati km");} 
						else if (CampuriCautare.km_min == null) tv_cautare_auto_rulaj_subtitle.setText("Pana la "+pmax+" km");
						else if (CampuriCautare.km_max == null) tv_cautare_auto_rulaj_subtitle.setText("De la "+pmin+" km");
						else tv_cautare_auto_rulaj_subtitle.setText("Intre "+pmin+" km si "+pmax+" km");
						
						dialog2xLV.cancel();
					}
				});
				dialog2xLV.show();
			}
		});
		
			//Click Anul fabricatiei
		ll_cautare_auto_anul_fabricatiei.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog2xLV.setTitle("Anul fabricatiei");
				dialogLeftListTitle.setText("An minim:");
				dialogRigthListTitle.setText("An maxim:");

				final ArrayList<String> pretminim = new ArrayList<String>();
				final ArrayList<String> pretmaxim = new ArrayList<String>();

				for (int i=0;i<anDeLa.length;i++){
					// Year labels are the plain values, so nothing is cut on save.
					pretminim.add(String.valueOf(anDeLa[i]));
				}
				for (int i=0;i<anPanaLa.length;i++){
					pretmaxim.add(String.valueOf(anPanaLa[i]));
				}

				final SelectedAdapter leftAdapter 		= new SelectedAdapter(CautareAutoActivity.this, pretminim);
				final SelectedAdapter rigthAdapter 		= new SelectedAdapter(CautareAutoActivity.this, pretmaxim);

				dialogLeftListView.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedAnulMinimPosition);
				dialogLeftListView.smoothScrollToPosition(selectedAnulMinimPosition);
				dialogLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						leftAdapter.setSelectedPosition(arg2);
						selectedAnulMinimPosition = arg2;

						// Here the rule runs the other way from price: picking a min pulls a
						// greater max position down to it. For example, with max 6, picking min 2
						// sets max to 2. A max at 0 or still -1 is not moved.
						if(selectedAnulMaximPosition > arg2&&selectedAnulMaximPosition != 0){
							rigthAdapter.setSelectedPosition(arg2);
							dialogRigthListview.smoothScrollToPosition(arg2);
							selectedAnulMaximPosition = arg2;
						}
					}


				});

				dialogRigthListview.setAdapter(rigthAdapter);
				rigthAdapter.setSelectedPosition(selectedAnulMaximPosition);
				dialogRigthListview.smoothScrollToPosition(selectedAnulMaximPosition);
				dialogRigthListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						rigthAdapter.setSelectedPosition(arg2);
						selectedAnulMaximPosition = arg2;
						// Mirror rule: picking a max moves any smaller min position up to it,
						// except a min at 0. An unchosen min (-1) is smaller than any pick, so it
						// follows the max.
						if(selectedAnulMinimPosition < arg2 &&selectedAnulMinimPosition != 0 ){
							leftAdapter.setSelectedPosition(arg2);
							dialogLeftListView.smoothScrollToPosition(arg2);
							selectedAnulMinimPosition = arg2;
						}
					}

				});


				dialogSaveButton.setOnClickListener(new View.OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// With both sides unchosen the dialog is cancelled, and the code below
						// still runs. Both year fields end up null and the subtitle keeps its
						// earlier text.
						if(selectedAnulMaximPosition== -1 && selectedAnulMinimPosition== -1){
							dialog2xLV.cancel();
						}

						String pmin = null, pmax = null;

						if(selectedAnulMinimPosition != -1){
							pmin = pretminim.get(selectedAnulMinimPosition);
						}else{
							CampuriCautare.year_min = null;
						}
						if(selectedAnulMaximPosition != -1){
							pmax = pretmaxim.get(selectedAnulMaximPosition);
						}else{
							CampuriCautare.year_max = null;
						}
						// "Oricare" on a side means no bound. Otherwise the label is stored as it
						// is, which is null for an unchosen side.
						if (pmin != null && pmin.equals("Oricare")) CampuriCautare.year_min = null;
							else CampuriCautare.year_min = pmin;
						if (pmax != null && pmax.equals("Oricare")) CampuriCautare.year_max = null;
							else CampuriCautare.year_max = pmax;
						// Both fields null shows "Oricare an" only when both sides were picked;
						// otherwise the subtitle shows a one-sided or two-sided range.
						if (CampuriCautare.year_max == null && CampuriCautare.year_min == null){
							if (pmin != null && pmax != null) tv_cautare_auto_anul_fabricatiei_subtitle.setText("Oricare an");
						} else if (CampuriCautare.year_max == null) tv_cautare_auto_anul_fabricatiei_subtitle.setText("Din "+pmin);
						else if (CampuriCautare.year_min == null) tv_cautare_auto_anul_fabricatiei_subtitle.setText("Pana in  "+pmax);
						else tv_cautare_auto_anul_fabricatiei_subtitle.setText("Intre "+pmin+" si "+pmax);
						dialog2xLV.cancel();
					}
				});
				dialog2xLV.show();
			}
		});
		
			//Click Combustibil
		ll_cautare_auto_combustibil.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final ArrayList<String> pretminim = new ArrayList<String>();
				// Labels are matched by text on save, so each fuel code follows its label rather
				// than its position in the list.
				for (int i=0 ; i < combustibil.length ;i++){
					pretminim.add(String.valueOf(combustibil[i]));
				}

				dialog1xLV.setTitle("Combustibil");
				final SelectedAdapter leftAdapter 		= new SelectedAdapter(CautareAutoActivity.this, pretminim);

				lv_dialog1lv.setAdapter(leftAdapter);
				leftAdapter.setSelectedPosition(selectedCombustibilPosition);
				lv_dialog1lv.smoothScrollToPosition(selectedCombustibilPosition);
				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						selectedCombustibilPosition = arg2;
						leftAdapter.setSelectedPosition(arg2);
					}
				});

				bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {//[Benzina] = 1; [Diesel] = 2; [GPL] = 5; Alt tip = 7
						// A label other than the five checked below leaves fuel unchanged but
						// still becomes the subtitle. With nothing chosen the dialog just closes.
						if(selectedCombustibilPosition!=-1){
							String pmin = pretminim.get(selectedCombustibilPosition);
							if (pmin.equals("Oricare")) CampuriCautare.fuel = null;
							if (pmin.equals("Benzina")) CampuriCautare.fuel = "1";
							if (pmin.equals("Diesel")) CampuriCautare.fuel = "2";
							if (pmin.equals("GPL")) CampuriCautare.fuel = "5";
							if (pmin.equals("Altul")) CampuriCautare.fuel = "7";
							
							tv_cautare_auto_combustibil_subtitle.setText(pmin);
						}
						dialog1xLV.cancel();
					}
				});
				dialog1xLV.show();
			}
		});
		
			//Click Caroserie
		ll_cautare_auto_caroserie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dialog1xLV.setTitle("Caroserie");
				final ArrayList<String> pretminim = new ArrayList<String>();

				// Created here on the UI thread, so runnables posted to it from the worker threads
				// run on the UI thread and can touch the list view.
				handler = new Handler();
				// One timestamp key per category, e.g. category 3 gives "CAROSERIE3", so each
				// category's body list ages on its own.
				dateTimeKey = String.valueOf("CAROSERIE" + idCategorieVehicul);
				prefs = getSharedPreferences("com.solleno.ui",Context.MODE_PRIVATE);
				// Reads 0 when this category has never been fetched, which makes the refresh check
				// true on first use.
				final long	lastUpdate = prefs.getLong(dateTimeKey,0);
 				// The worker thread decides whether a refetch is due. In every case it then posts
 				// a fill of the list from the local table.
 				Thread	t = new Thread(new Runnable() {

					@Override
					public void run() {
						caroserii = new ArrayList<Caroserii>();
						
						// reincarca lista de caroserii de la server dupa 30 de zile
						if (System.currentTimeMillis() > lastUpdate + _3zile * 10) {
							
							// The fetch thread replaces this category's rows with the service
							// result and stores the time, then posts a second fill so the list
							// shows the new rows. It is not started here; it is handed to
							// startThreadAndReconnectOnOk on the UI thread.
							final Thread	getgcs = new Thread(new Runnable() {
								
								@Override
								public void run() {	
									// The timestamp is written only after the new rows are stored,
									// so a fetch that throws is retried the next time the dialog
									// opens.
									try {
										GetCaroseriiService	gcs = new GetCaroseriiService(CautareAutoActivity.this, String.valueOf(idCategorieVehicul));
										// The delete runs before startGetCaroserii is called for
										// the add. If the fetch throws, this category's table
										// stays empty until a later fetch succeeds.
										db.deleteAllCaroserii(String.valueOf(idCategorieVehicul));
										db.addCaroserii(gcs.startGetCaroserii(), String.valueOf(idCategorieVehicul));
										prefs.edit().putLong(dateTimeKey,System.currentTimeMillis()).commit();
									} 
									catch (Exception e) {
										e.printStackTrace();
									}

									// Runs whether or not the fetch succeeded, so the list is
									// rebuilt from whatever the table now holds.
									handler.post(new Runnable() {
									
										@Override
										public void run() {
											
											
											//convertesc object Entry => String
											pretminim.clear();
											caroserii = db.getAllCaroserii(String.valueOf(idCategorieVehicul));
											if (caroserii != null) {
												for (int i = 0; i < caroserii.size(); i++) {
													pretminim.add(String
													.valueOf(caroserii.get(i).getName()));
												}
											}
											
											// Names are sorted first, and then "Toate caroseriile"
											// goes to position 0, which the save handler treats as
											// no body filter.
											java.util.Collections.sort(pretminim);
											pretminim.add(0, "Toate caroseriile");
											caroseriiAdapter = new SelectedAdapter(CautareAutoActivity.this, pretminim);																						
											lv_dialog1lv.setAdapter(caroseriiAdapter);
											
											try {
												caroseriiAdapter.setSelectedPosition(selectedCaroseriePosition);
												lv_dialog1lv.smoothScrollToPosition(selectedCaroseriePosition);
											} 
											catch (Exception e) {}
										}
									});
								
								}
																								
							});
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									startThreadAndReconnectOnOk(getgcs, CautareAutoActivity.this, null);
								}
							});
						}
						
						
					   // Posted on every opening, so the dialog is filled from the stored rows
					   // without waiting. When a refetch also runs, its own post builds the
					   // adapter again from the updated table.
					   handler.post(new Runnable() {
							
							@Override
							public void run() {
								
								try {
									pretminim.clear();
									caroserii = db.getAllCaroserii(String.valueOf(idCategorieVehicul));
									// On a null result the cleared label list gets no new adapter,
									// and the selection is left alone.
									if (caroserii != null) {
										for (int i = 0; i < caroserii.size(); i++) {
											pretminim.add(String.valueOf(caroserii.get(i).getName()));
										}
										java.util.Collections.sort(pretminim);
										pretminim.add(0, "Toate caroseriile");
										caroseriiAdapter = new SelectedAdapter(CautareAutoActivity.this, pretminim);																						
										lv_dialog1lv.setAdapter(caroseriiAdapter);
										
										caroseriiAdapter.setSelectedPosition(selectedCaroseriePosition);
										lv_dialog1lv.smoothScrollToPosition(selectedCaroseriePosition);
									}
								} 
								catch (Exception e) {
								}
							}
						});
	
					}
				});
 				t.start();
 				
 				// caroseriiAdapter stays null until a posted fill builds it. A click before that
 				// throws inside the try before the position is saved, so it is not recorded.
 				lv_dialog1lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						try {
							caroseriiAdapter.setSelectedPosition(arg2);
							selectedCaroseriePosition = arg2;
						} catch (Exception e) {}
					}

				});
 				
 				bt_dialog1lv_salveaza.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// At -1 the dialog just closes. Position 0 clears body and caroserie. Any
						// other position is looked up by name in caroserii, and the matching
						// entry's id goes into body.
						if(selectedCaroseriePosition != -1){
							if(selectedCaroseriePosition == 0){
								CampuriCautare.body 		= null; 	
								CampuriCautare.caroserie	= null;
								tv_cautare_auto_caroserie_subtitle.setText(null);
								dialog1xLV.cancel();
							}
							else
							if(caroserii != null){
								 // A position at or past the end of the current label list is
								 // ignored, and the dialog stays open.
								 if(pretminim.size()>selectedCaroseriePosition){
									 for(int i=0;i<caroserii.size();i++){
										// Matches the chosen label by exact name and takes the
										// first hit. If nothing matches, fields stay unchanged and
										// the dialog stays open.
										if(caroserii.get(i).getName().equals(pretminim.get(selectedCaroseriePosition))){
											Caroserii caroserie = caroserii.get(i);
											tv_cautare_auto_caroserie_subtitle.setText(caroserie.getName());
											CampuriCautare.body 		= caroserie.getId(); 	
											CampuriCautare.caroserie	= caroserie.getName();
											dialog1xLV.cancel();
											break;
										}
									 }
								 }
							}
						}else{
							dialog1xLV.cancel();
						}
					}
				});
				dialog1xLV.show();
			}
		});
		
		
		// Dialogul pentru Cilindree
		final SearchDialogUtils dialogCilindree = new SearchDialogUtils(this, SearchDialogUtils.DialogType.DUAL, findViewById(R.id.ll_cilindree));
		dialogCilindree.setTitle("Cilindree");
		dialogCilindree.setListTitle("Minim", "Maxim");
		dialogCilindree.setAdapter(new ArrayList<String>(Arrays.asList(valuesCilindree)), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.cilindree_min = null;
				CampuriCautare.cilindree_max = null;
				String text = dialogCilindree.getText();
				((TextView)findViewById(R.id.tv_cilindree_subtitle)).setText(text);
				if (dialogCilindree.getSelectedPosition1() > 0) {
					CampuriCautare.cilindree_min = dialogCilindree.getSelectedValue1();
				}
				if (dialogCilindree.getSelectedPosition2() > 0) {
					CampuriCautare.cilindree_max = dialogCilindree.getSelectedValue2();
				}
				
			}
		});
		
		// Stores the selected position itself as the code. For example, the entry at position 1
		// gives "1", and position 0 leaves the filter empty.
		final SearchDialogUtils dialogTransmisie = new SearchDialogUtils(this, SearchDialogUtils.DialogType.SINGLE, findViewById(R.id.ll_transmisie));
		dialogTransmisie.setTitle("Transmisie");
		dialogTransmisie.setAdapter(new ArrayList<String>(Arrays.asList(valuesTransmisie)), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.transmisie = null;
				((TextView)findViewById(R.id.tv_transmisie_subtitle)).setText(dialogTransmisie.getSelectedValue1());
				if (dialogTransmisie.getSelectedPosition1() > 0) {
					CampuriCautare.transmisie = String.valueOf(dialogTransmisie.getSelectedPosition1());
				}
				
			}
		});
		
		// Uses the same rule as transmission, storing the position as the code.
		final SearchDialogUtils dialogNumarUsi = new SearchDialogUtils(this, SearchDialogUtils.DialogType.SINGLE, findViewById(R.id.ll_numar_usi));
		dialogNumarUsi.setTitle("Numar usi");
		dialogNumarUsi.setAdapter(new ArrayList<String>(Arrays.asList(valuesNumarUsi)), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.numar_usi = null;
				((TextView)findViewById(R.id.tv_numar_usi_subtitle)).setText(dialogNumarUsi.getSelectedValue1());
				if (dialogNumarUsi.getSelectedPosition1() > 0) {
					CampuriCautare.numar_usi = String.valueOf(dialogNumarUsi.getSelectedPosition1());
				}
				
			}
		});
		
		// Unlike the other single pickers, the code comes from idCulori at the selected position,
		// so idCulori must line up entry for entry with valuesCulori.
		final SearchDialogUtils dialogCuloare = new SearchDialogUtils(this, SearchDialogUtils.DialogType.SINGLE, findViewById(R.id.ll_culoare));
		dialogCuloare.setTitle("Culoare");
		dialogCuloare.setAdapter(new ArrayList<String>(Arrays.asList(valuesCulori)), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.culoare = null;
				((TextView)findViewById(R.id.tv_culoare_subtitle)).setText(dialogCuloare.getSelectedValue1());
				if (dialogCuloare.getSelectedPosition1() > 0) {
					CampuriCautare.culoare = idCulori[dialogCuloare.getSelectedPosition1()];
				}
				
			}
		});
		
		final SearchDialogUtils dialogJudet = new SearchDialogUtils(this, SearchDialogUtils.DialogType.SINGLE, findViewById(R.id.ll_judet));
		dialogJudet.setTitle("Judet");
		ArrayList<String> judete = new ArrayList<String>(Arrays.asList(Judet));
		// "Oricare" is inserted at 0, so the first county in Judet sits at position 1 and is
		// stored as "1". Each county code is its Judet index plus one.
		judete.add(0, "Oricare");
		dialogJudet.setAdapter(judete, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.judet = null;
				((TextView)findViewById(R.id.tv_judet_subtitle)).setText(dialogJudet.getSelectedValue1());
				if (dialogJudet.getSelectedPosition1() > 0) {
					CampuriCautare.judet = String.valueOf(dialogJudet.getSelectedPosition1());
				}
				
			}
		});
		
		// Uses the same position-as-code rule, with position 0 meaning no filter.
		final SearchDialogUtils dialogStareInmatriculare = new SearchDialogUtils(this, SearchDialogUtils.DialogType.SINGLE, findViewById(R.id.ll_stare_inmatriculare));
		dialogStareInmatriculare.setTitle("Stare inmatriculare");
		dialogStareInmatriculare.setAdapter(new ArrayList<String>(Arrays.asList(valuesStareInmatriculare)), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CampuriCautare.stareInmatriculare = null;
				((TextView)findViewById(R.id.tv_stare_inmatriculare_subtitle)).setText(dialogStareInmatriculare.getSelectedValue1());
				if (dialogStareInmatriculare.getSelectedPosition1() > 0) {
					CampuriCautare.stareInmatriculare = String.valueOf(dialogStareInmatriculare.getSelectedPosition1());
				}
				
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public int getActinobarRightLayoutID()
	{
		// Supplies the search-button layout for the right side of the action bar.
		return R.layout._actionbar_search_button;
	}
	
	
	@Override
	public void commandDispatched(Command command)
	{
		// The action-bar search runs the same steps as the bottom button, under its own analytics
		// tag. It also clears offset so the results start from the first page.
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON"))
		{
			analyticsUtils.trackUiAction("anunt_cauta_sus");
			Intent	intent = new Intent(this, RezultateCautareActivity.class);
			intent.putExtra("tipcautare", true);
			CampuriCautare.offset = null;
			startActivity(intent);
		}
		else if (command.checkName("ACTIONBAR_HOME_BUTTON"))
		{
			// Home closes this screen; any other command goes to the base class.
			finish();
		}
		else super.commandDispatched(command);
	}	

}
