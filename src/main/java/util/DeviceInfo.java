package util;

import android.os.Build;

/** The device the SDK runs on. */
public final class DeviceInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
