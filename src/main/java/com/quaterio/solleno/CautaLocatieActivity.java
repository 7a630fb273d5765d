/*
 * Searches locations by the text typed into a box and shows the results in a list that loads more
 * rows as the user scrolls. Pressing Enter runs the first query on a worker thread. The main
 * thread then builds the adapter and registers its top and bottom scroll callbacks through
 * setListener. Those callbacks call addItemsUp or addItemsDown off the main thread. Both loaders
 * share gsdps, gls and page with the first query, and they append or replace rows on the main
 * thread.
 */
package com.quaterio.solleno;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.solleno.listadapters.ServiceInAreaAdapter;
import com.solleno.serviceObjects.LocatieDinCategorie;
import com.solleno.serviceObjects.Promotie;
import com.solleno.services.GetLocatiiService;
import com.solleno.storage.Storage;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

public class CautaLocatieActivity extends BaseActivity {
	private EditText et_cauta_locatie;
	private ListView lv_servicii_auto;
	/**
	 * Current result rows. Each Enter search assigns a new list from its worker thread; the scroll
	 * loaders change the list later, on the main thread.
	 */
	private ArrayList<LocatieDinCategorie> gsdps;
	ProgressBar spinner_footer;
	ProgressBar spinner_header;
	View progress_spinner_header;
	View progress_spinner_footer;
	private ServiceInAreaAdapter adapter;
	/**
	 * Set by each Enter search and reused by both scroll loaders; the loaders can only fire after
	 * setListener, which runs once gls has been assigned.
	 */
	private GetLocatiiService gls; 
	private ArrayList<Promotie> promotiiArray = new ArrayList<Promotie>();
	/**
	 * Next page number to request. Each fetch passes the current value and then increments it, so
	 * after a search it holds 2.
	 */
	int page = 1;
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.cautare_locatie);		
		super.onCreate(savedInstanceState);
		setTitle(R.string.auto_ro);
		
		handler = new Handler();

		gsdps = new ArrayList<LocatieDinCategorie>();
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
			}
		});
		t.start();
		
	}

	@Override
	public void initialize()  throws Exception{
		et_cauta_locatie = (EditText) findViewById(R.id.et_cauta_locatie);
		lv_servicii_auto = (ListView) findViewById(R.id.lv_servicii_auto);
		// setListener shows and hides these progress bars around each scroll load.
		progress_spinner_footer = getLayoutInflater().inflate(R.layout.progress_spinner_footer, null);
		progress_spinner_header = getLayoutInflater().inflate(R.layout.progress_spinner_header, null);
		spinner_footer = (ProgressBar)progress_spinner_footer.findViewById(R.id.progressBar1);
		spinner_header = (ProgressBar)progress_spinner_header.findViewById(R.id.progressBar1);
	}

	@Override
	public void setAction() throws Exception {
		
		this.et_cauta_locatie.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only Enter starts a search; other keys return false so the text box handles them
				// normally. For Enter, the key-up event is consumed without effect, so one press
				// searches once.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					if (event.getAction() != KeyEvent.ACTION_DOWN) return true;
				InputMethodManager imm = (InputMethodManager)getSystemService(
					      Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_cauta_locatie.getWindowToken(), 0);
					Thread t = new Thread(new Runnable() {
						
						@Override
						public void run() {
							gls = new GetLocatiiService(CautaLocatieActivity.this);
							try{
								// Resets paging: page 1 is requested with 20 rows per page and
								// page becomes 2, which matches the multiple-of-20 check in
								// addItemsDown.
								page=1;
								int pepagina=20;
								gsdps = gls.getLocatiiByLocalisastion(null, String.valueOf(lat), 
									String.valueOf(lon), "200", null, null, null, null, String.valueOf(page++), 
									String.valueOf(pepagina), et_cauta_locatie.getText().toString(), null, screenResolution, Storage.C2DM, null);
							}catch (Exception e) {
								e.printStackTrace();
							}
							
							// If the fetch threw, gsdps keeps its previous list and the adapter is
							// rebuilt from that.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									adapter = new ServiceInAreaAdapter(CautaLocatieActivity.this, gsdps, "cauta_locatie", lv_servicii_auto, 5,  promotiiArray, gls.getBanner());
									// Must follow adapter creation, because it registers the
									// callbacks on this new adapter.
									setListener();
									lv_servicii_auto.setAdapter(adapter); 

								}
							});
						}
					});
					
					startThreadAndReconnectOnOk(t, CautaLocatieActivity.this, null);
			      return true;
			    }
			    return false;
			  }
		});
		
		
	}
	
	/**
	 * Each callback starts a worker thread that shows its spinner on the main thread and runs a
	 * synchronized loader. It then notifies the adapter on the main thread, only if rows were
	 * added, and hides the spinner.
	 */
	public void setListener(){
		adapter.setOnTopDetect(new ServiceInAreaAdapter.OnTopDetectListener() {
			
			@Override
			public void onTopDetect() {
				new Thread(new Runnable() {
					@Override
					public void run() {
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								spinner_header.setVisibility(View.VISIBLE);
							}
						});
						// The list update queued by addItemsUp is posted to the main thread before
						// the runnable below, so sizeNew already sees the replaced rows.
						final int sizeOld = gsdps.size();
						final boolean itemsAdded = addItemsUp();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								int sizeNew = gsdps.size();
								if(itemsAdded){
									adapter.notifyDataSetChanged(sizeOld, sizeNew);
								}
								spinner_header.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		});
		
		adapter.setOnDownDetect(new ServiceInAreaAdapter.OnDownDetectListener() {
			
			@Override
			public void onDownDetect() {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								spinner_footer.setVisibility(View.VISIBLE);
							}
						});
						final boolean itemsAdded = addItemsDown();
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(itemsAdded){
									adapter.notifyDataSetChanged();
								}
								spinner_footer.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		});
	}
	
	
	/**
	 * Loads the next page for the bottom edge. Being synchronized on the activity, it never
	 * overlaps addItemsUp. It returns true only when a non-empty page arrived; an exception prints
	 * its trace and returns false.
	 */
	public synchronized boolean addItemsDown(){
	
		// a page that is not full means there is nothing more to load
		if(gsdps.size()%20 != 0) return false; 
		
		ArrayList<LocatieDinCategorie> newItems = new ArrayList<LocatieDinCategorie>();
		try{
			newItems = new ArrayList<LocatieDinCategorie>();
		
			// With 40 rows the check above passes and the current page is requested; with 37
			// nothing is requested; an empty list also passes, since 0 % 20 is 0. page++ is
			// evaluated before the call, so the counter advances even if the call throws.
			newItems = gls.getLocatiiByLocalisastion(null, String.valueOf(lat), String.valueOf(lon), "200", null, null, null, null,
					String.valueOf(page++), String.valueOf(20), et_cauta_locatie.getText().toString(), null, screenResolution, Storage.C2DM, null);
			
			if(newItems.size()>0){
				final ArrayList<LocatieDinCategorie> loaded = newItems;
				// Rows are appended on the main thread, the thread that posts adapter
				// notifications.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gsdps.addAll(loaded);
					}
				});
			}else return false;
			
		}catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Reloads from the top when the list holds at most 20 rows. It asks for page "0" with a page
	 * size equal to the current row count, so 15 rows request 15 items, and it replaces the whole
	 * list with the result. With more than 20 rows it returns false without a request. If the call
	 * throws, newItems stays empty and false is returned.
	 */
	public synchronized boolean addItemsUp(){
		
		ArrayList<LocatieDinCategorie> newItems = new ArrayList<LocatieDinCategorie>();
		boolean result = false ;
		try{
			
			if(gsdps.size() > 20){
				return result;
			}else{
				
				newItems = gls.getLocatiiByLocalisastion(null, String.valueOf(lat), String.valueOf(lon), "200", null, null, null, null, String.valueOf(0), 
						String.valueOf(gsdps.size()), et_cauta_locatie.getText().toString(), null, screenResolution, Storage.C2DM, null);
				
			}
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(newItems.size()>0){
			final ArrayList<LocatieDinCategorie> loaded = newItems;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Clear followed by addAll replaces the contents while gsdps keeps referring
					// to the same list object.
					gsdps.clear();
					gsdps.addAll(loaded);
				}
			});
			result = true;
		}
		return result;
	}
	
	@Override
	public void commandDispatched(Command command) {
		
		// The action bar home button closes the screen; other commands go to the base class.
		if(command.checkName("ACTIONBAR_HOME_BUTTON")){
			finish();
		}else super.commandDispatched(command);
	}
}
