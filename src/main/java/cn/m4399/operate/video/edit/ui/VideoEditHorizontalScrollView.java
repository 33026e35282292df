/*
 * Keeps the seekbar's current marker between its start and end sliders while the thumbnail strip
 * scrolls. The listener must be a SeekBarScrollListener, whose seekBar supplies the three pixel
 * distances. Each scroll either scrolls back to clamp the marker or asks the seekbar to notify as
 * a touch-driven change. ignoreScroll lets the seekbar exempt one scroll it triggers itself.
 */
package cn.m4399.operate.video.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import androidx.annotation.Nullable;

/**
 * Horizontal scroll view that keeps the seekbar's current marker between its sliders.
 */
public class VideoEditHorizontalScrollView extends HorizontalScrollView {
    public OnScrollChangeListener onScrollChangeListener;
    /**
     * Set by VideoEditSeekBarView.scrollToTime and cleared by the next onScrollChanged, so exactly
     * one event is skipped.
     */
    public boolean ignoreScroll;

    public VideoEditHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Nullable
    public OnScrollChangeListener getOnScrollChangeListener() {
        return onScrollChangeListener;
    }

    public void setOnScrollChangeListener(@Nullable OnScrollChangeListener onScrollChangeListener) {
        this.onScrollChangeListener = onScrollChangeListener;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int offset = 0;
        if (ignoreScroll) {
            ignoreScroll = false;
        } else {
            if (onScrollChangeListener != null) {
                // Any other listener type makes this cast throw ClassCastException.
                SeekBarScrollListener listener = (SeekBarScrollListener) onScrollChangeListener;
                int current = VideoEditSeekBarView.currentDistanceOf(listener.seekBar);
                int start = VideoEditSeekBarView.startDistanceOf(listener.seekBar);
                int end = VideoEditSeekBarView.endDistanceOf(listener.seekBar);
                // Keep the current marker between the start and end sliders
                int target = l - oldl + current;
                // target predicts the marker distance after this scroll; e.g. current 100, scroll
                // from 40 to 70 gives 130, and with end 120 the offset is 20, so the view scrolls
                // to 90.
                if (target < start) {
                    offset = start - current;
                } else if (target > end) {
                    offset = end - current;
                }
                if (offset != 0) {
                    int x = l + offset;
                    listener.seekBar.scrollView.smoothScrollTo(x, t);
                    listener.seekBar.scrollView.smoothScrollTo(x, t);
                } else {
                    // No correction was needed, so the new position is reported as touched, which
                    // pauses playback and seeks.
                    listener.seekBar.notifyListener(true);
                }
            }
        }
    }

    /**
     * Listener to get scrolling event.
     */
    public interface OnScrollChangeListener {

    }
}
