/*
 * Binds notification records to list rows and, on tap, marks one as viewed and opens the screen
 * built for it. getView reuses row views through a ViewHolder kept in the view tag, colors each
 * row by its viewed flag, sets text and icon, and attaches a listener carrying that row's
 * notification. The listener records the viewed state in DBNotifications and on the object, then
 * starts the intent from GCMIntentService.
 */
package com.ixnonia.mstd.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solleno.listadapters.ImageLoader;
import com.solleno.utils.StringUtils;
import com.ixnonia.mstd.models.Notification;
import com.ixnonia.mstd.tables.DBNotifications;
import com.quaterio.solleno.BaseActivity;
import com.quaterio.solleno.GCMIntentService;
import com.quaterio.solleno.R;

import java.util.ArrayList;

import net.zenvevik.android.utils.Logger;

public class NotificationListAdapter extends ArrayAdapter<Notification> {

	private ArrayList<Notification> notificationList;
	private LayoutInflater inflater = null;
	private BaseActivity activity;
	public ImageLoader imageLoader;
	
	public NotificationListAdapter(BaseActivity activity, ArrayList<Notification> notificationList) {
		super(activity, R.layout.promotii, notificationList);
		this.activity = activity;
		this.notificationList = notificationList;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Does nothing until imageLoader is assigned from outside, as this class never sets it.
	 */
	public void clearCache()
	{
		if (imageLoader != null) {
			imageLoader.clearCache();
		}
	}
	
	/**
	 * Holds the item of the latest getView call. Each listener keeps its own reference, so later
	 * binds don't change what an earlier row opens.
	 */
	Notification n;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		n = notificationList.get(position);

		// A row is inflated and given a holder only when no recycled view is passed; a recycled
		// view already carries its holder.
		if (vi == null) {
			vi = inflater.inflate(R.layout.cell_notificare, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_notificare_subtitle = (TextView) vi.findViewById(R.id.tv_notificare_subtitle);
			holder.iv_notificare_image = (ImageView) vi.findViewById(R.id.iv_notificare_image);
			holder.layout = vi;
			vi.setTag(holder);
		}
		// Any binding failure is logged and the row is still returned, possibly showing data from
		// its previous use.
		try {
			if (n != null) {
				ViewHolder holder = (ViewHolder) vi.getTag();
				
				if(n.viewed) {
					vi.setBackgroundResource(R.drawable.background_selected);
				} else {
					vi.setBackgroundResource(R.drawable.background_selected_notificari);
				}
				int type = n.type;
				// The title goes through PackBold and is joined to the message with " - " before
				// FormatEventText renders the line.
				String text = StringUtils.PackBold(n.title) + " - " + n.message;
				holder.tv_notificare_subtitle.setText(StringUtils.FormatEventText(text));
	
				holder.iv_notificare_image.setImageResource(R.drawable.push_general);

				// A fresh listener replaces the old one on each bind, since the row may be reused
				// for another notification.
				holder.layout.setOnClickListener(new NotificareOnClickListener(n, holder.layout, holder.iv_notificare_image));
			}
		} catch(Exception e){
			Logger.e("NotificationListAdapter.getView().exception: " + e.getMessage());
		}
		
		return vi;
	}

	public class ViewHolder {
		public int pos;
		public TextView tv_notificare_subtitle;
		public ImageView iv_notificare_image;
		public View layout;
	}
	
	private class NotificareOnClickListener implements View.OnClickListener {

		private Notification notification;
		private View view;
		private ImageView imageView;
		
		public NotificareOnClickListener(Notification notification, View layout, ImageView imageView) {
			this.notification=notification;
			this.view = layout;
			this.imageView=imageView;
		}

		@Override
		public void onClick(View v) {
			DBNotifications dbNotifications = new DBNotifications();
			dbNotifications.setViewed(notification.entry);
			// Setting the in-memory flag keeps the viewed background when the row is bound again
			// without reloading.
			notification.viewed = true;
			
			view.setBackgroundResource(R.drawable.background_selected);
			imageView.setBackgroundResource(R.drawable.push_general);

			// Every value is passed as a string. page must be set, since its entry is read here.
			Bundle params = new Bundle();
			params.putString("push_type", String.valueOf(notification.type));
			params.putString("push_title", notification.title);
			params.putString("message", notification.message);
			params.putString("page", String.valueOf(notification.page.getEntry()));
			params.putString("push_link", notification.link);

			Intent i=GCMIntentService.createNotification(activity, params);
			// When createNotification returns null, the tap only marks the notification as viewed.
			if(i!=null) {
				activity.startActivity(i);
			}
		}
	}
}
