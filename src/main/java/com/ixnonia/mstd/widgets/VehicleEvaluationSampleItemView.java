/*
 * A tile that shows one image fetched with Picasso, with a progress spinner during the load and a
 * failure message on error. loadImage records the URL and blocks reloading, and only the error
 * callback re-enables it. After a failure, tapping the tile calls loadImage again with the same
 * URL.
 */
package com.ixnonia.mstd.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaterio.solleno.R;
import com.rey.material.widget.ProgressView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class VehicleEvaluationSampleItemView extends RelativeLayout {

	static final String TAG = "VE_SampleItemView";

	public ImageView image;
	public ProgressView progress;
	public TextView message;

	Context context;

	String currentUrl;
	/**
	 * True only after a load has failed. The click listener checks it, so taps during a load or
	 * after a success do nothing.
	 */
	boolean canReload = false;

	public VehicleEvaluationSampleItemView(Context context) {
		super(context);
		init(context, null, 0);
	}

	public VehicleEvaluationSampleItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs, 0);
	}

	public VehicleEvaluationSampleItemView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	void init(Context context, AttributeSet attrs, int defStyle) {
		this.context = context;

		LayoutInflater.from(context).inflate(
				R.layout.vehicle_evaluation_sample_item_view, this);

		image = (ImageView) findViewById(com.rey.material.R.id.image);
		progress = (ProgressView) findViewById(R.id.progress);
		message = (TextView) findViewById(R.id.message);

		progress.setVisibility(View.GONE);
		message.setVisibility(View.GONE);

		// The whole tile acts as the retry target.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (canReload)
					loadImage(currentUrl);
			}
		});

	}

	/**
	 * The progress view stays visible until one of the Picasso callbacks hides it. A new call also
	 * hides any earlier failure message.
	 */
	public void loadImage(String url) {
		Log.e(TAG, "loading url = " + url);

		progress.setVisibility(View.VISIBLE);
		message.setVisibility(View.GONE);

		currentUrl = url;
		canReload = false;

		Picasso.with(context).load(url).into(image, new Callback() {

			@Override
			public void onSuccess() {
				Log.e(TAG, "image loaded");
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				Log.e(TAG, "image not loaded");
				progress.setVisibility(View.GONE);
				message.setVisibility(View.VISIBLE);
				message.setText("Imaginea nu a putut fi incarcata.");
				canReload = true;
			}
		});

	}

}
