/*
 * Builds and maintains the app's home screen: a sliding side menu, a three-column center grid of
 * menu items followed by a car list widget or an add-car button, and a horizontally scrolling
 * footer menu. One static list of menu items feeds all three menus, and each menu keeps only its
 * menu type and drops items whose saved data or promotions are empty. That list is filled from a
 * locally cached JSON string or from a download: downloadMenuItems fetches the JSON and
 * parseMenuItems parses it on a background thread, then rebuilds the menus on the UI thread. The
 * shared isReloadingMenuItems flag keeps these two steps from overlapping. On each resume the
 * screen refreshes promotions and reloads the car widget when flagged. When the last menu update
 * is missing or a day old, it also fetches the pay-fine module settings, which may start a fresh
 * menu download. A self-restarting timer keeps the unread-notification badge current until the
 * activity is destroyed.
 */
package com.ixnonia.mstd.modules.homepage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solleno.serviceObjects.Promotie;
import com.solleno.services.GetPromotiiService;
import com.solleno.storage.Storage;
import com.solleno.utils.InternetConnection;
import com.ixnonia.mstd.models.HomepageMenuItem;
import com.ixnonia.mstd.modules.payfine.PayFineAPI;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.AddCarActivity_;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.net.webrequest.WebRequest.Response;
import net.zenvevik.android.net.webrequest.WebRequest.Response.Status;
import net.zenvevik.android.net.webrequest.WebRequest.WebRequestListener;
import net.zenvevik.android.utils.Logger;

import org.json.JSONObject;

/**
 * Home screen activity. It hides the action bar and drives every menu from the shared allMenuItems
 * list, and it keeps its own flags so that menu loads and settings loads do not overlap.
 */
public class HomepageActivity extends BaseActivity {

	// STATIC CLONSTANTS	
	static final String TAG = "HomepageActivity";
	/**
	 * Longest time one press on a footer arrow keeps scrolling, in milliseconds (10 s).
	 */
	static final int FOOTER_MENU_CDT_MAX_TIME = 10 * 1000;
	/**
	 * Interval between footer scroll steps while an arrow is held, in milliseconds.
	 */
	static final int FOOTER_MENU_CDT_STEP = 500;	
	/**
	 * Age after which onResume refetches the module settings: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	static final int MENU_ITEMS_UPDATE_INTERVAL = (24 * 60 *60 * 1000); // 24 h 	
	
	
	// STATIC IVARS
	public static ArrayList<HomepageMenuItem> allMenuItems = new ArrayList<HomepageMenuItem>();
	/**
	 * Static, so it outlives a single activity instance. onCreate replaces it with a fresh list
	 * before the side menu adapter is built over it, and loadSideMenu refills that same instance.
	 */
	public static ArrayList<HomepageMenuItem> sideMenuListData = new ArrayList<HomepageMenuItem>();
	/**
	 * Read and reset in onResume. When true, the car list widget reloads its content and the
	 * add-car button is shown or hidden to match.
	 */
	public static boolean shouldReloadCarListWidget = false;
	public static Intent intent = null;

	
	// UI IVARS
	HomepageSlidingPane slidingPane;
	ListView sideMenuList;
	LinearLayout centerMenuList, footerMenuList;
	HorizontalScrollView footerMenuScrollview;
	ImageButton footerMenuArrowLeft, footerMenuArrowRight;
	ImageView splashScreen;
	TextView alertsBadge;
	public Button mNoInternetConnectionDialogRetryBtn, mNoInternetConnectionDialogBackBtn;
	public Dialog mNoInternetConnectionDialog;

	
	// INSTANCE IVARS
	HomepageCarListWidget carListWidget;
	ProgressBar centerMenuSpinner;
	/**
	 * Set while a menu download or parse is running. downloadMenuItems and parseMenuItems both do
	 * nothing while it is true.
	 */
	boolean isReloadingMenuItems = false;
	/**
	 * False until the first onResume finishes. Later resumes then recheck the module settings and
	 * rebuild the side menu.
	 */
	boolean homepageHasLaunched = false;
	/**
	 * Guards loadNomenclator against starting a second settings request before the first callback
	 * clears it.
	 */
	boolean isLoadingNomenclator = false;

	ArrayAdapter<HomepageMenuItem> sideMenuListAdapter;
	ArrayList<HomepageMenuItem> footerMenuListData;
	ArrayList<Promotie> promotionsList;
	CountDownTimer cdtFooterMenuScrollLeft;
	CountDownTimer cdtFooterMenuScrollRight;
	CountDownTimer notificationsTimer;
	ScrollView centerScrollView;
	ImageButton addCarBtn;
	/**
	 * Not registered or read in the code here.
	 */
	public BroadcastReceiver mNetworkStateBroadcastReceiver;

	
	
	
	// LIFECYCLE & OVERRIDES
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The layout must be set before any findViewById below, because each lookup resolves
	    // against it.
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.homepage_activity);
	    setActionBarVisibility(false);
	    
	    
	    // The brand image is sized from the screen width. For example, on a screen 1080 px wide,
	    // 1080/36 = 30 px margins and 1080/12 = 90 px height.
	    DisplayMetrics metrics = getResources().getDisplayMetrics();
	    ViewGroup.MarginLayoutParams parmasMarginLayoutImage = (ViewGroup.MarginLayoutParams) findViewById(R.id.brandV).getLayoutParams();
	    parmasMarginLayoutImage.bottomMargin = (int)(metrics.widthPixels/36);
	    parmasMarginLayoutImage.rightMargin = (int)(metrics.widthPixels/36);
	    parmasMarginLayoutImage.topMargin = (int)(metrics.widthPixels/36);
	    parmasMarginLayoutImage.height = (int)(metrics.widthPixels/12);
	    	    
	    findViewById(R.id.brandV).setLayoutParams(parmasMarginLayoutImage);
	    
	    // firstRun is logged here before it is cleared at the end of onCreate.
	    Log.e(TAG, "*** first run HOME CREATED = " + SollenoApplication.firstRun);
	     
	    // Field inherited from BaseActivity; setting it to false keeps location alerts from
	    // showing over the home screen.
	    canShowLocationAlert = false; //disable popups of location alerts from BaseActivity 
	    
	    // linking views
	    slidingPane        = (HomepageSlidingPane) findViewById(R.id.slidingPane);
	    sideMenuList       = (ListView) findViewById(R.id.sideMenuList);
	    splashScreen       = (ImageView) findViewById(R.id.splashScreen);
	    centerMenuList     = (LinearLayout) findViewById(R.id.centerMenuList);
	    footerMenuList     = (LinearLayout) findViewById(R.id.footerMenuList);
	    footerMenuScrollview = (HorizontalScrollView) findViewById(R.id.footerMenuScrollview);
	    footerMenuArrowLeft = (ImageButton) findViewById(R.id.footerMenuArrowLeft);
	    footerMenuArrowRight = (ImageButton) findViewById(R.id.footerMenuArrowRight);
	    centerMenuSpinner  = (ProgressBar) findViewById(R.id.centerMenuSpinner);
	    alertsBadge        = (TextView)findViewById(R.id.alertsBadge);
	    carListWidget = (HomepageCarListWidget) findViewById(R.id.carListWidget);
	    centerScrollView = (ScrollView) findViewById(R.id.centerScrollView);
	    
	    // The side menu adapter is created below over this exact list instance, so later code must
	    // refill it rather than replace it.
	    sideMenuListData = new ArrayList<HomepageMenuItem>();
	    footerMenuListData = new ArrayList<HomepageMenuItem>();
	    
	    // The splash covers the screen and disables sliding until the first menu parse finishes.
	    showSplashScreen(); // initial splahs screen
	    
	    
	    // init side menu list view
	    sideMenuListAdapter = new ArrayAdapter<HomepageMenuItem>(getApplicationContext(), R.layout.homepage_side_menu_list_item, sideMenuListData) {
			
	    	
	    	
			// Builds one side menu row, reusing the recycled row when the list passes one in.
			@Override
			public View getView(final int position, View xconvertView, ViewGroup parent) {
				View convertView = xconvertView;
				
				// Rows are inflated only when the list has no recycled view to reuse.
				if (convertView == null){
					// create new list item
					convertView = HomepageActivity.this.getLayoutInflater().inflate(R.layout.homepage_side_menu_list_item, null);
				}

				// get menu item
				HomepageMenuItem menuItem = sideMenuListData.get(position);

				// get views
				ImageView icon = (ImageView) convertView.findViewById(com.rey.material.R.id.icon);
				TextView label = (TextView) convertView.findViewById(R.id.label);
				RelativeLayout groupSeparator = (RelativeLayout) convertView.findViewById(R.id.groupSeparator);
				RelativeLayout rowContainer = (RelativeLayout) convertView.findViewById(R.id.rowContainer);
				
				
				// populate item
				icon.setImageBitmap(menuItem.getIconNormal(HomepageActivity.this));
				label.setText(menuItem.text);
				// The separator is reset to hidden first, because a recycled row may still show
				// one from its earlier position.
				groupSeparator.setVisibility(View.GONE);
				
				// Each row gets its own pressed/enabled background. The pressed color comes from
				// HomepageAPI, and the row is transparent otherwise.
				StateListDrawable states = new StateListDrawable();
				states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(HomepageAPI.getMenuItemPressedBgColor(HomepageActivity.this)));
				states.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
				rowContainer.setBackgroundDrawable(states);
				
				
				// display group separator
				if (position < sideMenuListData.size()-1){
					// A separator is drawn only between an item and a next item in a different
					// group. The last row never gets one, because it has no next item.
					if (menuItem.group != sideMenuListData.get(position+1).group){
						groupSeparator.setVisibility(View.VISIBLE);
					}
				}
				
				
				// account item gets its own label when the user is logged in
				if (menuItem.action == 31){
					
					// check if user loggedIn
					if (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn){
						// For the account action (31), a logged-in user sees a fixed label in
						// place of the item text.
						label.setText("Contul meu");
					}
				}
				
				
				return convertView;
			}
			
		};
		// The adapter reads sideMenuListData directly, so notifyDataSetChanged after each refill
		// is enough to redraw it.
		sideMenuList.setAdapter(sideMenuListAdapter);
		

		// add click event on side menu
		sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				// Clears the single-choice highlight so the tapped row does not stay selected.
				sideMenuList.clearChoices();
				
				// The pane closes after a 500 ms delay, while the item's action runs at once on
				// the line below.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						slidingPane.closePane();	
					}
				}, 500);
				
				// The item is looked up by position in sideMenuListData, so it matches what
				// getView drew as long as the list was not refilled in between.
				HomepageAPI.callAction(HomepageActivity.this, sideMenuListData.get(position), null);
			}
		});
		// Single-choice mode lets a tapped row stay highlighted until the highlight is cleared in
		// the handlers.
		sideMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		sideMenuList.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// A drag or cancelled touch removes the highlight, so scrolling does not leave a
				// row marked as pressed.
				if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE){
					sideMenuList.clearChoices();
					sideMenuListAdapter.notifyDataSetChanged();
				}
				
				// Returning false lets the ListView still handle scrolling and item clicks.
				return false;
			}
		});
		
		
		// init footer countdowntimer
		cdtFooterMenuScrollLeft = new CountDownTimer(FOOTER_MENU_CDT_MAX_TIME, FOOTER_MENU_CDT_STEP) {

			// Each tick, about every 500 ms over at most 10 s, scrolls the footer left by one item
			// width.
			@Override
			public void onTick(long millisUntilFinished) {
				int amountToScroll = (int)Math.ceil(footerMenuScrollview.getChildAt(0).getWidth() * 500/(10000.0)); 
				footerMenuScrollview.smoothScrollBy((int) (getResources().getDimension(R.dimen.homepage_footer_menu_list_item_width)*-1), 0);
			}

			@Override
			public void onFinish() {}
		};
		
		// Same timer as the left one, but each tick scrolls right by one item width.
		cdtFooterMenuScrollRight = new CountDownTimer(FOOTER_MENU_CDT_MAX_TIME, FOOTER_MENU_CDT_STEP) {

			@Override
			public void onTick(long millisUntilFinished) {
				int amountToScroll = (int)Math.ceil(footerMenuScrollview.getChildAt(0).getWidth() * 500/(10000.0));
				footerMenuScrollview.smoothScrollBy((int)getResources().getDimension(R.dimen.homepage_footer_menu_list_item_width), 0);
			}

			@Override
			public void onFinish() {}
		};
		
		
		// add footer arrows touch listeners
		footerMenuArrowLeft.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Pressing starts repeated scrolling; lifting the finger or a cancelled touch
				// stops it. If the press lasts past 10 s, the timer ends on its own.
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cdtFooterMenuScrollLeft.start();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cdtFooterMenuScrollLeft.cancel();
				}
				
				// Returning true consumes the whole gesture, so the arrow receives the matching UP
				// or CANCEL for each DOWN.
				return true;
			}
		});
		
		footerMenuArrowRight.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					cdtFooterMenuScrollRight.start();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					cdtFooterMenuScrollRight.cancel();
				}
				
				return true;
			}
		});

		
		
		// set slider component options
		slidingPane.setSliderFadeColor(Color.TRANSPARENT);
		// The fade color is transparent, so only this shadow marks the pane edge when it slides.
		slidingPane.setShadowResource(R.drawable.homepage_slidingpane_shadow);

		
		// add footerscrollview change listener
		footerMenuScrollview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
			
			// Each scroll position change, including the timer-driven smooth scrolls, re-evaluates
			// which arrows to show.
			@Override
			public void onScrollChanged() {
				updateFooterArrows();
			}
		});

		footerMenuScrollview.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Also rechecks when a manual drag ends. Returning false leaves normal scrolling
				// to the scroll view.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
					updateFooterArrows();
				}
				
				return false;
			}
		});
		
		
		// configure car list widget
		carListWidget.setVisibility(View.GONE);	
		// The widget stays hidden until loadCenterMenu or onResume finds saved cars.
		carListWidget.setContentType(3, 0);
		
		// start loading data
		String localMenuItems = HomepageAPI.getLocalMenuItemList(this);
		// On the app's first run or an empty cache, the menu is downloaded. Otherwise the cached
		// JSON is parsed without forcing icon downloads and without a follow-up download.
		if (SollenoApplication.firstRun || localMenuItems.length() == 0){
			downloadMenuItems();
		}
		else{
			parseMenuItems(localMenuItems, false, false); // parse local json saved data
		}		
		
		// The badge timer starts here once per activity. After this line firstRun is cleared, so a
		// later creation uses the cache.
		refreshNotifications();
		
		/*
		 * We now have to mark FirstRun to false
		 * */
		
		SollenoApplication.firstRun = false;
	    
		
	}
	
	
	
	//LIFECYCLE

	@Override
	protected void onResume() {
		// super runs first so BaseActivity's resume work is done before this screen refreshes.
		super.onResume();
		AnalyticsUtils.sendView("/application/Home_screen");
		
		Log.e(TAG, "**** APP FIRST RUN = "+SollenoApplication.firstRun);
				
	
		// Skipped on the first resume after onCreate, because onCreate has just started a menu
		// load.
		if (homepageHasLaunched){
			// A null timestamp means no menu download has succeeded in this process. A timestamp
			// at least 86,400,000 ms old also triggers the settings fetch.
			if (SollenoApplication.homepageMenuItemsLastUpdate == null || new Date().getTime() - SollenoApplication.homepageMenuItemsLastUpdate.getTime() >= MENU_ITEMS_UPDATE_INTERVAL){
				loadNomenclator();
			}
			
			// Rebuilt on every return, because login state and saved-data counts can change while
			// another screen is open.
			loadSideMenu();
		}
		
		
		
		if (shouldReloadCarListWidget){
			// Reset before the delayed reload, so one request produces one reload.
			shouldReloadCarListWidget = false;
			
			// The reload waits 100 ms on the main thread. Afterwards the add-car button shows when
			// there are no cars, and the widget shows otherwise.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					carListWidget.loadCarListContent();
					
					// addCarBtn exists only after loadCenterMenu has run at least once.
					if (addCarBtn != null){
						View btnContainer = (View) addCarBtn.getParent();
						if (carListWidget.carList == null || carListWidget.carList.size() == 0){
							btnContainer.setVisibility(View.VISIBLE);
							carListWidget.setVisibility(View.GONE);
						}
						else{
							btnContainer.setVisibility(View.GONE);
							carListWidget.setVisibility(View.VISIBLE);
						}
					}
				}
			}, 100);
			
		}
		else{
			// Without a reload request, the widget simply returns to the page it was on, without
			// animation.
			carListWidget.scrollToItem(HomepageCarListWidget.CURRENT_PAGE, false);
		}
		
		// Runs on every resume, including the first. The work is skipped when the device is
		// offline.
		refreshPromotions();
		// Set last, so the first onResume after onCreate skips the settings and side menu refresh
		// above.
		homepageHasLaunched = true;
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling ends the timer's self-restart loop in onFinish. Without it, the timer would
		// keep touching this activity's views after destruction.
		if (notificationsTimer != null){
			notificationsTimer.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back first closes an open side pane and only leaves the screen when the pane is already
		// closed.
		if (slidingPane.isOpen()){
			slidingPane.closePane();
		}
		else{
			super.onBackPressed();

		}
	}

	
	// ACTIONS

	public void onAddCarBtnPressed(View v){
		// Opens the add-car screen through its generated intent builder.
		AddCarActivity_.intent(HomepageActivity.this).start();
	}
	
	public void onMenuAlertsBtnPressed(View v){
		
		Intent nextActivity = new Intent(HomepageActivity.this, com.quaterio.solleno.NotificariActivity.class);
		startActivity(nextActivity);
		
		// The badge is hidden at once, but the next notifications tick shows it again if unread
		// items remain.
		alertsBadge.setVisibility(View.GONE);
	}
	
	public void onMenuMoreBtnPressed(View v){
		// Opening the pane is also reported as a screen view for analytics.
		slidingPane.openPane();
		AnalyticsUtils.sendView("/application/Meniu_More");

	}
	
	
	
	// LOAD MENU ACTIONS
	
	public void loadSideMenu(){
		// Clears and refills the same list instance the adapter holds.
		sideMenuListData.clear();
		
		for (HomepageMenuItem item : allMenuItems){
			
			// Menu type 3 marks side menu items. Items with a false status, and items
			// shouldDisplayMenuItem rejects, are left out.
			if (item.menuType == 3 && item.getStatus()){
				
				if (shouldDisplayMenuItem(item)){
					sideMenuListData.add(item);
				}
			}
		}
		
		// The sort works in place and returns the same instance, so the reassignment keeps the
		// adapter's list.
		sideMenuListData = sortMenuItemList(sideMenuListData);
		// Redraws the side menu from the refilled list.
		sideMenuListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Menu type 1 items are laid out three per row, and the add-car button view is appended after
	 * the last row.
	 */
	public void loadCenterMenu(){
		// prepare data for table layout
		int cellCnt = 3;
		ArrayList<HomepageMenuItem> list = new ArrayList<HomepageMenuItem>();
		
		for (HomepageMenuItem item : allMenuItems){
			
			if (item.menuType == 1 && item.getStatus()){
				
				if (shouldDisplayMenuItem(item)){
					list.add(item);
				}
			}
		}
	
		// determine number of rows
		int listCnt = list.size();
		// Row count rounds up. For example, 7 items give ceil(7 / 3.0) = 3 rows.
		int rowsCnt = (int)Math.ceil(listCnt / (double)cellCnt);
		
		// remove existing rows
		centerMenuList.removeAllViews();
		
		// iterate trough data
		for (int i = 0; i < rowsCnt; i++){
			
			// init newData
			ArrayList<HomepageMenuItem> rowData = new ArrayList<HomepageMenuItem>();
			// Each row layout holds three fixed cells, and extra cells are hidden rather than
			// removed.
			View row = getLayoutInflater().inflate(R.layout.homepage_center_menu_list_item, null);
			HomepageCenterMenuListItemCell cell1 = (HomepageCenterMenuListItemCell) row.findViewById(R.id.cell1);
			HomepageCenterMenuListItemCell cell2 = (HomepageCenterMenuListItemCell) row.findViewById(R.id.cell2);
			HomepageCenterMenuListItemCell cell3 = (HomepageCenterMenuListItemCell) row.findViewById(R.id.cell3);			
			

			// copy data from original list to newData
			for (int k = 0; k < cellCnt; k++){
				// Maps row i, column k to a flat index. For row 2 of 7 items, k = 0 gives index 6,
				// and k = 1 and k = 2 give 7 and 8, which are past the end.
				int idx = (i*cellCnt) + k;
				
				if (idx < listCnt){
					rowData.add(list.get(idx));
				}
				else{
					// Any missing item hides the third cell. When the missing item is at k = 1,
					// the second cell is hidden too, so the example's last row shows only cell 1.
					cell3.setVisibility(View.INVISIBLE);
					
					if (k == 1){
						cell2.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			
			// create views
			int dataCnt = rowData.size();
			
			// The cases fall through with no break until case 1. A full row fills cells 3, 2 and
			// 1, two items fill cells 2 and 1, and one item fills only cell 1. Separators of cells
			// 3 and 1 are hidden only on the matching branches.
			switch (dataCnt){
				case 3:
					cell3.setMenuItem(rowData.get(2));
					cell3.leftSeparator.setVisibility(View.GONE);
					cell3.rightSeparator.setVisibility(View.GONE);
				case 2:
					cell2.setMenuItem(rowData.get(1));
					cell1.leftSeparator.setVisibility(View.GONE);
					cell1.rightSeparator.setVisibility(View.GONE);
				case 1:
					cell1.setMenuItem(rowData.get(0));
					break;
			}
			

			// add view to centerMenuList layout
			centerMenuList.addView(row);
		}
		
		// add add car btn as last item
		View btnContainer = getLayoutInflater().inflate(R.layout.homepage_add_car_btn_view, null);
		// Kept in a field so onResume can later find its container and toggle it against the car
		// widget.
		addCarBtn = (ImageButton) btnContainer.findViewById(R.id.addCarBtn);
		
		// When saved cars exist, the button's container is hidden and the car widget shown.
		// Otherwise the widget stays hidden and the button stays at its inflated visibility.
		List<Masina> carList = new DBMasina().getList();
		if (carList != null && carList.size() > 0){
			btnContainer.setVisibility(View.GONE);
			carListWidget.setVisibility(View.VISIBLE);
		}
		else{
			carListWidget.setVisibility(View.GONE);		
		}
		
		centerMenuList.addView(btnContainer);

		
		// enable/disable center menu scrollbar
		if (centerMenuList.getHeight() - centerScrollView.getHeight() > getResources().getDimension(R.dimen.homepage_center_menu_list_item_cell_height) / 10){
			// The scrollbar stays visible when the menu content is taller than the scroll view by
			// more than a tenth of a cell's height. Otherwise it fades as usual.
			centerScrollView.setScrollbarFadingEnabled(false);
		}
		else{
			centerScrollView.setScrollbarFadingEnabled(true);
		}
	}

	/**
	 * Builds the footer from type 2 items, one HomepageFooterMenuCell each, in their order in
	 * allMenuItems.
	 */
	void loadFooterMenu() {
		footerMenuListData.clear();
		
		for (HomepageMenuItem item : allMenuItems){
			
			if (item.menuType == 2 && item.getStatus()){
				
				if (shouldDisplayMenuItem(item)){
					footerMenuListData.add(item);
				}
			}
		}
		
		// All old cells are removed first, so each call rebuilds the footer from scratch.
		footerMenuList.removeAllViews();
		
		for (int i = 0; i < footerMenuListData.size(); i++) {
			HomepageFooterMenuCell cell = new HomepageFooterMenuCell(this);			
			HomepageMenuItem menuItem = footerMenuListData.get(i);
			
			cell.setMenuItem(menuItem);
			footerMenuList.addView(cell);
			
			// The promotions action (33) gets a badge with the number of loaded promotions. For
			// example, 4 promotions show "4".
			if (menuItem.action == 33 && promotionsList != null && promotionsList.size() > 0){
				cell.actionID = 33;
				cell.badge.setVisibility(View.VISIBLE);
				cell.badge.setText(promotionsList.size()+"");
			}
		}
	}	
	
	
	// UTILS
	boolean shouldDisplayMenuItem(HomepageMenuItem item) {
		try {
			
			// Hides actions 3, 36 and 37 when their saved counts in the inherited db are zero, and
			// action 33 when no promotions are loaded. Every other item is shown.
			if (     item.action ==  3     && db.getSetsParametersCount() 	  		== 0
				|| 	 item.action ==  36    && db.getAnunturiSalvateCount()    		== 0
				|| 	 item.action ==  37    && db.getLocatiiSalvateCount()    		== 0
				|| 	 item.action ==  33    && (promotionsList == null || promotionsList.size() == 0)){
				
				return false;
			}
			
		} catch (Exception e) {
			// If a count query throws, the stack trace is printed and the item is shown anyway.
			e.printStackTrace();
		}
		
		return true;
	}
	
	
	// DOWNLOAD MENU ITEMS
	
	void downloadMenuItems(){
		// A download already running, or a parse in progress, makes this call do nothing.
		if (!isReloadingMenuItems){
			
			// With no menu at all and no connection, the error dialog appears without a request.
			// With items already shown, the request is tried anyway.
			if (allMenuItems.size() == 0 && !(InternetConnection.CheckInternetStatus(HomepageActivity.this))){
				onDownloadMenuItemsError();
			}
			else{
				
				// The spinner replaces the menus only when there is nothing to show. A background
				// refresh keeps the current menus visible.
				if (allMenuItems.size() == 0){
					Log.e(TAG, "*** showing spinner on download");
					toggleCenterMenuSpinner(true);
				}
				
				
				Log.e(TAG, " *** getMenuItems ***");
				isReloadingMenuItems = true;
			
				// The screen's pixel size is sent with the request as its width and height.
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				
				// dowload menu items
				HomepageAPI.getMenuItems(metrics.widthPixels, metrics.heightPixels, this, new WebRequestListener() {
					
					@Override
					public void onRequestSuccessful(final Response response) {
						
						Log.e(TAG, "MENU ITEMS RESPONSE = "+response.getContent());
						
						// Records the success time that onResume compares against the 24 h
						// interval.
						SollenoApplication.homepageMenuItemsLastUpdate = new Date();
						// Must be cleared before parseMenuItems runs, because that method checks
						// the same flag and would return without parsing.
						isReloadingMenuItems = false;
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Parsing is started on the UI thread and forces icon downloads,
								// because this content is fresh from the server.
								parseMenuItems(response.getContent(), false, true);
							}
							
						});
										
					}
					
					@Override
					public void onError(Status status, Response response) {						
						Log.e(TAG, "MENU ITEMS ERROR = "+status.toString());
						
						// On failure the spinner is hidden, and the dialog appears only when there
						// is no menu to fall back on.
						toggleCenterMenuSpinner(false);
						isReloadingMenuItems = false;
						
						if (allMenuItems.size() == 0){
							onDownloadMenuItemsError();
						}
					}
				});
			}
		}
		
	}

	

	
	void onDownloadMenuItemsError(){
		// Built on the UI thread, since network callbacks may arrive on another thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomepageActivity.this);
				
				// The message depends on connectivity at the time the dialog is shown: one text
				// when offline, another when the request failed while online.
				if (!(InternetConnection.CheckInternetStatus(HomepageActivity.this))){
					builder.setTitle("Conexiune internet inexistenta");
					builder.setMessage("Pentru a incarca datele trebuie sa aveti o conexiune la internet.");
				}
				else{
					builder.setTitle("Eroare la descarcarea datelor");
					builder.setMessage(null);
				}
				
				
				
				// The retry button simply calls downloadMenuItems again, which repeats the offline
				// check.
				builder.setNeutralButton("Reincearca", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						downloadMenuItems();
					}
				});
				builder.show();
			}
		});
		
	}
	
	/**
	 * shouldReloadMenuItems asks for a download after parsing, and forceDownloadIcons is passed on
	 * to HomepageAPI.getMenuItemList.
	 */
	void parseMenuItems(final String response, final boolean shouldReloadMenuItems, final boolean forceDownloadIcons){
		
		// While a download or parse holds the flag, this call returns and the response is not
		// parsed.
		if (!isReloadingMenuItems){
			isReloadingMenuItems = true;
			Log.e(TAG, "PARSING JSON MENU LIST *** "+response);
			
			if (allMenuItems.size() == 0){
				Log.e(TAG, "*** showing spinner on parse");
				toggleCenterMenuSpinner(true);
			}
			
			// parse json
			new AsyncTask<Void, Void, Void>() {

				
				@Override
				protected void onPreExecute() {}

				@Override
				protected Void doInBackground(Void... params) {
					
					// Parsing and any icon loading run off the UI thread inside the AsyncTask.
					ArrayList<HomepageMenuItem> list = HomepageAPI.getMenuItemList(HomepageActivity.this, response, forceDownloadIcons);
					
					// An empty or null result leaves allMenuItems unchanged; onPostExecute then
					// decides between error and retry.
					if (list == null || list.size() == 0){
						Log.e(TAG, "ALL MENU ITEMS = empty");
					}
					else{
						
						Log.e(TAG, "ALL MENU ITEMS = "+list.size());
						
						// The rebuild is posted from the background thread before doInBackground
						// returns, so it is queued on the main thread ahead of onPostExecute.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// reload menus: allMenuItems is static, so it is refilled on the UI
								// thread, where the three menus are rebuilt from it
								allMenuItems.clear();
								// allMenuItems is replaced in full, so the three menu loaders see
								// only the new list.
								allMenuItems.addAll(list);
								loadSideMenu();
								loadCenterMenu();
								loadFooterMenu();
								hideSplashScreen();
							}
						});
					}
					
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					hideSplashScreen();
					
					// Runs on the UI thread after parsing. It always removes the splash and
					// spinner and releases the flag, even when parsing gave nothing.
					toggleCenterMenuSpinner(false);
					isReloadingMenuItems = false;
					
					// With nothing parsed and no reload asked, the error dialog appears. When a
					// reload was asked, a download starts whatever the parse result.
					if (allMenuItems.size() == 0 || shouldReloadMenuItems){
						
						if (shouldReloadMenuItems){
							downloadMenuItems();
						}
						else{
							onDownloadMenuItemsError();
						}
						
					}
				}
				
			}.execute();		
		}
	}
	
	
	void toggleCenterMenuSpinner(final boolean show){
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The spinner and the menus exclude each other: one is visible while the others
				// are gone.
				centerMenuSpinner.setVisibility(show ? View.VISIBLE : View.GONE);
				centerMenuList.setVisibility(show ? View.GONE : View.VISIBLE);
				footerMenuList.setVisibility(show ? View.GONE : View.VISIBLE);
				updateFooterArrows();
				
				// Sliding is disabled while the spinner shows, so the pane cannot open over an
				// empty menu.
				slidingPane.slidingEnabled = !show;
			}
		});
	}
	
	/**
	 * Sorts in place by menu type, then group, then position, all ascending. Each out-of-order
	 * neighbor pair is swapped and compared again with the item before it. Equal items are never
	 * swapped, so their order is kept.
	 */
	ArrayList<HomepageMenuItem> sortMenuItemList(ArrayList<HomepageMenuItem> list) {
		int listCnt = list.size();
 		
		for (int i = 1; i < listCnt; i++){
			
			HomepageMenuItem item1 = list.get(i-1);
			HomepageMenuItem item2 = list.get(i);
		
			boolean shouldSwitch = false;
			
			// item2 moves before item1 only when it is strictly smaller on the first key that
			// differs.
			if (item2.menuType < item1.menuType){
				shouldSwitch = true;
			}
			else if (item2.menuType == item1.menuType){
				
				if (item2.group < item1.group){
					shouldSwitch = true;
				}
				else if (item2.group == item1.group){
					if (item2.position < item1.position){
						shouldSwitch = true;
					}
				}
			}
			
			// Example with positions 3, 1, 2: i = 1 swaps to 1, 3, 2. At i = 2, swapping gives 1,
			// 2, 3 and i steps back to 0, then loop increments recheck indexes 1 and 2 with no
			// swaps.
			if (shouldSwitch){
				list.set(i, item1);
				list.set(i-1, item2);
				
				// step back one position to compare the moved item with its new predecessor
				if (i > 1){
					// At i = 1 there is nothing before index 0, so the scan simply moves on.
					i -= 2;
				}
			}
		}
		
		// Returns the same list object it was given.
		return list;
	}
	/**
	 * Shows each arrow only when there is content hidden past that edge of the footer.
	 */
	void updateFooterArrows() {
		int scrollX = footerMenuScrollview.getScrollX();
		int contentWidth = footerMenuScrollview.getChildAt(0).getWidth();
	   
		Log.e(TAG, "FOOTER LIST contentW = "+contentWidth+" *** scrollX "+scrollX);
	   
		// Both arrows are hidden first, so a footer that fits on screen shows neither.
		footerMenuArrowLeft.setVisibility(View.GONE);
		footerMenuArrowRight.setVisibility(View.GONE);
	   
		if (contentWidth > footerMenuScrollview.getWidth()){
			if (scrollX > 0){
				footerMenuArrowLeft.setVisibility(View.VISIBLE);
			}
		   
			// Example: a 400 px wide view with 1000 px of content at scrollX 600 shows only the
			// left arrow, since 400 + 600 is not less than 1000.
			if (footerMenuScrollview.getWidth() + scrollX < contentWidth){
				footerMenuArrowRight.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * The unread-notification badge is refreshed every second. onFinish restarts the 30 s
	 * countdown, so refreshing continues until the activity is destroyed.
	 */
	public void refreshNotifications()
	{
		// Ticks roughly every second within a 30 s countdown.
		notificationsTimer = new CountDownTimer(30000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

				// The unread count is read from DBNotifications and the badge updated on the UI
				// thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
					
				DBNotifications notifications = new DBNotifications();
				int cnt = notifications.getAllUnreadNotifications().size();

				// The badge shows the unread count, for example "5", and is hidden at zero.
				if (cnt > 0) {
					alertsBadge.setVisibility(View.VISIBLE);
					alertsBadge.setText(String.valueOf(cnt));
				} else {
					alertsBadge.setVisibility(View.GONE);
				}
					}
				});
				
			}

			@Override
			public void onFinish() {
				// Restarting from onFinish keeps the loop going until onDestroy cancels it.
				start();
			}
		};
		// The field keeps the timer so onDestroy can cancel it.
		notificationsTimer.start();
	}
	
	void refreshPromotions() {
		// Offline, no request is made and the current promotions list stays as it was.
		if (InternetConnection.CheckInternetStatus(this)){
			
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected void onPreExecute() {}
				
				@Override
				protected Void doInBackground(Void... params) {
					
					// download promotions
					GetPromotiiService gps = new GetPromotiiService();
					// Shared preferences are read here only to store the fetch time below.
					SharedPreferences prefs = getSharedPreferences("com.quaterio.solleno", 0);
					
					try {
						ArrayList<Promotie> previousList = promotionsList;
						// The old count is kept before the list is replaced, so the UI step can
						// tell whether it changed.
						final int previousPromotionsSize = previousList == null ? 0 : previousList.size();
						// Requests promotions around the inherited lat and lon values, with "200"
						// as a parameter.
						ArrayList<Promotie> newList = gps.addParametersGetPromotionsByCoordinates(HomepageActivity.this, ""+lat, ""+lon, "200", null, Storage.C2DM);
						
						// A null result is treated as an empty list, which hides the promotions
						// footer item.
						if(newList == null){
							newList = new ArrayList<Promotie>();
						}
						promotionsList = newList;
						Date today = new Date();					
						Timestamp currentTimestamp = new Timestamp(today.getTime());
						// The time of this fetch is saved as a timestamp string in preferences.
						prefs.edit().putString("com.quaterio.solleno.timestamp", currentTimestamp.toString()).apply();
						
						// The stored promotions in db are replaced by the new list.
						db.deleteAllPromotii();
						db.AddPromotii(promotionsList);
						final int countPromotions = newList.size();
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								boolean pmiIsVisible = promotionsMenuItemIsVisible();
								// The footer is rebuilt when the promotions item must appear or
								// disappear, or when the count changed. For example, 3 old and 3
								// new promotions with the item visible leave it alone, while 3 to
								// 0 rebuilds it without the item.
								if (pmiIsVisible && countPromotions == 0 || !pmiIsVisible && countPromotions > 0 || countPromotions != previousPromotionsSize){
									loadFooterMenu();
								}
							}
						});
					}
					catch (Exception e) {
						// Any failure is printed and logged, and the footer is not rebuilt for
						// this fetch.
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
					
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {}
			}.execute();
			
		}
	}
	
	boolean promotionsMenuItemIsVisible() {
		
		// Reports whether the footer currently holds a promotions item (action 33).
		if (footerMenuListData != null){
			
			for (HomepageMenuItem item : footerMenuListData){
				
				if (item.action == 33){
					return true;
				}
			}
			
		}
		
		return false;
	}

	/**
	 * Returns the parsed integer, or 0 when parsing fails. For example, "42" gives 42 and "4x"
	 * gives 0.
	 */
	int getInt(String txt){
		int numericValue = 0;
		
		try {
			numericValue = Integer.parseInt(txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return numericValue;
	}

	
	
	/**
	 * Overrides with empty bodies; setup for this screen happens in onCreate.
	 */
	@Override
	public void initialize() throws Exception {}
	
	
	@Override
	public void setAction() throws Exception {}


	
	/**
	 * Fetches module settings and may then load the nomenclator and trigger a menu download. The
	 * flag allows one settings request at a time.
	 */
	public void loadNomenclator(){
			
	
			if (!isLoadingNomenclator){
				isLoadingNomenclator = true;
				
				// The settings request runs asynchronously; the flag is cleared in both callbacks
				// below.
				PayFineAPI.modules(getBaseContext(), new WebRequestListener() {
					
					@Override
					public void onRequestSuccessful(final Response response) {
						
						Logger.d("RESPONSE: " + response.getContent());
						
							try {
							
								// Only a non-empty body is parsed. Its settings are read from
								// response.data, and only when response.status is "ok"
								// (case-insensitive).
								if (!response.getContent().isEmpty()){
									JSONObject jObj = new JSONObject(response.getContent());
									
									if (jObj.has("response")){
										jObj = jObj.getJSONObject("response");
										
										if (jObj.has("status") && jObj.getString("status").equalsIgnoreCase("ok") && jObj.has("data")){
											jObj = jObj.getJSONObject("data");
											
											if (jObj.has("show_fine")){
												// "1" turns the pay-fine option on; any other value
												// turns it off.
												SollenoApplication.showPayFine = jObj.getString("show_fine").equals("1") ? true : false;
												
												if (SollenoApplication.showPayFine){
												}
												
											}
											
											if (jObj.has("fineSplashText")){
										          SollenoApplication.splashPayFineText = jObj.getString("fineSplashText");
										          Logger.e("fineSplashText: " + SollenoApplication.splashPayFineText);
										    }
											// Preferences hold the cached nomenclator, its last
											// update date and the homepage update marker.
											final Preferences preferences = new Preferences(getBaseContext());
											
											if (jObj.has("fineNomenclatorLastUpdate")){
												final String pf_last_update = jObj.getString("fineNomenclatorLastUpdate");
												// A server date that differs from the stored one
												// triggers a new nomenclator request. A matching
												// date reuses the cached response.
												if (!pf_last_update.equalsIgnoreCase(preferences.pfNomenclatorDate())){
													Logger.e("From WebService");
													PayFineAPI.nomenclator(getBaseContext(), new WebRequestListener() {
														
														@Override
														public void onRequestSuccessful(final Response response) {
															Logger.d("RESPONSE: " + response.getContent());
															
															 // The new date is saved only after a response with
															 // status "ok". A failed or empty response leaves the
															 // old date, so the next check fetches again.
															 if(!response.getContent().isEmpty()){
																 try{
														        	 	JSONObject jObj = new JSONObject(response.getContent());
														        	 	jObj = jObj.getJSONObject("response");
														        	 	
														        	 	// response status from rest server
														        	 	if (jObj.getString("status").equalsIgnoreCase("ok")){												
																        	preferences.setPfNomenclatorDate(pf_last_update);
																        	SollenoApplication.nomenclator = response.getContent();
																        	
																        	// An empty body or "{}" is not cached or parsed into
																        	// JSON, and nomenclatorLoaded stays as it was.
																        	if(!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")){
																				preferences.setPfNomenclatorResponse(SollenoApplication.nomenclator);
																				SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
																				SollenoApplication.nomenclatorLoaded = true;	
																			}
																        	
																			
														        	 	}
														        }
														        catch (Exception e) {
														            e.printStackTrace();							            
														            Logger.e(e);
														        }
														     }
															
														}
														
														@Override
														public void onError(Status status, Response response) {
															
														}
													});
													
												}else{
													Logger.e("From Cache");
													// The cached response goes through the same empty
													// and "{}" checks before it is parsed.
													SollenoApplication.nomenclator = preferences.pfNomenclator();
	
													if(!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")){
														SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
														SollenoApplication.nomenclatorLoaded = true;
													}												
												}
											}else{
												
												// Without a server date, the nomenclator is always
												// fetched. Its response is cached, but no date is
												// stored.
												PayFineAPI.nomenclator(getBaseContext(), new WebRequestListener() {
														
														@Override
														public void onRequestSuccessful(final Response response) {
															Logger.d("RESPONSE: " + response.getContent());
															
															 try{
													     	 	JSONObject jObj = new JSONObject(response.getContent());
													     	 	jObj = jObj.getJSONObject("response");
													     	 	
													     	 	// response status from rest server
													     	 	if (jObj.getString("status").equalsIgnoreCase("ok")){												
															     	
													     	 		SollenoApplication.nomenclator = response.getContent();
													     	 
													     	 		if(!SollenoApplication.nomenclator.isEmpty() && !SollenoApplication.nomenclator.equalsIgnoreCase("{}")){
																		preferences.setPfNomenclatorResponse(SollenoApplication.nomenclator);
																		SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
																		SollenoApplication.nomenclatorLoaded = true;	
																	}
																	
														 	}
													     	 	 }
													     catch (Exception e) {
													         e.printStackTrace();							            
													         Logger.e(e);
													     }
														    
													  }
														
														@Override
														public void onError(Status status, Response response) {
															
														}
													});
												
											}
											
											if (jObj.has("homepageLastUpdate")){
												SollenoApplication.homepageLastUpdate = jObj.getString("homepageLastUpdate");
												
												// A homepage marker different from the stored one is
												// saved first and then triggers a fresh menu
												// download.
												if (!SollenoApplication.homepageLastUpdate.equalsIgnoreCase(preferences.hpLastUpdate())){
													preferences.setHpLastUpdate(SollenoApplication.homepageLastUpdate);
													
													downloadMenuItems();
												}
											}
											
										}
									}
								
								}
							
							} catch (Exception e) {
								e.printStackTrace();							            
								Logger.e(e);
							}
							
							// Cleared after the settings are handled, while any nomenclator
							// request started above may still be running.
							isLoadingNomenclator = false;
						
					}
					
					@Override
					public void onError(Status status, Response response) {
						
						Logger.e("From WebService");
						// If the settings request fails, the nomenclator is still requested and
						// cached on an "ok" status.
						PayFineAPI.nomenclator(getBaseContext(), new WebRequestListener() {
							
							@Override
							public void onRequestSuccessful(final Response response) {
								Logger.d("RESPONSE: " + response.getContent());
								
								if(!response.getContent().isEmpty()){
									try{
						        	 	JSONObject jObj = new JSONObject(response.getContent());
						        	 	jObj = jObj.getJSONObject("response");
						        	 	
						        	 	// response status from rest server
						        	 	if (jObj.getString("status").equalsIgnoreCase("ok")){												
							        		// Preferences are created only on success, since no
							        		// date or homepage marker is read on this path.
							        		final Preferences preferences = new Preferences(getBaseContext());
								        	SollenoApplication.nomenclator = response.getContent();
								        	preferences.setPfNomenclatorResponse(SollenoApplication.nomenclator);
								        	SollenoApplication.nomenclatorJSON = new JSONObject(SollenoApplication.nomenclator);
								        	SollenoApplication.nomenclatorLoaded = true;
							        }
							        }
							        catch (Exception e) {
										e.printStackTrace();							            
										Logger.e(e);
									}
									
							     }
								
								
							}
							
							@Override
							public void onError(Status status, Response response) {
								
							}
						});
						
						// Cleared right after the fallback request starts, so a later resume can
						// retry the settings.
						isLoadingNomenclator = false;
					}
				});
				
			}
	}

 
	
/**
 * Shows the splash over the screen and hides and locks the sliding pane so it cannot be opened
 * underneath.
 */
void showSplashScreen(){
		
		
	this.runOnUiThread(new Runnable() {
		
		@Override
		public void run() {
			findViewById(R.id.splashAScreen).setVisibility(View.VISIBLE);
			slidingPane.slidingEnabled = false;
		    slidingPane.setVisibility(View.INVISIBLE);
			
		}
	});
	
	
	
	  
}
	
/**
 * Removes the splash and restores the pane. It is called after each parse, and calling it again
 * leaves the same state.
 */
void hideSplashScreen(){
		
		
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				findViewById(R.id.splashAScreen).setVisibility(View.GONE);
				slidingPane.slidingEnabled = true;
			    slidingPane.setVisibility(View.VISIBLE);
				
				
			}
		});
	}
	
	
}
