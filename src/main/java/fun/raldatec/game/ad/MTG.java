/*
 * Drives a Mintegral rewarded video through IAd with one handler built in init, so init must run
 * before load or show. Load results go to AdProxy's callbackLoadSuccess or callbackLoadFail,
 * unlike the callbackContinue that the other networks call on error. On close, the SDK's
 * complete-view flag is passed on as the reward.
 */
package fun.raldatec.game.ad;

import android.util.Log;

import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.mbridge.msdk.out.MBridgeSDK;
import com.mbridge.msdk.out.RewardVideoListener;

import fun.raldatec.game.MainActivity;

/** Mintegral (MTG) rewarded video, the last network tried; its failure ends the request. */
class MTG implements IAd, RewardVideoListener {
    private static final String APP_ID = "YOUR_MTG_APP_ID";
    private static final String APP_KEY = "YOUR_MTG_APP_KEY";
    private static final String PLACEMENT_ID = "YOUR_MTG_PLACEMENT_ID";
    private static final String UNIT_ID = "YOUR_MTG_UNIT_ID";
    private final MainActivity context;
    private final AdProxy proxy;
    private MBRewardVideoHandler handler;

    MTG(MainActivity context, AdProxy proxy) {
        this.context = context;
        this.proxy = proxy;
    }

    @Override
    public void init() {
        MBridgeSDK.init(context, APP_ID, APP_KEY);
        // Built once here and reused by every load and show, with this object as its listener.
        handler = new MBRewardVideoHandler(context, PLACEMENT_ID, UNIT_ID);
        handler.setRewardVideoListener(this);
    }

    @Override
    public void load() {
        handler.load();
    }

    @Override
    public void show() {
        handler.show();
    }

    @Override
    public void onVideoLoadSuccess() {
        proxy.callbackLoadSuccess();
    }

    @Override
    public void onVideoLoadFail(String error) {
        Log.d("AAA", "MTG: " + error);
        proxy.callbackLoadFail();
    }

    @Override
    public void onAdClose(boolean isCompleteView) {
        proxy.callbackAdClose(isCompleteView);
    }
}
