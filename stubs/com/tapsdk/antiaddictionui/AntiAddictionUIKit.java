// Stand-in for the TapTap anti-addiction SDK (a sign-in service, not rebuilt here): the verdict of
// the check started for a player (500: may play; other codes: may not) is given by the player (a
// test or the launcher) through answer.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.Config;

import java.util.Collections;

public class AntiAddictionUIKit {
    private static AntiAddictionUICallback callback;
    private static String userId;

    public static void init(Activity activity, Config config, AntiAddictionUICallback uiCallback) {
        callback = uiCallback;
        userId = null;
    }

    /**
     * Only the user is recorded; isTapUser is ignored here.
     */
    public static void startup(Activity activity, String user, boolean isTapUser) {
        userId = user;
    }

    public static String currentUserId() {
        return userId;
    }

    public static void answer(int code) {
        if (userId == null) {
            throw new IllegalStateException("no anti-addiction check started");
        }
        callback.onCallback(code, Collections.<String, Object>singletonMap("userId", userId));
    }
}
