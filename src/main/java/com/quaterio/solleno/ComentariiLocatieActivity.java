/*
 * Shows the reviews of one location: a summary with the review count, a five-star rating row and a
 * four-symbol price level, then a list of reviews loaded 20 at a time. onCreate draws the summary
 * from intent extras and loads page 1 on a worker thread, the footer button loads the following
 * pages, and returning from the add-review screen reloads from page 1. All three paths share
 * comentarii, adapter, page and comentariiService, and they post their list changes to the main
 * thread through mHandler.
 */
package com.quaterio.solleno;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solleno.listadapters.ComentariiListAdapter;
import com.solleno.serviceObjects.Comentarii;
import com.solleno.services.ComentariiLocatieService;
import com.solleno.utils.StringUtils;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

public class ComentariiLocatieActivity extends BaseActivity {
	private TextView tv_comentarii_locatie_total_recenzii;
	private LinearLayout ll_comentarii_locatii_servicii;
	private TextView tv_comentarii_locatie_preturi;
	private ComentariiListAdapter adapter;
	private ListView lv_comentarii_locatie_list;
	private ArrayList<Comentarii> comentarii;
	private ComentariiLocatieService comentariiService;
	private ArrayList<Comentarii> newComentarii;
	
	private Button btn_comentarii_locatie_urmatoarele_20;
	private String total_rating;
	private double total_rating_price;
	private String total_comentarii;
	private String locatieName;
	private int locatieId;
	
	
	/**
	 * Next page to request. It is set to 1 before each first-page load and incremented after every
	 * request, so the first footer click asks for page 2.
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.comentarii_locatie_layout);
		super.onCreate(savedInstanceState);
		setTitle(R.string.rezultate);
		
		// The id defaults to 0 when absent. total_comentarii and total_rating arrive as strings
		// and are parsed as numbers below, so they must hold numeric text.
		locatieId =  getIntent().getIntExtra("idlocatie", 0);
		locatieName = getIntent().getStringExtra("locatieName");
		total_comentarii = getIntent().getStringExtra("total_comentarii");
		total_rating = getIntent().getStringExtra("total_rating");
		total_rating_price = getIntent().getDoubleExtra("total_rating_price", 0);
		
		// These views are assigned only in initialize, so it must have run by the time
		// super.onCreate returns.
		tv_comentarii_locatie_total_recenzii.setText(total_comentarii + " recenzii");
		
		// Draws five star images. A rating of 0 gives five no-rating stars. Otherwise the whole
		// part gets full stars, the next position gets a half star if the fraction is at most 0.5
		// or a full star above that, and the rest are gray: 3.4 gives 3 full, 1 half and 1 gray,
		// while 3.7 gives 4 full and 1 gray.
		if(Double.parseDouble(total_rating) == 0){
			for (int z = 0 ; z < 5 ; z++){
				
				ImageView img = new ImageView(activity);
					img.setImageResource(R.drawable.star_no_rating);
					ll_comentarii_locatii_servicii.addView(img);
			}
		}else{
			boolean halfiSVisible = false;
			for(int z = 0 ; z < 5 ; z++){
				if((int)Double.parseDouble(total_rating) > z){
					ImageView img = new ImageView(activity);
					img.setImageResource(R.drawable.star_full);
					ll_comentarii_locatii_servicii.addView(img);
				}else if(!halfiSVisible && (Double.parseDouble(total_rating) - (int)Double.parseDouble(total_rating)) > 0){
					if((Double.parseDouble(total_rating) - (int)Double.parseDouble(total_rating)) <= 0.5){							
					
						ImageView img = new ImageView(activity);
						img.setImageResource(R.drawable.star_half_rated);
						ll_comentarii_locatii_servicii.addView(img);
						halfiSVisible = true;					
					
					}else{
						ImageView img = new ImageView(activity);
						img.setImageResource(R.drawable.star_full);
						ll_comentarii_locatii_servicii.addView(img);
						halfiSVisible = true;
					}
					
				}else{
					ImageView img = new ImageView(activity);
					img.setImageResource(R.drawable.star_gray);
					ll_comentarii_locatii_servicii.addView(img);
				}
			}
		}
		
		
		String dolari = StringUtils.PackDateGray("Preturi ");
		// Rounds the price rating half up: 2.5 becomes 3 and 2.4 becomes 2.
		if((total_rating_price - (int)total_rating_price) >= 0.5){
			total_rating_price = (int)total_rating_price + 1;
		}else {
			total_rating_price = (int)total_rating_price;
		} 

		// Four $ symbols follow the gray label: the first rounded-price ones are yellow and the
		// rest gray, so 3 gives three yellow and one gray.
		for(int j = 0 ; j < 4 ; j++){
			if(j < total_rating_price) dolari += StringUtils.packDateYellow("$"); 
			else dolari += StringUtils.PackDateGray("$");		
		}
		tv_comentarii_locatie_preturi.setText(StringUtils.FormatEventText(dolari));
		
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				comentariiService = new ComentariiLocatieService(activity);
				
				comentarii = new ArrayList<Comentarii>();
				
				try {
					// page is reset so page 1 is requested, leaving page at 2. On failure page
					// goes back to 1 and a toast is shown. The runnable posted next then finds
					// comentarii still empty and leaves the list untouched.
					page = 1;
					 comentarii = comentariiService.getComentariiLocatie(String.valueOf(locatieId), String.valueOf(page++), "20");			
				}catch (Exception e) {
					e.printStackTrace();
					page = 1;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ComentariiLocatieActivity.this, "Comentariile nu au putut fi incarcate", Toast.LENGTH_SHORT).show();
						}
					});
				}
				
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if(comentarii.size() > 0){
							adapter = new ComentariiListAdapter(ComentariiLocatieActivity.this, comentarii);
							lv_comentarii_locatie_list.setAdapter(adapter);
			
							// When the first page already holds every review, the load-more footer
							// is removed.
							if(comentarii.size() == Integer.parseInt(total_comentarii)){
								lv_comentarii_locatie_list.removeFooterView(btn_comentarii_locatie_urmatoarele_20);
							}
					
						}
					}
				});
			}
		});
		startThreadAndReconnectOnOk(t, this, null);
	}

	@Override
	public void initialize()  throws Exception{
		tv_comentarii_locatie_total_recenzii = (TextView) findViewById(R.id.tv_comentarii_locatie_total_recenzii);
		ll_comentarii_locatii_servicii = (LinearLayout) findViewById(R.id.ll_comentarii_locatii_servicii);
		tv_comentarii_locatie_preturi = (TextView) findViewById(R.id.tv_comentarii_locatie_preturi);
		lv_comentarii_locatie_list = (ListView) findViewById(R.id.lv_comentarii_locatie_list);
		// The footer button is inflated without a parent and added to the list here, before any
		// adapter is set on it.
		btn_comentarii_locatie_urmatoarele_20 = (Button) getLayoutInflater().inflate(R.layout.bt_urmatoare20, null);
		lv_comentarii_locatie_list.addFooterView(btn_comentarii_locatie_urmatoarele_20);
	}

	@Override
	public void setAction() throws Exception {
		
		// Each click loads the next page on a worker thread; nothing happens until a first load
		// has created comentariiService.
		btn_comentarii_locatie_urmatoarele_20.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Thread t = new Thread(new Runnable() {
					
					@Override
					public void run() {
						if(comentariiService == null) return;
						newComentarii = new ArrayList<Comentarii>();
						
						try{
							 // page++ passes the current page and advances it even if the call
							 // throws; a failed call leaves newComentarii as an empty list.
							 newComentarii = comentariiService.getComentariiLocatie(String.valueOf(locatieId), String.valueOf(page++), "20");			
						}catch (Exception e) {
							e.printStackTrace();
						}
						
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// A non-empty page is appended to comentarii and shown, creating
								// the adapter if the first load found nothing, and the footer goes
								// once the count reaches total_comentarii. An empty or null page
								// removes the footer, since there is nothing more to load.
								if(newComentarii != null && newComentarii.size() > 0){
									comentarii.addAll(newComentarii);
									if(adapter == null){
										adapter = new ComentariiListAdapter(ComentariiLocatieActivity.this, comentarii);
										lv_comentarii_locatie_list.setAdapter(adapter);
									}else{
										adapter.notifyDataSetChanged();
									}
								
									if(comentarii.size() == Integer.parseInt(total_comentarii)){
										lv_comentarii_locatie_list.removeFooterView(btn_comentarii_locatie_urmatoarele_20);
									}
							
								}else{
									lv_comentarii_locatie_list.removeFooterView(btn_comentarii_locatie_urmatoarele_20);
								}
							}
						});
						
					}
				});
				startThreadAndReconnectOnOk(t, ComentariiLocatieActivity.this, null);
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request code 2 is the add-review screen opened from the right action bar button. On
		// result code 3 this screen passes result 3 to its own caller and reloads the reviews from
		// page 1.
		if(requestCode == 2 && resultCode == 3){
			Intent inte = new Intent();
			setResult(3, inte);
			
			// Removing and then re-adding the footer restores the load-more button if an earlier
			// load had removed it, without adding it twice.
			lv_comentarii_locatie_list.removeFooterView(btn_comentarii_locatie_urmatoarele_20);
			lv_comentarii_locatie_list.addFooterView(btn_comentarii_locatie_urmatoarele_20);
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					comentariiService = new ComentariiLocatieService(activity);
					
					comentarii = new ArrayList<Comentarii>();
					
					try {
						// Same first-page load as in onCreate, but a failure shows no toast and
						// leaves page at 2, because page++ ran before the call threw.
						page = 1;
						 comentarii = comentariiService.getComentariiLocatie(String.valueOf(locatieId), String.valueOf(page++), "20");			
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(comentarii.size() > 0){
								adapter = new ComentariiListAdapter(ComentariiLocatieActivity.this, comentarii);
								lv_comentarii_locatie_list.setAdapter(adapter);
								
								if(comentarii.size() == Integer.parseInt(total_comentarii)){
									lv_comentarii_locatie_list.removeFooterView(btn_comentarii_locatie_urmatoarele_20);
								}
						
							}
						}
					});
				}
			});
			startThreadAndReconnectOnOk(t, this, null);
		}
	}
	
	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_add2_button;
	}
	
	@Override
	public void commandDispatched(Command command) {
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")){
			// Opens the add-review screen for this location with request code 2, which
			// onActivityResult handles.
			Intent intent = new Intent(this,AdaugaComentariuLocatieActivity.class);
			intent.putExtra("idlocatie", locatieId);
			startActivityForResult(intent, 2);			
		
		}else if(command.checkName("ACTIONBAR_HOME_BUTTON")){ 
			finish();			
		}else super.commandDispatched(command);
	}
}
