/*
 * Lists the user's favourite locations. Saved ids come from db, and promotions come from db1. A
 * worker thread fetches each location's details by id, then posts to the UI thread to build the
 * adapter and hide the progress bar. The edit button shows the adapter's delete controls together
 * with the save button, and save hides both again. Home and back each close both database handlers
 * and return to SolleNoActivity.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.DAO.DatabaseHandler;
import com.solleno.listadapters.AutoLocatiiFavoriteAdapter;
import com.solleno.serviceObjects.LocatieDetalii;
import com.solleno.serviceObjects.Promotie;
import com.solleno.services.GetLocatiiService;

import java.util.ArrayList;

public class AutoLocatiiSalvateActivity extends BaseActivity{
	
	ArrayList<String> locatiiIds;
	private Button bt_editeaza,bt_home,bt_salveaza;
	private ListView lv_servicii_auto;
	private ProgressBar pb_loading;
	private ArrayList<LocatieDetalii> gsdps;
	private ArrayList<Promotie> promotii = new ArrayList<Promotie>();
	private TextView title;
	private AutoLocatiiFavoriteAdapter adapter;
	DatabaseHandler db1;
	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.services);
		super.onCreate(savedInstanceState);
		setActionBarVisibility(false);
		setTitle("Locatii favorite");
		
	
		title = (TextView) findViewById(R.id.title);
		if (title != null) {
			title.setText("Locatii favorite");
		}
		
		db1 = new DatabaseHandler(this);
		
		// Saved ids are read on the UI thread before the worker starts, so the loop works over a
		// fixed list.
		locatiiIds = db.getAllLocatiiSalvate();
		gsdps = new ArrayList<LocatieDetalii>();
		
		Thread t = new Thread(new Runnable() {
			
			public void run() {
				promotii = db1.getAllPromotii();
				// Each id is fetched separately, and failures are only printed, so gsdps can be
				// shorter than locatiiIds. Example: ids [5, 7, 9] with 7 failing leave details for
				// 5 and 9, in that order.
				for (int j=0 ; j<locatiiIds.size();j++){
					GetLocatiiService gps = new GetLocatiiService(activity);
				
				try {
					LocatieDetalii locatie = gps.getLocatieById(String.valueOf(locatiiIds.get(j)), screenResolution);
					
					gsdps.add(locatie);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

				// The adapter is built once, after every fetch has been tried. An empty result
				// still replaces the progress bar with an empty list.
				mHandler.post(new Runnable() {

					public void run() {
						adapter = new AutoLocatiiFavoriteAdapter(AutoLocatiiSalvateActivity.this, gsdps, promotii);
						lv_servicii_auto.setAdapter(adapter);
						pb_loading.setVisibility(View.GONE);
						
					}
				});

			

			}
		
		});
		
		
		
		startThreadAndReconnectOnOk(t, this, pb_loading);
		
		
	}
	
	
	
	public void initialize() throws Exception {
		bt_salveaza = (Button)findViewById(R.id.bt_salveaza);
		bt_editeaza = (Button)findViewById(R.id.bt_editeaza);
		bt_home = (Button)findViewById(R.id.bt_home);
		lv_servicii_auto = (ListView) findViewById(R.id.rl_servicii_auto);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
	}

	public void setAction() throws Exception {
		bt_editeaza.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// adapter is null until loading finishes, so edit does nothing before then.
				if (adapter != null) {
					adapter.setDeleteVisible(true);
					adapter.notifyDataSetChanged();
					bt_salveaza.setVisibility(View.VISIBLE);
					
				}
				
			}
		});
		
		bt_salveaza.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (adapter != null) {
					adapter.setDeleteVisible(false);
					adapter.notifyDataSetChanged();
					bt_salveaza.setVisibility(View.GONE);
					
				}
				
			}
		});
		
		bt_home.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Both handlers are closed before leaving. FLAG_ACTIVITY_CLEAR_TOP returns to an
				// SolleNoActivity already in the task instead of stacking a new one.
				db1.close();
				db.close();
				Intent inte = new Intent(AutoLocatiiSalvateActivity.this, SolleNoActivity.class);
				inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(inte);
				finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean handled = false;
		
		// Back does the same as the home button and consumes the event. Any other key goes to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			db1.close();
			db.close();
			Intent inte = new Intent(AutoLocatiiSalvateActivity.this, SolleNoActivity.class);
			inte.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(inte);
			finish();
			handled = true;
		}
		else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	@Override
	protected void onDestroy() {
		// db1 is also closed here when the screen ends some other way. db is closed only on the
		// home and back paths.
		if (db1 != null) {
			db1.close();
		}
		super.onDestroy();
	}
	
	
	
}
