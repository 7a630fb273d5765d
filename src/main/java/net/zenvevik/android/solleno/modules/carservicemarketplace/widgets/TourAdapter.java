/*
 * Shows one ViewPager page for each image URL. instantiateItem inflates a page, adds it to the
 * container and gives it, with its URL, to a DownloadImage task. The task fetches the bitmap
 * through getBitmapFromURL on a background thread, then puts it into the page's ImageView on the
 * UI thread. The inflated view is itself the page key, so isViewFromObject and destroyItem work on
 * that view directly.
 */
package net.zenvevik.android.solleno.modules.carservicemarketplace.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quaterio.solleno.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.zenvevik.android.solleno.usercontrols.gallery.ImageScaler;
import net.zenvevik.android.utils.Logger;

public class TourAdapter extends PagerAdapter {

	/**
	 * Filled once from the caller's list in the constructor, so the page count does not follow
	 * later changes to that list.
	 */
	private final List<String> imageUrls = new ArrayList<String>();
	private LayoutInflater inflater;

	private final Context context;

	private final ImageScaler scaler;

	public TourAdapter(List<String> imageUrls, Context context) {
		this.imageUrls.addAll(imageUrls);
		this.context = context;
		DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
		this.scaler = new ImageScaler(metrics.widthPixels, metrics.heightPixels);

		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * One task per page. Its view field must be set before execute, because onPostExecute looks up
	 * the ImageView inside that view.
	 */
	private class DownloadImage extends AsyncTask<String, Void, Bitmap> {
		public View view;
		public int position;

		@Override
		protected Bitmap doInBackground(String... urls) {
			return getBitmapFromURL(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			ImageView iw = (ImageView) view.findViewById(R.id.image_fragment_image);
			iw.setImageBitmap(result);
			super.onPostExecute(result);
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflated without attaching and added explicitly below, so the returned key is the page
		// view rather than the container.
		View itemView = inflater.inflate(R.layout.image_fragment, container, false);
		DownloadImage di = new DownloadImage();
		di.view = itemView;
		di.position = position;

		di.execute(imageUrls.get(position));

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return imageUrls.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * Blocking download, run on the task's background thread. It returns null when the connection
	 * throws an IOException, and BitmapFactory also gives null for undecodable data; onPostExecute
	 * then sets a null bitmap. Once opened, the connection is disconnected on every path.
	 */
	public Bitmap getBitmapFromURL(String src) {
		Bitmap myBitmap;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(src);

			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			try {
				myBitmap = BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}

		} catch (IOException e) {
			myBitmap = null;
			Logger.e(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return myBitmap;
	}
}
