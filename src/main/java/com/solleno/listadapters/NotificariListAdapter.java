/*
 * Binds Notificare items to list rows: the background shows whether an item was viewed, and the
 * numeric type, 1 to 7, picks the icon and how title and message are joined. Each bound row gets a
 * NotificareOnClickListener. On click it marks the item viewed in the activity's database, updates
 * the row's look and opens the screen for that type, passing idForType in a type-specific extra.
 * Errors while binding are shown in a dialog, and the row is still returned.
 */
package com.solleno.listadapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleno.holders.Notificare;
import com.solleno.serviceObjects.CategoriiDeLocatii;
import com.solleno.storage.Storage;
import com.solleno.utils.MyDialog;
import com.solleno.utils.StringUtils;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.DescriereVehiculActivity;
import com.quaterio.solleno.PromotiiActivity;
import com.quaterio.solleno.R;
import com.quaterio.solleno.RezultateCautareActivity;
import com.quaterio.solleno.ServiceInArea;

import java.util.ArrayList;

import net.zenvevik.android.solleno.Preferences;
import net.zenvevik.android.solleno.activity.EventDetailsActivity_;
import net.zenvevik.android.solleno.activity.EventListActivity_;
import net.zenvevik.android.utils.Logger;

public class NotificariListAdapter extends ArrayAdapter<Notificare> {
	public String latitude;
	public String longitude;
	private LayoutInflater inflater = null;

	/**
	 * Scratch field holding the item of the row being bound; each listener keeps its own
	 * reference, so later binds do not change what an earlier row's click opens.
	 */
	Notificare Notificare;
	public ArrayList<View> views;
	public ArrayList<ImageView> imageViews;
	String putere;
	/**
	 * clearCache does nothing while this is null.
	 */
	public ImageLoader imageLoader;
	private ArrayList<Notificare> list;
	private BaseActivity activity;

	public NotificariListAdapter(BaseActivity a, ArrayList<Notificare> list) {
		// getView inflates cell_notificare itself and never calls super.getView, so the layout id
		// passed here is not used for rows.
		super(a, R.layout.promotii, list);
		activity = a;
		this.list = list;
	    inflater = (LayoutInflater) activity
		     .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


	}

	public void clearCache() {

		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}

	public class ViewHolder 
	{
		public TextView tv_notificare_subtitle;
		public ImageView iv_notificare_image;
		public View layout;
		public int pos;
	}

	/** Builds the row view for the notification at the given position */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View v = convertView;

		Notificare = list.get(position);

		// Only a new view gets a ViewHolder; a recycled view already carries one in its tag, which
		// the bind below reads in both cases.
		if (v == null) {

			 v = inflater.inflate(R.layout.cell_notificare, null);

			 holder = new ViewHolder();
			 
			 holder.tv_notificare_subtitle = (TextView) v.findViewById(R.id.tv_notificare_subtitle);
			 holder.iv_notificare_image = (ImageView) v.findViewById(R.id.iv_notificare_image);
			 
			 holder.layout = v;
			 v.setTag(holder);
		}

		try {

			if (Notificare != null) {
				holder = (ViewHolder) v.getTag();
				// Cleared first so a recycled row does not keep the previous item's listener if
				// binding fails before the new one is set.
				holder.layout.setOnClickListener(null);
				
				// Set on every bind in both branches, since a recycled view keeps whatever
				// background it had.
				if (Notificare.getViewed()==1){
					v.setBackgroundResource(R.drawable.background_selected);
				}
				else{
					v.setBackgroundResource(R.drawable.background_selected_notificari);
				}

				// Types 1 to 6 all show the bold title, a dash and the message, and differ only in
				// icon. The type string is parsed at each check, so a non-numeric value throws and
				// reaches the error dialog. A type outside 1 to 7 leaves the recycled row's old
				// text and icon.
				if (Integer.parseInt(Notificare.getType())==1){
					String message=Notificare.getMessage();				
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+message));
					holder.iv_notificare_image.setImageResource(R.drawable.push_general);
				}
				if (Integer.parseInt(Notificare.getType())==2){
					String message=Notificare.getMessage();				
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+message));
					holder.iv_notificare_image.setImageResource(R.drawable.push_promo);
				}
				if (Integer.parseInt(Notificare.getType())==3){
					String message=Notificare.getMessage();				
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+message));
					holder.iv_notificare_image.setImageResource(R.drawable.push_new_categ);
				}
				if (Integer.parseInt(Notificare.getType())==4){
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+Notificare.getMessage()));
					holder.iv_notificare_image.setImageResource(R.drawable.push_cautare_salvata);
				}
				if (Integer.parseInt(Notificare.getType())==5){
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+Notificare.getMessage()));
					holder.iv_notificare_image.setImageResource(R.drawable.push_auto_salvat);
				}
				if (Integer.parseInt(Notificare.getType())==6){
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(StringUtils.PackBold(Notificare.getTitle())+" - "+Notificare.getMessage()));
					holder.iv_notificare_image.setImageResource(R.drawable.push_new_vers);
				}

				// Type 7 drops the dash when the message is empty: title T with an empty message
				// gives PackBold(T) alone, while message M gives PackBold(T) + " - " + M.
				if (Integer.parseInt(Notificare.getType())==7){
					String message=StringUtils.PackBold(Notificare.getTitle());
					if (!Notificare.getMessage().isEmpty()){
						message+= " - "+Notificare.getMessage();
					}
					holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(message));
					holder.iv_notificare_image.setImageResource(R.drawable.push_general);
				}





				holder.layout.setOnClickListener(new NotificareOnClickListener(Notificare,holder.layout,holder.iv_notificare_image));
			}


		} catch (Exception e) {
			// Any failure while binding, including a bad type, is reported to the user, and the
			// possibly half-bound row is still returned.
			e.printStackTrace();
			MyDialog.showError(activity, e);
		}
		return v;

	}
	/** Marks the notification as viewed and opens the screen matching its type */
	private class NotificareOnClickListener implements View.OnClickListener {

		/**
		 * Captured at bind time so the click acts on this row's item even after the adapter's
		 * Notificare field moves on.
		 */
		private Notificare notificare;
		private View view;
		private ImageView imageView;
		public NotificareOnClickListener(Notificare notificare,View view,ImageView iv) {
			this.notificare = notificare;
			this.view=view;
			this.imageView=iv;
		}
		/**
		 * The database is updated before any navigation, and the row background switches at once
		 * so it reads as viewed without a rebind.
		 */
		@Override
		public void onClick(View v) {


			
			((BaseActivity) activity).db.updateNotificare(notificare.getId());
			
			view.setBackgroundResource(R.drawable.background_selected);
			
			// Type 1 only resets the icon and opens nothing.
			if (Integer.parseInt(notificare.getType())==1){
				imageView.setBackgroundResource(R.drawable.push_general);
			}

			if (Integer.parseInt(notificare.getType())==2){
				imageView.setBackgroundResource(R.drawable.push_promo);

				// Type 2 opens PromotiiActivity with from_notification set to 1.
				Intent intent = new Intent(activity, PromotiiActivity.class);
				intent.putExtra("from_notification", 1);
				
				
				
				((BaseActivity) activity).startActivity(intent);
			}

			// Type 3 acts only with a non-empty idForType, which must parse as an int for
			// locatieid. The title extra starts as "Categorie noua" and is replaced by the title
			// of any category in Storage.locatii whose id equals idForType; with several matches,
			// the last one wins.
			if (Integer.parseInt(notificare.getType())==3 && notificare.getIdForType()!=null && !notificare.getIdForType().equals("")){
				imageView.setBackgroundResource(R.drawable.push_new_categ);


				
				Intent intent = new Intent(activity, ServiceInArea.class);
				intent.putExtra("locatieid", Integer.parseInt(notificare.getIdForType()));
				intent.putExtra("getTitle", "Categorie noua");
				
				if (Storage.locatii!=null){
					for (CategoriiDeLocatii categorie : Storage.locatii){
						if (categorie!=null && categorie.getId().equals(notificare.getIdForType())){
							intent.putExtra("getTitle", categorie.getTitle());
						}

					}
				}
				
				activity.startActivity(intent);


			}


			

			if (Integer.parseInt(notificare.getType())==4) {
				
				imageView.setBackgroundResource(R.drawable.icon_cautare_salvata_inactive);
				imageView.setBackgroundResource(R.drawable.push_cautare_salvata);

				// Type 4 passes idForType unparsed as parametriId, with dinNotificare set to 1.
				Intent mIntent = new Intent(activity, RezultateCautareActivity.class);
				mIntent.putExtra("parametriId", notificare.getIdForType());
				mIntent.putExtra("dinNotificare", 1);
				activity.startActivity(mIntent);
            }
			

			if (Integer.parseInt(notificare.getType())==5) {

				imageView.setBackgroundResource(R.drawable.push_auto_salvat);
               
				
				// Type 5 passes idForType as idAnunt, with empty descriere and date and
				// butonSalveaza false.
				Intent myIntent = new Intent(activity, DescriereVehiculActivity.class);
				myIntent.putExtra("from_notifications", true);
				myIntent.putExtra("idAnunt", notificare.getIdForType());
				myIntent.putExtra("descriere", "");
				myIntent.putExtra("butonSalveaza", false);
				myIntent.putExtra("date", "");

				activity.startActivity(myIntent);
            }
			
			if (Integer.parseInt(notificare.getType())==6) {

				imageView.setBackgroundResource(R.drawable.push_new_vers);

				// Type 6 opens the app's store listing through a market URI; if starting that
				// throws, for example when no activity handles the scheme, it retries with a web
				// URI for the same package.
				try{

					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + "com.quaterio.solleno")));

				}
				catch(Exception e){

					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + "com.quaterio.solleno")));
				}

            }
			
			if (Integer.parseInt(notificare.getType()) == 7) {

				imageView.setBackgroundResource(R.drawable.push_general);

				Logger.i("masinamea", notificare.getIdForType());

                // Type 7: a car id of -1 opens the event details for idForType parsed as a long,
                // and any other id is stored as the current vehicle in Preferences before the
                // event list opens.
                if (notificare.getCarID() == -1){
                    EventDetailsActivity_.intent(activity)
                            .eventId(Long.parseLong(notificare.getIdForType()))
                            .start();
                }else{
                    Preferences prefs = new Preferences(getContext());
				    prefs.setCurrentVehicleId(notificare.getCarID());

				    EventListActivity_.intent(activity).start();
                }
            }

		}
	}
	
	
	
	

	
}
