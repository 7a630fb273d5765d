/*
 * Runs at w360dp with xhdpi, which is 720 px wide at density 2. It gives an ImageView a fixed
 * width and left margin, calls scaleHorizontally with a 480 px design width, and checks the scaled
 * layout params.
 */
package net.zenvevik.android.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Scaling a splash image laid out for a 480 px wide design onto a 720 px wide screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DisplayUtilsTest {

    @Test
    public void fixedSizesScaleAndWrapContentStaysWrapContent() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout parent = new LinearLayout(context);
        ImageView image = new ImageView(context);
        // The width is fixed at 200 px while the height stays WRAP_CONTENT, so one value should
        // scale and the other should not.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 10;
        parent.addView(image, params);

        // The factor is 720 / 480 = 1.5, so width 200 becomes 300 and margin 10 becomes 15.
        // WRAP_CONTENT is a negative constant and must stay unscaled.
        DisplayUtils.scaleHorizontally(image, context, 480);

        ViewGroup.MarginLayoutParams scaled = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
        assertEquals(300, scaled.width);
        assertEquals(15, scaled.leftMargin);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, scaled.height);
    }
}
