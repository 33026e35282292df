// Stand-in for Pangle's (CSJ) rewarded video ad (an ad service, not rebuilt here): nothing is
// played; the end of the shown ad is given by the player (a test or the launcher) through
// serveClosed.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onRewardVerify(boolean rewardVerify);

        void onAdClose();
    }

    private static TTRewardVideoAd showing;
    private RewardAdInteractionListener listener;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        showing = this;
    }

    public static void serveClosed(boolean complete) {
        TTRewardVideoAd ad = showing;
        if (ad == null) {
            throw new IllegalStateException("no CSJ ad showing");
        }
        showing = null;
        ad.listener.onRewardVerify(complete);
        ad.listener.onAdClose();
    }
}
