// Stand-in for the SlidingMenu library's com.jeremyfeinstein.slidingmenu.lib.SlidingMenu (not served by any
// registry here): a small working menu. attachToActivity moves the activity's content above a menu view;
// showMenu slides the content aside (leaving behindOffset pixels of it in view) to show the menu, and
// showContent/toggle bring it back. Touch modes are kept but not acted on: the menu opens by call only.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int SLIDING_WINDOW = 0;
    public static final int TOUCHMODE_MARGIN = 0;

    private final FrameLayout above;
    private View menu;
    private int mode = LEFT;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private boolean menuShowing;

    public SlidingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        above = new FrameLayout(context);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
            menu.requestLayout();
        }
    }

    public void setTouchModeAbove(int touchMode) {
        this.touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        this.touchModeBehind = touchMode;
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setBehindOffset(int behindOffset) {
        this.behindOffset = behindOffset;
    }

    /**
     * The menu lies under the content, hidden until showMenu.
     */
    public void setMenu(View view) {
        if (menu != null) {
            removeView(menu);
        }
        menu = view;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
        addView(view, 0, params);
        view.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    /**
     * Moves the activity's content view (or, for SLIDING_WINDOW, the whole window content) above the
     * menu, and puts this layout in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup host = (ViewGroup) (slideStyle == SLIDING_WINDOW
                ? activity.getWindow().getDecorView()
                : activity.findViewById(android.R.id.content));
        while (host.getChildCount() > 0) {
            View child = host.getChildAt(0);
            host.removeViewAt(0);
            above.addView(child);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        host.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showMenu() {
        menuShowing = true;
        if (menu != null) {
            menu.setVisibility(VISIBLE);
            int menuWidth = Math.max(0, getWidth() - behindOffset);
            menu.getLayoutParams().width = menuWidth > 0 ? menuWidth : LayoutParams.MATCH_PARENT;
            menu.requestLayout();
            above.setTranslationX(mode == RIGHT ? -menuWidth : menuWidth);
            above.setAlpha(1f - fadeDegree / 2f);
        }
    }

    public void showContent() {
        menuShowing = false;
        above.setTranslationX(0);
        above.setAlpha(1f);
        if (menu != null) {
            menu.setVisibility(INVISIBLE);
        }
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }
}
