// Stand-in for Mintegral's (MTG) rewarded video handler (an ad service, not rebuilt here): no ad is
// fetched or played. The network's answer to the pending load, and the end of the ad on show, are
// given by the player (a test or the launcher) through serveLoaded, serveFailed and serveClosed.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBRewardVideoHandler {
    private static MBRewardVideoHandler loading;
    private static MBRewardVideoHandler showing;
    private RewardVideoListener listener;

    /**
     * placementId and unitId are ignored here; the SDK loads ads for that unit.
     */
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        loading = this;
    }

    public void show() {
        showing = this;
    }

    public static void serveLoaded() {
        MBRewardVideoHandler handler = take(loading, "load");
        loading = null;
        handler.listener.onVideoLoadSuccess();
    }

    public static void serveFailed(String error) {
        MBRewardVideoHandler handler = take(loading, "load");
        loading = null;
        handler.listener.onVideoLoadFail(error);
    }

    public static void serveClosed(boolean complete) {
        MBRewardVideoHandler handler = take(showing, "show");
        showing = null;
        handler.listener.onAdClose(complete);
    }

    private static MBRewardVideoHandler take(MBRewardVideoHandler handler, String what) {
        if (handler == null) {
            throw new IllegalStateException("no MTG " + what + " pending");
        }
        return handler;
    }
}
