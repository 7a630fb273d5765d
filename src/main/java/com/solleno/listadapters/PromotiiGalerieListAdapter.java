/*
 * Binds Promotie items to gallery rows with a title, a description, a validity period line and an
 * image. The period line reformats the date part of start and end, and appears only when an end
 * value exists. The image view's tag is set to the image URL, and the adapter's ImageLoader is
 * asked to fill it, along with the row's progress bar. Any exception during binding is ignored,
 * and the row is returned as it stands.
 */
package com.solleno.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solleno.serviceObjects.Promotie;
import com.quaterio.solleno.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class PromotiiGalerieListAdapter extends ArrayAdapter<Promotie> {

	private LayoutInflater inflater = null;

	Promotie promotie;
	String putere;
	public ImageLoader imageLoader;
	private ArrayList<Promotie> list;
	private Activity activity;

	public PromotiiGalerieListAdapter(Activity a, ArrayList<Promotie> list) {
		// getView inflates cell_promotie itself and does not call super.getView, so this layout id
		// is not used for rows.
		super(a, R.layout.harta_locatie, list);
		activity = a;
		this.list = list;
	    inflater = (LayoutInflater) activity
		     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // One loader per adapter; clearCache forwards to it.
	    imageLoader = new ImageLoader(activity);


	}

	public void clearCache() {

		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
	
	  
	

	public class ViewHolder 
	{
		public TextView tv_promotie_titlu;
		public TextView tv_promotie_descriere;
		public TextView tv_promotie_durata;
		public ImageView iv_promotie_imagine;
		public ProgressBar pb_promotie;
		public View layout;
		public int pos;
	}

	/** Builds the row view for the promotion at the given position */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;
		
		promotie = list.get(position);

		// Only new views are set up here; a recycled view brings its holder in the tag and already
		// has its top separator hidden.
		if (v == null) {
			
			 v = inflater.inflate(R.layout.cell_promotie, null);


			 holder = new ViewHolder();
			 
			 ImageView iv_separator_top = (ImageView) v.findViewById(R.id.iv_cell_promotie_separator_top);
			 iv_separator_top.setVisibility(View.GONE);

			 
			 
			 holder.tv_promotie_titlu = (TextView) v.findViewById(R.id.tv_promotie_titlu);
			 holder.tv_promotie_descriere = (TextView) v.findViewById(R.id.tv_promotie_descriere);
			 holder.tv_promotie_durata = (TextView) v.findViewById(R.id.tv_promotie_durata);
			 holder.iv_promotie_imagine = (ImageView) v.findViewById(R.id.iv_promotie_imagine);
			 holder.pb_promotie = (ProgressBar) v.findViewById(R.id.pb_promotie);
			 
			 holder.layout = v;
			 v.setTag(holder);
		}

		try {

			if (promotie != null) {
				holder = (ViewHolder) v.getTag();

				holder.tv_promotie_titlu.setText(promotie.getTitle());
				holder.tv_promotie_descriere.setText(promotie.getDescription());

				// The part of start and end values before the first space (or the whole value) is
				// read as yyyy-MM-dd and shown as dd MMM yyyy with Romanian month names.
				String startdate="";
				String enddate="";

				// A null start leaves startdate empty, so the period line then has nothing before
				// the dash.
				if (promotie.getStart()!=null){
					// Without a space, the whole value is used.
					startdate = promotie.getStart().split(" ")[0];
					
					Locale l=new Locale("ro","RO");
					SimpleDateFormat fromUser = new SimpleDateFormat("dd MMM yyyy",l);
					SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",l);

					
					String reformattedStr="";
					try {
				    // A value that does not parse as yyyy-MM-dd leaves reformattedStr empty, so
				    // that date shows as nothing rather than as the raw text.
				    reformattedStr = fromUser.format(myFormat.parse(startdate));
				
					}
					catch (ParseException e) {

						
					}
				    
				    startdate= reformattedStr;
				}

				if (promotie.getEnd()!=null){
					enddate = promotie.getEnd().split(" ")[0];
					
					Locale l=new Locale("ro","RO");
					SimpleDateFormat fromUser = new SimpleDateFormat("dd MMM yyyy",l);
					SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",l);

					
					
					String reformattedStr="";
					try {
				    reformattedStr = fromUser.format(myFormat.parse(enddate));
					}
					catch (ParseException e) {
						
					}
				    enddate = reformattedStr;
					// Set only when an end date exists; otherwise the text is cleared.
					holder.tv_promotie_durata.setText("Promotie este valabila in perioada:"+startdate+" - "+enddate);
				} else {
					holder.tv_promotie_durata.setText("");
				}

				// The tag is set on every bind, since a recycled view still holds the previous
				// row's URL.
				holder.iv_promotie_imagine.setTag(promotie.getImage());
				imageLoader.DisplayImage(promotie.getImage(), activity,
						holder.iv_promotie_imagine,holder.pb_promotie);


			}


		} catch (Exception e) {

			
		}
		// Returned even when binding threw, so an error leaves the row partly filled with no
		// message.
		return v;

	}
	
}
