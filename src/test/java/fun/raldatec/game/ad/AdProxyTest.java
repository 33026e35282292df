/*
 * Checks how AdProxy falls back across three rewarded-video networks and when it rewards. Each
 * pending load or show is answered through the static serve methods of RewardVideoAD, TTAdNative,
 * TTRewardVideoAd and MBRewardVideoHandler. Each test gets a fresh MainActivity and an initialised
 * proxy, and reads the page's last loaded script from the activity's WebView.
 */
package fun.raldatec.game.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.mbridge.msdk.out.MBRewardVideoHandler;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import fun.raldatec.game.MainActivity;
import fun.raldatec.game.R;

@RunWith(RobolectricTestRunner.class)
public class AdProxyTest {
    private MainActivity activity;
    private WebView webView;
    private AdProxy proxy;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        proxy = new AdProxy(activity);
        proxy.init();
    }

    private String lastScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void networksFallBackInOrderAndStartOverAtGdt() {
        // A request tries RewardVideoAD, then TTAdNative, then MBRewardVideoHandler; when all
        // three fail, the error string is shown as a toast.
        proxy.requestAd("coin");
        RewardVideoAD.serveFailed("no fill");
        TTAdNative.serveFailed("no fill");
        MBRewardVideoHandler.serveFailed("no fill");
        assertEquals(activity.getString(R.string.app_error), ShadowToast.getTextOfLatestToast());

        // Every new request starts over at RewardVideoAD. A serveFailed on a network with no
        // pending load would throw, so the order is proved.
        proxy.requestAd("coin");
        RewardVideoAD.serveFailed("no fill");
        TTAdNative.serveLoaded();
        TTRewardVideoAd.serveClosed(true);
        assertEquals("javascript:addReward('coin')", lastScript());

        proxy.requestAd("gem");
        RewardVideoAD.serveFailed("no fill");
        TTAdNative.serveFailed("no fill");
        MBRewardVideoHandler.serveLoaded();
        MBRewardVideoHandler.serveClosed(true);
        assertEquals("javascript:addReward('gem')", lastScript());

        // Even after the third network paid out, the next load is waiting at RewardVideoAD again.
        proxy.requestAd("coin");
        RewardVideoAD.serveLoaded();
    }

    @Test
    public void eachRequestIsRewardedOnceAndOnlyWhenWatchedToTheEnd() {
        proxy.requestAd("coin");
        RewardVideoAD.serveLoaded();
        // Closing before the end gives no reward, so nothing is loaded into the page.
        RewardVideoAD.serveClosed(false);
        assertEquals(null, lastScript());

        proxy.requestAd("coin");
        RewardVideoAD.serveLoaded();
        RewardVideoAD.serveClosed(true);
        assertEquals("javascript:addReward('coin')", lastScript());
        // A second close for a request already rewarded loads nothing, so the page keeps
        // about:blank.
        webView.loadUrl("about:blank");
        proxy.callbackAdClose(true);
        assertEquals("about:blank", lastScript());
    }

    @Test
    public void aRequestWhileLoadingOnlyChangesTheType() {
        proxy.requestAd("coin");
        // A request made while one is loading only changes the type. Just one load is waiting, so
        // a second serveLoaded throws, and the reward is paid for gem.
        proxy.requestAd("gem");
        RewardVideoAD.serveLoaded();
        assertThrows(IllegalStateException.class, RewardVideoAD::serveLoaded);
        RewardVideoAD.serveClosed(true);
        assertEquals("javascript:addReward('gem')", lastScript());
    }
}
