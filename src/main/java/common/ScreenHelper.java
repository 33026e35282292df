package common;

import android.app.Activity;
import android.view.WindowManager;

/** Fits a page's window to the soft keyboard. */
public final class ScreenHelper {
    public static void adjust(Activity activity) {
        // A null activity is ignored. ADJUST_RESIZE shrinks the window so the focused field stays
        // above the keyboard.
        if (activity != null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }
}
