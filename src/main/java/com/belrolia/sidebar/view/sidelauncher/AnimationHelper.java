/*
 * Starts a view animation loaded from a resource and still calls the listener's onAnimationEnd
 * when there is nothing to animate, so end-of-animation work runs either way. AnimationEndListener
 * supplies empty callbacks to override.
 */
package com.belrolia.sidebar.view.sidelauncher;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class AnimationHelper {
    public static class AnimationEndListener implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {

        }

        public void onAnimationEnd(Animation animation) {

        }

        public void onAnimationRepeat(Animation animation) {

        }

    }

    public static void startAnimation(Context context, View v, int resId, Animation.AnimationListener listener) {
        Animation a = AnimationUtils.loadAnimation(context, resId);
        if (v != null && a != null) {
            if (listener != null) {
                a.setAnimationListener(listener);
            }
            v.startAnimation(a);
        } else if (listener != null) {
            listener.onAnimationEnd(null);
        }
    }
}
