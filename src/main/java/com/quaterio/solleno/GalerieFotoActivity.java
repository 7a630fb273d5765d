/*
 * Shows a set of car images passed in by URL and keeps three Gallery views on the same picture. In
 * portrait the ll_galerie_portrait layout is shown, and in landscape a single landscape gallery is
 * shown instead. initialize looks up the views, onCreate builds two adapters over the URL list,
 * and setAction links the galleries so that selecting an image in any of them moves the others.
 * updateNumberofViewedImage writes the 1-based position into the title. The Previous and Next
 * buttons step the main gallery, and the action bar close and home commands finish the activity.
 */
package com.quaterio.solleno;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.solleno.listadapters.DescriereImaginiAdapter;
import com.solleno.utils.GetDimen;

import java.util.ArrayList;

import net.zenvevik.android.components.Command;

/**
 * Zoom on a car detailed images
 *
 */
public class GalerieFotoActivity extends BaseActivity {

	private Gallery gallery_descriere;
	private Gallery gallery_descriere_down;
	private Gallery gallery_descriere_landscape;
	private LinearLayout ll_galerie_portrait;
	private ArrayList<String> imagesURLS;
	private Button bt_urmatoarea;
	private Button bt_precedenta;

	/**
	 * 1-based number of the image shown in the title; gallery positions are 0-based, so position p
	 * is stored as p+1. It starts at 1, which matches position 0.
	 */
	private int imageViewed = 1;
	private int numberOfImages;

	/**
	 * Adapter for the strip gallery. The other adapter is shared by the main and landscape
	 * galleries, so onDestroy clears the caches of both.
	 */
	public DescriereImaginiAdapter imaginiListAdapter;
	public DescriereImaginiAdapter imaginiLandscapeListAdapter;

	/**
	 * Only visibility changes here. The galleries keep their adapters, and the selection listeners
	 * keep their positions in step, so the current image carries across the rotation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		// on orientation change show/hide Gallery and make sure property is kept
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){

			gallery_descriere_landscape.setVisibility(View.VISIBLE);
			ll_galerie_portrait.setVisibility(View.GONE);
		}else{
			ll_galerie_portrait.setVisibility(View.VISIBLE);
			gallery_descriere_landscape.setVisibility(View.GONE);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Each adapter is null-checked because onCreate may not have reached its assignment, for
	 * example if reading the intent extras failed.
	 */
	@Override
	protected void onDestroy() {

		// free cache on Adapter at destroy Activity

		if(imaginiListAdapter!=null){
			imaginiListAdapter.clearCache();
		}
		if(imaginiLandscapeListAdapter!=null){
			imaginiLandscapeListAdapter.clearCache();
		}
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The gallery fields used below are assigned only in initialize, so they must be set
		// before these lines run or setAdapter is called on null.
		setContentView(R.layout.galerie_foto);
		super.onCreate(savedInstanceState);

		setTitle(R.string.fotografii);

		imagesURLS = new ArrayList<String>();

		// Replaces the empty list from the line above. The intent must carry a string list under
		// imagesURLS, since a missing extra leaves null and size() fails.
		imagesURLS = (ArrayList<String>) getIntent().getStringArrayListExtra("imagesURLS");
		numberOfImages = imagesURLS.size();

		imaginiListAdapter = new DescriereImaginiAdapter(this, imagesURLS, true);
		gallery_descriere_down.setAdapter(imaginiListAdapter);

		imaginiLandscapeListAdapter = new DescriereImaginiAdapter(this, imagesURLS, false);
		gallery_descriere_landscape.setAdapter(imaginiLandscapeListAdapter);

		// The main gallery shares the landscape adapter, so both galleries use one adapter and its
		// cache.
		gallery_descriere.setAdapter(imaginiLandscapeListAdapter);
	}

	@Override
	public void initialize() throws Exception {

		// reference to UI elements
		bt_urmatoarea = (Button) findViewById(R.id.bt_urmatoarea);
		bt_precedenta= (Button) findViewById(R.id.bt_precedenta);
		ll_galerie_portrait = (LinearLayout) findViewById(R.id.ll_galerie_portrait);

		gallery_descriere = (Gallery) findViewById(R.id.gallery_descriere);

		gallery_descriere_down = (Gallery) findViewById(R.id.gallery_descriere_down);
		gallery_descriere_down.setSpacing(new GetDimen(this).get_dimen(R.dimen.gallery_spacing_down));
		gallery_descriere.setSpacing(new GetDimen(this).get_dimen(R.dimen.gallery_spacing));
		gallery_descriere_landscape = (Gallery) findViewById(R.id.gallery_descriere_landscape); 
		gallery_descriere_landscape.setSpacing(new GetDimen(this).get_dimen(R.dimen.gallery_landscape_spacing));

	}

	// update ActionBar Title with actual image being view and total Number Of Images
	public void updateNumberofViewedImage(){
		// Runs only when the main gallery has moved. Syncing the strip gallery fires its listener,
		// which sets the main gallery back to the same position and calls here again; the check
		// then finds no change and ends the chain. Example: moving from position 1 to 2 sets
		// imageViewed to 3 and, with five images, the title to "Fotografii (3 din 5)".
		if((gallery_descriere.getSelectedItemPosition()+1)!=imageViewed){
			imageViewed = gallery_descriere.getSelectedItemPosition()+1;
			setTitle("Fotografii ("+imageViewed+" din "+numberOfImages+")");
			gallery_descriere_down.setSelection(gallery_descriere.getSelectedItemPosition());
		}

	}

	@Override
	public void setAction() throws Exception {

		// hook up all listeners
		
		// Navigate
		gallery_descriere_down.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The strip gallery drives both large galleries. Setting a position they already
				// hold is what lets the loop through updateNumberofViewedImage stop.
				gallery_descriere.setSelection(gallery_descriere_down.getSelectedItemPosition());
				gallery_descriere_landscape.setSelection(gallery_descriere_down.getSelectedItemPosition());

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				gallery_descriere.setSelection(gallery_descriere_down.getSelectedItemPosition());
				gallery_descriere_landscape.setSelection(gallery_descriere_down.getSelectedItemPosition());

			}
		});

		// update actionbar
		gallery_descriere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				updateNumberofViewedImage();


			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				updateNumberofViewedImage();

			}
		});

		
		// also navigate landscape gallery and update actionbar
		gallery_descriere_landscape.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Landscape moves go through the main gallery, so imageViewed and the title follow
				// in either orientation.
				gallery_descriere.setSelection(gallery_descriere_landscape.getSelectedItemPosition());
				updateNumberofViewedImage();

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				gallery_descriere.setSelection(gallery_descriere_landscape.getSelectedItemPosition());
				updateNumberofViewedImage();

			}
		});

		// onclick on PREVIOUS button
		bt_precedenta.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// imageViewed-2 is the 0-based index of the image before the current one. Viewing
				// image 3 selects position 1 (image 2); on image 1 the result is -1 and nothing
				// happens.
				if((imageViewed-2)>=0){
					gallery_descriere.setSelection(imageViewed-2);

				}

			}
		});
		
		// onclick on NEXT button
		bt_urmatoarea.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Because imageViewed is 1-based, it is already the 0-based index of the next
				// image. On image 3 of 5 it selects position 3 (image 4); on image 5 the check 5 <
				// 5 fails.
				if(imageViewed < imagesURLS.size() ){
					gallery_descriere.setSelection(imageViewed);

				}

			}
		});
	}

	@Override
	public int getActinobarRightLayoutID() {
		return R.layout._actionbar_close_button; 
	}

	/**
	 * Both the right and home commands finish the activity; any other command is passed to the
	 * base class.
	 */
	@Override
	public void commandDispatched(Command command) {

		// Close button and Back button should finish Activity
		if(command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			finish();
		}else if(command.checkName("ACTIONBAR_HOME_BUTTON")) {
			finish();
		}else{
			super.commandDispatched(command);
		}
	}


}
