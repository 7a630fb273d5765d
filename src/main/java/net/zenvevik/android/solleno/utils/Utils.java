/*
 * Static helpers for the app's Android screens: they decode and shrink images from files, streams
 * and content URIs, load and save photos through AsyncUtils, build and start activity intents with
 * one Serializable extra, and mark labels as being in error. Image shrinking runs in two passes: a
 * bounds-only decode fills outWidth/outHeight, then a sample size is chosen and the real decode
 * runs. ShrinkImage goes further: it subsamples and then scales the result through ResizeImage to
 * fit 720x720. The Errors class keeps each label's original colour in the view tag, so setInError
 * and restoreFromError must be called in pairs on the same view.
 */
package net.zenvevik.android.solleno.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.quaterio.solleno.R;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;

import net.zenvevik.android.utils.AsyncUtils;
import net.zenvevik.android.utils.Delegates;
import net.zenvevik.android.utils.Logger;

public class Utils {

	/**
	 * No bounds decode runs here, so outWidth and outHeight still hold their initial values. The
	 * shrinkBitmap overloads therefore switch inJustDecodeBounds back on and recompute
	 * inSampleSize with setShrinkSampleSize after decoding the bounds.
	 */
	public static BitmapFactory.Options getShrinkOptions(int width, int height) {
		BitmapFactory.Options result = new BitmapFactory.Options();
		result.inJustDecodeBounds = true;
		int heightRatio = (int) Math.ceil((float) result.outHeight / height);
		int widthRatio = (int) Math.ceil((float) result.outWidth / width);
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				result.inSampleSize = heightRatio;
			} else {
				result.inSampleSize = widthRatio;
			}
		}
		result.inJustDecodeBounds = false;
		return result;
	}

	public static void showToast(Context context, String text) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * The first decodeFile only fills the bounds, so its return value is ignored. The second
	 * decodeFile returns the subsampled bitmap.
	 */
	public static Bitmap shrinkBitmap(String file, int width, int height) {
		BitmapFactory.Options bmpFactoryOptions = getShrinkOptions(width, height);
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);
		setShrinkSampleSize(bmpFactoryOptions, width, height);
		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}

	/**
	 * The stream is read into memory once, because the two-pass decode needs the same bytes twice.
	 * Returns null if reading fails.
	 */
	public static Bitmap shrinkBitmap(InputStream inputStream, int width, int height) {
		BitmapFactory.Options bmpFactoryOptions = getShrinkOptions(width, height);
		byte[] data = readAll(inputStream);
		if (data == null)
			return null;
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);
		setShrinkSampleSize(bmpFactoryOptions, width, height);
		return BitmapFactory.decodeByteArray(data, 0, data.length, bmpFactoryOptions);
	}

	/**
	 * The larger ratio wins, so both sides end up within the target size. Example: a 2000x1000
	 * image with a 500x500 target gives heightRatio 2 and widthRatio 4, so inSampleSize is 4. The
	 * outer max(1, …) keeps images already smaller than the target at full size.
	 */
	private static void setShrinkSampleSize(BitmapFactory.Options options, int width, int height) {
		int heightRatio = (int) Math.ceil((float) options.outHeight / height);
		int widthRatio = (int) Math.ceil((float) options.outWidth / width);
		options.inSampleSize = Math.max(1, Math.max(heightRatio, widthRatio));
		options.inJustDecodeBounds = false;
	}

	/**
	 * Reads until end of stream in 8192-byte chunks. The caller still owns the stream and must
	 * close it.
	 */
	private static byte[] readAll(InputStream inputStream) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		try {
			int count;
			while ((count = inputStream.read(chunk)) != -1) {
				buffer.write(chunk, 0, count);
			}
		} catch (IOException e) {
			Logger.e(e);
			return null;
		}
		return buffer.toByteArray();
	}

	/**
	 * Comparator helper that puts keepOnTop first, ignoring case, and orders everything else
	 * case-insensitively. When both sides match keepOnTop, the lhs check runs first and returns
	 * -1.
	 */
	public static int compareStringsAndKeepOnTop(String lhs, String rhs, String keepOnTop) {
		if (lhs.compareToIgnoreCase(keepOnTop) == 0)
			return -1;
		if (rhs.compareToIgnoreCase(keepOnTop) == 0)
			return 1;
		return lhs.compareToIgnoreCase(rhs);
	}

	/**
	 * Returns null when the URI is rejected, the bounds decode reports no size, or any exception
	 * is caught.
	 */
	public static Bitmap ShrinkImage(Context context, final Uri imageUri){
		Bitmap image = null;
		try {
			if(imageUri.getPath()=="") throw new FileNotFoundException();
			if(imageUri.toString().contains("com.google.android.gallery3d")){
				throw new FileNotFoundException();
				}
			InputStream inputStream = context.getContentResolver().openInputStream(imageUri);
			
			final int bigHeight = 720, bigWidth = 720;
 			
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			// A non-positive size means the bounds decode failed, so no second decode runs and the
			// method returns null.
			if(options.outHeight > 0 && options.outWidth > 0) {
			inputStream = context.getContentResolver().openInputStream(imageUri);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 2;
			// The sample size grows while both subsampled sides still exceed 720. The decrement
			// then steps back one, so the decoded bitmap stays at least that large before scaling.
			// Example: 3000x2000 stops the loop at 3 and decodes at 2, giving 1500x1000. A 600x400
			// image never enters the loop and drops to 1.
			while(options.outWidth / options.inSampleSize > bigWidth && options.outHeight / options.inSampleSize > bigHeight){
				options.inSampleSize++;
			}
			options.inSampleSize--;
			Bitmap bmp = BitmapFactory.decodeStream(inputStream, null, options);
			inputStream.close();
			HashMap<String, Double> photo = new HashMap<String, Double>();
			photo.put("width", (double)bmp.getWidth());
			photo.put("height", (double)bmp.getHeight());
			// Scales the decoded size to fit 720x720 and keeps the aspect ratio. The example
			// 1500x1000 becomes 720x480.
			photo = ResizeImage(photo, bigWidth, bigHeight);
			
			image =  Bitmap.createScaledBitmap(bmp, (int)Math.ceil(photo.get("width")), (int)Math.ceil(photo.get("height")), false);
			// The intermediate full-sample bitmap is released once the scaled copy exists.
			bmp.recycle();
			}
		} catch (FileNotFoundException e) {
			// missing or unsupported source: no image
		} catch (IOException e) {
			Logger.e(context, e);
		} catch (Exception e){
			Logger.e(context, e);
		}
		return image;
	}
	/**
	 * The save runs inside AsyncUtils.executeAsync. Encoding uses PNG, which is lossless, so the
	 * quality argument 0 has no effect. Open failures are only logged, and the stream is closed in
	 * finally.
	 */
	public static void savePhotoAsync(final Context context, final Bitmap bmp, final Uri saveTo){
		AsyncUtils.executeAsync(new Delegates.Action0() {
			@Override
			public void run() {
				OutputStream outputStream = null;
				try {
					outputStream = context.getContentResolver().openOutputStream(saveTo);
					bmp.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
				} catch (FileNotFoundException e) {
					Logger.e(e);
				} finally {
					if(outputStream != null){
						try {
							outputStream.close();
						} catch (IOException e) {
							Logger.e(e);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Clamps the width first and then the height, recomputing the aspect ratio between the two
	 * steps. Example: 1000x2000 keeps its width, then the height clamps to 720 and the width
	 * becomes 360.
	 */
	private static HashMap<String, Double> ResizeImage(HashMap<String, Double> image, double maxWidth, double maxHeight){
		double srcWidth = image.get("width");
		double srcHeight = image.get("height");
		
		HashMap<String, Double> result = new HashMap<String, Double>();
		
		double resizeWidth = srcWidth;
		double resizeHeight = srcHeight;
		double aspect = resizeWidth/resizeHeight;
		if(resizeWidth > maxWidth){
			resizeWidth = maxWidth;
			resizeHeight = resizeWidth/aspect;
		}
		if(resizeHeight > maxHeight){
			aspect = resizeWidth/resizeHeight;
			resizeHeight = maxHeight;
			resizeWidth = resizeHeight*aspect;
		}
		result.put("width", resizeWidth);
		result.put("height", resizeHeight);
		return result;
	}
	
	/**
	 * The pre action, the background load and the post callback that receives the bitmap, possibly
	 * null, are all handed to AsyncUtils.executeAsync.
	 */
	public static void loadPhotoAsync(Delegates.Action0 pre, Delegates.Action1<Bitmap> post, final Context context, final Uri loadFrom, final boolean shrink){
		AsyncUtils.executeAsync(pre, new Delegates.Function0<Bitmap>() {
			@Override
			public Bitmap run() {
				return loadBitmap(shrink, context, loadFrom);
			}
		}, post);
	}
	
	/**
	 * With shrink set, decoding goes through ShrinkImage. Without it, the full-size stream is
	 * decoded, and a missing source is logged and yields null.
	 */
	private static Bitmap loadBitmap(boolean shrink, Context context, Uri loadFrom){
		Bitmap bitmap = null;
		if(shrink){
			bitmap = ShrinkImage(context, loadFrom);
		} else {
			InputStream inputStream = null;
			try {
				inputStream = context.getContentResolver().openInputStream(loadFrom);
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (FileNotFoundException e) {
				Logger.e(e);
			} finally{
				if(inputStream != null){
					try {
						inputStream.close();
					} catch (IOException e) {
						Logger.e(e);
					}
				}
			}
		}
		return bitmap;
	}
	
	public static void toggleViewsVisibility(View toInvisible, View toVisible){
		toInvisible.setVisibility(View.INVISIBLE);
		toVisible.setVisibility(View.VISIBLE);
	}
	
	public static void startActivity0(Context context, Class<?> activityClass) {
		Intent intent = new Intent(context, activityClass);
		context.startActivity(intent);
	}
	
	public static <T extends Serializable> Intent createIntent1(Context context, Class<?> activityClass, String argName, T arg) {
		Intent intent = new Intent(context, activityClass);
		intent.putExtra(argName, arg);
		return intent;
	}
	
	public static <T extends Serializable> void startActivity1(Context context, Class<?> activityClass, String argName, T arg) {
		Intent intent = createIntent1(context, activityClass, argName, arg);
		context.startActivity(intent);
	}
	
	public static <T extends Serializable> void startActivityForResult1(Activity parentActivity, Class<?> activityClass, String argName, T arg, int requestCode) {
		Intent intent = createIntent1(parentActivity, activityClass, argName, arg);
		parentActivity.startActivityForResult(intent, requestCode);
	}
	
	public static Intent createIntentWithSerializable1(Context context, Class<?> activityClass, String argName, Serializable arg) {
		Intent intent = new Intent(context, activityClass);
		Bundle extras = new Bundle();
		extras.putSerializable(argName, arg);
		intent.putExtras(extras);
		return intent;
	}

	public static void startActivityWithSerializable(Context context, Class<?> activityClass, String argName, Serializable arg) {
		Intent intent = createIntentWithSerializable1(context, activityClass, argName, arg);
		context.startActivity(intent);
	}
	
	/**
	 * Sums getTop up the parent chain until the parent's class is exactly ScrollView; subclasses
	 * do not stop the walk. The view must have such an ancestor, or the cast of a non-View parent
	 * throws.
	 */
	public static int getTopToScrollView(View view) {
		int topSize = 0;
		topSize += view.getTop();
		if (view.getParent().getClass() != ScrollView.class) {
			topSize += getTopToScrollView((View) view.getParent());
		}
		return topSize;
	}
	
	public static class Errors {

		/**
		 * Used only to look up the error colour resource.
		 */
		private Context context;
		
		public Errors(Context context) {
			this.context = context;
		}
		
		/**
		 * The tag doubles as an "in error" flag. Because the original colour is saved only when
		 * the tag is empty, repeated calls keep the first saved colour. Any other use of the
		 * view's tag would disturb this.
		 */
		public void setInError(TextView errorLabel) {
			if (errorLabel.getTag() == null) {
				int errorColor = context.getResources().getColor(R.color.label_Error);
				int originalColor = errorLabel.getCurrentTextColor();
				errorLabel.setTextColor(errorColor);
				errorLabel.setTypeface(null, Typeface.BOLD);
				errorLabel.setTag(Integer.valueOf(originalColor));	
			}
		}

		public void restoreFromError(TextView errorLabel) {
			Object originalColorObject = errorLabel.getTag();
			if (originalColorObject != null) {
				int originalColor = (Integer) originalColorObject;
				errorLabel.setTextColor(originalColor);
				errorLabel.setTypeface(null, Typeface.NORMAL);	
				errorLabel.setTag(null);	
			}
		}

		/**
		 * Same restore logic as the TextView overload. An EditText is a TextView, so this overload
		 * is picked when the argument's static type is EditText.
		 */
		public void restoreFromError(EditText errorLabel) {
			Object originalColorObject = errorLabel.getTag();
			if (originalColorObject != null) {
				int originalColor = (Integer) originalColorObject;
				errorLabel.setTextColor(originalColor);
				errorLabel.setTypeface(null, Typeface.NORMAL);	
				errorLabel.setTag(null);	
			}
		}
	}
}
