/*
 * Draws a row of video thumbnails that are extracted on a thread pool. The seekbar sets the path
 * through setPath, then during a pending relayout creates the executor and a FrameExtractor and
 * starts it. The extractor sizes its frames from the first decoded frame and the view height,
 * fills frames with null placeholders and submits FrameExtractTask jobs. onDraw paints whatever
 * frames exist from left to right. onDetachedFromWindow cancels the extractor and stops the pool,
 * and it and the seekbar's setup both synchronize on this view.
 */
package cn.m4399.operate.video.edit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Image view for snapshot seekbar.
 *
 */
public class VideoEditSeekBarSnapshotView extends View {
    /**
     * Used both as the pool size and as the number of extraction tasks: processor count plus two.
     */
    public static final int maxThreads = Runtime.getRuntime().availableProcessors() + 2;
    public final Paint paint = new Paint();
    public ExecutorService executor;
    public FrameExtractor extractor;

    public String dataSource;
    public int snapshotStart;
    /**
     * Passed to FrameExtractor as start time and duration in seconds; setPath resets both to 0,
     * and an extractor with zero duration returns at once.
     */
    public int snapshotCount;

    public VideoEditSeekBarSnapshotView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPath(@NonNull String path) {
        dataSource = path;
        snapshotStart = 0;
        snapshotCount = 0;
    }

    @Override
    public synchronized void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both fields are cleared so the seekbar's next relayout creates a fresh extractor and
        // pool.
        if (extractor != null) {
            extractor.cancelled.set(true);
            extractor = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (extractor == null) {
            return;
        }

        float x = 0;
        // Null entries are slots whose bitmap has not arrived, and x still advances so each frame
        // keeps its slot. CopyOnWriteArrayList lets the list change while this loop walks a
        // snapshot.
        for (Bitmap frame : extractor.frames) {
            if (frame != null) {
                canvas.drawBitmap(frame, x, 0, paint);
            }
            x += extractor.frameWidth;
        }
    }

    /**
     * Inner class so sizing can read the enclosing view's width and height.
     */
    public class FrameExtractor {
        public final List<Bitmap> frames = new CopyOnWriteArrayList<>();
        public final AtomicBoolean started = new AtomicBoolean(false);
        public final AtomicBoolean cancelled = new AtomicBoolean(false);
        public final String path;
        public final long startMs;
        public final long durationMs;

        public final int threadCount;
        public final ExecutorService executor;

        public int frameCount;
        public float viewHeight;
        public float frameWidth;
        public long frameInterval;

        public FrameExtractor(@NonNull String videoPath, int startTime, int duration,
                              int threads, @NonNull ExecutorService executor) {
            path = videoPath;
            // Seconds become milliseconds, e.g. 12 becomes 12000.
            startMs = startTime * 1000L;
            durationMs = duration * 1000L;
            threadCount = threads;
            this.executor = executor;
        }

        public void extractFrames() {
            try {
                // compareAndSet lets each extractor run at most once, and zero or negative
                // duration does nothing.
                if (!started.compareAndSet(false, true) || durationMs <= 0) {
                    return;
                }

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Bitmap frame;
                try {
                    retriever.setDataSource(path);
                    // One sync frame is decoded only to learn the aspect ratio; the retriever is
                    // released even if decoding throws.
                    frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } finally {
                    retriever.release();
                }

                float frameHeight = getHeight();
                // Example: a view 100 px tall and a 1280x720 frame give unitWidth of about 177.8;
                // a width of 1000 gives 1 + 5 = 6 frames of about 166.7 px, so frames narrow
                // slightly to fill the width.
                float unitWidth = frameHeight / frame.getHeight() * frame.getWidth();
                int framesInView = 1 + (int) (getWidth() / unitWidth);
                viewHeight = frameHeight;
                frameWidth = getWidth() / (float) framesInView;
                frame.recycle();

                // In units init
                frameCount = framesInView;
                // With 6 frames over 12000 ms the interval is 2000 ms.
                frameInterval = (long) (durationMs / (float) framesInView);
                frames.clear();
                // One placeholder per frame so onDraw has a slot for each before any bitmap
                // arrives.
                Bitmap[] bitmaps = new Bitmap[frameCount];
                Arrays.fill(bitmaps, null);
                frames.addAll(Arrays.asList(bitmaps));

                for (int threadIndex = 0; threadIndex < threadCount; threadIndex++) {
                    // Extract average frames
                    int next = frameCount / threadCount * threadCount + threadIndex;
                    if (next > frameCount) {
                        next -= threadCount;
                    }
                    executor.submit(new FrameExtractTask(this, threadIndex, next));
                }
            } catch (Throwable thrown) {
                // Any failure, checked or not, propagates unchanged to the caller, here onLayout.
                throw sneakyThrow(thrown);
            }
        }

        // Rethrows checked exceptions without declaring them
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
