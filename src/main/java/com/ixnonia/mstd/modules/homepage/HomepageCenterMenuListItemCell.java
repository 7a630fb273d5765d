/*
 * Shows one homepage menu entry (icon, label, "new" badge) and sends taps to
 * HomepageAPI.callAction with its HomepageMenuItem. init installs a click handler that passes no
 * parameters. setActionForCarId or setCarListWidget replace that handler with one that adds a
 * "carID" parameter, either fixed when set or read from the car widget's current page at tap time.
 * A touch listener shows a pressed look on down and clears it on up or cancel. setMenuItem must
 * run before the first tap, since each click handler passes menuItem.
 */
package com.ixnonia.mstd.modules.homepage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonia.mstd.models.HomepageMenuItem;
import com.quaterio.solleno.R;

import java.util.HashMap;

public class HomepageCenterMenuListItemCell extends RelativeLayout {
	
	static final String TAG = "HCMListItemCell";
	
	public RelativeLayout mainContainer;
	public RelativeLayout borderedContainer;
	public LinearLayout leftSeparator;
	public LinearLayout rightSeparator;
	public LinearLayout topSeparator;
	public LinearLayout bottomSeparator;
	
	public ImageView mainIcon;
	public TextView label;
	public ImageView newIcon;

	HomepageMenuItem menuItem;
	
	/**
	 * Copied from the menu item by setMenuItem.
	 */
	public  int action;
	
	HomepageCarListWidget carListWidget; 
	
	Context context;
	
	public HomepageCenterMenuListItemCell(Context context) {
		super(context);
		this.init(context);
	}
	
	public HomepageCenterMenuListItemCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}
	
	public HomepageCenterMenuListItemCell(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.homepage_center_menu_list_item_cell, this);
		
		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		borderedContainer = (RelativeLayout) findViewById(R.id.borderedContainer);
		leftSeparator = (LinearLayout) findViewById(R.id.leftSeparator);
		rightSeparator = (LinearLayout) findViewById(R.id.rightSeparator);
		topSeparator = (LinearLayout) findViewById(R.id.topSeparator);
		bottomSeparator = (LinearLayout) findViewById(R.id.bottomSeparator);
		
		mainIcon = (ImageView) findViewById(R.id.mainIcon);
		label = (TextView) findViewById(R.id.label);
		newIcon = (ImageView) findViewById(R.id.newIcon);
		
		mainContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default handler passes null parameters.
				HomepageAPI.callAction(context, menuItem, null);
			}
		});
		
		mainContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event to the container's own handling, so the click
				// listener still fires after the pressed look is drawn.
				onCellTouch(event);
				return false;
			}
		});
	}

	public void setMenuItem(HomepageMenuItem item) {
		mainIcon.setImageBitmap(item.getIconNormal(context));
		label.setText(item.text);
		newIcon.setVisibility((item.isNew() ? View.VISIBLE : View.GONE));
		// Stores the action as a string tag on the container.
		mainContainer.setTag("" + item.action);
		
		menuItem = item;
		action = item.action;
	}
	
	/**
	 * Captures carId at call time and replaces any earlier click handler; whichever of this and
	 * setCarListWidget runs last decides the handler.
	 */
	public void setActionForCarId(final long carId) {
		mainContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final HashMap<String, String> params = new HashMap<String, String>();
				params.put("carID", "" + carId);
				HomepageAPI.callAction(context, menuItem, params);
			}
		});
	}
	
	public void setCarListWidget(HomepageCarListWidget widget) {
		carListWidget = widget;
		// Reads the widget's current car on every tap, so it follows paging. A widget with no
		// valid page yields "0", and a null widget sends an empty map rather than null.
		mainContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, String> params = new HashMap<String, String>();
				if (carListWidget != null) {
					params.put("carID", "" + carListWidget.getCurrentCarID());
				}
				HomepageAPI.callAction(context, menuItem, params);
			}
		});
	}
	
	/**
	 * Down shows the border and the pressed background; up or cancel hides both; other actions
	 * such as move leave the look unchanged.
	 */
	void onCellTouch(MotionEvent event) {
		Log.e(TAG, ">>>> onTouchEvent >> " + event.getAction());
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			borderedContainer.setVisibility(VISIBLE);
			mainContainer.setBackgroundColor(HomepageAPI.getMenuItemPressedBgColor(context));
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			borderedContainer.setVisibility(INVISIBLE);
			mainContainer.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
