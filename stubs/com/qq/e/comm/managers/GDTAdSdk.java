// Stand-in for Tencent GDT's ad SDK entry point (an ad service, not rebuilt here).
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    private static String appId;

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }
}
