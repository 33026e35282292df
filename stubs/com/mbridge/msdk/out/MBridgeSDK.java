// Stand-in for the Mintegral (MTG) ad SDK entry point (an ad service, not rebuilt here).
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDK {
    private static String appId;

    /**
     * appKey is ignored here; the SDK needs it with appId to start.
     */
    public static void init(Context context, String appId, String appKey) {
        MBridgeSDK.appId = appId;
    }
}
