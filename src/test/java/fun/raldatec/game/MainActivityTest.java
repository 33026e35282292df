/*
 * Drives MainActivity under Robolectric through its signing check, the login and anti-addiction
 * flow, page-requested rewarded ads and the page's saved data. create builds the activity and
 * keeps its WebView. startBehindCheck runs start() and returns the page's "android" bridge.
 * lastScript reads the last URL or javascript: call loaded into the WebView, which is how the
 * tests see what the activity told the page.
 */
package fun.raldatec.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.TapLoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PAGE = "file:///android_asset/index.html";
    private MainActivity activity;
    private WebView webView;

    private MainActivity create() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The WebView must be the first child of the content view, or the cast fails.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return activity;
    }

    /** The game as it runs once the signing check has let it start. */
    private MainActivity startBehindCheck() {
        create().start();
        // The registered bridge is a MainActivity, so tests call the page's methods on it
        // directly.
        return (MainActivity) shadowOf(webView).getJavascriptInterface("android");
    }

    private String lastScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void refusedSignatureShowsWhyAndStartsNothing() {
        // Here the signing check refuses, so setup alone shows the error dialog, loads no page and
        // registers no bridge. The activity finishes only after the positive button is clicked and
        // the main looper runs.
        create();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_sign_error), shadowOf(dialog).getMessage());
        assertNull(lastScript());
        assertNull(shadowOf(webView).getJavascriptInterface("android"));
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginAndAntiAddictionLetThePageLogIn() {
        startBehindCheck();
        assertEquals(PAGE, lastScript());
        // A login success hands the player id to anti-addiction; answer 500 makes the page log in
        // through javascript:login().
        TapLoginHelper.loginSucceeded("player-1");
        assertEquals("player-1", AntiAddictionUIKit.currentUserId());
        AntiAddictionUIKit.answer(500);
        assertEquals("javascript:login()", lastScript());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedTokenGoesStraightToAntiAddiction() {
        startBehindCheck();
        TapLoginHelper.loginSucceeded("player-1");
        // Starting again with a stored login goes straight to anti-addiction with that id. No
        // login is waiting, so a cancel throws.
        startBehindCheck();
        assertEquals("player-1", AntiAddictionUIKit.currentUserId());
        assertThrows(IllegalStateException.class, TapLoginHelper::loginCancelled);
    }

    @Test
    public void loginErrorOnlyToastsWhileCancelFinishes() {
        startBehindCheck();
        // A login failure only shows its message as a toast; a cancel after a fresh start finishes
        // the activity.
        TapLoginHelper.loginFailed("network down");
        assertEquals("network down", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        startBehindCheck();
        TapLoginHelper.loginCancelled();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void antiAddictionCodesOtherThan500Finish() {
        startBehindCheck();
        TapLoginHelper.loginSucceeded("player-2");
        // Any answer other than 500, such as 1030, finishes without calling login, so the last
        // load is still the page.
        AntiAddictionUIKit.answer(1030);
        assertTrue(activity.isFinishing());
        assertEquals(PAGE, lastScript());
    }

    @Test
    public void pageAdRequestWatchedToTheEndAddsTheReward() {
        MainActivity bridge = startBehindCheck();
        // An ad request first shows the wait toast. A loaded ad that is closed after being fully
        // watched makes the page add the reward for the requested type.
        bridge.requestAd("coin");
        assertEquals(activity.getString(R.string.app_wait), ShadowToast.getTextOfLatestToast());
        RewardVideoAD.serveLoaded();
        RewardVideoAD.serveClosed(true);
        assertEquals("javascript:addReward('coin')", lastScript());
    }

    @Test
    public void pageSavesReadsAndDeletesItsData() {
        MainActivity bridge = startBehindCheck();
        // A missing key reads as empty. Writes answer ok, and the second overwrites the first; a
        // write that fails, as for a key naming a missing directory, answers empty.
        assertEquals("", bridge.readData("save"));
        assertEquals("ok", bridge.writeData("save", "{\"coin\":100}"));
        assertEquals("ok", bridge.writeData("save", "{\"coin\":200}"));
        assertEquals("{\"coin\":200}", bridge.readData("save"));
        bridge.deleteData("save");
        assertEquals("", bridge.readData("save"));
        assertEquals("", bridge.writeData("no/such/dir", "x"));
    }
}
