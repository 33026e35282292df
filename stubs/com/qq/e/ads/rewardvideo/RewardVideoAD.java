// Stand-in for Tencent GDT's rewarded video ad (an ad service, not rebuilt here): no ad is fetched
// or played. The network's answer to the pending load, and the end of the ad on show, are given by
// the player (a test or the launcher) through serveLoaded, serveFailed and serveClosed.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    private static RewardVideoAD loading;
    private static RewardVideoAD showing;
    private final RewardVideoADListener listener;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        loading = this;
    }

    public void showAD() {
        showing = this;
    }

    public static void serveLoaded() {
        take(loading, "load").listener.onADLoad();
        loading = null;
    }

    public static void serveFailed(String message) {
        RewardVideoAD ad = take(loading, "load");
        loading = null;
        // Always code 5004 here; the SDK gives each failure its own code.
        ad.listener.onError(new AdError(5004, message));
    }

    public static void serveClosed(boolean complete) {
        RewardVideoAD ad = take(showing, "show");
        showing = null;
        if (complete) {
            ad.listener.onReward(new HashMap<>());
        }
        ad.listener.onADClose();
    }

    private static RewardVideoAD take(RewardVideoAD ad, String what) {
        if (ad == null) {
            throw new IllegalStateException("no GDT " + what + " pending");
        }
        return ad;
    }
}
