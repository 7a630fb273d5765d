/*
 * Scales a bitmap to fit inside a design width and height while keeping its aspect ratio, exposed
 * as a Bitmap-to-Bitmap function.
 */
package net.zenvevik.android.solleno.usercontrols.gallery;

import android.graphics.Bitmap;

import net.zenvevik.android.utils.Delegates;

public class ImageScaler implements Delegates.Function1<Bitmap, Bitmap>{
    private int designHeight;
    private int designWidth;
    private boolean filter;


    public ImageScaler(int designWidth, int designHeight, boolean filter) {
        this.designHeight = designHeight;
        this.designWidth = designWidth;
        this.filter = filter;
    }

    public ImageScaler(int designWidth, int designHeight) {
        // Defaults filter to true, so createScaledBitmap uses bilinear filtering.
        this(designWidth, designHeight, true);
    }

    @Override
    public Bitmap run(Bitmap bitmap) {
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        float widthRatio = (float)designWidth / (float)originalWidth;
        float heightRatio = (float)designHeight / (float)originalHeight;
        // The smaller ratio makes both sides fit: an 800x400 bitmap with a 400x300 design gives
        // ratios 0.5 and 0.75, so 0.5 is used and the result is 400x200; smaller bitmaps are
        // enlarged the same way.
        float ratio = (widthRatio < heightRatio) ? widthRatio : heightRatio;

        // The int casts truncate, so a computed size of 333.9 becomes 333 pixels.
        return Bitmap.createScaledBitmap(bitmap, (int)(originalWidth * ratio), (int)(originalHeight * ratio), filter);
    }
}
