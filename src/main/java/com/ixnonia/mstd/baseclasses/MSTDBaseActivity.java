/*
 * Wraps each subclass's layout in a shared shell made of a sliding side-menu pane, a custom top
 * bar and a content area, and offers helpers for the title, the top-bar buttons, a progress dialog
 * and the vehicle-evaluation views. setContentView inflates the shell, binds the view fields,
 * builds the side-menu adapter over the static HomepageActivity.sideMenuListData list, and
 * inflates the subclass layout into contentContainer. Most helpers use the bound view fields, so
 * they must run after setContentView. A back press first closes the open pane or the evaluation
 * history overlay, and only otherwise falls through to the normal back behaviour.
 */
package com.ixnonia.mstd.baseclasses;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonia.mstd.models.HomepageMenuItem;
import com.ixnonia.mstd.modules.homepage.HomepageAPI;
import com.ixnonia.mstd.modules.homepage.HomepageActivity;
import com.ixnonia.mstd.modules.homepage.HomepageSlidingPane;
import com.ixnonia.mstd.widgets.VehicleEvaluationCounterView;
import com.ixnonia.mstd.widgets.VehicleEvaluationHistoryView;
import com.quaterio.solleno.SolleNoActivity;
import com.quaterio.solleno.R;
import com.rey.material.app.SimpleDialog;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.datalayer.DataStore;
import net.zenvevik.android.solleno.modules.carservicemarketplace.utils.ViewUtils;
import net.zenvevik.android.utils.Delegates;

public class MSTDBaseActivity extends AppCompatActivity {

    /**
     * The view fields stay null until setContentView binds them from the shell layout.
     */
    public RelativeLayout mainContainer, contentContainer;
    public LinearLayout actionBarLeftContainer, actionBarRightContainer;
    public ListView sideMenuList;
    public RelativeLayout actionBarAlertsBtn;
    public TextView actionBarAlertsBadge;
    public HomepageSlidingPane slidingPane;
    public ImageView splashScreen;
    /**
     * Created lazily by setVehicleEvaluationCounterView and stays null until then.
     */
    public VehicleEvaluationCounterView vehicleEvaluationCounterView;
    /**
     * Created lazily on the first showVehicleEvaluationHistoryView call and then reused.
     */
    public VehicleEvaluationHistoryView vehicleEvaluationHistoryView;
    public ImageView actionBarMenuBtn;
    TextView actionBarTitle;
    ImageView actionBarBackBtn;
    ImageView topBarBottomSeparator;
    ArrayAdapter<HomepageMenuItem> sideMenuListAdapter;
    /**
     * Created once on the first showProgress call and reused for every later show and hide.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides any keyboard that is already up, and the soft-input mode below keeps it hidden
        // when the window gains focus.
        ViewUtils.hideSoftKeyboard(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void setContentView(int layoutResID) {

        // The shell layout's root is cast to HomepageSlidingPane, so it must have that type or
        // inflation here throws ClassCastException.
        HomepageSlidingPane container = (HomepageSlidingPane) getLayoutInflater().inflate(R.layout.activity_mstd_base, null);

        mainContainer = (RelativeLayout) container.findViewById(R.id.mainContainer);
        contentContainer = (RelativeLayout) container.findViewById(R.id.contentContainer);

        actionBarLeftContainer = (LinearLayout) container.findViewById(R.id.actionBarLeftContainer);
        actionBarRightContainer = (LinearLayout) container.findViewById(R.id.actionBarRightContainer);
        actionBarBackBtn = (ImageView) container.findViewById(R.id.actionBarBackBtn);
        topBarBottomSeparator = (ImageView) container.findViewById(R.id.topBarBottomSeparator);
        actionBarTitle = (TextView) container.findViewById(R.id.actionBarTitle);

        actionBarMenuBtn = (ImageView) container.findViewById(R.id.actionBarMenuBtn);
        actionBarAlertsBtn = (RelativeLayout) container.findViewById(R.id.actionBarAlertsBtn);
        actionBarAlertsBadge = (TextView) container.findViewById(R.id.actionBarAlertsBadge);
        slidingPane = (HomepageSlidingPane) container.findViewById(R.id.slidingPane);
        sideMenuList = (ListView) container.findViewById(R.id.sideMenuList);
        splashScreen = (ImageView) container.findViewById(R.id.splashScreen);

        // By default the left top-bar area acts as back; setActionBarLeftBtnAction or
        // setActionBarLeftBtnMenu replace this listener.
        actionBarLeftContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both the adapter and getView read the shared static list by position, so any change to
        // that list needs notifyDataSetChanged on this adapter.
        sideMenuListAdapter = new ArrayAdapter<HomepageMenuItem>(getApplicationContext(), R.layout.homepage_side_menu_list_item, HomepageActivity.sideMenuListData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row;
                HomepageMenuItem menuItem;
                ImageView icon;
                TextView label;
                RelativeLayout groupSeparator, rowContainer;

                // Recycled rows are reused when available, so every per-row property below must be
                // reset on each bind.
                if (convertView == null) {
                    row = getLayoutInflater().inflate(R.layout.homepage_side_menu_list_item, null);
                } else {
                    row = convertView;
                }

                menuItem = HomepageActivity.sideMenuListData.get(position);
                icon = (ImageView) row.findViewById(com.rey.material.R.id.icon);
                label = (TextView) row.findViewById(R.id.label);
                groupSeparator = (RelativeLayout) row.findViewById(R.id.groupSeparator);
                rowContainer = (RelativeLayout) row.findViewById(R.id.rowContainer);


                // getIconNormal returns null when the icon file is not on disk, and the row then
                // shows no icon.
                icon.setImageBitmap(menuItem.getIconNormal(MSTDBaseActivity.this));
                label.setText(menuItem.text);
                // Resetting to GONE first matters because a recycled row may still show the
                // separator from the item it held before.
                groupSeparator.setVisibility(View.GONE);

                // StateListDrawable uses the first matching entry, so the pressed colour must come
                // before the enabled catch-all. It needs only the pressed state.
                StateListDrawable states = new StateListDrawable();
                states.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(HomepageAPI.getMenuItemPressedBgColor(MSTDBaseActivity.this)));
                states.addState(new int[]{android.R.attr.state_enabled}, new ColorDrawable(Color.TRANSPARENT));
                rowContainer.setBackgroundDrawable(states);

                // show a separator when the next item belongs to another group
                if (position < HomepageActivity.sideMenuListData.size() - 1) {
                    if (menuItem.group != HomepageActivity.sideMenuListData.get(position + 1).group) {
                        groupSeparator.setVisibility(View.VISIBLE);
                    }
                }

                if ((menuItem.action == 31) && (DataStore.getInstance().user != null && DataStore.getInstance().user.loggedIn)) {
                    label.setText("Contul meu");
                }

                return row;
            }
        };
        sideMenuList.setAdapter(sideMenuListAdapter);
        sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Clears the single-choice selection so the tapped row does not stay marked.
                sideMenuList.clearChoices();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slidingPane.closePane();
                    }
                }, 500);
                HomepageAPI.callAction(MSTDBaseActivity.this, HomepageActivity.sideMenuListData.get(position), null);
            }
        });
        sideMenuList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // On move or cancel the selection is cleared and the rows are rebound, so a row does not
        // stay highlighted while the list scrolls; returning false lets the list still handle the
        // touch for scrolling and clicks.
        sideMenuList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_MOVE) {
                    sideMenuList.clearChoices();
                    sideMenuListAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        // A fade colour of 0 means the content gets no fade tint; sliding stays off until
        // setActionBarLeftBtnMenu turns it on.
        slidingPane.setSliderFadeColor(0);
        slidingPane.setShadowResource(R.drawable.homepage_slidingpane_shadow);
        slidingPane.slidingEnabled = false;

        // This two-argument inflate attaches the subclass layout to contentContainer as its child.
        getLayoutInflater().inflate(layoutResID, contentContainer);

        super.setContentView(container);
    }

    /**
     * Updates both the activity title and the custom top-bar label; the null check covers calls
     * made before setContentView has bound the label.
     */
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (actionBarTitle != null) {
            actionBarTitle.setText(title);
        }
    }

    public void setTitle(int titleId) {
        setTitle(getResources().getString(titleId));
    }

    /**
     * Replaces the current listener, including the default back action set in setContentView.
     */
    public void setActionBarLeftBtnAction(View.OnClickListener actionBarBtnAction) {
        actionBarLeftContainer.setOnClickListener(actionBarBtnAction);
    }

    public void setActionBarRightBtnAction(View.OnClickListener actionBarBtnAction) {
        actionBarRightContainer.setOnClickListener(actionBarBtnAction);
    }

    /**
     * Only changes the icon; the click action stays whatever the left container already has.
     */
    public void setTopBarLeftButtonHome() {
        if (actionBarBackBtn != null) {
            actionBarBackBtn.setImageDrawable(getResources().getDrawable(R.drawable.home_btn));
        }
    }

    protected void showProgress() {
        showProgress(getResources().getString(R.string.loading_text));
    }

    /**
     * Reuses one dialog that the user cannot cancel; calling this while it is showing just updates
     * the message.
     */
    public void showProgress(String loadingMessage) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(loadingMessage);
        progressDialog.show();
    }

    public void hideProgress() {
        hideProgress(null);
    }

    /**
     * The callback runs after the dismiss attempt, even if no dialog was ever created.
     */
    public void hideProgress(Delegates.Action0 callback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Static, so any Context can use it; the single OK button only dismisses the dialog.
     */
    public static void showSimpleDialog(Context context, String title, String message) {
        final SimpleDialog dialog = new SimpleDialog(context);
        dialog.title(title);
        dialog.message(message);
        dialog.applyStyle(SollenoApplication.getMaterialDialogTheme());
        dialog.positiveAction("OK");
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public static void goToHomepage(Context context) {
        Intent nextActivity = new Intent(context, SolleNoActivity.class);
        // If SolleNoActivity is already in the task, the activities above it finish and that
        // instance is reused instead of being recreated. From a non-Activity context the platform
        // also requires FLAG_ACTIVITY_NEW_TASK, which is not added here.
        nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(nextActivity);
    }

    public void hideTopBarBottomSeparator() {
        // Needs the separator bound by setContentView first.
        topBarBottomSeparator.setVisibility(View.GONE);
    }

    /**
     * The first call builds the counter, replaces everything in the right top-bar container with
     * it, and makes a tap open the history view; later calls only refresh it through update().
     */
    public void setVehicleEvaluationCounterView() {
        if (vehicleEvaluationCounterView == null) {
            vehicleEvaluationCounterView = new VehicleEvaluationCounterView(this);
            actionBarRightContainer.removeAllViews();
            actionBarRightContainer.addView(vehicleEvaluationCounterView);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            vehicleEvaluationCounterView.setLayoutParams(lp);
            vehicleEvaluationCounterView.setOnContainerClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVehicleEvaluationHistoryView();
                }
            });
        } else {
            vehicleEvaluationCounterView.update();
        }
    }

    /**
     * Swaps the back icon for the menu icon, allows the pane to slide, and makes the left area
     * open the side menu instead of going back.
     */
    public void setActionBarLeftBtnMenu() {
        actionBarBackBtn.setVisibility(View.GONE);
        actionBarMenuBtn.setVisibility(View.VISIBLE);
        slidingPane.slidingEnabled = true;
        setActionBarLeftBtnAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingPane.openPane();
            }
        });
    }

    /**
     * The view is added once as the last child of mainContainer, which puts it above the views
     * added before it; every call then asks it to show.
     */
    public void showVehicleEvaluationHistoryView() {
        if (vehicleEvaluationHistoryView == null) {
            vehicleEvaluationHistoryView = new VehicleEvaluationHistoryView(this);
            mainContainer.addView(vehicleEvaluationHistoryView);
        }
        vehicleEvaluationHistoryView.show();
    }

    public void hideVehicleEvaluationHistoryView() {
        if (vehicleEvaluationHistoryView != null) {
            vehicleEvaluationHistoryView.hide();
        }
    }

    /**
     * Returns true when it closed something, and closes only one layer per call; with the pane
     * open and the history visible, the first back press closes the pane, the second hides the
     * history and the third reaches the normal back handling.
     */
    public boolean hideCustomViews() {
        boolean result = true;

        if (slidingPane != null && slidingPane.isOpen()) {
            slidingPane.closePane();
        } else if (vehicleEvaluationHistoryView != null && vehicleEvaluationHistoryView.getVisibility() == View.VISIBLE) {
            hideVehicleEvaluationHistoryView();
        } else {
            result = false;
        }

        return result;
    }

    @Override
    public void onBackPressed() {
        boolean hiddenCustomViews = hideCustomViews();
        if (!hiddenCustomViews) {
            super.onBackPressed();
        }
    }

}
