/*
 * Spins its drawable. A linear animator with an Integer.MAX_VALUE ms duration effectively never
 * ends on its own, and each animated integer becomes a rotation of 5 degrees per step. Setting
 * stopRequested makes the spin end near upright instead of halting mid-turn.
 */
package cn.m4399.operate.account.verify;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class LoadingView extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    public final ValueAnimator animator = ValueAnimator.ofInt(Integer.MAX_VALUE / 10);
    public int rotation = 0;
    public boolean stopRequested = false;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(this);
        animator.setDuration(Integer.MAX_VALUE);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Example: an animated value of 73 gives 365 % 360 = 5 degrees.
        rotation = (int) ((Integer) animation.getAnimatedValue() * 5f % 360);
        if (stopRequested) {
            // Stop at particular position.
            if (rotation < 10 || rotation > 350) {
                rotation = 0;
                animation.cancel();
            }
        }
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        // Finalize the animation playing.
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // The canvas is rotated about the view center before the image draws, then restored so
        // later drawing is unaffected.
        canvas.rotate(rotation, getWidth() >> 1, getHeight() >> 1);
        super.onDraw(canvas);
        canvas.restore();
    }
}
