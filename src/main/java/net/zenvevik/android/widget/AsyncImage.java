package net.zenvevik.android.widget;

import com.squareup.picasso.Transformation;

/**
 * Async image loading wrapper.
 *
 */
public class AsyncImage {

	/**
	 * Public mutable fields. A resource id of 0 is what the one-argument constructor uses for no
	 * default or error image.
	 */
	public String url;
	public int defaultResId;
	public int errorResId;
	public Transformation transformation = null;
			
	/**
	 * Async image loading wrapper.
	 * @param url Image url.
	 * @param defaultResId resId for the default image.
	 * @param errorResId resId for the error image.
	 */
	public AsyncImage(String url, int defaultResId, int errorResId) {
		this.url = url;
		this.errorResId = errorResId;
		this.defaultResId = defaultResId;
	}
	
	/**
	 * Async image loading wrapper with no default image. 
	 * @param url Image url.
	 */
	public AsyncImage(String url) {
		this(url, 0, 0);
	}

	/**
	 * Async image loading wrapper that uses the same image as error image. 
	 * @param url Image url.
	 * @param defaultResId resId for the default image.
	 */
	public AsyncImage(String url, int defaultResId) {
		// The default image also serves as the error image.
		this(url, defaultResId, defaultResId);
	}

	/**
	 * Returns this so it can be chained after a constructor. Passing null clears the
	 * transformation.
	 */
	public AsyncImage transform(Transformation transformation) {
		this.transformation = transformation;
		return this;
	}
}
