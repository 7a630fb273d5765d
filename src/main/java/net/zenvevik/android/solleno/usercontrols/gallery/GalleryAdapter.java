package net.zenvevik.android.solleno.usercontrols.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter with one page per picture stored on the device (local file paths, as kept by
 * DBMasinaPictures and DBServicePictures). Each picture is decoded down to the screen size.
 */
public class GalleryAdapter extends PagerAdapter {

    /**
     * Own copy of the paths, so later changes to the caller's list do not change the page count.
     */
    private final List<String> imagePaths = new ArrayList<String>();
    private final Context context;
    private final ImageScaler scaler;
    private final int maxWidth;
    private final int maxHeight;

    public GalleryAdapter(List<String> imagePaths, Context context) {
        if (imagePaths != null) {
            for (String path : imagePaths) {
                if (path != null && !path.isEmpty()) {
                    this.imagePaths.add(path);
                }
            }
        }
        this.context = context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.maxWidth = Math.max(1, metrics.widthPixels);
        this.maxHeight = Math.max(1, metrics.heightPixels);
        this.scaler = new ImageScaler(maxWidth, maxHeight);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        Bitmap bitmap = decode(imagePaths.get(position));
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }

        container.addView(imageView);
        return imageView;
    }

    /**
     * Reads the picture at a size close to the screen first (so large photos do not fill the
     * memory), then fits it to the screen. Returns null when the file cannot be decoded.
     */
    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (bounds.outWidth / (options.inSampleSize * 2) >= maxWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= maxHeight) {
            options.inSampleSize *= 2;
        }

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        return scaler.run(bitmap);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
