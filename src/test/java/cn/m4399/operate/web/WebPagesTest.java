/*
 * Opens the SDK's web pages and dialogs under Robolectric and calls the JavaScript bridge objects
 * they register, checking what a page would read from them and how each dialog closes and reports.
 * Pages.open starts a page in OperateActivity and Pages.page returns its fragment. Pages.js
 * fetches the object registered on a WebView under a name, as the casts to each bridge class use
 * it. setUp creates the AppContext provider and a bare activity that hosts the dialogs.
 */
package cn.m4399.operate.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import cn.m4399.operate.Pages;
import cn.m4399.operate.account.verify.SmVerifyDialog;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.aga.anti.BBSFragment;
import cn.m4399.operate.aga.anti.UCFragment;
import cn.m4399.operate.extension.person.BindPhoneFullScreenDialog;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.RechargeActivity;

import core.SdkCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ui.HtmlFragment;
import util.AppContext;
import util.Result;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private Activity activity;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void forumAndUserCentrePagesReadTheUserAndTheClient() throws Exception {
        // The current user is filled in before the page opens so that getUser returns its uid and
        // token as JSON, beside the configured client id.
        UserModel user = SdkCore.instance.currentUser();
        user.uid = "42";
        user.accessToken = "token-1";
        HtmlFragment page = Pages.page(Pages.open(BBSFragment.class, "https://m.example/bbs", null).get());
        JSONObject json = new JSONObject(((BBSFragment.BBSJsInterface) Pages.js(page.webView.webView, "operateSDK")).getUser());
        assertEquals("42", json.getString("uid"));
        assertEquals("token-1", json.getString("accessToken"));
        assertEquals("YOUR_CLIENT_ID", json.getString("clientId"));
        // The forum page must also refuse mixed content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.webView.getSettings().getMixedContentMode());

        // The user centre page registers a different bridge, whose client JSON carries the SDK
        // version and the same id under appId.
        page = Pages.page(Pages.open(UCFragment.class, "https://m.example/uc", null).get());
        json = new JSONObject(((UCFragment.Negotiation) Pages.js(page.webView.webView, "clientNegotiation")).getClient());
        assertEquals(SdkCore.version(), json.getString("sdkVersion"));
        assertEquals("YOUR_CLIENT_ID", json.getString("appId"));
    }

    @Test
    public void fullScreenBindDialogClosesOnlyOnOnResult() {
        BindPhoneFullScreenDialog dialog = new BindPhoneFullScreenDialog(activity, "https://m.example/bind");
        dialog.show();
        BindPhoneFullScreenDialog bridge = (BindPhoneFullScreenDialog) Pages.js(dialog.webView.webView, "bindPhoneCallback");
        // result leaves the dialog open; only onResult records the code and dismisses it.
        bridge.result(1, "");
        assertTrue(dialog.isShowing());
        bridge.onResult(2, "");
        assertEquals(2, dialog.resultCode);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void verifyDialogHandsOnAPassOrReportsACancel() {
        List<Result<VerifyParams>> results = new ArrayList<>();
        // Every report goes through the callback into this list, so its size counts the reports.
        SmVerifyDialog dialog = new SmVerifyDialog(activity, "https://m.example/captcha", "ab-1", results::add);
        dialog.show();
        SmVerifyDialog.SmJsInterface bridge = (SmVerifyDialog.SmJsInterface) Pages.js(dialog.webView.webView, "SmJsInterface");
        // A success with pass false, and an error, both keep the dialog open and report nothing;
        // the error's message is shown as a toast.
        bridge.onSuccess("{\"pass\":false,\"rid\":\"r0\"}");
        Pages.fromPage(() -> bridge.onError("1902", "验证码错误"));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        // Only pass true dismisses and reports, once. The params carry rid and pass from the JSON,
        // the ab id given to the constructor, and type 2.
        bridge.onSuccess("{\"pass\":true,\"rid\":\"r1\"}");
        assertFalse(dialog.isShowing());
        assertEquals(1, results.size());
        VerifyParams params = results.get(0).data;
        assertEquals("r1", params.get("rid"));
        assertEquals("true", params.get("pass"));
        assertEquals("ab-1", params.get("ab_id"));
        assertEquals("2", params.get("type"));

        dialog = new SmVerifyDialog(activity, "https://m.example/captcha", "ab-1", results::add);
        dialog.show();
        // Dismissing a dialog that never passed reports code 3 with no data.
        dialog.dismiss();
        assertEquals(3, results.get(1).code);
        assertNull(results.get(1).data);
    }

    @Test
    public void rechargeTakesTheConfiguredOrientationAndClosesOnce() {
        // RechargeActivity must request portrait orientation by the end of setup, and finish must
        // mark finishHandled.
        RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, recharge.getRequestedOrientation());
        recharge.finish();
        assertTrue(recharge.finishHandled);
    }
}
