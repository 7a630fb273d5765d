/*
 * Builds an overlay that lists saved vehicle-evaluation orders from the local database together
 * with placeholder rows, one per evaluation still available from VehicleEvaluationAPI. show makes
 * the overlay visible and rebuilds the list; reloadList also sets dateLimit, which orderIsActive
 * needs before rows can be drawn or tapped. Tapping a placeholder opens the evaluation form,
 * tapping an active order opens its result, and both then hide the overlay, as does a tap on the
 * overlay itself. A footer shows explanatory text taken from the app's nomenclator, or a string
 * resource when that text is missing.
 */
package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnonia.mstd.models.VehicleEvaluationOrderInfo;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationAPI;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationDatabaseHandler;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationFormActivity;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationResultActivity;
import com.ixnonia.mstd.utilities.GeneralUtilities;
import com.quaterio.solleno.R;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.Calendar;

import net.zenvevik.android.solleno.baseclasses.SollenoApplication;

public class VehicleEvaluationHistoryView extends RelativeLayout {

	static final String TAG = "VE_HistoryView";

	Context context;
	public RelativeLayout listContainer;
	public LinearLayout alertContainer;
	public ListView mainList;
	public ProgressView progress;
	public TextView message;
	public ArrayList<VehicleEvaluationOrderInfo> mainListData;
	public ArrayAdapter<VehicleEvaluationOrderInfo> mainListAdapter;
	
	/**
	 * Date thirty days back in yyyy-MM-dd form, set by reloadList; orders dated after it count as
	 * active.
	 */
	String dateLimit;

	public VehicleEvaluationHistoryView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public VehicleEvaluationHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public VehicleEvaluationHistoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	void init(Context context, AttributeSet attrs, int defStyle) {
		Log.e(TAG, "*** init ***");
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.vehicle_evaluation_history_view, this);
		listContainer = (RelativeLayout) findViewById(R.id.listContainer);
		alertContainer = (LinearLayout) findViewById(R.id.alertContainer);
		mainList = (ListView) findViewById(R.id.mainList);
		progress = (ProgressView) findViewById(R.id.progress);
		message = (TextView) findViewById(R.id.message);

		mainListData = new ArrayList<VehicleEvaluationOrderInfo>();
		// The adapter and mainList share mainListData, so reloadList edits that list in place and
		// then notifies the adapter.
		mainListAdapter = new ArrayAdapter<VehicleEvaluationOrderInfo>(
				context, R.layout.vehicle_evaluation_history_list_item, mainListData) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView;
				if (row == null)
					row = LayoutInflater.from(context).inflate(R.layout.vehicle_evaluation_history_list_item, null);

				VehicleEvaluationOrderInfo order = mainListData.get(position);
				Log.e(TAG, "order id = " + order.id + " *** mnf = " + order.manufacturer.name);

				TextView title = (TextView) row.findViewById(R.id.title);
				TextView details = (TextView) row.findViewById(R.id.details);
				TextView date = (TextView) row.findViewById(R.id.date);
				TextView evaluation = (TextView) row.findViewById(R.id.evaluation);

				// Rows are recycled through convertView, so every visibility is reset before it is
				// decided for this item.
				title.setVisibility(View.VISIBLE);
				details.setVisibility(View.VISIBLE);
				date.setVisibility(View.VISIBLE);
				evaluation.setVisibility(View.GONE);

				// isEvaluation marks the placeholders added by reloadList; their other fields are
				// never read here.
				if (order.isEvaluation) {
					// order is empty, show CTA to evaluate another vehicle
					title.setVisibility(View.GONE);
					details.setVisibility(View.GONE);
					date.setVisibility(View.GONE);
					evaluation.setVisibility(View.VISIBLE);
				} else {
					title.setText(order.manufacturer.name + " " + order.model.generationName + " " + order.year);
					details.setText(order.equipment.version + " " + order.chassis.title + " " + order.engine.fuel + " " + order.engine.title + " " + order.mileage + "km");
					date.setText(GeneralUtilities.getStringDate(GeneralUtilities.getDateFromString(order.date, null), "dd.MM.yyyy"));

					// Inactive orders are shown in the inactive colour and cannot be opened.
					if (!orderIsActive(order.date)) { // order is not active
						title.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
						details.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_inactive));
					} else {
						title.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
						details.setTextColor(getResources().getColor(R.color.travel_insurance_text_color_active));
					}
				}

				return row;
			}
		};

		loadFooter();
		mainList.setAdapter(mainListAdapter);
		mainList.setDivider(null);
		mainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer's position equals mainListData.size(), so this check keeps get from
				// running past the end.
				mainList.clearChoices();
				// the footer view sits past the end of the data
				if (position >= mainListData.size())
					return;
				VehicleEvaluationOrderInfo order = mainListData.get(position);
				if (order.isEvaluation) {
					// order is empty, show CTA to evaluate another vehicle
					Intent nextActivity = new Intent(context, VehicleEvaluationFormActivity.class);
					context.startActivity(nextActivity);

					hide();
				} else if (orderIsActive(order.date)) {
					Intent nextActivity = new Intent(context, VehicleEvaluationResultActivity.class);
					nextActivity.putExtra("order_id", order.id);
					context.startActivity(nextActivity);

					hide();
				}
			}
		});

		// A tap on the overlay outside the list closes it.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});

	}

	void loadFooter() {
		View footerView = LayoutInflater.from(context).inflate(R.layout.vehicle_evaluation_history_view_list_footer, null);
		TextView label = (TextView) footerView.findViewById(R.id.label);

		// Stays empty if the nomenclator is null, lacks "texts", or the lookup throws, so the
		// fallback below applies.
		String description = "";
		try {
			if (SollenoApplication.vehicleEvaluationNomenclator != null && SollenoApplication.vehicleEvaluationNomenclator.has("texts")) {
				description = SollenoApplication.vehicleEvaluationNomenclator.getJSONObject("texts").getString("popup_text");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (description == null || description.length() <= 0) {
			description = context.getResources().getString(R.string.vehicle_evaluation_history_view_alert);
		}

		label.setText(description);
		// Called from init before setAdapter; older ListView versions accept footers only before
		// an adapter is set.
		mainList.addFooterView(footerView);
	}

	void reloadList() {
		progress.setVisibility(VISIBLE);
		mainList.setVisibility(GONE);
		message.setVisibility(GONE);

		mainListData.clear();
		mainListData.addAll(VehicleEvaluationDatabaseHandler.getInstance(context).getAllOrders());
		int evaluations = VehicleEvaluationAPI.getEvaluationsCount(context);

		Calendar calendar = Calendar.getInstance();
		// Sets the active window to thirty days back from now.
		calendar.add(Calendar.DATE, -30);
		dateLimit = GeneralUtilities.getStringDate(calendar.getTime(), "yyyy-MM-dd");

		if (evaluations > 0) {
			int i;

			// Advances i to the first inactive order. The loop assumes active orders come first in
			// the list from getAllOrders.
			for (i = 0; i < mainListData.size() && orderIsActive(mainListData.get(i).date); i++);

			// Places the placeholders just after the active orders. With orders [A, A, I] and 2
			// evaluations, i is 2 and the list becomes [A, A, E, E, I].
			for (int j = 0; j < evaluations; j++) {
				VehicleEvaluationOrderInfo empty = new VehicleEvaluationOrderInfo();
				empty.isEvaluation = true;
				mainListData.add(i + j, empty);
			}
		}

		progress.setVisibility(GONE);
		mainList.setVisibility(VISIBLE);
		mainListAdapter.notifyDataSetChanged();

		// The empty message only appears when there are neither orders nor placeholders; the
		// footer still shows in the list.
		if (mainListData.size() == 0)
			message.setVisibility(VISIBLE);

		Log.e(TAG, "HW list size = " + mainListData.size());
	}

	public void show() {
		this.setVisibility(VISIBLE);
		reloadList();
	}

	void adjustSizes() {
		// Adds the alert container's height to the list's bottom margin. It must run after layout,
		// since getHeight returns 0 before that.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listContainer.getLayoutParams();
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + alertContainer.getHeight());
		listContainer.setLayoutParams(lp);
	}

	public void hide() {
		this.setVisibility(GONE);
	}

	boolean orderIsActive(String orderDate) {
		Log.e(TAG, "order_is_active *** " + orderDate + " - " + dateLimit + " = " + orderDate.compareToIgnoreCase(dateLimit));
		// Compares the date strings themselves, which matches date order for yyyy-MM-dd text. A
		// date equal to dateLimit counts as inactive.
		return orderDate.compareToIgnoreCase(dateLimit) > 0;
	}

}
