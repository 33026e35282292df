// Stand-in for Pangle's (CSJ) ad loader (an ad service, not rebuilt here): no ad is fetched. The
// network's answer to the pending load is given by the player (a test or the launcher) through
// serveLoaded and serveFailed.
package com.bytedance.sdk.openadsdk;

public class TTAdNative {
    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    private static RewardVideoAdListener loading;

    public void loadRewardVideoAd(String codeId, RewardVideoAdListener listener) {
        loading = listener;
    }

    public static void serveLoaded() {
        take().onRewardVideoAdLoad(new TTRewardVideoAd());
    }

    public static void serveFailed(String message) {
        // Always code 40000 here; the SDK gives each failure its own code.
        take().onError(40000, message);
    }

    private static RewardVideoAdListener take() {
        RewardVideoAdListener listener = loading;
        if (listener == null) {
            throw new IllegalStateException("no CSJ load pending");
        }
        loading = null;
        return listener;
    }
}
