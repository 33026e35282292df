package util;

import core.SdkCore;

/** Settings the SDK adds to its pages: the user agent that names the SDK and its version. */
public final class OperateSettings {
    private static final OperateSettings INSTANCE = new OperateSettings();
    /**
     * Computed once, when the class loads and builds INSTANCE, so the version is read a single
     * time.
     */
    public final String userAgent = "OperateSDK/" + SdkCore.version();

    public static OperateSettings instance() {
        return INSTANCE;
    }
}
