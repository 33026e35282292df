package util;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Checks on activities and installed apps. */
public final class ActivityChecker {
    /**
     * Null, finishing and destroyed activities all count as not alive.
     */
    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isValid(Activity activity) {
        return isAlive(activity);
    }

    public static boolean isAppInstalled(String packageName) {
        // On Android 11 and later, a package hidden from this app by package visibility rules
        // reads as not installed.
        try {
            AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether an app of the package answers the action. */
    public static boolean canResolve(String action, String packageName) {
        // Null means no activity in that package answers the action.
        return new android.content.Intent(action).setPackage(packageName)
                .resolveActivity(AppContext.context.getPackageManager()) != null;
    }

    /** Whether the game box can't serve: it isn't installed. */
    public static boolean isBoxUnavailable() {
        return !isGameBoxInstalled();
    }

    public static boolean isInstalled() {
        return isGameBoxInstalled();
    }

    /** Whether the game box app is installed. */
    public static boolean isGameBoxInstalled() {
        return isAppInstalled("com.m4399.gamecenter");
    }
}
