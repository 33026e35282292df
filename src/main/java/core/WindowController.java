package core;

import android.app.Activity;
import android.os.SystemClock;

import java.lang.ref.WeakReference;

/** The SDK window in use (the user centre's), and when the player last touched it. */
public final class WindowController {
    /**
     * Weak, so a closed window can still be collected; window() then returns null.
     */
    private WeakReference<Activity> window = new WeakReference<>(null);
    public long lastActive;

    public void bind(Activity activity) {
        window = new WeakReference<>(activity);
        keepAlive();
    }

    public Activity window() {
        return window.get();
    }

    /**
     * In uptime millis, so lastActive compares only with other SystemClock.uptimeMillis()
     * readings; 0 means it was forgotten.
     */
    public void keepAlive() {
        lastActive = SystemClock.uptimeMillis();
    }

    /** The window is gone; {@code released} also forgets when it was used. */
    public void restore(boolean released) {
        window = new WeakReference<>(null);
        if (released) {
            lastActive = 0;
        }
    }
}
