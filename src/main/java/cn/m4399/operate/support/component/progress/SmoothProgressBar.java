/*
 * A ProgressBar that animates forward moves of its progress instead of jumping, and can hide
 * itself once it reaches the maximum, as the web view's chrome client uses it for page loading.
 */
package cn.m4399.operate.support.component.progress;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.annotation.Keep;

public class SmoothProgressBar extends ProgressBar {
    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Indeterminate bars ignore calls. The request is clamped to 0..max; a lower value snaps back
     * at once and shows the bar, a higher one animates up from the current value, and an equal one
     * changes nothing.
     */
    @Keep
    public synchronized void changeProgress(final int progress, final boolean autoInvisible) {
        if (!isIndeterminate()) {
            int start = getProgress();
            int max = getMax();
            int target = progress < 0 ? 0 : Math.min(progress, max);
            if (target < start) {
                // A new load starts lower: the bar shows again from there.
                super.setProgress(start = target);
                setVisibility(VISIBLE);
            }
            if (target > start) {
                ObjectAnimator animator = ObjectAnimator.ofInt(this, "progress", start, progress);

                // The duration is 10 ms per step, so moving from 30 to 80 runs for 500 ms.
                animator.setDuration(Math.abs(progress - start) * 10);
                if (autoInvisible) {
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // Hides only when the requested value equals the max at the moment the
                            // animation ends, for example 100 on a 0..100 bar.
                            if (progress == getMax()) {
                                setVisibility(GONE);
                            }
                        }
                    });
                }
                animator.setInterpolator(getInterpolator());
                animator.start();
                super.setProgress(progress);
            }
        }
    }
}
