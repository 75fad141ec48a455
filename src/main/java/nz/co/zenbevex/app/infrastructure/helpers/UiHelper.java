/*
 * Provides small view utilities. One sets the enabled state of every descendant of a view group.
 * The other fades one view in while optionally fading another out and removing it from layout when
 * its fade ends.
 */
package nz.co.zenbevex.app.infrastructure.helpers;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import nz.co.zenbevex.app.infrastructure.LogUtils;

public final class UiHelper {
    private static final String TAG = LogUtils.makeLogTag(UiHelper.class);

    /**
     * Only descendants change; the given view keeps its own state, and a view that is not a group
     * is left as it is.
     */
    public static void enableDisableViewGroup(View viewGroup, boolean enabled) {
        if (!(viewGroup instanceof ViewGroup)) {
            return;
        }

        ViewGroup vg = (ViewGroup) viewGroup;
        try {
            int childCount = vg.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = vg.getChildAt(i);
                if (view != null) {
                    view.setEnabled(enabled);
                    if (view instanceof ViewGroup) {
                        UiHelper.enableDisableViewGroup(view, enabled);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the walk, so children after the failing one keep their old state.
            LogUtils.LOGE(TAG, "Odd behaviour", ex);
        }
    }

    public static void crossfade(final View showView, final View hideView, int duration) {
        crossfade(showView, hideView, duration, true);
    }

    public static void crossfade(final View showView, final View hideView, int duration, boolean toHideView) {
        // A view that is already visible keeps its current alpha and fades up from there instead
        // of jumping to 0.
        if (showView.getVisibility() != View.VISIBLE) {

            // Start with invisible view
            ViewHelper.setAlpha(showView, 0f);
            showView.setVisibility(View.VISIBLE);
        }

        // Fade in the second view.
        ViewPropertyAnimator.animate(showView)
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);

        // The fade-in above sets a null listener to drop one left by an earlier crossfade that hid
        // showView, which would otherwise set it to GONE when that fade ends; with toHideView
        // false, hideView is not touched.
        if (toHideView) {
            // Fade out the first view.
            ViewPropertyAnimator.animate(hideView)
                    .alpha(0f)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // GONE removes the view from layout while its alpha stays 0; a later
                            // crossfade that shows it resets alpha before making it visible.
                            hideView.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
