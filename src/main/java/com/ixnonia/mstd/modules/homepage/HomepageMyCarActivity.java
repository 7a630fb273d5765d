/*
 * A screen shows a car carousel widget, a four-column grid of enabled type-4 menu items, and an
 * event list for the selected car. onCreate builds the grid and reloads the event list whenever
 * the carousel changes car. onResume reloads the car list and closes the screen when no cars
 * remain. Otherwise it scrolls to a "carID" extra, or to the widget's current page, and reloads
 * events. The static shouldReloadCarListWidget flag lets other code ask for a carousel content
 * reload on the next resume.
 */
package com.ixnonia.mstd.modules.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ixnonia.mstd.models.HomepageMenuItem;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.solleno.activity.AddCarActivity_;
import net.zenvevik.android.solleno.activity.MasinaMeaActivity;
import net.zenvevik.android.solleno.usercontrols.EventList;

public class HomepageMyCarActivity extends Activity {
    static final String TAG = "HomepageMyCarActivity";

    HomepageCarListWidget carListWidget;
    LinearLayout centerMenuList;

    RelativeLayout alertsContainer;
    EventList eventList;

    ScrollView scrollview;

    /**
     * Passed to the widget once at create time; nothing in this class changes it from 0.
     */
    long currentCarID = 0;

    /**
     * Static, so it is shared by every instance; onResume clears it as soon as it acts on it.
     */
    public static boolean shouldReloadCarListWidget = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.homepage_my_car_activity);

        carListWidget = (HomepageCarListWidget)findViewById(R.id.carListWidget);
        centerMenuList = (LinearLayout)findViewById(R.id.centerMenuList);

        alertsContainer = (RelativeLayout)findViewById(R.id.alertsContainer);
        eventList = (EventList)findViewById(R.id.eventList);

        scrollview = (ScrollView)findViewById(R.id.scrollview);

        carListWidget.setContentType(4, currentCarID);
        loadCenterMenu();

        carListWidget.setOnItemChangedListener(new HomepageCarListWidget.OnItemChangedListener() {
            @Override
            public void onItemChanged() {
                eventList.carID = carListWidget.getCurrentCarID();
                eventList.loadAndAttachData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        carListWidget.reloadCarList();
        // A null or empty car list ends the activity before any extras are read.
        if(carListWidget.carList == null || carListWidget.carList.size() == 0) {
            finish();
        } else {
            Bundle b = getIntent().getExtras();
            long carID = 0;
            if(b != null) {
                carID = b.getLong("carID", 0);
            }
            Log.e(TAG, "**** BUNDLE CAR ID = " + carID);

            if(shouldReloadCarListWidget) {
                shouldReloadCarListWidget = false;
                carListWidget.loadCarListContent();
            }

            if(carID > 0) {
                carListWidget.scrollToCarID(carID, false);
                // The extra is removed so later resumes fall back to the current page instead of
                // jumping to the same car again.
                getIntent().removeExtra("carID");
            } else {
                carListWidget.scrollToItem(HomepageCarListWidget.CURRENT_PAGE, false);
            }

            // The event list is reloaded on every resume, using whichever car the widget shows
            // after the scroll above.
            eventList.carID = carListWidget.getCurrentCarID();
            eventList.loadAndAttachData();
        }
    }

    /**
     * Fills centerMenuList with rows of four cells, taking items from
     * HomepageActivity.allMenuItems in their order and keeping only those with menuType 4 whose
     * status is true.
     */
    public void loadCenterMenu() {
        int cellCnt = 4;

        ArrayList<HomepageMenuItem> list = new ArrayList<HomepageMenuItem>();

        for(HomepageMenuItem item : HomepageActivity.allMenuItems) {
            if(item.menuType == 4 && item.getStatus()) {
                list.add(item);
            }
        }

        int listCnt = list.size();
        // For example, 6 items give ceil(6 / 4.0) = 2 rows: the second row holds 2 items, and its
        // cells 3 and 4 are hidden.
        int rowsCnt = (int) Math.ceil((double) listCnt / cellCnt);

        // Old rows are cleared first so repeated calls do not stack duplicate rows.
        centerMenuList.removeAllViews();

        for(int i = 0; i < rowsCnt; i++) {
            ArrayList<HomepageMenuItem> rowData = new ArrayList<HomepageMenuItem>();

            View row = getLayoutInflater().inflate(R.layout.homepage_mycar_center_menu_list_item, null);

            HomepageCenterMenuListItemCell cell1 = (HomepageCenterMenuListItemCell)row.findViewById(R.id.cell1);
            HomepageCenterMenuListItemCell cell2 = (HomepageCenterMenuListItemCell)row.findViewById(R.id.cell2);
            HomepageCenterMenuListItemCell cell3 = (HomepageCenterMenuListItemCell)row.findViewById(R.id.cell3);
            HomepageCenterMenuListItemCell cell4 = (HomepageCenterMenuListItemCell)row.findViewById(R.id.cell4);

            for(int k = 0; k < cellCnt; k++) {
                int idx = i * cellCnt + k;
                if(idx < listCnt) {
                    rowData.add(list.get(idx));
                } else {
                    // k == 0 always has an item, because i < rowsCnt means i * 4 < listCnt, so
                    // cell1 is never hidden. INVISIBLE keeps the empty cells' space in the row.
                    if(k == 1) cell2.setVisibility(View.INVISIBLE);
                    if(k == 2) cell3.setVisibility(View.INVISIBLE);
                    if(k == 3) cell4.setVisibility(View.INVISIBLE);
                }
            }

            // Always between 1 and 4 here, so the switch never meets zero.
            int dataCnt = rowData.size();
            // cases fall through so every filled cell of the row gets set up
            switch(dataCnt) {
                // For example, dataCnt 3 enters at case 3 and sets cells 3, 2 and 1. Every filled
                // cell hides its left separator, but only cell4 also hides its right one.
                case 4:
                    cell4.setMenuItem(rowData.get(3));
                    cell4.leftSeparator.setVisibility(View.GONE);
                    cell4.rightSeparator.setVisibility(View.GONE);
                    cell4.setCarListWidget(carListWidget);
                case 3:
                    cell3.setMenuItem(rowData.get(2));
                    cell3.leftSeparator.setVisibility(View.GONE);
                    cell3.setCarListWidget(carListWidget);
                case 2:
                    cell2.setMenuItem(rowData.get(1));
                    cell2.leftSeparator.setVisibility(View.GONE);
                    cell2.setCarListWidget(carListWidget);
                case 1:
                    cell1.setMenuItem(rowData.get(0));
                    cell1.leftSeparator.setVisibility(View.GONE);
                    cell1.setCarListWidget(carListWidget);
                    break;
            }

            centerMenuList.addView(row);
        }
    }

    public void onBackBtnPressed(View v) {
        onBackPressed();
    }

    public void onAddBtnPressed(View v) {
        // Opens the add-car screen for a result, using the request code defined on
        // MasinaMeaActivity.
        AddCarActivity_.intent(this).startForResult(MasinaMeaActivity.ADD_CAR_REQUEST_CODE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle b = intent.getExtras();
        long carID = 0;
        if(b != null) {
            carID = b.getLong("carID", 0);
        }

        // A missing or zero id leaves the carousel where it is.
        if(carID > 0) {
            carListWidget.scrollToCarID(carID, false);
        }
    }
}
