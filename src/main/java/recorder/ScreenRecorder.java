package recorder;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.IOException;

/** One recording: a media recorder fed by a virtual display that mirrors the screen into outputPath. */
public class ScreenRecorder {
    /** Video bit rate, bits per second. */
    public static final int BIT_RATE = 4_000_000;
    /**
     * Frames per second asked of the encoder.
     */
    public static final int FRAME_RATE = 30;

    public final Context context;
    public final MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    public String outputPath;

    @SuppressWarnings("deprecation")
    public ScreenRecorder(Context context) {
        this.context = context;
        // From Android 12 (S) the recorder takes a context; the constructor without one is
        // deprecated there.
        mediaRecorder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new MediaRecorder(context) : new MediaRecorder();
    }

    /**
     * Sets the recorder up for the screen's size and the output path, prepares it, then has the
     * projection mirror the screen into the recorder's surface.
     */
    public void prepare(MediaProjection projection) throws IOException {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Video encoders want even sizes.
        int width = metrics.widthPixels & ~1;
        int height = metrics.heightPixels & ~1;
        // The platform requires this order: source, format, encoder and its settings, output file,
        // then prepare.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncodingBitRate(BIT_RATE);
        mediaRecorder.setVideoFrameRate(FRAME_RATE);
        // outputPath must be set before prepare.
        mediaRecorder.setOutputFile(outputPath);
        mediaRecorder.prepare();
        // Made only after prepare, when the recorder's surface exists; the same width and height
        // keep the mirror unscaled.
        virtualDisplay = projection.createVirtualDisplay("m4399_record", width, height, metrics.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /** Frees the display and the recorder (which finishes a file still being written); again, it does nothing. */
    public void release() {
        // The display goes first, so it stops feeding the surface before the recorder is freed.
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        mediaRecorder.release();
    }
}
