package util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import core.SdkCore;

/** Versions: the game box's as installed, and the SDK's own. */
public final class AppVersion {
    /** The installed game box's version name, "" without it. */
    public static String name() {
        return BoxInfo.version();
    }

    public static PackageInfo packageInfo(String packageName) {
        try {
            return AppContext.context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package is not installed.
            return null;
        }
    }

    /** The SDK's version name. */
    public static String displayName() {
        return SdkCore.VERSION;
    }

    /** The SDK's version as a number: "5.4.0" is 50400. */
    public static int code() {
        // Each dotted part takes two decimal digits: "5.4.0" is 5*10000 + 4*100 + 0 = 50400. Order
        // holds only while every part is below 100.
        int code = 0;
        for (String part : SdkCore.VERSION.split("\\.")) {
            code = code * 100 + Integer.parseInt(part);
        }
        return code;
    }
}
