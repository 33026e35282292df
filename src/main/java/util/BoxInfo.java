package util;

import android.content.pm.PackageManager;

/** The game box app as installed on this device. */
public final class BoxInfo {
    public static final String PACKAGE = "com.m4399.gamecenter";

    /** The installed game box's version name, or "" when none is installed. */
    public static String version() {
        try {
            String name = AppContext.context.getPackageManager().getPackageInfo(PACKAGE, 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
