package com.solleno.listadapters;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Shows remote images in image views, through ImageLoaderV3: each call counts as the next position,
 * so the oldest images leave the memory cache first.
 */
public class ImageLoader {
	private final ImageLoaderV3 loader;
	private int position;

	public ImageLoader(Activity activity) {
		loader = new ImageLoaderV3(activity);
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView, ProgressBar progressBar) {
		loader.displayImage(url, imageView, progressBar, ++position);
	}

	/** Stops the downloads and frees the images; the loader is not used after this. */
	public void clearCache() {
		loader.stopThreadsAndClean();
	}
}
