/*
 * Writes small PNG files into a temporary folder and passes their paths, with one empty entry, to
 * a Gallery made by Gallery_.build. It then checks that the ViewPager adapter counts only the
 * non-empty paths and that a page's ImageView gets a decoded drawable.
 */
package net.zenvevik.android.solleno.usercontrols.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quaterio.solleno.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The photo gallery of a car or a service: one page per stored photo file, the photo shown fitted
 * to the screen; empty entries get no page.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * TemporaryFolder creates a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes a 40x30 bitmap as PNG and returns its absolute path, which is the form the gallery is
     * given. PNG is lossless, so the quality value of 100 has no effect.
     */
    private String photo(String name) throws Exception {
        File file = folder.newFile(name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void eachStoredPhotoIsAPage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Gallery gallery = Gallery_.build(activity, null);
        // The gallery is attached to the activity's window before any data is given to it.
        activity.setContentView(gallery);

        // Three entries with an empty string in the middle must give two pages.
        gallery.attachData(Arrays.asList(photo("front.png"), "", photo("back.png")));

        ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_vpMainGallery);
        assertEquals(2, pager.getAdapter().getCount());
        // With the empty entry dropped, position 1 is the last page. Its view is expected to be an
        // ImageView already holding a drawable.
        ImageView page = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(activity), 1);
        assertNotNull(page.getDrawable());
    }
}
