/*
 * Custom RelativeLayout that inflates the gallery layout and shows image URLs as swipeable pages
 * in a ViewPager; the pager is bound from the layout before afterViews runs, and attachData
 * supplies the pages later.
 */
package net.zenvevik.android.solleno.usercontrols.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EViewGroup;
import com.googlecode.androidannotations.annotations.ViewById;
import com.quaterio.solleno.R;

import java.util.List;

@EViewGroup(R.layout.gallery)
public class Gallery extends RelativeLayout {

    @ViewById(R.id.gallery_vpMainGallery)
    ViewPager vpMainGallery;

    public Gallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    protected void afterViews() {
        // Converts a 16 dp gap between pages into pixels, so at density 2.0 this is 32 px; the int
        // cast drops any fraction.
        vpMainGallery.setPageMargin((int) (16 * getResources().getDisplayMetrics().density));
    }

    public void attachData(List<String> imageUrls){
        // Each call installs a new adapter, so the previous pages are replaced rather than
        // appended to.
        vpMainGallery.setAdapter(new GalleryAdapter(imageUrls, getContext()));
    }
}
