package recorder;

import android.os.Handler;
import android.os.Looper;

import storage.VideoStorage;

import util.AppContext;
import util.ResUtils;

/**
 * The recording context: the state of the recording, the main-thread handler, the options and the
 * storage of the videos.
 */
public class RecordContext {
    /**
     * The storage is built from AppContext.context when this class loads, so that context must be
     * set before first use.
     */
    public static RecordContext instance = new RecordContext();

    /** 1 idle (nothing prepared, or ended), 2 prepared (projection and recorder ready), 3 recording. */
    public volatile int state = 1;
    /**
     * Posts work to the main thread from any thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Options options = new Options();
    public final VideoStorage storage = new VideoStorage(AppContext.context);

    /** Recording options that the app shipping the SDK sets in its resources. */
    public static class Options {
        /** The app package of the recording plugin. */
        public String pluginPackage() {
            return ResUtils.getString("m4399_record_plugin_package");
        }
    }
}
