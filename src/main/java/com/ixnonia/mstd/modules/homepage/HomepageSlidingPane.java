/*
 * A SlidingPaneLayout subclass that, while closed, only begins a swipe from touches that start
 * within 35 pixels of its left edge. Sliding can also be switched off, in which case touch events
 * go straight to the second child instead of moving the pane.
 */
package com.ixnonia.mstd.modules.homepage;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HomepageSlidingPane extends android.support.v4.widget.SlidingPaneLayout {
    static final int MAX_X_SWIPE_START = 35;
    public boolean slidingEnabled = true;

    /**
     * Starts just past the limit, so a closed pane intercepts nothing before its first down event.
     */
    float startTouchX = MAX_X_SWIPE_START + 1;

    public HomepageSlidingPane(Context context) {
        super(context);
    }

    public HomepageSlidingPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomepageSlidingPane(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            startTouchX = ev.getX();
        }
        // only touches on an open pane or starting near the left edge are intercepted
        return ((isOpen() || !(startTouchX > MAX_X_SWIPE_START)) && (!slidingEnabled || super.onInterceptTouchEvent(ev)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) {
            // Every event goes to the second child and is reported as consumed, so the superclass
            // never moves the pane.
            getChildAt(1).dispatchTouchEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
