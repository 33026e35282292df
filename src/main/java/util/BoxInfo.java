package util;

import android.content.pm.PackageManager;

/** The game box app as installed on this device. */
public final class BoxInfo {
    public static final String PACKAGE = "com.m4399.gamecenter";

    /** The installed game box's version name, or "" when none is installed. */
    public static String version() {
        try {
            String name = AppContext.context.getPackageManager().getPackageInfo(PACKAGE, 0).versionName;
            // A missing version name and a missing app both read as "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Whether the installed version is at least the given one, comparing the dotted parts as numbers. */
    public static boolean atLeast(String wanted) {
        String[] have = version().split("\\."), want = wanted.split("\\.");
        for (int i = 0; i < Math.max(have.length, want.length); i++) {
            // Missing parts count as 0, so "2.1" equals "2.1.0"; with no box installed the version
            // reads as 0 and fails any wanted version above 0.
            int havePart = i < have.length ? number(have[i]) : 0, wantPart = i < want.length ? number(want[i]) : 0;
            if (havePart != wantPart) return havePart > wantPart;
        }
        return true;
    }

    private static int number(String part) {
        // Keeps only the leading digits: "3-beta" gives 3, "beta" gives 0.
        String digits = part.replaceAll("\\D.*", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
