/*
 * Trimming seekbar built from a scrolling thumbnail strip, a slider with start and end handles,
 * and a current marker. timeToDistance and distanceToTime convert between pixels along the strip
 * and time, scaling by totalDuration over the strip width and offsetting by startTime.
 * updateStartSlider and updateEndSlider resize the slider's layout params, scrolling moves the
 * strip, and both refresh the time text. Touch-driven changes pause the controller's playback and
 * seek it. Setting needsRelayout makes the next onLayout place the handles, scroll to startTime
 * and restart thumbnail extraction.
 */
package cn.m4399.operate.video.edit.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.ResUtils;

/**
 * Image view for edit video seekbar.
 *
 */
public class VideoEditSeekBarView extends LinearLayout {
    public static final int minOffset = 0;
    public VideoEditHorizontalScrollView scrollView;
    public FrameLayout contentLayout;
    public RelativeLayout sliderLayout;
    public TextView timeText;
    public VideoEditSeekBarSnapshotView snapshotView;
    public View slider;
    public FrameLayout startHandle;
    public FrameLayout endHandle;
    public Button currentHandle;
    /**
     * totalDuration is the strip's length in time, startTime the time at its left edge, and
     * selectedTime the shortest span clampSliderWidth allows; formatTime reads these as
     * milliseconds.
     */
    public int totalDuration;
    public int startTime;
    public int selectedTime;
    public OnChangedListener changedListener;
    /**
     * Cleared by onLayout once it has placed the handles and restarted extraction.
     */
    public boolean needsRelayout = false;

    public VideoEditSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        // View layout
        LayoutInflater.from(getContext()).inflate(ResUtils.layoutId("m4399_ope_video_edit_view"), this, true);

        // Views are looked up by resource name; an id missing from the layout leaves its field
        // null.
        scrollView = findViewById(ResUtils.viewId("m4399_ope_id_hsv_layout"));
        contentLayout = findViewById(ResUtils.viewId("m4399_ope_id_fl_layout"));
        sliderLayout = findViewById(ResUtils.viewId("m4333_ope_id_rl_layout"));
        timeText = findViewById(ResUtils.viewId("m4399_ope_id_tv_time_text"));
        snapshotView = findViewById(ResUtils.viewId("m4399_ope_id_sbsv_snapshot"));
        slider = findViewById(ResUtils.viewId("m4399_ope_id_v_slider"));
        startHandle = findViewById(ResUtils.viewId("m4399_ope_id_fl_slider_start"));
        endHandle = findViewById(ResUtils.viewId("m4399_ope_id_fl_slider_end"));
        currentHandle = findViewById(ResUtils.viewId("m4399_ope_id_btn_slider_current"));
        // Bind slider touch listeners
        startHandle.setOnTouchListener(new StartSliderTouchListener(this));
        endHandle.setOnTouchListener(new EndSliderTouchListener(this));
        // VideoEditHorizontalScrollView casts this listener back to SeekBarScrollListener.
        scrollView.setOnScrollChangeListener(new SeekBarScrollListener(this));
    }

    /**
     * The text is always refreshed, but only touched == true pauses playback and seeks to the
     * marker's time; scrollToTime passes false and leaves playback running.
     */
    public final void notifyListener(boolean touched) {
        int currentTime = getCurrentTime();
        updateTimeText();

        if (changedListener != null) {
            // changedListener must be a VideoEditController.SeekBarListener or this cast throws.
            VideoEditController.SeekBarListener listener = (VideoEditController.SeekBarListener) changedListener;
            if (touched) {
                VideoEditController controller = listener.owner;
                controller.pausePlayback();
                VideoEditController.seekTo(listener.owner, currentTime);
            }
        }
    }

    /**
     * Scroll to time, by the view's start position.
     *
     * @param time Target frame time, max to duration from startTime.
     */
    public void scrollToTime(int time) {
        // Times outside [startTime, startTime + totalDuration] are ignored.
        if (time < startTime || time > startTime + totalDuration) {
            return;
        }
        // Example: totalDuration 60000 on a 600 px strip, startTime 0 and time 15000 map to 150
        // px; with the marker at 100 the view scrolls by 50.
        int deltaX = timeToDistance(time - startTime) - getCurrentD();
        // The flag makes the strip skip its clamp-and-notify step for this one scroll.
        scrollView.ignoreScroll = true;
        scrollView.scrollBy(deltaX, 0);
        notifyListener(false);
    }

    /**
     * When slider start handle bar is dragging.
     *
     * @param dx Offset for any times.
     */
    public final void updateStartSlider(int dx) {
        // A positive dx narrows the slider from the left while its right edge stays put; e.g.
        // margin 50, width 300, dx 20 gives width 280 and margin 70, right edge still 350. The
        // margin cannot go left of the strip's margin minus the start handle width.
        int width = slider.getWidth();
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        int left = clampSliderWidth(width - dx);
        left = Math.max(rl.leftMargin + width - left,
                ((RelativeLayout.LayoutParams) snapshotView.getLayoutParams()).leftMargin -
                        startHandle.getWidth());
        // The width uses the old leftMargin, so it must be computed before the margin is
        // overwritten.
        rl.width = rl.leftMargin + width - left;
        rl.leftMargin = left;
        // The start margin mirrors leftMargin for layout directions that read it.
        rl.setMarginStart(left);
        slider.setLayoutParams(rl);
        updateTimeText();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pad content by half of the view width.
        int padding = (r - l) / 2;
        // Padding is applied before super.onLayout so children are measured into it; e.g. a 1080
        // px view pads 540 px on each side.
        contentLayout.setPadding(padding, 0, padding, 0);

        super.onLayout(changed, l, t, r, b);

        // Initialize sliders and re-extract frames when a relayout is pending.
        if (needsRelayout) {
            if (startTime <= getEndTime()) {
                // timeToDistance(0) is 0, so dx is minus the current start distance, which moves
                // the start handle to the strip's left edge.
                updateStartSlider(timeToDistance(startTime - this.startTime) - getStartD());
            }
            if (startTime + totalDuration >= getStartTime() &&
                    startTime + totalDuration <= startTime + totalDuration) {
                // The distance of totalDuration is the full strip width, so this moves the end
                // handle toward the right edge, capped by updateEndSlider.
                updateEndSlider(timeToDistance(startTime + totalDuration - this.startTime)
                        - getEndD());
            }
            scrollToTime(this.startTime);
            VideoEditSeekBarSnapshotView snapshot = this.snapshotView;
            // Locking the snapshot view serializes this with onDetachedFromWindow, which clears
            // the same fields.
            synchronized (snapshot) {
                VideoEditSeekBarSnapshotView.FrameExtractor extractor = snapshot.extractor;
                if (extractor != null) {
                    // The old extractor is flagged before being replaced, and a pool already shut
                    // down by a detach is rebuilt.
                    extractor.cancelled.set(true);
                }
                ExecutorService executor = snapshot.executor;
                if (executor == null || executor.isShutdown()) {
                    snapshot.executor = Executors.newFixedThreadPool(VideoEditSeekBarSnapshotView.maxThreads);
                }
                snapshot.extractor = snapshot.new FrameExtractor(snapshot.dataSource, snapshot.snapshotStart,
                        snapshot.snapshotCount, VideoEditSeekBarSnapshotView.maxThreads, snapshot.executor);
                // Runs on the layout thread up to task submission, including decoding one frame,
                // and rethrows any failure.
                snapshot.extractor.extractFrames();
            }
            updateTimeText();
            needsRelayout = false;
        } else {
            updateTimeText();
        }
    }

    /**
     * Static accessors expose the private distances to VideoEditHorizontalScrollView.
     */
    public static int startDistanceOf(VideoEditSeekBarView view) {
        return view.getStartD();
    }

    public static int currentDistanceOf(VideoEditSeekBarView view) {
        return view.getCurrentD();
    }

    public static int endDistanceOf(VideoEditSeekBarView view) {
        return view.getEndD();
    }

    /**
     * Measured on screen, so the result includes the strip's current scroll.
     */
    private int getCurrentD() {
        int[] stripLocation = new int[2];
        snapshotView.getLocationOnScreen(stripLocation);
        int[] markerLocation = new int[2];
        currentHandle.getLocationOnScreen(markerLocation);
        return markerLocation[0] - stripLocation[0];
    }

    private int getStartD() {
        RelativeLayout.LayoutParams sliderParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        RelativeLayout.LayoutParams stripParams = (RelativeLayout.LayoutParams) snapshotView.getLayoutParams();
        // Measured at the start handle's inner edge; e.g. slider margin 20, handle 30 and strip
        // margin 50 give 0.
        return sliderParams.leftMargin + startHandle.getWidth() - stripParams.leftMargin;
    }

    private int getEndD() {
        RelativeLayout.LayoutParams sliderParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        RelativeLayout.LayoutParams stripParams = (RelativeLayout.LayoutParams) snapshotView.getLayoutParams();
        // Measured at the end handle's inner edge; e.g. margin 20, width 660, handle 30 and strip
        // margin 50 give 600.
        return sliderParams.leftMargin + slider.getWidth() - endHandle.getWidth() - stripParams.leftMargin;
    }

    public int getCurrentTime() {
        return distanceToTime(getCurrentD());
    }

    public int getStartTime() {
        return distanceToTime(getStartD());
    }

    public int getEndTime() {
        return distanceToTime(getEndD());
    }

    @Nullable
    public OnChangedListener getOnChangedListener() {
        return changedListener;
    }

    public void setOnChangedListener(@Nullable OnChangedListener onChangedListener) {
        this.changedListener = onChangedListener;
    }

    public final int timeToDistance(int time) {
        // Float division keeps the fraction; totalDuration must be non-zero for a meaningful
        // result.
        return (int) ((float) time / totalDuration * snapshotView.getWidth());
    }

    public final int distanceToTime(int distance) {
        // Inverse of timeToDistance plus startTime; e.g. 150 px on a 600 px strip of 60000 with
        // startTime 5000 gives 20000.
        return startTime + (int) (((float) distance / snapshotView.getWidth()) * totalDuration);
    }

    @NonNull
    public final String formatTime(int millis) {
        // Rounds to whole seconds: 59500 becomes "01:00", and 3725000 becomes "1:02:05".
        int totalSeconds = Math.round(millis / 1000.0f);
        int minutes = totalSeconds / 60;
        int hours = minutes / 60;
        minutes %= 60;
        int seconds = totalSeconds % 60;

        if (hours > 0) {
            // Hours are unpadded while minutes and seconds use two digits; the fixed locale gives
            // the same digits on every device.
            return String.format(Locale.CHINA, "%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.CHINA,"%02d:%02d", minutes, seconds);
        }
    }

    @SuppressLint("SetTextI18n")
    public final void updateTimeText() {
        // Limit in (0, total), interval/separation to show.
        int leftTime = 0;
        // Shows the marker relative to the start handle, clamped to [0, span], over the span
        // between handles; e.g. start 10000, end 40000 and marker 50000 give "00:30/00:30".
        int start = getStartTime();
        int rightTime = getEndTime() - start;
        int interval = Math.min(Math.max(getCurrentTime() - start, leftTime), rightTime);

        timeText.setText(formatTime(interval) + "/" + formatTime(rightTime));
    }

    /**
     * When slider end handle bar is dragging.
     *
     * @param dx Offset for any times.
     */
    public final void updateEndSlider(int dx) {
        // The width grows by dx and is clamped, then capped so the right edge never passes the
        // strip's right edge plus the end handle; the left margin is unchanged.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) slider.getLayoutParams();
        // The end handle stops at the strip's right edge, wherever the start handle stands.
        rl.width = Math.min(clampSliderWidth(slider.getWidth() + dx),
                ((RelativeLayout.LayoutParams) snapshotView.getLayoutParams()).leftMargin
                        + snapshotView.getWidth() + endHandle.getWidth() - rl.leftMargin);
        slider.setLayoutParams(rl);
        updateTimeText();
    }

    /**
     * Limit slider width in [timeToDistance(selected)+handles, timeToDistance(total)+handles].
     *
     * @param width Target slider width.
     * @return The limited right width of slider.
     */
    public final int clampSliderWidth(int width) {
        // Example: handles 30 and 30 on a 600 px strip of 60000 with selectedTime 10000 give
        // widths from 160 to 660.
        int handles = startHandle.getWidth() + endHandle.getWidth();
        return Math.min(Math.max(width, timeToDistance(selectedTime) + handles),
                snapshotView.getWidth() + handles);
    }

    public void setPath(@NonNull String dataSource) {
        // Start and count become 0, and new frames are extracted only by a later onLayout with
        // needsRelayout set.
        snapshotView.setPath(dataSource);
    }

    /**
     * Listener to run when selected time changed.
     */
    public interface OnChangedListener {

    }

    /**
     * Base touch listener with scroll behavior.
     */
    public abstract static class DragTouchListener implements OnTouchListener {
        /**
         * Raw screen coordinates, so deltas are unaffected by the view moving under the finger.
         */
        public float lastX;
        public float lastY;

        public DragTouchListener(StartSliderTouchListener marker) {
        }

        public abstract void onDrag(float dx, float dy);

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getRawX();
            float y = event.getRawY();

            switch (event.getAction()) {
                // Breaking out lets the down position be stored, so the first move is measured
                // from it and not from an earlier gesture.
                case MotionEvent.ACTION_DOWN: {
                    // Only record the position
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    // Moves with no change in either axis are not reported.
                    if (dx != 0 || dy != 0) {
                        onDrag(dx, dy);
                    }
                    break;
                }
                // Up, cancel and other actions are consumed without updating the stored position.
                default: {
                    return true;
                }
            }

            lastX = x;
            lastY = y;
            return true;
        }
    }
}
