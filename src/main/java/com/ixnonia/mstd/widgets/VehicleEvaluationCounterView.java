/*
 * Builds a compact counter widget that shows how many vehicle evaluations are available, summing
 * the count from VehicleEvaluationAPI with the stored orders count from
 * VehicleEvaluationDatabaseHandler. init inflates the layout, wires a sample button that opens
 * VehicleEvaluationSampleActivity, and runs update once; callers call update again to refresh the
 * numbers.
 */
package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationAPI;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationDatabaseHandler;
import com.ixnonia.mstd.modules.vehicleevaluation.VehicleEvaluationSampleActivity;
import com.quaterio.solleno.R;

public class VehicleEvaluationCounterView extends LinearLayout {

	Context context;
	public Button sampleBtn;
	/**
	 * Called with a null view, and only while recordsCount is above zero.
	 */
	View.OnClickListener onContainerClickListener;
	TextView value, message;
	int recordsCount = 0;

	public VehicleEvaluationCounterView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public VehicleEvaluationCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public VehicleEvaluationCounterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.vehicle_evaluation_counter_view, this);
		value = (TextView) findViewById(R.id.value);
		message = (TextView) findViewById(R.id.message);
		sampleBtn = (Button) findViewById(R.id.sampleBtn);

		// Taps on the widget do nothing while the count is zero, since then the sample button is
		// the only action.
		VehicleEvaluationCounterView.this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordsCount > 0 && onContainerClickListener != null)
					onContainerClickListener.onClick(null);
			}
		});

		sampleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent nextActivity = new Intent(context, VehicleEvaluationSampleActivity.class);
                    context.startActivity(nextActivity);
			}
		});

		update();
	}

	
	/**
	 * Re-reads both counts on each call. With 0, value and message become INVISIBLE, still taking
	 * their space, and the sample button shows. With 1 the text reads "1 evaluare"; with 3 it
	 * reads "3 evaluari" and the button is GONE.
	 */
	public void update() {
		recordsCount = VehicleEvaluationAPI.getEvaluationsCount(context) +
				VehicleEvaluationDatabaseHandler.getInstance(context).getOrdersCount();
		
		value.setText(recordsCount + "");
		message.setText(recordsCount == 1 ? "evaluare" : "evaluari");
		value.setVisibility(recordsCount > 0 ? View.VISIBLE : View.INVISIBLE);
		message.setVisibility(recordsCount > 0 ? View.VISIBLE : View.INVISIBLE);
		sampleBtn.setVisibility(recordsCount > 0 ? View.GONE : View.VISIBLE);	
	}

	public void setOnContainerClickListener(View.OnClickListener onContainerClickListener) {
		this.onContainerClickListener = onContainerClickListener;
	}
}
