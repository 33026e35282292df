/*
 * Drives a Tencent GDT rewarded video through IAd, and the listener's calls report to AdProxy.
 * Each load clears the reward flag and builds a new RewardVideoAD with this object as its
 * listener. A load reports success, a reward sets the flag, closing passes the flag on, and any
 * error goes to callbackContinue.
 */
package fun.raldatec.game.ad;

import android.util.Log;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.Map;

import fun.raldatec.game.MainActivity;

/** Tencent GDT rewarded video, the first network tried; a failure goes on to the next. */
class GDT implements IAd, RewardVideoADListener {
    private static final String APP_ID = "YOUR_GDT_APP_ID";
    private static final String POS_ID = "YOUR_GDT_POS_ID";
    private final MainActivity context;
    private final AdProxy proxy;
    private RewardVideoAD rewardVideoAD;
    private boolean isRewarded;

    GDT(MainActivity context, AdProxy proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public void init() {
        GDTAdSdk.init(context, APP_ID);
    }

    @Override
    public void load() {
        isRewarded = false;
        // A fresh ad object on every load, so show plays the ad of the latest load.
        rewardVideoAD = new RewardVideoAD(context, POS_ID, this);
        rewardVideoAD.loadAD();
    }

    @Override
    public void show() {
        rewardVideoAD.showAD();
    }

    @Override
    public void onADLoad() {
        proxy.callbackLoadSuccess();
    }

    @Override
    public void onReward(Map<String, Object> map) {
        isRewarded = true;
    }

    @Override
    public void onADClose() {
        proxy.callbackAdClose(isRewarded);
    }

    @Override
    public void onError(AdError error) {
        Log.d("AAA", "GDT: " + error.getErrorMsg());
        proxy.callbackContinue();
    }
}
