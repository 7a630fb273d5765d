/*
 * Shows the details of the road-assistance card held in
 * SollenoApplication.roadAssistanceSelectedCard and lets the user go on to order it. After the
 * views are bound, afterViews fills the header (title, price, payment, description and coverage)
 * and the category sections. Each section has a collapsed header row, an expanded header row and a
 * fixed number of subcategory rows, whose icon, label, limit and status are read by position from
 * the card's categories list. The click handlers for the header rows work as an accordion: the
 * *_expanded flags record which section is open, and opening one section collapses the others.
 * Tapping an info view on a subcategory row opens a dialog with that subcategory's info text,
 * while the continue button or the action-bar right button resets the shared order info and starts
 * the vehicle-info screen.
 */
package com.ixnonia.mstd.modules.roadassistance;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.ixnonia.mstd.models.RoadAssistanceOrderInfo;
import com.quaterio.solleno.R;

import net.zenvevik.android.solleno.baseclasses.ActivityBaseWhite;
import net.zenvevik.android.solleno.baseclasses.SollenoApplication;
import net.zenvevik.android.solleno.utils.AnalyticsUtils;
import net.zenvevik.android.components.Command;
import net.zenvevik.android.utils.Logger;

@EActivity(R.layout.road_assistance_card_details_activity)
public class RoadAssistanceCardDetailsActivity extends ActivityBaseWhite {

	/**
	 * Header views that afterViews fills once. categoryDescription shows the footer text of the
	 * annual or holiday card group, price shows the reduced or original price with its currency,
	 * payment shows the payment types, and sms is hidden when sms is not among them. description
	 * and coverage_text are cleared and then set from the card only when its strings are
	 * non-empty.
	 */
	@ViewById(R.id.categoryDescription) TextView categoryDescription;
	@ViewById(R.id.price) TextView price;
	@ViewById(R.id.payment) TextView payment;
	@ViewById(R.id.sms) LinearLayout sms;
	@ViewById(R.id.description) TextView description;
	@ViewById(R.id.coverage_label) TextView coverage_label;
	@ViewById(R.id.coverage_text) TextView coverage_text;
	
	/**
	 * Collapsed header row of the first category, bound to categories.get(0). Clicking it runs
	 * feature1Clicked. Its label and status hold the same text and colour as the expanded row's
	 * views, so the title and global value look the same whichever of the two rows is shown.
	 */
	@ViewById(R.id.feature_1) TableRow feature_1;
	@ViewById(R.id.feature_1_icon) ImageView feature_1_icon;
	@ViewById(R.id.feature_1_label) TextView feature_1_label;
	@ViewById(R.id.feature_1_range) TextView feature_1_range;
	@ViewById(R.id.feature_1_info) TextView feature_1_info;
	@ViewById(R.id.feature_1_status) TextView feature_1_status;
	
	/**
	 * Expanded header row of the first category. It is made visible only when feature1Clicked
	 * opens the section, and clicking it collapses the section through feature1ExpandClicked.
	 */
	@ViewById(R.id.feature_1_expand) TableRow feature_1_expand;
	@ViewById(R.id.feature_1_expand_icon) ImageView feature_1_expand_icon;
	@ViewById(R.id.feature_1_expand_label) TextView feature_1_expand_label;
	@ViewById(R.id.feature_1_expand_range) TextView feature_1_expand_range;
	@ViewById(R.id.feature_1_expand_info) TextView feature_1_expand_info;
	@ViewById(R.id.feature_1_expand_status) TextView feature_1_expand_status;	
	
	@ViewById(R.id.feature_1_1) TableRow feature_1_1;
	@ViewById(R.id.feature_1_1_icon) ImageView feature_1_1_icon;
	@ViewById(R.id.feature_1_1_label) TextView feature_1_1_label;
	@ViewById(R.id.feature_1_1_range) TextView feature_1_1_range;
	@ViewById(R.id.feature_1_1_status) ImageView feature_1_1_status;
	@ViewById(R.id.feature_1_1_info) TextView feature_1_1_info;
	
	@ViewById(R.id.feature_1_2) TableRow feature_1_2;
	@ViewById(R.id.feature_1_2_icon) ImageView feature_1_2_icon;
	@ViewById(R.id.feature_1_2_label) TextView feature_1_2_label;
	@ViewById(R.id.feature_1_2_range) TextView feature_1_2_range;
	@ViewById(R.id.feature_1_2_status) ImageView feature_1_2_status;
	@ViewById(R.id.feature_1_2_info) TextView feature_1_2_info;
	
	@ViewById(R.id.feature_1_3) TableRow feature_1_3;
	@ViewById(R.id.feature_1_3_icon) ImageView feature_1_3_icon;
	@ViewById(R.id.feature_1_3_label) TextView feature_1_3_label;
	@ViewById(R.id.feature_1_3_range) TextView feature_1_3_range;
	@ViewById(R.id.feature_1_3_status) ImageView feature_1_3_status;
	@ViewById(R.id.feature_1_3_info) TextView feature_1_3_info;
	
	@ViewById(R.id.feature_1_4) TableRow feature_1_4;
	@ViewById(R.id.feature_1_4_icon) ImageView feature_1_4_icon;
	@ViewById(R.id.feature_1_4_label) TextView feature_1_4_label;
	@ViewById(R.id.feature_1_4_range) TextView feature_1_4_range;
	@ViewById(R.id.feature_1_4_status) ImageView feature_1_4_status;
	@ViewById(R.id.feature_1_4_info) TextView feature_1_4_info;
	
	@ViewById(R.id.feature_1_5) TableRow feature_1_5;
	@ViewById(R.id.feature_1_5_icon) ImageView feature_1_5_icon;
	@ViewById(R.id.feature_1_5_label) TextView feature_1_5_label;
	@ViewById(R.id.feature_1_5_range) TextView feature_1_5_range;
	@ViewById(R.id.feature_1_5_status) ImageView feature_1_5_status;
	@ViewById(R.id.feature_1_5_info) TextView feature_1_5_info;
	
	@ViewById(R.id.feature_1_6) TableRow feature_1_6;
	@ViewById(R.id.feature_1_6_icon) ImageView feature_1_6_icon;
	@ViewById(R.id.feature_1_6_label) TextView feature_1_6_label;
	@ViewById(R.id.feature_1_6_range) TextView feature_1_6_range;
	@ViewById(R.id.feature_1_6_status) ImageView feature_1_6_status;
	@ViewById(R.id.feature_1_6_info) TextView feature_1_6_info;
	
	/**
	 * Collapsed header row of the second category, bound to categories.get(1). Clicking it runs
	 * feature2Clicked, which also decides whether the optional rows 2.7 and 2.8 appear.
	 */
	@ViewById(R.id.feature_2) TableRow feature_2;
	@ViewById(R.id.feature_2_icon) ImageView feature_2_icon;
	@ViewById(R.id.feature_2_label) TextView feature_2_label;
	@ViewById(R.id.feature_2_range) TextView feature_2_range;
	@ViewById(R.id.feature_2_info) TextView feature_2_info;
	@ViewById(R.id.feature_2_status) TextView feature_2_status;		
	
	/**
	 * Expanded header row of the second category. Clicking it runs feature2ExpandClicked, which
	 * hides all eight subcategory rows.
	 */
	@ViewById(R.id.feature_2_expand) TableRow feature_2_expand;
	@ViewById(R.id.feature_2_expand_icon) ImageView feature_2_expand_icon;
	@ViewById(R.id.feature_2_expand_label) TextView feature_2_expand_label;
	@ViewById(R.id.feature_2_expand_range) TextView feature_2_expand_range;
	@ViewById(R.id.feature_2_expand_info) TextView feature_2_expand_info;
	@ViewById(R.id.feature_2_expand_status) TextView feature_2_expand_status;	
		
	/**
	 * Rows 2.1 to 2.8 show subcategories 0 to 7 of category 1. Rows 2.1 to 2.6 are always filled.
	 * Rows 2.7 and 2.8 are filled inside try blocks and are shown only when the category has at
	 * least seven or eight subcategories.
	 */
	@ViewById(R.id.feature_2_1) TableRow feature_2_1;
	@ViewById(R.id.feature_2_1_icon) ImageView feature_2_1_icon;
	@ViewById(R.id.feature_2_1_label) TextView feature_2_1_label;
	@ViewById(R.id.feature_2_1_range) TextView feature_2_1_range;
	@ViewById(R.id.feature_2_1_status) ImageView feature_2_1_status;
	@ViewById(R.id.feature_2_1_info) ImageView feature_2_1_info;
	
	@ViewById(R.id.feature_2_2) TableRow feature_2_2;
	@ViewById(R.id.feature_2_2_icon) ImageView feature_2_2_icon;
	@ViewById(R.id.feature_2_2_label) TextView feature_2_2_label;
	@ViewById(R.id.feature_2_2_range) TextView feature_2_2_range;
	@ViewById(R.id.feature_2_2_status) ImageView feature_2_2_status;
	@ViewById(R.id.feature_2_2_info) ImageView feature_2_2_info;
	
	@ViewById(R.id.feature_2_3) TableRow feature_2_3;
	@ViewById(R.id.feature_2_3_icon) ImageView feature_2_3_icon;
	@ViewById(R.id.feature_2_3_label) TextView feature_2_3_label;
	@ViewById(R.id.feature_2_3_range) TextView feature_2_3_range;
	@ViewById(R.id.feature_2_3_status) ImageView feature_2_3_status;
	@ViewById(R.id.feature_2_3_info) ImageView feature_2_3_info;
	
	@ViewById(R.id.feature_2_4) TableRow feature_2_4;
	@ViewById(R.id.feature_2_4_icon) ImageView feature_2_4_icon;
	@ViewById(R.id.feature_2_4_label) TextView feature_2_4_label;
	@ViewById(R.id.feature_2_4_range) TextView feature_2_4_range;
	/**
	 * Unlike every other subcategory status, the 2.4 status is a TextView. afterViews therefore
	 * writes the raw subcategoryValue into it and does not pass it through statusResource.
	 */
	@ViewById(R.id.feature_2_4_status) TextView feature_2_4_status;
	@ViewById(R.id.feature_2_4_info) ImageView feature_2_4_info;
	
	@ViewById(R.id.feature_2_5) TableRow feature_2_5;
	@ViewById(R.id.feature_2_5_icon) ImageView feature_2_5_icon;
	@ViewById(R.id.feature_2_5_label) TextView feature_2_5_label;
	@ViewById(R.id.feature_2_5_range) TextView feature_2_5_range;
	@ViewById(R.id.feature_2_5_status) ImageView feature_2_5_status;
	@ViewById(R.id.feature_2_5_info) ImageView feature_2_5_info;
	
	@ViewById(R.id.feature_2_6) TableRow feature_2_6;
	@ViewById(R.id.feature_2_6_icon) ImageView feature_2_6_icon;
	@ViewById(R.id.feature_2_6_label) TextView feature_2_6_label;
	@ViewById(R.id.feature_2_6_range) TextView feature_2_6_range;
	@ViewById(R.id.feature_2_6_status) ImageView feature_2_6_status;
	@ViewById(R.id.feature_2_6_info) ImageView feature_2_6_info;
	
	/**
	 * Row 2.7 depends on a seventh subcategory in category 1. feature2Clicked shows it only when
	 * subcategories.size() is greater than 6, and its info handler checks the same size before
	 * reading index 6.
	 */
	@ViewById(R.id.feature_2_7) TableRow feature_2_7;
	@ViewById(R.id.feature_2_7_icon) ImageView feature_2_7_icon;
	@ViewById(R.id.feature_2_7_label) TextView feature_2_7_label;
	@ViewById(R.id.feature_2_7_range) TextView feature_2_7_range;
	@ViewById(R.id.feature_2_7_status) ImageView feature_2_7_status;
	@ViewById(R.id.feature_2_7_info) ImageView feature_2_7_info;
	
	/**
	 * Row 2.8 needs an eighth subcategory. It is shown when the size is greater than 7, and its
	 * info handler guards index 7 the same way.
	 */
	@ViewById(R.id.feature_2_8) TableRow feature_2_8;
	@ViewById(R.id.feature_2_8_icon) ImageView feature_2_8_icon;
	@ViewById(R.id.feature_2_8_label) TextView feature_2_8_label;
	@ViewById(R.id.feature_2_8_range) TextView feature_2_8_range;
	@ViewById(R.id.feature_2_8_status) ImageView feature_2_8_status;
	@ViewById(R.id.feature_2_8_info) ImageView feature_2_8_info;
	
	/**
	 * Collapsed header row of the third category, bound to categories.get(2). Clicking it runs
	 * feature3Clicked.
	 */
	@ViewById(R.id.feature_3) TableRow feature_3;
	@ViewById(R.id.feature_3_icon) ImageView feature_3_icon;
	@ViewById(R.id.feature_3_label) TextView feature_3_label;
	@ViewById(R.id.feature_3_range) TextView feature_3_range;
	@ViewById(R.id.feature_3_info) TextView feature_3_info;
	@ViewById(R.id.feature_3_status) TextView feature_3_status;		
	
	/**
	 * Expanded header row of the third category. Clicking it runs feature3ExpandClicked, which
	 * hides rows 3.1 to 3.4.
	 */
	@ViewById(R.id.feature_3_expand) TableRow feature_3_expand;
	@ViewById(R.id.feature_3_expand_icon) ImageView feature_3_expand_icon;
	@ViewById(R.id.feature_3_expand_label) TextView feature_3_expand_label;
	@ViewById(R.id.feature_3_expand_range) TextView feature_3_expand_range;
	@ViewById(R.id.feature_3_expand_info) TextView feature_3_expand_info;
	@ViewById(R.id.feature_3_expand_status) TextView feature_3_expand_status;	
	
	/**
	 * Rows 3.1 to 3.4 show subcategories 0 to 3 of category 2, so afterViews needs that category
	 * to have at least four subcategories.
	 */
	@ViewById(R.id.feature_3_1) TableRow feature_3_1;
	@ViewById(R.id.feature_3_1_icon) ImageView feature_3_1_icon;
	@ViewById(R.id.feature_3_1_label) TextView feature_3_1_label;
	@ViewById(R.id.feature_3_1_range) TextView feature_3_1_range;
	@ViewById(R.id.feature_3_1_status) ImageView feature_3_1_status;
	@ViewById(R.id.feature_3_1_info) ImageView feature_3_1_info;
	
	@ViewById(R.id.feature_3_2) TableRow feature_3_2;
	@ViewById(R.id.feature_3_2_icon) ImageView feature_3_2_icon;
	@ViewById(R.id.feature_3_2_label) TextView feature_3_2_label;
	@ViewById(R.id.feature_3_2_range) TextView feature_3_2_range;
	@ViewById(R.id.feature_3_2_status) ImageView feature_3_2_status;
	@ViewById(R.id.feature_3_2_info) ImageView feature_3_2_info;
	
	@ViewById(R.id.feature_3_3) TableRow feature_3_3;
	@ViewById(R.id.feature_3_3_icon) ImageView feature_3_3_icon;
	@ViewById(R.id.feature_3_3_label) TextView feature_3_3_label;
	@ViewById(R.id.feature_3_3_range) TextView feature_3_3_range;
	@ViewById(R.id.feature_3_3_status) ImageView feature_3_3_status;
	@ViewById(R.id.feature_3_3_info) ImageView feature_3_3_info;
	
	@ViewById(R.id.feature_3_4) TableRow feature_3_4;
	@ViewById(R.id.feature_3_4_icon) ImageView feature_3_4_icon;
	@ViewById(R.id.feature_3_4_label) TextView feature_3_4_label;
	@ViewById(R.id.feature_3_4_range) TextView feature_3_4_range;
	@ViewById(R.id.feature_3_4_status) ImageView feature_3_4_status;
	@ViewById(R.id.feature_3_4_info) ImageView feature_3_4_info;
	
	/**
	 * Collapsed header row of the fourth category, bound to categories.get(3). This is the last
	 * category that afterViews reads without any size check.
	 */
	@ViewById(R.id.feature_4) TableRow feature_4;
	@ViewById(R.id.feature_4_icon) ImageView feature_4_icon;
	@ViewById(R.id.feature_4_label) TextView feature_4_label;
	@ViewById(R.id.feature_4_range) TextView feature_4_range;
	@ViewById(R.id.feature_4_info) TextView feature_4_info;
	@ViewById(R.id.feature_4_status) TextView feature_4_status;		
	
	/**
	 * Expanded header row of the fourth category. It collapses through feature4ExpandClicked.
	 */
	@ViewById(R.id.feature_4_expand) TableRow feature_4_expand;
	@ViewById(R.id.feature_4_expand_icon) ImageView feature_4_expand_icon;
	@ViewById(R.id.feature_4_expand_label) TextView feature_4_expand_label;
	@ViewById(R.id.feature_4_expand_range) TextView feature_4_expand_range;
	@ViewById(R.id.feature_4_expand_info) TextView feature_4_expand_info;
	@ViewById(R.id.feature_4_expand_status) TextView feature_4_expand_status;	
	
	/**
	 * Rows 4.1 and 4.2 show subcategories 0 and 1 of category 3.
	 */
	@ViewById(R.id.feature_4_1) TableRow feature_4_1;
	@ViewById(R.id.feature_4_1_icon) ImageView feature_4_1_icon;
	@ViewById(R.id.feature_4_1_label) TextView feature_4_1_label;
	@ViewById(R.id.feature_4_1_range) TextView feature_4_1_range;
	@ViewById(R.id.feature_4_1_status) ImageView feature_4_1_status;
	@ViewById(R.id.feature_4_1_info) ImageView feature_4_1_info;
	
	@ViewById(R.id.feature_4_2) TableRow feature_4_2;
	@ViewById(R.id.feature_4_2_icon) ImageView feature_4_2_icon;
	@ViewById(R.id.feature_4_2_label) TextView feature_4_2_label;
	@ViewById(R.id.feature_4_2_range) TextView feature_4_2_range;
	@ViewById(R.id.feature_4_2_status) ImageView feature_4_2_status;
	@ViewById(R.id.feature_4_2_info) ImageView feature_4_2_info;
	
	/**
	 * Header row of the optional fifth category. afterViews makes it visible and fills it only
	 * when the card has exactly five categories, and the other open handlers reset it under the
	 * same condition.
	 */
	@ViewById(R.id.feature_5) TableRow feature_5;
	@ViewById(R.id.feature_5_icon) ImageView feature_5_icon;
	@ViewById(R.id.feature_5_label) TextView feature_5_label;
	@ViewById(R.id.feature_5_range) TextView feature_5_range;
	@ViewById(R.id.feature_5_info) TextView feature_5_info;
	@ViewById(R.id.feature_5_status) TextView feature_5_status;
	
	/**
	 * Expanded header row of the fifth category. It collapses through feature5ExpandClicked.
	 */
	@ViewById(R.id.feature_5_expand) TableRow feature_5_expand;
	@ViewById(R.id.feature_5_expand_icon) ImageView feature_5_expand_icon;
	@ViewById(R.id.feature_5_expand_label) TextView feature_5_expand_label;
	@ViewById(R.id.feature_5_expand_range) TextView feature_5_expand_range;
	@ViewById(R.id.feature_5_expand_info) TextView feature_5_expand_info;
	@ViewById(R.id.feature_5_expand_status) TextView feature_5_expand_status;	
	
	/**
	 * Rows 5.1 to 5.3 show subcategories 0 to 2 of category 4. They are filled only in the
	 * five-category case.
	 */
	@ViewById(R.id.feature_5_1) TableRow feature_5_1;
	@ViewById(R.id.feature_5_1_icon) ImageView feature_5_1_icon;
	@ViewById(R.id.feature_5_1_label) TextView feature_5_1_label;
	@ViewById(R.id.feature_5_1_range) TextView feature_5_1_range;
	@ViewById(R.id.feature_5_1_status) ImageView feature_5_1_status;
	@ViewById(R.id.feature_5_1_info) ImageView feature_5_1_info;
	
	@ViewById(R.id.feature_5_2) TableRow feature_5_2;
	@ViewById(R.id.feature_5_2_icon) ImageView feature_5_2_icon;
	@ViewById(R.id.feature_5_2_label) TextView feature_5_2_label;
	@ViewById(R.id.feature_5_2_range) TextView feature_5_2_range;
	@ViewById(R.id.feature_5_2_status) ImageView feature_5_2_status;
	@ViewById(R.id.feature_5_2_info) ImageView feature_5_2_info;
	
	@ViewById(R.id.feature_5_3) TableRow feature_5_3;
	@ViewById(R.id.feature_5_3_icon) ImageView feature_5_3_icon;
	@ViewById(R.id.feature_5_3_label) TextView feature_5_3_label;
	@ViewById(R.id.feature_5_3_range) TextView feature_5_3_range;
	@ViewById(R.id.feature_5_3_status) ImageView feature_5_3_status;
	@ViewById(R.id.feature_5_3_info) ImageView feature_5_3_info;
	
	@ViewById(R.id.feature_6) TableRow feature_6;
	
	/**
	 * Open state of each category section, all starting collapsed. Every open handler sets its own
	 * flag to true and the flags of the other sections to false, so opening a section closes
	 * whichever one was open. Each collapse handler touches only its own flag.
	 */
	protected boolean feature_1_expanded = false;
	protected boolean feature_2_expanded = false;
	protected boolean feature_3_expanded = false;
	protected boolean feature_4_expanded = false;
	protected boolean feature_5_expanded = false;
	
	/**
	 * Opens the first category. The collapsed row that receives this click is hidden while the
	 * section is open, so a click arrives only while the flag is false. The toggle then makes it
	 * true and the expand branch runs.
	 */
	@Click(R.id.feature_1)
	public void feature1Clicked(){
		// The flag is flipped first and then tested. If this handler ever ran while the section
		// was already open, the flag would become false and nothing would be redrawn.
		feature_1_expanded = !feature_1_expanded;
		if(feature_1_expanded){
			// Swaps the collapsed header for the expanded one and shows all six subcategory rows
			// of category 0.
			feature_1.setVisibility(View.GONE);
			feature_1_expand.setVisibility(View.VISIBLE);
			feature_1_1.setVisibility(View.VISIBLE);
			feature_1_2.setVisibility(View.VISIBLE);
			feature_1_3.setVisibility(View.VISIBLE);
			feature_1_4.setVisibility(View.VISIBLE);
			feature_1_5.setVisibility(View.VISIBLE);
			feature_1_6.setVisibility(View.VISIBLE);
			// Closes every other section: its flag is cleared, its collapsed header is shown, and
			// its expanded header and subcategory rows are hidden. This includes the optional rows
			// 2.7 and 2.8, since GONE is correct whether or not they exist.
			feature_2_expanded = false;
			feature_2.setVisibility(View.VISIBLE);
			feature_2_expand.setVisibility(View.GONE);
			feature_2_1.setVisibility(View.GONE);
			feature_2_2.setVisibility(View.GONE);
			feature_2_3.setVisibility(View.GONE);
			feature_2_4.setVisibility(View.GONE);
			feature_2_5.setVisibility(View.GONE);
			feature_2_6.setVisibility(View.GONE);
			feature_2_7.setVisibility(View.GONE);
			feature_2_8.setVisibility(View.GONE);
			feature_3_expanded = false;
			feature_3.setVisibility(View.VISIBLE);
			feature_3_expand.setVisibility(View.GONE);
			feature_3_1.setVisibility(View.GONE);
			feature_3_2.setVisibility(View.GONE);
			feature_3_3.setVisibility(View.GONE);
			feature_3_4.setVisibility(View.GONE);
			feature_4_expanded = false;
			feature_4.setVisibility(View.VISIBLE);
			feature_4_expand.setVisibility(View.GONE);
			feature_4_1.setVisibility(View.GONE);
			feature_4_2.setVisibility(View.GONE);
			// The fifth section is reset only when the card has exactly five categories. With four
			// categories its views stay as afterViews left them.
			if(SollenoApplication.roadAssistanceSelectedCard.categories.size() == 5){
				feature_5_expanded = false;
				feature_5.setVisibility(View.VISIBLE);
				feature_5_expand.setVisibility(View.GONE);
				feature_5_1.setVisibility(View.GONE);
				feature_5_2.setVisibility(View.GONE);
				feature_5_3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collapses the first category. The flag flips from true to false, and the branch restores the
	 * collapsed header and hides the expanded header and rows 1.1 to 1.6. The other sections are
	 * not changed.
	 */
	@Click(R.id.feature_1_expand)
	public void feature1ExpandClicked() {
		feature_1_expanded = !feature_1_expanded;
		if(!feature_1_expanded){
			feature_1.setVisibility(View.VISIBLE);
			feature_1_expand.setVisibility(View.GONE);
			feature_1_1.setVisibility(View.GONE);
			feature_1_2.setVisibility(View.GONE);
			feature_1_3.setVisibility(View.GONE);
			feature_1_4.setVisibility(View.GONE);
			feature_1_5.setVisibility(View.GONE);
			feature_1_6.setVisibility(View.GONE);				
		}
	}

	/**
	 * Opens the second category and closes all the others. Its eight rows are shown selectively,
	 * because category 1 may have six, seven or eight subcategories.
	 */
	@Click(R.id.feature_2)
	public void feature2Clicked(){
		feature_2_expanded = !feature_2_expanded;
		if(feature_2_expanded){
			feature_2.setVisibility(View.GONE);
			feature_2_expand.setVisibility(View.VISIBLE);
			feature_2_1.setVisibility(View.VISIBLE);
			feature_2_2.setVisibility(View.VISIBLE);
			feature_2_3.setVisibility(View.VISIBLE);
			feature_2_4.setVisibility(View.VISIBLE);
			feature_2_5.setVisibility(View.VISIBLE);
			feature_2_6.setVisibility(View.VISIBLE);
			// Row visibility follows the subcategory count. For example, with 7 subcategories, 7 >
			// 6 shows row 2.7 and 7 > 7 is false, so row 2.8 is hidden. With 6 subcategories both
			// rows are hidden.
			feature_2_7.setVisibility(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.size() > 6 ? View.VISIBLE : View.GONE);
			feature_2_8.setVisibility(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.size() > 7 ? View.VISIBLE : View.GONE);
			// Resets sections 1, 3 and 4 to their collapsed state, in the same way as the other
			// open handlers.
			feature_1_expanded = false;
			feature_1.setVisibility(View.VISIBLE);
			feature_1_expand.setVisibility(View.GONE);
			feature_1_1.setVisibility(View.GONE);
			feature_1_2.setVisibility(View.GONE);
			feature_1_3.setVisibility(View.GONE);
			feature_1_4.setVisibility(View.GONE);
			feature_1_5.setVisibility(View.GONE);
			feature_1_6.setVisibility(View.GONE);
			feature_3_expanded = false;
			feature_3.setVisibility(View.VISIBLE);
			feature_3_expand.setVisibility(View.GONE);
			feature_3_1.setVisibility(View.GONE);
			feature_3_2.setVisibility(View.GONE);
			feature_3_3.setVisibility(View.GONE);
			feature_3_4.setVisibility(View.GONE);
			feature_4_expanded = false;
			feature_4.setVisibility(View.VISIBLE);
			feature_4_expand.setVisibility(View.GONE);
			feature_4_1.setVisibility(View.GONE);
			feature_4_2.setVisibility(View.GONE);
			// As in every open handler, the fifth section is touched only in the five-category
			// layout.
			if(SollenoApplication.roadAssistanceSelectedCard.categories.size() == 5){
				feature_5_expanded = false;
				feature_5.setVisibility(View.VISIBLE);
				feature_5_expand.setVisibility(View.GONE);
				feature_5_1.setVisibility(View.GONE);
				feature_5_2.setVisibility(View.GONE);
				feature_5_3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collapses the second category. Rows 2.7 and 2.8 are hidden without checking the count, since
	 * hiding a row that was never shown does no harm.
	 */
	@Click(R.id.feature_2_expand)
	public void feature2ExpandClicked() {
		feature_2_expanded = !feature_2_expanded;
		if(!feature_2_expanded){
			feature_2.setVisibility(View.VISIBLE);
			feature_2_expand.setVisibility(View.GONE);
			feature_2_1.setVisibility(View.GONE);
			feature_2_2.setVisibility(View.GONE);
			feature_2_3.setVisibility(View.GONE);
			feature_2_4.setVisibility(View.GONE);
			feature_2_5.setVisibility(View.GONE);
			feature_2_6.setVisibility(View.GONE);	
			feature_2_7.setVisibility(View.GONE);
			feature_2_8.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the third category (rows 3.1 to 3.4 for subcategories 0 to 3 of category 2) and then
	 * collapses sections 1, 2, 4 and, when present, 5.
	 */
	@Click(R.id.feature_3)
	public void feature3Clicked(){
		feature_3_expanded = !feature_3_expanded;
		if(feature_3_expanded){
			feature_3.setVisibility(View.GONE);
			feature_3_expand.setVisibility(View.VISIBLE);
			feature_3_1.setVisibility(View.VISIBLE);
			feature_3_2.setVisibility(View.VISIBLE);
			feature_3_3.setVisibility(View.VISIBLE);
			feature_3_4.setVisibility(View.VISIBLE);
			// Each closed section gets its flag cleared together with its views, so the next click
			// on that section's header opens it again instead of toggling it to closed.
			feature_1_expanded = false;
			feature_1.setVisibility(View.VISIBLE);
			feature_1_expand.setVisibility(View.GONE);
			feature_1_1.setVisibility(View.GONE);
			feature_1_2.setVisibility(View.GONE);
			feature_1_3.setVisibility(View.GONE);
			feature_1_4.setVisibility(View.GONE);
			feature_1_5.setVisibility(View.GONE);
			feature_1_6.setVisibility(View.GONE);
			feature_2_expanded = false;
			feature_2.setVisibility(View.VISIBLE);
			feature_2_expand.setVisibility(View.GONE);
			feature_2_1.setVisibility(View.GONE);
			feature_2_2.setVisibility(View.GONE);
			feature_2_3.setVisibility(View.GONE);
			feature_2_4.setVisibility(View.GONE);
			feature_2_5.setVisibility(View.GONE);
			feature_2_6.setVisibility(View.GONE);	
			feature_2_7.setVisibility(View.GONE);
			feature_2_8.setVisibility(View.GONE);
			feature_4_expanded = false;
			feature_4.setVisibility(View.VISIBLE);
			feature_4_expand.setVisibility(View.GONE);
			feature_4_1.setVisibility(View.GONE);
			feature_4_2.setVisibility(View.GONE);
			if(SollenoApplication.roadAssistanceSelectedCard.categories.size() == 5){
				feature_5_expanded = false;
				feature_5.setVisibility(View.VISIBLE);
				feature_5_expand.setVisibility(View.GONE);
				feature_5_1.setVisibility(View.GONE);
				feature_5_2.setVisibility(View.GONE);
				feature_5_3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collapses the third category by restoring its header and hiding rows 3.1 to 3.4, and leaves
	 * the other sections as they are.
	 */
	@Click(R.id.feature_3_expand)
	public void feature3ExpandClicked() {
		feature_3_expanded = !feature_3_expanded;
		if(!feature_3_expanded){
			feature_3.setVisibility(View.VISIBLE);
			feature_3_expand.setVisibility(View.GONE);
			feature_3_1.setVisibility(View.GONE);
			feature_3_2.setVisibility(View.GONE);
			feature_3_3.setVisibility(View.GONE);
			feature_3_4.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the fourth category, which has only two subcategory rows, and collapses sections 1, 2,
	 * 3 and the optional fifth.
	 */
	@Click(R.id.feature_4)
	public void feature4Clicked() {
		feature_4_expanded = !feature_4_expanded;
		if(feature_4_expanded){
			feature_4.setVisibility(View.GONE);
			feature_4_expand.setVisibility(View.VISIBLE);
			feature_4_1.setVisibility(View.VISIBLE);
			feature_4_2.setVisibility(View.VISIBLE);
			feature_1_expanded = false;
			feature_1.setVisibility(View.VISIBLE);
			feature_1_expand.setVisibility(View.GONE);
			feature_1_1.setVisibility(View.GONE);
			feature_1_2.setVisibility(View.GONE);
			feature_1_3.setVisibility(View.GONE);
			feature_1_4.setVisibility(View.GONE);
			feature_1_5.setVisibility(View.GONE);
			feature_1_6.setVisibility(View.GONE);
			feature_2_expanded = false;
			feature_2.setVisibility(View.VISIBLE);
			feature_2_expand.setVisibility(View.GONE);
			feature_2_1.setVisibility(View.GONE);
			feature_2_2.setVisibility(View.GONE);
			feature_2_3.setVisibility(View.GONE);
			feature_2_4.setVisibility(View.GONE);
			feature_2_5.setVisibility(View.GONE);
			feature_2_6.setVisibility(View.GONE);
			feature_2_7.setVisibility(View.GONE);
			feature_2_8.setVisibility(View.GONE);
			feature_3_expanded = false;
			feature_3.setVisibility(View.VISIBLE);
			feature_3_expand.setVisibility(View.GONE);
			feature_3_1.setVisibility(View.GONE);
			feature_3_2.setVisibility(View.GONE);
			feature_3_3.setVisibility(View.GONE);
			feature_3_4.setVisibility(View.GONE);
			// Same five-category guard as the other open handlers. Without it, a four-category
			// card would have its hidden fifth section reset here as well.
			if(SollenoApplication.roadAssistanceSelectedCard.categories.size() == 5){
				feature_5_expanded = false;
				feature_5.setVisibility(View.VISIBLE);
				feature_5_expand.setVisibility(View.GONE);
				feature_5_1.setVisibility(View.GONE);
				feature_5_2.setVisibility(View.GONE);
				feature_5_3.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Collapses the fourth category by hiding rows 4.1 and 4.2 and restoring the collapsed header.
	 */
	@Click(R.id.feature_4_expand)
	public void feature4ExpandClicked() {
		feature_4_expanded = !feature_4_expanded;
		if(!feature_4_expanded){
			feature_4.setVisibility(View.VISIBLE);
			feature_4_expand.setVisibility(View.GONE);
			feature_4_1.setVisibility(View.GONE);
			feature_4_2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Opens the fifth category. Sections 1 to 4 are always present, so they are reset without any
	 * guard. This handler can only run when afterViews made the fifth header visible.
	 */
	@Click(R.id.feature_5)
	public void feature5Clicked() {
		feature_5_expanded = !feature_5_expanded;
		if(feature_5_expanded){
			feature_5.setVisibility(View.GONE);
			feature_5_expand.setVisibility(View.VISIBLE);
			feature_5_1.setVisibility(View.VISIBLE);
			feature_5_2.setVisibility(View.VISIBLE);
			feature_5_3.setVisibility(View.VISIBLE);
			feature_1_expanded = false;
			feature_1.setVisibility(View.VISIBLE);
			feature_1_expand.setVisibility(View.GONE);
			feature_1_1.setVisibility(View.GONE);
			feature_1_2.setVisibility(View.GONE);
			feature_1_3.setVisibility(View.GONE);
			feature_1_4.setVisibility(View.GONE);
			feature_1_5.setVisibility(View.GONE);
			feature_1_6.setVisibility(View.GONE);
			feature_2_expanded = false;
			feature_2.setVisibility(View.VISIBLE);
			feature_2_expand.setVisibility(View.GONE);
			feature_2_1.setVisibility(View.GONE);
			feature_2_2.setVisibility(View.GONE);
			feature_2_3.setVisibility(View.GONE);
			feature_2_4.setVisibility(View.GONE);
			feature_2_5.setVisibility(View.GONE);
			feature_2_6.setVisibility(View.GONE);
			feature_2_7.setVisibility(View.GONE);
			feature_2_8.setVisibility(View.GONE);
			feature_3_expanded = false;
			feature_3.setVisibility(View.VISIBLE);
			feature_3_expand.setVisibility(View.GONE);
			feature_3_1.setVisibility(View.GONE);
			feature_3_2.setVisibility(View.GONE);
			feature_3_3.setVisibility(View.GONE);
			feature_3_4.setVisibility(View.GONE);
			feature_4_expanded = false;
			feature_4.setVisibility(View.VISIBLE);
			feature_4_expand.setVisibility(View.GONE);
			feature_4_1.setVisibility(View.GONE);
			feature_4_2.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Collapses the fifth category by hiding rows 5.1 to 5.3.
	 */
	@Click(R.id.feature_5_expand)
	public void feature5ExpandClicked() {
		feature_5_expanded = !feature_5_expanded;
		if(!feature_5_expanded){
			feature_5.setVisibility(View.VISIBLE);
			feature_5_expand.setVisibility(View.GONE);
			feature_5_1.setVisibility(View.GONE);
			feature_5_2.setVisibility(View.GONE);
			feature_5_3.setVisibility(View.GONE);
		}
	}
	
	//1.1
	@Click(R.id.feature_1_1_info)
	public void feature11InfoClicked() {
		// Info for row 1.1, which is subcategory 0 of category 0. The && chain stops at the first
		// failing test, so a null category or subcategory never reaches the isEmpty call. An empty
		// subcategoryInfo means the tap shows nothing.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						// The neutral button only dismisses the dialog. The accordion state and
						// every row stay as they were.
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			// builder.show() creates and displays the dialog in one call, so no AlertDialog
			// reference is kept.
			builder.show();
		}
	}
	//1.2
	@Click(R.id.feature_1_2_info)
	public void feature12InfoClicked() {
		// Info for row 1.2, which is subcategory 1 of category 0. It builds the same dialog as row
		// 1.1: a fixed title, the subcategoryInfo text as the message and a single dismiss button.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//1.3
	@Click(R.id.feature_1_3_info)
	public void feature13InfoClicked() {
		// Info for row 1.3, which is subcategory 2 of category 0. The dialog appears only when
		// that subcategory exists and has non-empty info text.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//1.4
	@Click(R.id.feature_1_4_info)
	public void feature14InfoClicked() {
		// Info for row 1.4, which is subcategory 3 of category 0. The index is fixed, so the
		// row-to-subcategory mapping has to stay in line with the order afterViews uses to fill
		// the labels.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//1.5
	@Click(R.id.feature_1_5_info)
	public void feature15InfoClicked() {
		// Info for row 1.5, which is subcategory 4 of category 0. It has the same null and
		// empty-text guards as the other first-group handlers.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//1.6
	@Click(R.id.feature_1_6_info)
	public void feature16InfoClicked() {
		// Info for row 1.6, which is subcategory 5 of category 0. This is the last row of the
		// first group, matching the six subcategories that afterViews fills for it.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(0) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.1
	@Click(R.id.feature_2_1_info)
	public void feature21InfoClicked() {
		// Info for row 2.1, which is subcategory 0 of category 1. From here on the info view is an
		// ImageView, but the handler logic is identical.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.2
	@Click(R.id.feature_2_2_info)
	public void feature22InfoClicked() {
		// Info for row 2.2, which is subcategory 1 of category 1.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.3
	@Click(R.id.feature_2_3_info)
	public void feature23InfoClicked() {
		// Info for row 2.3, which is subcategory 2 of category 1.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.4
	@Click(R.id.feature_2_4_info)
	public void feature24InfoClicked() {
		// Info for row 2.4, which is subcategory 3 of category 1. This is the row whose status is
		// shown as text rather than an icon, although its info dialog works like the others.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.5
	@Click(R.id.feature_2_5_info)
	public void feature25InfoClicked() {
		// Info for row 2.5, which is subcategory 4 of category 1.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.6
	@Click(R.id.feature_2_6_info)
	public void feature26InfoClicked() {
		// Info for row 2.6, which is subcategory 5 of category 1. This is the last row of the
		// second group that afterViews always fills.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.7
	@Click(R.id.feature_2_7_info)
	public void feature27InfoClicked() {
		// Info for row 2.7, which is subcategory 6 of category 1. The size check comes before
		// get(6), so a card with only six subcategories in this category skips the dialog instead
		// of indexing past the end. This matches the visibility rule in feature2Clicked.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.size() > 6
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//2.8
	@Click(R.id.feature_2_8_info)
	public void feature28InfoClicked() {
		// Info for row 2.8, which is subcategory 7 of category 1. It requires a size greater than
		// 7 before reading index 7. For example, a category with 7 subcategories fails here and
		// shows nothing.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(1) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.size() > 7
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//3.1
	@Click(R.id.feature_3_1_info)
	public void feature31InfoClicked() {
		// Info for row 3.1, which is subcategory 0 of category 2.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(2) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//3.2
	@Click(R.id.feature_3_2_info)
	public void feature32InfoClicked() {
		// Info for row 3.2, which is subcategory 1 of category 2.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(2) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//3.3
	@Click(R.id.feature_3_3_info)
	public void feature33InfoClicked() {
		// Info for row 3.3, which is subcategory 2 of category 2.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(2) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//3.4
		@Click(R.id.feature_3_4_info)
		public void feature34InfoClicked() {
			// Info for row 3.4, which is subcategory 3 of category 2. This is the last of the four
			// rows filled for the third category.
			if (SollenoApplication.roadAssistanceSelectedCard.categories.get(2) != null
					&& SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3)!=null 
					&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryInfo.isEmpty()) {
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

				// 2. Chain together various setter methods to set the dialog
				// characteristics
				builder.setTitle("Informatie")
						.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryInfo)
						.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.dismiss();
							}
						});

				builder.show();
			}
		}
	//4.1
	@Click(R.id.feature_4_1_info)
	public void feature41InfoClicked() {
		// Info for row 4.1, which is subcategory 0 of category 3.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(3) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//4.2
	@Click(R.id.feature_4_2_info)
	public void feature42InfoClicked() {
		// Info for row 4.2, which is subcategory 1 of category 3.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(3) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//5.1
	@Click(R.id.feature_5_1_info)
	public void feature51InfoClicked() {
		// Info for row 5.1, which is subcategory 0 of category 4. Its row is reachable only when
		// the fifth section was shown, which requires exactly five categories.
		if (SollenoApplication.roadAssistanceSelectedCard.categories.get(4) != null
				&& SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0)!=null 
				&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryInfo.isEmpty()) {
			// 1. Instantiate an AlertDialog.Builder with its constructor
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			// 2. Chain together various setter methods to set the dialog
			// characteristics
			builder.setTitle("Informatie")
					.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryInfo)
					.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
							dialog.dismiss();
						}
					});

			builder.show();
		}
	}
	//5.2
		@Click(R.id.feature_5_2_info)
		public void feature52InfoClicked() {
			// Info for row 5.2, which is subcategory 1 of category 4.
			if (SollenoApplication.roadAssistanceSelectedCard.categories.get(4) != null
					&& SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1)!=null 
					&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryInfo.isEmpty()) {
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

				// 2. Chain together various setter methods to set the dialog
				// characteristics
				builder.setTitle("Informatie")
						.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryInfo)
						.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.dismiss();
							}
						});

				builder.show();
			}
		}
		//5.3
		@Click(R.id.feature_5_3_info)
		public void feature53InfoClicked() {
			// Info for row 5.3, which is subcategory 2 of category 4. This is the last info
			// handler, matching the three rows of the fifth section.
			if (SollenoApplication.roadAssistanceSelectedCard.categories.get(4) != null
					&& SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2)!=null 
					&& !SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryInfo.isEmpty()) {
				// 1. Instantiate an AlertDialog.Builder with its constructor
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

				// 2. Chain together various setter methods to set the dialog
				// characteristics
				builder.setTitle("Informatie")
						.setMessage(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryInfo)
						.setNeutralButton("Inchide", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// User cancelled the dialog
								dialog.dismiss();
							}
						});

				builder.show();
			}
		}
	
	/**
	 * Runs once after injection and fills every view from the selected card, so
	 * roadAssistanceSelectedCard must be set before this screen starts. The analytics view name
	 * joins a fixed path, "CardAnual" or "CardVacanta" depending on isAnnual(), and the trimmed
	 * card title with its spaces removed. For example, an annual card titled " Gold Plus "
	 * produces the path ending in CardAnualGoldPlus. Categories 0 to 3 are read without size
	 * checks and need at least 6, 6, 4 and 2 subcategories.
	 */
	@AfterViews
	public void afterViews() {
		// Google Analytics
		AnalyticsUtils.sendView("/application/9695/"+(SollenoApplication.roadAssistanceSelectedCard.isAnnual()? "CardAnual" : "CardVacanta")+ SollenoApplication.roadAssistanceSelectedCard.cardTitle.trim().replace(" ", ""));

		// The screen title uses the same annual/holiday choice as the analytics name, followed by
		// a space and the untrimmed card title.
		setTitle((SollenoApplication.roadAssistanceSelectedCard.isAnnual()?"Card Anual" : "Card Vacanta")+" "+SollenoApplication.roadAssistanceSelectedCard.cardTitle);
		// Group index 1 is used for annual cards and index 0 otherwise, so
		// roadAssistanceCardGroupList must hold at least two groups for an annual card and at
		// least one for a holiday card.
		categoryDescription.setText(SollenoApplication.roadAssistanceCardGroupList.get(SollenoApplication.roadAssistanceSelectedCard.isAnnual() ?1 : 0).cardsFooterInfo);
		//price
		price.setText("");
		// The reduced price wins unless it is "0" (compared ignoring case) or empty. For example,
		// reduced "45" with original "60" shows "45" plus the currency, while reduced "0" falls
		// through to show "60" plus the currency.
		if(!SollenoApplication.roadAssistanceSelectedCard.cardReducedPrice.equalsIgnoreCase("0") && !SollenoApplication.roadAssistanceSelectedCard.cardReducedPrice.isEmpty()){
			price.setText(SollenoApplication.roadAssistanceSelectedCard.cardReducedPrice+" "+SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrency);
		}else{
			// The original price is used whenever no usable reduced price exists, and it is shown
			// even if it is empty.
			price.setText(SollenoApplication.roadAssistanceSelectedCard.cardOriginalPrice+" "+SollenoApplication.roadAssistanceSelectedCard.cardPriceCurrency);
		}
		//payment
		payment.setText("");
		// An empty payment-type string leaves payment cleared and the sms block at its layout
		// default. Otherwise the types are shown in parentheses after a fixed prefix.
		if(!SollenoApplication.roadAssistanceSelectedCard.cardPaymentTypes.isEmpty()){
			payment.setText("(Plata: "+SollenoApplication.roadAssistanceSelectedCard.cardPaymentTypes+")");
			// The contains check is case-sensitive, so "SMS" in upper case would not match and the
			// sms block would be hidden.
			if(!SollenoApplication.roadAssistanceSelectedCard.cardPaymentTypes.contains("sms"))
				sms.setVisibility(View.GONE);
		}
		//description
		description.setText("");if(!SollenoApplication.roadAssistanceSelectedCard.cardDescription.isEmpty())
			description.setText(SollenoApplication.roadAssistanceSelectedCard.cardDescription);
		// Coverage is cleared first, so an empty cardCountries leaves the field blank instead of
		// showing any layout text.
		coverage_text.setText("");
		if(!SollenoApplication.roadAssistanceSelectedCard.cardCountries.isEmpty())
			coverage_text.setText(SollenoApplication.roadAssistanceSelectedCard.cardCountries);
		
		//1.
		feature_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryTitle);
		// Both header rows of a section get the same title and global value, so swapping rows on
		// expand or collapse never changes what the user reads.
		feature_1_expand_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryTitle);
		feature_1_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryGlobalValue);
		feature_1_expand_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryGlobalValue);
		// Global values are matched ignoring case: "DA" takes the yes colour, "NU" takes the no
		// colour, and any other value takes the partial colour. Both header rows are coloured the
		// same way.
		if(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryGlobalValue.equalsIgnoreCase("DA")){
			feature_1_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
			feature_1_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
		}else if(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).categoryGlobalValue.equalsIgnoreCase("NU")){
			feature_1_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
			feature_1_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
		}else{
			feature_1_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
			feature_1_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
		}
		// Each icon is chosen by matching the subcategory's image file name against the known
		// drawables. The image is not loaded from the URL, and an unknown name falls back to the
		// 1.1 icon.
		feature_1_1_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryImageURL));
		feature_1_2_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryImageURL));
		feature_1_3_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryImageURL));
		feature_1_4_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryImageURL));
		feature_1_5_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryImageURL));
		feature_1_6_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryImageURL));
		feature_1_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryTitle);
		feature_1_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryTitle);
		feature_1_3_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryTitle);
		feature_1_4_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryTitle);
		feature_1_5_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryTitle);
		feature_1_6_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryTitle);
		// Range views show subcategoryLimit unchanged.
		feature_1_1_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryLimit);
		feature_1_2_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryLimit);
		feature_1_3_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryLimit);
		feature_1_4_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryLimit);
		feature_1_5_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryLimit);
		feature_1_6_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryLimit);
		// Status icons come from statusResource, so only a value of "yes" (ignoring case) shows
		// the yes image and every other value shows the no image.
		feature_1_1_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(0).subcategoryValue));
		feature_1_2_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(1).subcategoryValue));
		feature_1_3_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(2).subcategoryValue));
		feature_1_4_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(3).subcategoryValue));
		feature_1_5_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(4).subcategoryValue));
		feature_1_6_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(0).subcategories.get(5).subcategoryValue));
		
		//2.
		feature_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryTitle);
		// The second category is filled in the same way as the first, with its header text and
		// colour rule reading categories.get(1).
		feature_2_expand_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryTitle);
		feature_2_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryGlobalValue);
		feature_2_expand_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryGlobalValue);
		if(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryGlobalValue.equalsIgnoreCase("DA")){
			feature_2_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
			feature_2_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
		}else if(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).categoryGlobalValue.equalsIgnoreCase("NU")){
			feature_2_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
			feature_2_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
		}else{
			feature_2_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
			feature_2_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
		}
		feature_2_1_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryImageURL));
		feature_2_2_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryImageURL));
		feature_2_3_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryImageURL));
		feature_2_4_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryImageURL));
		feature_2_5_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryImageURL));
		feature_2_6_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryImageURL));
		// Index 6 and index 7 share one try block. With seven subcategories, icon 2.7 is set and
		// the get(7) failure is caught before icon 2.8 is set. With six subcategories, both are
		// skipped.
		try{
			feature_2_7_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryImageURL));
			feature_2_8_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryImageURL));
		}catch(Exception e){
			// A failure here is only printed and logged, so afterViews carries on with the rest of
			// the screen. The matching rows stay hidden because feature2Clicked checks the size
			// before showing them.
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		feature_2_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryTitle);
		feature_2_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryTitle);
		feature_2_3_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryTitle);
		feature_2_4_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryTitle);
		feature_2_5_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryTitle);
		feature_2_6_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryTitle);
		// Labels for the optional rows follow the same all-or-prefix pattern as the icons.
		// Whatever could not be read keeps its layout text.
		try{
			feature_2_7_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryTitle);
			feature_2_8_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryTitle);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		feature_2_1_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryLimit);
		feature_2_2_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryLimit);
		feature_2_3_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryLimit);
		feature_2_4_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryLimit);
		feature_2_5_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryLimit);
		feature_2_6_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryLimit);
		// Ranges for rows 2.7 and 2.8 are filled with the same caught-failure pattern.
		try{
			feature_2_7_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryLimit);
			feature_2_8_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryLimit);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		feature_2_1_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(0).subcategoryValue));
		feature_2_2_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(1).subcategoryValue));
		feature_2_3_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(2).subcategoryValue));
		// The raw value is written as text because this status view is a TextView. Passing a
		// drawable id to setText here would be read as a string resource id.
		feature_2_4_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(3).subcategoryValue);
		feature_2_5_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(4).subcategoryValue));
		feature_2_6_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(5).subcategoryValue));
		// The optional status icons use the same try/catch pattern as the icons, labels and ranges
		// above.
		try{
			feature_2_7_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(6).subcategoryValue));
			feature_2_8_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(1).subcategories.get(7).subcategoryValue));
		}catch(Exception e){
			e.printStackTrace();
			Logger.e(e.getMessage());
		}

		//3.
		feature_3_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryTitle);
		// The third category's header rows and colour follow the same DA/NU/other rule, reading
		// categories.get(2).
		feature_3_expand_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryTitle);
		feature_3_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryGlobalValue);
		feature_3_expand_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryGlobalValue);
		if(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryGlobalValue.equalsIgnoreCase("DA")){
			feature_3_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
			feature_3_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
		}else if(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).categoryGlobalValue.equalsIgnoreCase("NU")){
			feature_3_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
			feature_3_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
		}else{
			feature_3_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
			feature_3_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
		}
		// Fills rows 3.1 to 3.4 from subcategories 0 to 3 of category 2, with no optional rows and
		// no try blocks.
		feature_3_1_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryImageURL));
		feature_3_2_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryImageURL));
		feature_3_3_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryImageURL));
		feature_3_4_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryImageURL));
		feature_3_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryTitle);
		feature_3_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryTitle);
		feature_3_3_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryTitle);
		feature_3_4_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryTitle);
		feature_3_1_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryLimit);
		feature_3_2_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryLimit);
		feature_3_3_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryLimit);
		feature_3_4_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryLimit);
		feature_3_1_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(0).subcategoryValue));
		feature_3_2_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(1).subcategoryValue));
		feature_3_3_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(2).subcategoryValue));
		feature_3_4_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(2).subcategories.get(3).subcategoryValue));
		
		//4.
		feature_4_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryTitle);
		// The fourth category's header rows, reading categories.get(3). These are the last reads
		// done without any check on the category count.
		feature_4_expand_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryTitle);
		feature_4_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryGlobalValue);
		feature_4_expand_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryGlobalValue);
		if(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryGlobalValue.equalsIgnoreCase("DA")){
			feature_4_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
			feature_4_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
		}else if(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).categoryGlobalValue.equalsIgnoreCase("NU")){
			feature_4_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
			feature_4_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
		}else{
			feature_4_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
			feature_4_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
		}
		feature_4_1_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryImageURL));
		feature_4_2_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryImageURL));
		feature_4_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryTitle);
		feature_4_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryTitle);
		feature_4_1_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryLimit);
		feature_4_2_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryLimit);
		feature_4_1_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(0).subcategoryValue));
		feature_4_2_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(3).subcategories.get(1).subcategoryValue));
		
		//5.
		if(SollenoApplication.roadAssistanceSelectedCard.categories.size() == 5){
			// In the five-category case the header row is made visible here. For any other count
			// the section keeps its layout visibility and its views stay unfilled.
			feature_5.setVisibility(View.VISIBLE);
			feature_5_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryTitle);
			feature_5_expand_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryTitle);
			feature_5_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryGlobalValue);
			feature_5_expand_status.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryGlobalValue);
			// Same colour rule as the first four sections, applied to the fifth category's global
			// value.
			if(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryGlobalValue.equalsIgnoreCase("DA")){
				feature_5_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
				feature_5_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_yes_text));
			}else if(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).categoryGlobalValue.equalsIgnoreCase("NU")){
				feature_5_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
				feature_5_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_no_text));
			}else{
				feature_5_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
				feature_5_expand_status.setTextColor(getResources().getColor(R.color.road_assistance_partial_text));
			}
			// Fills rows 5.1 to 5.3, so the fifth category needs at least three subcategories.
			feature_5_1_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryImageURL));
			feature_5_2_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryImageURL));
			feature_5_3_icon.setImageResource(iconResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryImageURL));
			feature_5_1_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryTitle);
			feature_5_2_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryTitle);
			feature_5_3_label.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryTitle);
			feature_5_1_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryLimit);
			feature_5_2_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryLimit);
			feature_5_3_range.setText(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryLimit);
			feature_5_1_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(0).subcategoryValue));
			feature_5_2_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(1).subcategoryValue));
			feature_5_3_status.setImageResource(statusResource(SollenoApplication.roadAssistanceSelectedCard.categories.get(4).subcategories.get(2).subcategoryValue));
		}
	}

	/**
	 * Analytics activity tracking starts after the base class has started, and it is paired with
	 * activityStop in onStop.
	 */
	@Override
	public void onStart() {
		super.onStart();
		AnalyticsUtils.activityStart(this);
	}

	/**
	 * The base class stops first, then analytics tracking for this activity ends, closing the pair
	 * opened in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		AnalyticsUtils.activityStop(this);
	}
	
	/**
	 * Starts the ordering flow for the selected card. It is reached from the continue button or
	 * through commandDispatched.
	 */
	@Click(R.id.btnContinue)
	public void btnContinueClicked(){
		// A fresh RoadAssistanceOrderInfo replaces any earlier one in the shared application
		// field, so each order starts empty even if the user comes back and continues again.
		SollenoApplication.roadAssistanceOrderInfo = new RoadAssistanceOrderInfo();
		// Starts the generated subclass of the vehicle-info activity through its intent builder.
		// This screen stays on the back stack.
		RoadAssistanceVehicleInfoActivity_.intent(this).start();
	}

	/**
	 * Routes the action-bar right button to the same path as the continue button. Every other
	 * command goes to the base class.
	 */
	@Override
	public void commandDispatched(Command command) {
		if (command.checkName("ACTIONBAR_RIGHT_BUTTON")) {
			btnContinueClicked();
		} else {
			// Passing unhandled commands to the base class keeps the default actions it provides
			// for other command names.
			super.commandDispatched(command);
		}
	}
	
	/**
	 * Maps a subcategory image file name to a bundled drawable by comparing it, ignoring case,
	 * with each known name, for example "RA2_3.PNG" gives the 2.3 icon. The name must be non-null
	 * because equalsIgnoreCase is called on it.
	 */
	public int iconResource(String icon){
		// The default is the 1.1 icon, so any name outside the list, including an empty one, shows
		// that icon instead of failing.
		int iconResource = R.drawable.road_assistance_card_details_icon_1_1;
		if(icon.equalsIgnoreCase("ra1_1.png")){
            iconResource = R.drawable.road_assistance_card_details_icon_1_1;
        }else if(icon.equalsIgnoreCase("ra1_2.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_1_2;
        }else if(icon.equalsIgnoreCase("ra1_3.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_1_3;
        }else if(icon.equalsIgnoreCase("ra1_4.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_1_4;
        }else if(icon.equalsIgnoreCase("ra1_5.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_1_5;
        }else if(icon.equalsIgnoreCase("ra1_6.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_1_6;
        }else if(icon.equalsIgnoreCase("ra2_1.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_1;
        }else if(icon.equalsIgnoreCase("ra2_2.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_2;
        }else if(icon.equalsIgnoreCase("ra2_3.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_3;
        }else if(icon.equalsIgnoreCase("ra2_4.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_4;
        }else if(icon.equalsIgnoreCase("ra2_5.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_5;
        }else if(icon.equalsIgnoreCase("ra2_6.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_6;
        }else if(icon.equalsIgnoreCase("ra2_7.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_2_7;
        }else if(icon.equalsIgnoreCase("ra3_1.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_3_1;
        }else if(icon.equalsIgnoreCase("ra3_2.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_3_2;
        }else if(icon.equalsIgnoreCase("ra3_3.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_3_3;
        }else if(icon.equalsIgnoreCase("ra3_4.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_3_4;
        }else if(icon.equalsIgnoreCase("ra4_1.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_4_1;
        }else if(icon.equalsIgnoreCase("ra4_2.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_4_2;
        }else if(icon.equalsIgnoreCase("ra5_1.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_5_1;
        }else if(icon.equalsIgnoreCase("ra5_2.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_5_2;
        }else if(icon.equalsIgnoreCase("ra5_3.png")){
        	iconResource = R.drawable.road_assistance_card_details_icon_5_3;
        }
		// Exactly one branch can match, so the result is either the drawable for the matched name
		// or the 1.1 default.
		return iconResource;
	}
	
	/**
	 * Turns a subcategory value into a yes or no drawable. Only "yes" (ignoring case) gives the
	 * yes image, and anything else, including an empty string, gives the no image. The value must
	 * be non-null.
	 */
	public int statusResource(String status){
		// yes no
		return status.equalsIgnoreCase("yes")?R.drawable.road_assistance_card_details_yes:R.drawable.road_assistance_card_details_no;
	}
}
