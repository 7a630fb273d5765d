/*
 * Loads a downscaled bitmap in two decodes: a bounds-only pass reads the image size, then a
 * sampled pass decodes the pixels.
 */
package net.zenvevik.android.helpers.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapHelper {

    /**
     * Decodes an image from a file path or a content/file uri, sampled down by powers of two
     * while both sides stay at least the requested size.
     */
    public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, path, options);

        int inSampleSize = 1;
        // For example, a 1600x1200 image asked for at 400x300 doubles the sample size to 2, then
        // to 4 (400x300 still fits), and stops before 8 because 200 is less than 400, so the
        // sample size is 4.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }

        // This must be reset, because a bounds-only decode returns no bitmap.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return decode(context, path, options);
    }

    private static Bitmap decode(Context context, String path, BitmapFactory.Options options) throws FileNotFoundException {
        // Anything containing "://" goes through the content resolver, while plain paths are
        // opened as files.
        InputStream stream = path.contains("://")
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            // A failure to close is swallowed, so it cannot replace the decoded result.
            try {
                stream.close();
            } catch (IOException ignored) {
            }
        }
    }
}
