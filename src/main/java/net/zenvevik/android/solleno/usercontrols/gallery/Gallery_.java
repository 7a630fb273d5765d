/*
 * Concrete subclass that builds the Gallery's view tree. On the first onFinishInflate call it
 * inflates the gallery layout into itself, looks up the ViewPager into the inherited field and
 * then calls afterViews. The build factory lets code create an instance without XML by calling
 * onFinishInflate itself.
 */
package net.zenvevik.android.solleno.usercontrols.gallery;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.quaterio.solleno.R;

public final class Gallery_
        extends Gallery
{

    private Context context_;
    private boolean mAlreadyInflated_ = false;

    public Gallery_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    private void init_() {
        context_ = getContext();
        if (context_ instanceof Activity) {
            Activity activity = ((Activity) context_);
        }
    }

    private void afterSetContentView_() {
        vpMainGallery = ((ViewPager) findViewById(R.id.gallery_vpMainGallery));
        afterViews();
    }

    @Override
    public void onFinishInflate() {
        // The flag makes inflation happen once, so a second onFinishInflate call does not add the
        // layout's children again.
        if (!mAlreadyInflated_) {
            mAlreadyInflated_ = true;
            inflate(getContext(), R.layout.gallery, this);
            afterSetContentView_();
        }
        super.onFinishInflate();
    }

    public static Gallery build(Context context, AttributeSet attrs) {
        Gallery_ instance = new Gallery_(context, attrs);
        // XML inflation calls onFinishInflate automatically, but an instance made with new does
        // not, so it is called here to inflate the layout and bind the pager.
        instance.onFinishInflate();
        return instance;
    }

}
