package net.zenvevik.android.helpers.slideout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import android.widget.AbsoluteLayout;

/**
 * Drives a slide-out menu from three views found by tag under one container: content, menu and a
 * black mask. All three must use AbsoluteLayout.LayoutParams, since positions are set through
 * their x field.
 */
public class SlideMenuHelper {

    public static final String TAG_SLIDEOUT_CONTENT = "slideout_content";
    public static final String TAG_SLIDEOUT_MENU = "slideout_menu";
    public static final String TAG_SLIDEOUT_MASK = "slideout_mask";

    private View contentContainer;
    private View menuContainer;
    private View mask;
    private Context context;
    private DisplayMetrics displayMetrics;
    private boolean isDragging = false;
    private RectF touchArea;
    private float touchPoint;
    private int visibleWidth;
    private int maxSlideX;
    private int touchStartX;
    private boolean isAnimating = false;
    private boolean isMenuOpen = false;

    public SlideMenuHelper(Context context, ViewGroup containerView) {

        this.context = context;

        //Retrieve references to the views
        contentContainer = containerView.findViewWithTag(TAG_SLIDEOUT_CONTENT);
        menuContainer = containerView.findViewWithTag(TAG_SLIDEOUT_MENU);
        mask = containerView.findViewWithTag(TAG_SLIDEOUT_MASK);

        //Retrieve the display metrics
        displayMetrics = context.getResources().getDisplayMetrics();

        //Set up the touch area (16 DIP wide, starting 40 DIP down from the top)
        initTouchArea();

        //Set the width in pixels of the margin of the menu that is visible when in collapsed
        //mode (48 DIP)
        visibleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics());

        //Set the menu container's width to be the screen width minus the visible width in menu mode
        maxSlideX = displayMetrics.widthPixels - visibleWidth;
        // Menu width is the screen width minus the 48 DIP visible margin. For example, a 1080 px
        // screen at density 3 gives visibleWidth 144 and maxSlideX 936.
        menuContainer.getLayoutParams().width = maxSlideX;

        //Retrieve the menu container and move it off-screen
        setViewX(menuContainer, -visibleWidth);
    }

    /**
     * Moves a view by rewriting its layout x. This throws ClassCastException unless the view's
     * params are AbsoluteLayout.LayoutParams.
     */
    private void setViewX(View v, int x) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) v.getLayoutParams();
        lp.x = x;
        v.setLayoutParams(lp);
    }

    private void setViewAlpha(View v, float alpha) {

        //Create a black color drawable with the given alpha
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        // Maps alpha 0..1 to 0..255, truncating, so 0.5 becomes 127.
        drawable.setAlpha((int) (alpha * 0xFF));
        v.setBackgroundDrawable(drawable);
    }

    private float getViewAlpha(View v) {
        // Casts the background to ColorDrawable, as installed by setViewAlpha and playAnimation;
        // any other background type throws here.
        return ((ColorDrawable) v.getBackground()).getAlpha() / (float) 0xFF;
    }

    /**
     * The grab strip runs along the left edge, from 40 DIP down to the full screen height.
     * closeMenu rebuilds it to undo openMenu's widening.
     */
    private void initTouchArea() {
        //Set up the touch area (16 DIP wide, starting 40 DIP down from the top)
        touchArea = new RectF(0, 0, 0, 0);
        touchArea.top = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                context.getResources().getDisplayMetrics());
        touchArea.right = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());

        //Set the bottom of the touch area to be the entire screen
        touchArea.bottom = displayMetrics.heightPixels;
    }

    /**
     * Returns true only when the event was used to start, continue or finish a drag. Everything is
     * ignored while an open or close animation runs.
     */
    public boolean handleTouchEvent(MotionEvent event) {

        //Ensure we don't allow interaction while we're busy
        if (isAnimating) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                //If the event happened in the touch area
                if (touchArea.contains(event.getX(), event.getY())) {

                    //Make sure to display the menu and mask view, and start dragging
                    menuContainer.setVisibility(View.VISIBLE);
                    mask.setVisibility(View.VISIBLE);
                    isDragging = true;

                    //Save the X position of the event
                    touchPoint = event.getX();

                    //Save the snapshot of the X position the container is at
                    touchStartX = contentContainer.getLeft();

                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:

                if (isDragging) {

                    isDragging = false;

                    ViewConfiguration viewConfiguration = ViewConfiguration.get(context);

                    //Check if the content container has not moved much within the
                    //Scaled touch slop
                    if (Math.abs(touchStartX - contentContainer.getLeft()) <=
                            viewConfiguration.getScaledTouchSlop()) {

                        closeMenu();
                        return true;
                    }

                    // The direction compares the current left edge with where it was at
                    // ACTION_DOWN. Opening needs more than 20% of the width (216 px on 1080),
                    // otherwise the menu falls back shut. A closing drag shuts the menu below 70%
                    // (756 px).
                    if (touchStartX < contentContainer.getLeft()) { //Dragging open motion

                        //If it's over 20% of the screen
                        if (contentContainer.getLeft() > displayMetrics.widthPixels * 0.2) {
                            openMenu();
                            return true;
                        } else {
                            closeMenu();
                            return true;
                        }
                    } else { //Dragging close motion

                        //If it's over 70% of the screen
                        if (contentContainer.getLeft() < displayMetrics.widthPixels * 0.7) {
                            closeMenu();
                            return true;
                        } else {
                            openMenu();
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:

                if (isDragging) {

                    //Get the newly calculated container X position, clamped to the slide range
                    int newX = touchStartX + (int) (event.getX() - touchPoint);
                    // Keeps the content between 0 (closed) and maxSlideX (fully open).
                    newX = Math.max(Math.min(newX, maxSlideX), 0);

                    //Calculate the actual percentage of visiblity, and the relative distance the
                    //menu should travel
                    float newAlpha;
                    if (maxSlideX < newX) {
                        newAlpha = 0;
                    } else if (newX <= 0) {
                        newAlpha = 1;
                    } else {
                        // The mask fades as the content slides. Halfway, 468 of 936, gives alpha
                        // 0.5.
                        newAlpha = 1 - (float) newX / (float) maxSlideX;
                    }
                    // The menu moves only across the visible margin: -144 when closed, -72
                    // halfway, 0 when fully open.
                    int menuNewX = (int) (-visibleWidth * (1 - (float) newX / (float) maxSlideX));

                    //Apply the new alpha and coordinates for the views
                    setViewAlpha(mask, newAlpha);
                    setViewX(contentContainer, newX);
                    setViewX(menuContainer, menuNewX);

                    return true;
                }
                break;

            default:
                break;
        }

        return false;
    }

    public boolean isMenuOpen() {
        return this.isMenuOpen;
    }

    /**
     * The flag flips when an animation starts, so a toggle mid-animation already sees the target
     * state.
     */
    public void toggleMenu() {
        if (isMenuOpen) closeMenu();
        else openMenu();
    }

    public void openMenu() {

        this.isMenuOpen = true;

        //Widen the touch area to the visible margin
        touchArea.right = visibleWidth;

        //Show the menu container
        menuContainer.setVisibility(View.VISIBLE);

        //Retrieve the current position of the content container
        int currentX = ((AbsoluteLayout.LayoutParams) contentContainer
                .getLayoutParams()).x;

        //Play the animation to the menu container's full width
        playAnimation(currentX, maxSlideX, 0.0f, new Runnable() {
            @Override
            public void run() {

                //Reset to program's state
                contentContainer.setAnimation(null);
                setViewX(contentContainer, maxSlideX);

                menuContainer.setAnimation(null);
                setViewX(menuContainer, 0);
            }
        });
    }

    public void closeMenu() {

        this.isMenuOpen = false;

        //Reset the touch area to it's old position
        initTouchArea();

        //Retrieve the current position of the content container
        int currentX = ((AbsoluteLayout.LayoutParams) contentContainer
                .getLayoutParams()).x;

        //Play the animation back to 0
        playAnimation(currentX, 0, 1.0f, new Runnable() {
            @Override
            public void run() {

                //Reset to the program's state
                contentContainer.setAnimation(null);
                setViewX(contentContainer, 0);

                menuContainer.setAnimation(null);
                setViewX(menuContainer, -visibleWidth);
                // The menu is hidden only after it has slid back to its resting offset.
                menuContainer.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Animates from the content's current layout x to toX, then runs animationComplete. The views
     * stay at their layout position, so the translations are relative offsets.
     */
    private void playAnimation(
            int fromX,
            int toX,
            final float toAlpha,
            final Runnable animationComplete) {

        isAnimating = true;

        // The duration scales with distance: a full 936 px slide takes 300 ms, half takes 150 ms,
        // and no distance takes 0.
        int duration = (int) (300 * ((float) Math.abs(toX - fromX) / maxSlideX));

        TranslateAnimation translateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, toX - fromX,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);

        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        translateAnimation.setDuration(duration);
        translateAnimation.setFillAfter(true);
        // isAnimating is cleared only after the content animation ends and its final layout has
        // been applied.
        translateAnimation.setAnimationListener(new AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animationComplete.run();
                isAnimating = false;
            }
        });

        // Converts content positions to menu positions. For example, 0→936 becomes 0→144, shifting
        // the menu from -144 to 0.
        int menuToX = (int) (toX / ((float) maxSlideX) * visibleWidth);
        int menuFromX = (int) (fromX / ((float) maxSlideX) * visibleWidth);

        TranslateAnimation menuTranslateAnimation = new TranslateAnimation(
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, menuToX - menuFromX,
                TranslateAnimation.ABSOLUTE, 0,
                TranslateAnimation.ABSOLUTE, 0);

        menuTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        menuTranslateAnimation.setDuration(duration);

        // The current alpha must be read before the background is replaced with opaque black. From
        // there the AlphaAnimation alone sets the visible opacity.
        float fromAlpha = getViewAlpha(mask);

        //Create an opaque black color drawable
        ColorDrawable drawable = new ColorDrawable(Color.BLACK);
        mask.setBackgroundDrawable(drawable);

        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setInterpolator(new AccelerateInterpolator());
        alphaAnimation.setDuration(duration);
        alphaAnimation.setAnimationListener(new AnimationCompleteListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setViewAlpha(mask, toAlpha);
                mask.setVisibility(View.GONE);
            }
        });

        // The mask must be visible for the fade to show. It is hidden again at the end of both
        // opening and closing.
        mask.setVisibility(View.VISIBLE);
        menuContainer.startAnimation(menuTranslateAnimation);
        mask.startAnimation(alphaAnimation);
        contentContainer.startAnimation(translateAnimation);
    }

    private abstract class AnimationCompleteListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

}
