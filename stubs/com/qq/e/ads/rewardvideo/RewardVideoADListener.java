// Stand-in for Tencent GDT's rewarded video listener (an ad service, not rebuilt here).
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

import java.util.Map;

public interface RewardVideoADListener {
    void onADLoad();

    void onReward(Map<String, Object> map);

    void onADClose();

    void onError(AdError error);
}
