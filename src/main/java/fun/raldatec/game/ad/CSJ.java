/*
 * Wraps the Pangle rewarded video behind IAd. init starts the SDK, and load clears the reward flag
 * and asks for an ad with this object as the load listener. A loaded ad is kept and given this
 * object as its interaction listener, so show plays it and its reward check and close come back
 * here. Closing passes the reward flag to AdProxy, and a load error calls callbackContinue.
 */
package fun.raldatec.game.ad;

import android.util.Log;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

import fun.raldatec.game.MainActivity;

/** Pangle (CSJ) rewarded video, tried after GDT; a failure goes on to the next. */
class CSJ implements IAd, TTAdNative.RewardVideoAdListener, TTRewardVideoAd.RewardAdInteractionListener {
    private static final String APP_ID = "YOUR_CSJ_APP_ID";
    private static final String CODE_ID = "YOUR_CSJ_CODE_ID";
    private final MainActivity context;
    private final AdProxy proxy;
    private TTRewardVideoAd rewardVideoAd;
    private boolean isRewarded;

    CSJ(MainActivity context, AdProxy proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public void init() {
        TTAdSdk.init(context, APP_ID);
    }

    @Override
    public void load() {
        // Cleared on each load, so a reward verified for an earlier ad does not count for this
        // one.
        isRewarded = false;
        TTAdSdk.createAdNative(context).loadRewardVideoAd(CODE_ID, this);
    }

    @Override
    public void show() {
        // Needs a finished onRewardVideoAdLoad first, since rewardVideoAd is only set there.
        rewardVideoAd.showRewardVideoAd(context);
    }

    @Override
    public void onError(int code, String message) {
        Log.d("AAA", "CSJ: " + code + " " + message);
        proxy.callbackContinue();
    }

    @Override
    public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
        rewardVideoAd = ad;
        ad.setRewardAdInteractionListener(this);
        proxy.callbackLoadSuccess();
    }

    @Override
    public void onRewardVerify(boolean rewardVerify) {
        isRewarded = rewardVerify;
    }

    @Override
    public void onAdClose() {
        proxy.callbackAdClose(isRewarded);
    }
}
