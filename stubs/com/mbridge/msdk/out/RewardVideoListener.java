// Stand-in for Mintegral's (MTG) rewarded video listener (an ad service, not rebuilt here).
package com.mbridge.msdk.out;

public interface RewardVideoListener {
    void onVideoLoadSuccess();

    void onVideoLoadFail(String error);

    void onAdClose(boolean isCompleteView);
}
