/*
 * Adapts one callback into a full Android animation listener. Callers that only care about an
 * animation finishing pass a single action and skip the two empty methods.
 */
package net.zenvevik.android.utils;

import android.view.animation.Animation;

public class AnimationUtils {

    /**
     * A listener that runs the action with the animation when it ends.
     */
    public static Animation.AnimationListener onAnimationEnd(final Delegates.Action1<Animation> action) {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The action receives the animation that just ended.
                action.run(animation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
    }
}
