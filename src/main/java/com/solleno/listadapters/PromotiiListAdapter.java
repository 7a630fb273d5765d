/*
 * Binds each promotion in the list to a row that shows its short title, a distance in km rounded
 * to one decimal, a description cut to five lines with an ellipsis, and an image handed to the
 * image loader together with a progress bar. Rows are reused through a view holder kept in the
 * row's tag. Tapping a row opens the location detail screen with the promotion's location id,
 * distance and title, plus the coordinates passed in at construction.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.serviceObjects.Promotie;
import com.solleno.utils.MyDialog;
import com.solleno.utils.TextViewMultilineEllipse;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.DescriereLocatieActivity;
import com.quaterio.solleno.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PromotiiListAdapter extends ArrayAdapter<Promotie> {
	public ImageLoader imageLoader;
	private BaseActivity activity;
	private ArrayList<Promotie> list;

	/**
	 * These are read when a row is tapped, not when it is bound, so a value changed after
	 * construction is the one sent on the next tap.
	 */
	public String latitude;
	public String longitude;

	private LayoutInflater inflater = null;
	/**
	 * Every getView call overwrites this shared field first. Each click listener captures the
	 * object itself, so a row keeps its own promotion after later calls change this field.
	 */
	Promotie Promotie;
	String putere;

	public PromotiiListAdapter(BaseActivity a, ArrayList<Promotie> list, String lat, String longt) {
		super(a, R.layout.promotii, list);
		activity = a;
		this.list = list;
		this.latitude = lat;
		this.longitude = longt;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = new ImageLoader(activity);
	}

	public void clearCache() {
		if (imageLoader != null)
			imageLoader.clearCache();
	}

	/**
	 * new BigDecimal(double) holds the exact binary value of the double, so rounding acts on the
	 * stored value rather than on the written decimal digits. precision is the number of decimal
	 * places kept.
	 */
	public static double round(double unrounded, int precision, int roundingMode) {
        BigDecimal bd = new BigDecimal(unrounded);
        BigDecimal rounded = bd.setScale(precision, roundingMode);
        return rounded.doubleValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		Promotie=list.get(position);
		ViewHolder viewHolder = null;

		if (view == null) {
			view = inflater.inflate(R.layout.cell_promotii_layout, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_cell_locatii_categorii_distanta = (TextView) view.findViewById(R.id.tv_cell_locatii_categorii_distanta);
			viewHolder.title = (TextView) view.findViewById(R.id.tv_locatii_categorii_titlu);

			viewHolder.ll_texts = (LinearLayout) view.findViewById(R.id.ll_texts);

			// The description view is built in code and added to ll_texts only when a row is
			// inflated. Recycled rows reach it through the holder, so it is never added twice to
			// the same row.
			viewHolder.tv_locatii_categorii_descriere = new TextViewMultilineEllipse(activity);
			viewHolder.tv_locatii_categorii_descriere.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			viewHolder.tv_locatii_categorii_descriere.setEllipsis("...");

			Display display = activity.getWindowManager().getDefaultDisplay();
			int width = display.getWidth();

			// Text size depends on display width in pixels. A width of exactly 320 gives 16 and
			// 480 or more gives 24. Any other width, for example 400, keeps the view's default
			// size.
			if (width == 320)
				viewHolder.tv_locatii_categorii_descriere.setTextSize(16);
			if (width >= 480)
				viewHolder.tv_locatii_categorii_descriere.setTextSize(24);

			viewHolder.tv_locatii_categorii_descriere.setMaxLines(5);

			viewHolder.ll_texts.addView(viewHolder.tv_locatii_categorii_descriere);

			viewHolder.pb_cell_locatii_categorii_loadingImage = (ProgressBar) view.findViewById(R.id.pb_cell_locatii_categorii_loadingImage);

			viewHolder.iv_imagine = (ImageView) view.findViewById(R.id.iv_cell_locatii_categorii_poza);
			viewHolder.iv_imagine.setTag(Promotie.getImage().toString());
			viewHolder.layout = (View) view;
			view.setTag(viewHolder);
		}
		// Any other failure while binding shows an error dialog and leaves the row partly filled.
		try {	
		if(Promotie!=null){
		// The holder is read back from the tag for both new and recycled rows, which is why the
		// tag is set right after inflation.
		viewHolder = (ViewHolder) view.getTag();

		viewHolder.title.setText(Promotie.getShort_title());

		String d = Promotie.getDistance();
		double distanta_rotunjita = 0;
		double dist=0;
		// A distance string that parses as a double is shown rounded. Example: "3.25" is shown as
		// "3.2 km". A missing or non-numeric distance leaves the distance text empty.
		try {
		dist=Double.parseDouble(d);
		// A whole distance such as "12" is shown as "12.0 km", because concatenating a double
		// always prints at least one decimal.
		distanta_rotunjita=round(dist, 1, BigDecimal.ROUND_HALF_EVEN);
				
		viewHolder.tv_cell_locatii_categorii_distanta.setText(distanta_rotunjita + " km");
		} catch (NumberFormatException nfe) {
			viewHolder.tv_cell_locatii_categorii_distanta.setText("");
		} catch (NullPointerException npe) {
			viewHolder.tv_cell_locatii_categorii_distanta.setText("");
		}
		viewHolder.tv_locatii_categorii_descriere.setText(Promotie.getDescription());

		// A new listener is set on every bind and replaces the one a recycled row had for its
		// earlier promotion.
		viewHolder.layout.setOnClickListener(new PromotieOnClickListener(Promotie));
		
		// The tag is reset on every bind because a recycled row still carries the image string of
		// the promotion it showed before.
		viewHolder.iv_imagine.setTag(Promotie.getImage().toString());
		imageLoader.DisplayImage(Promotie.getImage(), activity, viewHolder.iv_imagine, viewHolder.pb_cell_locatii_categorii_loadingImage);
		}
		} catch (Exception e) {
			e.printStackTrace();
			MyDialog.showError(activity, e);
		}

		return view;
	}

	public class ViewHolder {
		public TextView tv_cell_locatii_categorii_distanta;
		public TextViewMultilineEllipse tv_locatii_categorii_descriere;
		public TextView title;

		public LinearLayout ll_texts;
		public View layout;

		public ProgressBar pb_cell_locatii_categorii_loadingImage;
		public int pos;
		public ImageView iv_imagine;
	}

	private class PromotieOnClickListener implements View.OnClickListener {

		private Promotie promotie;
		
		
		public PromotieOnClickListener(Promotie promotie) {
			this.promotie = promotie;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, DescriereLocatieActivity.class);

			// The location id must be integer text, or parseInt throws inside this click handler,
			// where nothing catches it.
			intent.putExtra("locatieid", Integer.parseInt(promotie.getId_location()));
			// The raw distance string is sent, not the rounded value shown in the row.
			intent.putExtra("distaceTo", promotie.getDistance());

			intent.putExtra("promotieTitlu", promotie.getTitle());

			String currentLat = latitude;
			String currentLon = longitude;

			// This static field is assigned before the screen starts, so the detail screen can
			// reach the activity that opened it.
			DescriereLocatieActivity.activity = activity;

			intent.putExtra("yourPositionLatitude", currentLat);
			intent.putExtra("yourPositionLongitude", currentLon);
			intent.putExtra("promotieDeschisa", true);
			activity.analyticsUtils.trackUiAction("promo_listing_"+promotie.getId());
			activity.startActivity(intent);

		}
	}

}
