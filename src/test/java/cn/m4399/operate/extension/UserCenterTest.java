/*
 * Robolectric tests for the user-centre page shown as UserCenterFragment inside an
 * OperateActivity, driven through the JavaScript interfaces registered on its web view. Setup
 * seeds the fake API server with user 42, makes that the SDK user, and records every broadcast
 * matching MainRouter's filter in routes, so tests can check where closing or logging out sends
 * the app. The game box is absent unless installBox registers it. This lets one test compare the
 * fallback path with the box path and with different box versions.
 */
package cn.m4399.operate.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import cn.m4399.operate.Pages;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.BaseCornerFragment;
import cn.m4399.operate.extension.index.MainRouter;
import cn.m4399.operate.extension.index.ReportViolationDialog;
import cn.m4399.operate.extension.index.UserCenterFragment;
import cn.m4399.operate.provider.UserModel;

import core.SdkCore;
import html.HtmlDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import util.AppContext;
import util.ResUtils;
import v.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Actions of the broadcasts received through MainRouter's filter, in arrival order.
     */
    private final List<String> routes = new ArrayList<>();
    private ApiServer server;
    private ActivityController<OperateActivity> controller;
    private UserCenterFragment page;
    private UserCenterFragment.UserCenterJsInterface center;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(AppContext.class);
        server = Pages.server();
        account.ErrorHandler.setEnabled(true);
        server.users.put("42", new JSONObject().put("uid", "42").put("state", "s42").put("nick", "Neo"));
        UserModel user = new UserModel();
        // The SDK user is parsed from the same server record, so user() and the page data are
        // expected to carry its nick.
        user.parse(server.users.get("42"));
        SdkCore.instance.setUser(user);
        RuntimeEnvironment.getApplication().registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                routes.add(intent.getAction());
            }
        }, MainRouter.intentFilter());
        controller = Pages.open(UserCenterFragment.class, "https://m.4399api.com/openapi/uc.html", null);
        page = Pages.page(controller.get());
        // Fetches the object registered on the web view under "personalCenter", so tests call it
        // as the page would.
        center = (UserCenterFragment.UserCenterJsInterface) Pages.js(page.alWebView.webView, "personalCenter");
    }

    /**
     * Installs the box at the given version, plus a router activity answering its ROUTER action,
     * so box actions resolve to an intent the tests can read back.
     */
    private static void installBox(String version) {
        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        box.versionName = version;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        Intent router = new Intent("com.m4399.gamecenter.action.ROUTER").setPackage("com.m4399.gamecenter");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Router"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("com.m4399.gamecenter", "com.m4399.gamecenter.Router"),
                filter(router.getAction()));
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity only matches activity filters that include the default category,
        // so without it the router would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private Intent started() {
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void userCentreShowsTheUserAndItsPageData() throws Exception {
        JSONObject user = new JSONObject(center.user());
        assertEquals("42", user.getString("uid"));
        assertEquals("Neo", user.getString("nick"));
        assertEquals("YOUR_GAME_KEY", center.gameKey());
        // No union value is set, so an empty string is expected.
        assertEquals("", center.gameUnion());
        assertEquals(SdkCore.instance.udid(), center.udId());

        // Finishing the page load makes the fragment push the page data, including the nick,
        // through onPageDataLoaded. The test waits for it because it comes asynchronously.
        page.alWebView.webViewClient.onPageFinished(page.alWebView.webView, page.url);
        Pages.await(() -> String.valueOf(shadowOf(page.alWebView.webView).getLastLoadedUrl()).startsWith("javascript:window.onPageDataLoaded("));
        assertTrue(shadowOf(page.alWebView.webView).getLastLoadedUrl().contains("Neo"));

        // Replacing the SDK user immediately tells the page to refresh through window.userRefresh.
        SdkCore.instance.setUser(new UserModel());
        assertEquals("javascript:window.userRefresh();", shadowOf(page.alWebView.webView).getLastLoadedUrl());

        long before = SdkCore.instance.controller.lastActive;
        // Sleeps a few milliseconds so the lastActive value set by the touch is measurably later.
        SystemClock.sleep(5);
        page.findView(ResUtils.id("m4399_native_webview")).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(SdkCore.instance.controller.lastActive > before);

        // Back finishes the window and, after the looper runs, broadcasts the return to the main
        // page. Destroying the window then clears the controller's window.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(routes.contains(MainRouter.ACTION_RETURN_TO_MAIN));
        controller.destroy();
        assertNull(SdkCore.instance.controller.window());
    }

    @Test
    public void boxPagesOpenByIntentOrFallBack() {
        // Without the box, the VIP entry starts nothing and shows a toast that the box is
        // required. A recommended game opens as an HtmlDialog, and switching accounts is refused
        // with a toast.
        center.vipClick();
        assertNull(started());
        assertEquals(ResUtils.getString("m4399_ope_game_box_required"), ShadowToast.getTextOfLatestToast());
        Pages.fromPage(() -> center.recommendItemClick("{\"name\":\"Game\",\"url\":\"https://m.example/game\",\"id\":5}"));
        assertEquals("https://m.example/game", ((HtmlDialog) ShadowDialog.getLatestDialog()).url);
        center.switchAccount();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ResUtils.getString("m4399_ope_error_22"), ShadowToast.getTextOfLatestToast());

        installBox("6.7.0.0");
        center.vipClick();
        // With the box, each action starts the router with a routerUrl extra; the game detail also
        // carries the item's id, 5, as an int extra.
        assertEquals("box/vip", started().getStringExtra("routerUrl"));
        center.recommendItemClick("{\"name\":\"Game\",\"url\":\"https://m.example/game\",\"id\":5}");
        Intent detail = started();
        assertEquals("game/detail", detail.getStringExtra("routerUrl"));
        assertEquals(5, detail.getIntExtra("intent.extra.game.id", 0));
        center.switchAccount();
        assertEquals("user/switch_account", started().getStringExtra("routerUrl"));
        center.itemClick("{\"source\":\"circle\"}");
        assertEquals("gamehub/detail", started().getStringExtra("routerUrl"));
        // The service item opens its serviceUrl as the entry URL in the passthrough args, while
        // the coupon item opens the configured coupon page in a dialog.
        center.itemClick("{\"source\":\"service\",\"serviceUrl\":\"https://m.example/kf\"}");
        assertEquals("https://m.example/kf", started().getBundleExtra(AppConstants.KEY_PASSTHROUGH_ARGS)
                .getString(ui.HtmlFragment.KEY_ENTRY_URL));
        center.itemClick("{\"source\":\"coupon\"}");
        assertEquals(SdkCore.instance.settings.config.coupon.url, ((HtmlDialog) ShadowDialog.getLatestDialog()).url);

        installBox("6.5.0.0");
        center.creatorCenterClick();
        assertNull(started());
        installBox("6.10.0.0");
        center.creatorCenterClick();
        assertEquals("creator/center", started().getStringExtra("routerUrl"));
    }

    @Test
    public void kickOutLogsOutAndClosesAndTheReceiverGoesOnce() {
        // The account bridge is registered on the same web view under "accountAction".
        BaseCornerFragment.AccountActionJsInterface account =
                (BaseCornerFragment.AccountActionJsInterface) Pages.js(page.alWebView.webView, "accountAction");
        // kickOut shows the toast text from its JSON, logs out, broadcasts the route back to the
        // game and finishes the window.
        account.kickOut("{\"toast\":\"logged in elsewhere\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("logged in elsewhere", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkCore.instance.currentUser().isValid());
        assertTrue(routes.contains(MainRouter.ACTION_BACK_TO_GAME));
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        // Destroying the window sets the fragment's account receiver field to null.
        assertNull(page.accountReceiver);
    }

    @Test
    public void screenRecordOffersThePluginOrStartsRecording() {
        UserCenterFragment.ScreenRecordJsInterface record =
                (UserCenterFragment.ScreenRecordJsInterface) Pages.js(page.alWebView.webView, "screenRecord");
        // Support is reported as true. Without the plugin package, act offers the plugin in a
        // ConfirmDialog and starts no recording.
        assertTrue(record.support());
        record.act();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ui.ConfirmDialog);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());

        PackageInfo plugin = new PackageInfo();
        // Installing a package under the plugin name configured in RecordContext makes act start
        // the recording activity for result.
        plugin.packageName = recorder.RecordContext.instance.options.pluginPackage();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(plugin);
        record.act();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void tapOnTheEmptyAreaClosesTheWindow() {
        // A click on the parent layout around the content finishes the window.
        page.findView(ResUtils.id("m4399_ope_id_rl_parent")).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void reportDialogKeepsTheServiceConfigAndGoesBackToGame() throws Exception {
        Activity host = controller.get();
        // Built directly on the host activity with an extra parameter "from", which the page
        // arguments must carry.
        ReportViolationDialog dialog = new ReportViolationDialog(host, java.util.Collections.singletonMap("from", "uc"), "Report", "https://m.example/report");
        dialog.show();
        ReportViolationDialog bridge = (ReportViolationDialog) Pages.js(dialog.alWebView.webView, "reportViolationNatives");
        // arg merges the configured game key, the user's state and the extra parameters into one
        // JSON object.
        JSONObject arg = new JSONObject(bridge.arg());
        assertEquals("YOUR_GAME_KEY", arg.getString("game_key"));
        assertEquals("s42", arg.getString("state"));
        assertEquals("uc", arg.getString("from"));
        View service = dialog.findViewById(ResUtils.id("m4399_ope_id_iv_service"));
        // The service icon stays hidden until the dialog has loaded a service URL, which arrives
        // asynchronously; the loaded params carry the user's state.
        assertEquals(View.GONE, service.getVisibility());
        Pages.await(() -> dialog.serviceUrl != null);
        assertTrue(service.isShown());
        assertEquals("s42", dialog.serviceParams.getString("state"));

        // While the service setting is disabled, tapping the icon starts nothing; once it is
        // enabled, the tap opens the loaded service URL as a page.
        SdkCore.instance.settings.config.service.enabled = false;
        service.performClick();
        assertNull(started());
        SdkCore.instance.settings.config.service.enabled = true;
        service.performClick();
        assertEquals(dialog.serviceUrl, started().getBundleExtra(AppConstants.KEY_PASSTHROUGH_ARGS)
                .getString(ui.HtmlFragment.KEY_ENTRY_URL));

        ((ReportViolationDialog) Pages.js(dialog.alWebView.webView, "CommitComplaintsSuccess")).onCommitSuccess();
        // The same dialog is also registered as CommitComplaintsSuccess. A successful commit
        // dismisses it and, once the looper runs, broadcasts the route back to the game.
        assertFalse(dialog.isShowing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(routes.contains(MainRouter.ACTION_BACK_TO_GAME));
    }
}
