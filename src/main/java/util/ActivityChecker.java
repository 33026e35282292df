package util;

import android.app.Activity;

/** Checks on activities and installed apps. */
public final class ActivityChecker {
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }
}
