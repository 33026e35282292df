// Stand-in for the TapTap anti-addiction SDK's result callback (a sign-in service, not rebuilt here).
package com.tapsdk.antiaddictionui;

import java.util.Map;

public interface AntiAddictionUICallback {
    void onCallback(int code, Map<String, Object> extra);
}
