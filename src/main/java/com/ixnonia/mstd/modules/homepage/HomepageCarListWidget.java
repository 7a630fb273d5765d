/*
 * Shows the cars from DBMasina as a horizontally paged strip with one picture per car, plus the
 * current car's name, plate, arrows and a page indicator. The first layout pass calls
 * loadCarListContent, which reloads carList and builds one placeholder page per car in loadList. A
 * later posted runnable then swaps each placeholder for that car's picture. Every page change goes
 * through scrollToItem, which scrolls to pageIndex times the scroll view width and calls
 * loadContentForIndex. That method clamps the index into the static CURRENT_PAGE, refreshes
 * labels, arrows and pagination, and notifies the listener. currentContentType decides what taps
 * on the details area and on the pictures open.
 */
package com.ixnonia.mstd.modules.homepage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterio.solleno.R;

import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.activity.AddCarActivity_;
import net.zenvevik.android.solleno.activity.ChecklistActivity_;
import net.zenvevik.android.solleno.activity.GalleryActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity_;
import net.zenvevik.android.solleno.database.v2.models.Masina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasina;
import net.zenvevik.android.solleno.database.v2.tables.DBMasinaPictures;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.solleno.utils.PhotoUtils;

public class HomepageCarListWidget extends RelativeLayout {
	
	static final String TAG = "HomepageCarListWidget";
	
	/**
	 * Called from loadContentForIndex only when the clamped page differs from the previous
	 * CURRENT_PAGE, so re-showing the same page never notifies.
	 */
	public interface OnItemChangedListener {
		public void onItemChanged();
	}
	
	RelativeLayout detailsContainer;
	
	ImageButton arrowLeft;
	ImageButton arrowRight;
	
	ImageButton editBtn;
	
	TextView carName;	
	TextView plateNumber;
	
	TextView numberPagination;
	LinearLayout bulletPaginationContainer;
	
	HorizontalScrollView scrollView;
	LinearLayout pictureList;
	
	ImageView alertsImg;
	
	ProgressBar spinner;
	
	AnalyticsUtils analyticsUtils;
	
	// state vars
	boolean initialLayoutSet = false;
	/**
	 * X offset of the last page scrolled to; the touch listener compares it with the live scroll
	 * offset to tell swipe direction, and the posted scroll runnables read it when they run, not
	 * when they are posted.
	 */
	int lastScrollPosition = 0;
	public boolean shouldShowGalleryOnClick = false;
	
	/**
	 * Read on each click and in each load, so a change made by setContentType applies to the next
	 * tap or the next load; starts as homepage.
	 */
	int currentContentType = CONTENT_TYPE_HOMEPAGE;
	public static final int CONTENT_TYPE_CAR_LIST = 1; 
	public static final int CONTENT_TYPE_SINGLE_CAR = 2; 
	public static final int CONTENT_TYPE_HOMEPAGE = 3; 
	public static final int CONTENT_TYPE_MY_CAR = 4; 
	
	// content data
	Context context;
	/**
	 * Holds one entry per car (nulls from loadList); its size is the page count that
	 * loadContentForIndex clamps against and that loadPictureList iterates over.
	 */
	ArrayList<Bitmap> pictureListData = new ArrayList<Bitmap>();
	/**
	 * Used by goToCarEdit as the car to edit in single-car mode instead of the current page's car.
	 */
	public long currentCarID = 0;
	List<Masina> carList;	
	/**
	 * Static, so every instance of this widget shares and moves the same current page index into
	 * carList.
	 */
	public static int CURRENT_PAGE = 0;
	boolean currentPageFocused = false;

	OnItemChangedListener mOnItemChangedListener;
	
	public HomepageCarListWidget(Context context) {
		super(context);
		this.init(context);
	}
	
	public HomepageCarListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public HomepageCarListWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	    
	/**
	 * Shared by all three constructors: inflates the layout into this view, looks up the child
	 * views and installs the click and touch handlers.
	 */
	public void init(Context paramContext) {
		context = paramContext;
		LayoutInflater.from(paramContext).inflate(R.layout.homepage_car_list_widget, this);
		analyticsUtils = new AnalyticsUtils();
		detailsContainer = (RelativeLayout) findViewById(R.id.detailsContainer);
		arrowLeft = (ImageButton) findViewById(R.id.arrowLeft);
		arrowRight = (ImageButton) findViewById(R.id.arrowRight);
		editBtn = (ImageButton) findViewById(R.id.editBtn);
		carName = (TextView) findViewById(R.id.carName);
		plateNumber = (TextView) findViewById(R.id.plateNumber);
		numberPagination = (TextView) findViewById(R.id.numberPagination);
		bulletPaginationContainer = (LinearLayout) findViewById(R.id.bulletPaginationContainer);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		pictureList = (LinearLayout) findViewById(R.id.pictureList);
		alertsImg = (ImageView) findViewById(R.id.alertsImg);
		spinner = (ProgressBar) findViewById(R.id.spinner);		
        
		detailsContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Homepage opens the car screen and my-car opens the edit screen; the other
				// content types ignore taps on the details area.
				if (currentContentType == CONTENT_TYPE_HOMEPAGE) {
					goToMyCar();
				} else if (currentContentType == CONTENT_TYPE_MY_CAR) {
					goToCarEdit();
				}
			}
		});
		
		arrowLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// loadContentForIndex hides the left arrow on the first page and the right arrow
				// on the last, so this keeps the step within range.
				if (arrowLeft.getVisibility() == View.VISIBLE) {
					scrollToItem(CURRENT_PAGE-1, true);
				}
			}
		});
		
		arrowRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arrowRight.getVisibility() == View.VISIBLE) {
					scrollToItem(CURRENT_PAGE+1, true);
				}
			}
		});		
		
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToCarEdit();
			}
		});
		
		// page the picture list
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On release, snaps to a page. With width 1000 and last position 1000 (page 1): a
				// drag right to 1200 uses 0.85, floor((1200+850)/1000) = 2; a drag left to 800
				// uses 0.15, floor((800+150)/1000) = 0; a drag right to 1100 gives
				// floor(1950/1000) = 1 and stays. So a drag past 15% of the width turns the page.
				boolean didHandlePaging = false;
				
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					didHandlePaging = true;
					int currentScrollPosition = scrollView.getScrollX();
										
			        int w = scrollView.getMeasuredWidth();
			        
			        double treshold = 0.15;
			        if (lastScrollPosition < currentScrollPosition) {
			        	treshold = 0.85; // moved to right, change before reaching half of current screen 
			        }
			        
			        int newXPosition = (int) Math.floor((currentScrollPosition + w * treshold) / w);
			        
			        scrollToItem(newXPosition, true);
			    }
				// Returning true on up or cancel consumes the event so the scroll view's own fling
				// does not compete with the snap; false on other actions lets it follow the
				// finger.
				return didHandlePaging;
			}
		});
		
		pictureList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In my-car mode a tap on the pictures opens the gallery flow; in every other mode
				// it opens the car screen.
				if (currentContentType == CONTENT_TYPE_MY_CAR) {
					goToGallery();
				} else {
					goToMyCar();
				}
			}
		});
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Loading waits for the first layout so scrollView.getWidth() is non-zero when loadList
		// sizes the pages and scrollToItem computes offsets; the flag makes it run once per
		// widget.
		if (!initialLayoutSet) {
			initialLayoutSet = true;
			Log.e("HomepageCarListWidget", "ON LAYOUT *** content type = " + currentContentType + " carid = " + currentCarID + " current_page = " + CURRENT_PAGE);
			loadCarListContent();
		}
	}
	
	// SETTERS / GETTERS
	
	void setContentType(int type, long carID) {
		// Does not reload; takes effect at the next load or tap.
		currentContentType = type;
		currentCarID = carID;
	}
	
	/**
	 * Keeps the previous list when the database returns null. If a non-empty list changes size (3
	 * cars before, 2 now), the page resets to 0; on the first load currentCount is 0 and
	 * CURRENT_PAGE is kept.
	 */
	void reloadCarList() {
		DBMasina carsDB = new DBMasina();
		int currentCount = 0;
		if (carList != null) {
			currentCount = carList.size(); 
		}
		if (carsDB.getList() != null) {
			carList = carsDB.getList();
		}
		
		if (currentCount > 0 && currentCount != carList.size()) {
			CURRENT_PAGE = 0;
		}
	}
	
	/**
	 * Linear search by ID; null when there is no list or no match.
	 */
	Masina getCarForID(long carID) {
		if (carList != null) {
			for (Masina car : carList) {
				if (car.ID == carID) {
					return car;
				}
			}	
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Returns 0 when there is no list or CURRENT_PAGE is outside it; the menu cells read this at
	 * tap time.
	 */
	public long getCurrentCarID() {
		long carId = 0;
		if (carList != null && CURRENT_PAGE >= 0 && CURRENT_PAGE < carList.size()) {
			carId = carList.get(CURRENT_PAGE).ID; 
		}
		return carId;
	}
	
	// DATA LOAD
	
	public void loadCarListContent() {
		pictureListData.clear();
		reloadCarList();
		loadList();
	}
	
	public Bitmap getDefaultImage() {
		// Decodes a new bitmap from resources on every call.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.homepage_default_car);
	}
	
	/**
	 * Rebuilds the pages with the default picture, syncs labels to CURRENT_PAGE, then starts the
	 * real picture load. With no cars the whole widget is hidden.
	 */
	public void loadList() {
		spinner.setVisibility(View.VISIBLE);
				
		pictureList.removeAllViews();
		
		arrowLeft.setVisibility(View.INVISIBLE);
		arrowRight.setVisibility(View.INVISIBLE);
		
		numberPagination.setText("");
		bulletPaginationContainer.removeAllViews();
		
		if (carList != null && carList.size() > 0) {
			for (int i = 0; i < carList.size(); i++) {
				View item = LayoutInflater.from(context).inflate(R.layout.homepage_carlistwidget_list_item, null);
				ImageView img = (ImageView) item.findViewById(R.id.img);
				// Each page is exactly as wide as the scroll view, which is what makes page i
				// start at x = i × width for scrollToItem and the touch snap.
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(scrollView.getWidth(), LayoutParams.MATCH_PARENT);
				item.setLayoutParams(p);
				
				img.setImageResource(R.drawable.homepage_default_car);
				
				pictureList.addView(item);
				// A null slot per car keeps pictureListData's size equal to the car count for
				// loadContentForIndex.
				pictureListData.add(null);
			}
			
			scrollToItem(CURRENT_PAGE, false);
			
			setVisibility(View.VISIBLE);
			spinner.setVisibility(View.GONE);
			
			loadCarImages();
		} else {
			setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		}
	}
	
	public void loadCarImages() {
		if (carList != null && carList.size() > 0) {
			spinner.setVisibility(View.VISIBLE);

			// Handler() binds to the current thread's looper, so the database reads and decoding
			// run later on this same thread, after the placeholders are shown.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < pictureList.getChildCount(); i++) {
						View item = pictureList.getChildAt(i);
						ImageView img = (ImageView) item.findViewById(R.id.img);
						ImageView noImgText = (ImageView) item.findViewById(R.id.noImgText);
							
						// Child index i is used as a carList index, which holds because loadList
						// added exactly one child per car in list order.
						int imgCount = getImagesCountForCarID(carList.get(i).ID);
							
						// On the homepage the no-image marker is left as inflated; other modes
						// show it only for cars with zero pictures.
						if (currentContentType != CONTENT_TYPE_HOMEPAGE) {
							noImgText.setVisibility(imgCount > 0 ? View.GONE : View.VISIBLE);
						}
								
						img.setImageBitmap(getImageForCar(carList.get(i).ID));
						pictureList.invalidate();
						requestLayout();
					}
					spinner.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Rebuilds pages from pictureListData, taking picture counts from carList at the same index,
	 * so carList needs at least as many entries.
	 */
	public void loadPictureList() {
		spinner.setVisibility(View.VISIBLE);
		
		pictureList.removeAllViews();
		
		arrowLeft.setVisibility(View.INVISIBLE);
		arrowRight.setVisibility(View.INVISIBLE);
		
		numberPagination.setText("");
		bulletPaginationContainer.removeAllViews();
		
		if (pictureListData.size() > 0) {
			// The list stays invisible until the delayed scroll below, so the jump from offset 0
			// to the current page is not seen.
			pictureList.setVisibility(View.INVISIBLE);
			
			for (int i = 0; i < pictureListData.size(); i++) {
				int imgCount = getImagesCountForCarID(carList.get(i).ID);
				
				View item = LayoutInflater.from(context).inflate(R.layout.homepage_carlistwidget_list_item, null);
				ImageView img = (ImageView) item.findViewById(R.id.img);
				ImageView noImgText = (ImageView) item.findViewById(R.id.noImgText);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(scrollView.getWidth(), LayoutParams.MATCH_PARENT);
				item.setLayoutParams(p);
				
				if (currentContentType != CONTENT_TYPE_HOMEPAGE) {
					noImgText.setVisibility(imgCount > 0 ? View.GONE : View.VISIBLE);
				}
					
				img.setImageBitmap(pictureListData.get(i));
				pictureList.addView(item);
			}
			// after image pagination is set, call the scroll method to properly sync the album
			scrollView.postDelayed(new Runnable() {
				@Override
				public void run() {
					scrollToItem(CURRENT_PAGE, false);
					pictureList.setVisibility(View.VISIBLE);
					spinner.setVisibility(View.GONE);
				}
			}, 200);
		} else {
			setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		}
	}
	
	public void loadContentForIndex(int newPage) {
		// With no pages nothing changes, not even CURRENT_PAGE.
		if (pictureListData.size() == 0) {
			return;
		}
		
		// Clamps into range: with 3 pages, 5 becomes 2 and -1 becomes 0.
		if (newPage >= pictureListData.size()) {
			newPage = pictureListData.size()-1;
		} else if (newPage < 0) {
			newPage = 0;
		}
		
		int lastPagePosition = CURRENT_PAGE;
		CURRENT_PAGE = newPage;
		
		if (carList != null && carList.size() > 0) {
			Masina currentCar = carList.get(CURRENT_PAGE);
			setValuesForCar(currentCar);
		}
		
		arrowLeft.setVisibility(View.GONE);
		arrowRight.setVisibility(View.GONE);
		
		// Page 0 of 3 shows only the right arrow, page 2 only the left, and a single car shows
		// neither.
		if (CURRENT_PAGE > 0) {
			arrowLeft.setVisibility(View.VISIBLE);	
		}
		if (CURRENT_PAGE < pictureListData.size()-1) {
			arrowRight.setVisibility(View.VISIBLE);
		}
		
		setPagination();
		
		if (lastPagePosition != CURRENT_PAGE) {
			if (mOnItemChangedListener != null) {
				mOnItemChangedListener.onItemChanged();
			} 
		}
	}
	
	void setValuesForCar(Masina car) {
		carName.setText("");
		plateNumber.setText("");
		
		editBtn.setVisibility(View.GONE);
		alertsImg.setVisibility(View.GONE);
		
		if (car != null) {
			// Uses the name when it is non-empty, otherwise brand and model joined by a space.
			carName.setText(!car.name.isEmpty() && car.name.length() > 0 ? car.name : car.brand_name + " " + car.model_name);
			plateNumber.setText(car.registration_number);
			
			// The edit button appears only in my-car mode and the alerts icon only on the
			// homepage.
			editBtn.setVisibility(currentContentType == CONTENT_TYPE_MY_CAR ? View.VISIBLE : View.GONE);
			alertsImg.setVisibility(currentContentType == CONTENT_TYPE_HOMEPAGE ? View.VISIBLE : View.GONE);
		} 
	}
	
	/**
	 * Scrolls to the first car with a matching ID; does nothing when none matches.
	 */
	public void scrollToCarID(long carID, boolean animated) {
        if (carList != null) {
			for (int i = 0; i < carList.size(); i++) {
				Masina car = carList.get(i);
				if (car != null && car.ID == carID) {
					scrollToItem(i, animated);
					return;
				}
			}
        }
	}
	
	/**
	 * pageIndex is not clamped here: the offset comes from the raw index (width 1000, page 2 gives
	 * x 2000), while loadContentForIndex clamps the stored page. The scroll is posted so it runs
	 * after pending layout, but labels update right away.
	 */
	void scrollToItem(int pageIndex, boolean animated) {
		Log.e(TAG, "*** SCROLLING TO INDEX = " + pageIndex);
		
		final int newPosition = pageIndex * scrollView.getWidth();
        lastScrollPosition = newPosition;
        if(animated) {
        	scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.smoothScrollTo(lastScrollPosition, 0);
				}
			});
        } else {
        	scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(lastScrollPosition, 0);
				}
			});	
            
        }
        loadContentForIndex(pageIndex);
	}
	
	/**
	 * 0 or 1 car shows no indicator, 2 to 9 show one bullet per car with the current one active,
	 * and 10 or more show text such as "12/12" for index 11 of 12. Bullets are rebuilt on every
	 * call.
	 */
	void setPagination() {
		numberPagination.setVisibility(View.GONE);
		bulletPaginationContainer.setVisibility(View.GONE);
		
		int itemCount = carList == null ? 0 : carList.size();  
		
		if (itemCount > 1) {
			if (itemCount < 10) {
				// add bullet pagination
				bulletPaginationContainer.setVisibility(View.VISIBLE);
				bulletPaginationContainer.removeAllViews();
				
				int bulletSize = (int) context.getResources().getDimension(R.dimen.homepage_carlistwidget_pagination_bullet_size); 
				int bulletMargin = (int) context.getResources().getDimension(R.dimen.homepage_carlistwidget_pagination_bullet_margin_left_right);
				
				for (int i = 0; i < itemCount; i++) {
					ImageView bullet = new ImageView(context);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bulletSize, bulletSize);
					params.setMargins(bulletMargin, 0, bulletMargin, 0);
					bullet.setLayoutParams(params);
					bullet.setScaleType(ImageView.ScaleType.FIT_XY);
					bullet.setBackgroundColor(Color.TRANSPARENT);
					bullet.setImageResource(i == CURRENT_PAGE ? R.drawable.homepage_mycar_pagination_bullet_active : R.drawable.homepage_mycar_pagination_bullet_normal);
					bulletPaginationContainer.addView(bullet);
				}
			} else {
				// add text pagination (1/3)
				numberPagination.setVisibility(View.VISIBLE);
				numberPagination.setText((CURRENT_PAGE + 1) + "/" + itemCount);
			}
		}
	}
	
	// returns the main picture of the car, or the default image when the car id
	// is not positive or the picture can't be decoded
	Bitmap getImageForCar(long carID) {
		Bitmap bitmap = null;
		if (carID > 0) { 
			DBMasinaPictures picturesDB = new DBMasinaPictures();
			String path = picturesDB.getMain(carID); //to search for main
			bitmap = PhotoUtils.getInstance(getContext()).decodeFromGallery(path);
			if (bitmap == null || bitmap.getWidth() <= 0) {
				bitmap = getDefaultImage();
			}
		} else {
			bitmap = getDefaultImage();
		}
		return bitmap;
	}
	
	/**
	 * Returns 0 when the picture list is null or empty.
	 */
	int getImagesCountForCarID(long carID) {
		DBMasinaPictures masinaPictures = new DBMasinaPictures();
		List<String> images = masinaPictures.getAll(carID);
		if (images != null && images.size() > 0) {
			return images.size();
		} 
		return 0;
	}
	
	void showGallery(final long carID) {
		// The background step does no work; the task only puts a progress dialog up while
		// onPostExecute, on the UI thread, reads the main picture and picks the next screen.
		new AsyncTask<String, String, String>() {
			private ProgressDialog progressDialog;
			
			@Override
			protected String doInBackground(String... params) {
				return "finish";
			}
	
			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(context);
				progressDialog.setMessage("Incarcare");
				progressDialog.show();
			}
	
			@Override
			protected void onPostExecute(String s) {
				DBMasinaPictures masinaPictureDB = new DBMasinaPictures();
				
				// A car with a main picture path opens the gallery; otherwise the add-car screen
				// opens asking for photos, for a result under EDIT_CAR_REQUEST_CODE.
				if(!masinaPictureDB.getMain(carID).isEmpty() && 
				   masinaPictureDB.getMain(carID).length() != 0){
				
					if(!masinaPictureDB.getMain(carID).isEmpty()){
						GalleryActivity_.intent(
							getContext()).masinaID(carID)
								.start();		
					}
				} else {
					 AddCarActivity_.intent(context)
					 .masinaID(carID)
					 .addPhotosNow(true)
					 .startForResult(MasinaMeaActivity.EDIT_CAR_REQUEST_CODE);
				}
				progressDialog.dismiss();
			}
		}.execute();	
	}

	void goToAlerts() {
		ChecklistActivity_.intent(context).start();
	}
	
	void goToCarEdit() {
		// Single-car mode edits currentCarID; other modes edit the current page's car, first
		// resetting an out-of-range CURRENT_PAGE to 0.
		if (carList != null && carList.size() > 0) {
			long masinaID = 0;
			if (currentContentType == CONTENT_TYPE_SINGLE_CAR) {
				masinaID = currentCarID;		
			} else {
				if (CURRENT_PAGE < 0 || CURRENT_PAGE >= carList.size()) {
					CURRENT_PAGE = 0;
				}
				masinaID = (carList != null && carList.size() > 0 ? carList.get(CURRENT_PAGE).ID : 0);
			}
			
			analyticsUtils.trackUiAction("mycar_edit_car");
			AddCarActivity_.intent(context).masinaID(masinaID).startForResult(MasinaMeaActivity.EDIT_CAR_REQUEST_CODE);
		}
	}
	
	void goToGallery() {
		// Resets an out-of-range CURRENT_PAGE to 0 before choosing the car, then defers to
		// showGallery.
		if (carList != null && carList.size() > 0) {
			long masinaID = 0;
			
			if (CURRENT_PAGE < 0 || CURRENT_PAGE >= carList.size()) {
				CURRENT_PAGE = 0;
			}
			
			masinaID = (carList != null && carList.size() > 0 ? carList.get(CURRENT_PAGE).ID : 0);
			showGallery(masinaID);
		}	
	}
	
	void goToMyCar() {
		// Passes the current page's car ID as "carID"; FLAG_ACTIVITY_SINGLE_TOP reuses an existing
		// car screen already on top instead of stacking a new one.
		Intent myCarActivityIntent = MasinaMeaActivity_.intent(context).get();
		myCarActivityIntent.putExtra("carID", carList.get(CURRENT_PAGE).ID);
		myCarActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(myCarActivityIntent);
	}
	
	public void setOnItemChangedListener(OnItemChangedListener itemChangedListener) {
		mOnItemChangedListener = itemChangedListener;
	}

}
