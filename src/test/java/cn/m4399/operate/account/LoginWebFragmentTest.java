/*
 * Drives the web login page inside an OperateActivity under Robolectric and checks what each
 * outcome leaves behind. setUp opens the page at ENTRY, resets the login result bus and records
 * every result it posts and every user SdkCore publishes. Most tests feed addresses straight to
 * the page's WebViewClient through navigate, as the WebView does when it follows a redirect. Other
 * tests call the JavaScript bridge objects registered on the WebView. Outcomes that arrive later
 * are polled with Pages.await, then read from the lists, the user store, shared preferences and
 * the fake ApiServer's event log.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.webkit.WebView;

import cn.m4399.operate.Pages;
import cn.m4399.operate.account.verify.SmVerifyDialog;
import cn.m4399.operate.aga.auth.ForeignFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.UserModel;

import account.ErrorHandler;
import c.UserStore;
import common.DownloadTask;
import common.SpHelper;
import core.SdkCore;
import login.LoginResultBus;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import ui.HtmlFragment;
import util.AppContext;
import util.ResUtils;
import util.Result;
import v.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class LoginWebFragmentTest {
    /**
     * Address the page is opened at; pressing back while still here counts as a user cancel.
     */
    private static final String ENTRY = "https://m.4399api.com/openapi/oauth.html";
    /**
     * Address whose query string carries the login outcome; only its parameters change between
     * tests.
     */
    private static final String CALLBACK = "https://m.4399api.com/openapi/oauth-callback.html";
    /**
     * Every Result the login bus delivers, in arrival order. JUnit builds a new test instance per
     * method, so this and published start empty in each test, and tests can read index 0 as the
     * first outcome.
     */
    private final List<Result<?>> posted = new ArrayList<>();
    private final List<UserModel> published = new ArrayList<>();
    private ApiServer server;
    private ActivityController<OperateActivity> controller;
    private LoginWebFragment page;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        server = Pages.server();
        // The bus is a shared singleton, so observers added by earlier test instances are dropped
        // first. The success test expects the bus to have no observers once the login completes.
        LoginResultBus.INSTANCE.deleteObservers();
        LoginResultBus.INSTANCE.addObserver((o, result) -> posted.add((Result<?>) result));
        SdkCore.instance.userObservable.addObserver((o, user) -> published.add((UserModel) user));
        controller = Pages.open(LoginWebFragment.class, ENTRY, null);
        // The fragment itself, reached through the activity, so tests can get at its web view and
        // loading dialog.
        page = Pages.page(controller.get());
    }

    /**
     * Returns the page's own verdict: true means the page took the address over, false leaves it
     * to the WebView.
     */
    private boolean navigate(String url) {
        return page.alWebView.webViewClient.shouldOverrideUrlLoading(page.alWebView.webView, url);
    }

    @Test
    public void oauthCallbackLogsTheUserIn() {
        // A callback carrying a uid is intercepted, and the loading dialog shows at once, before
        // any result is posted.
        assertTrue(navigate(CALLBACK + "?uid=42&username=neo&account_type=qq"));
        assertTrue(page.loadingDialog.isShowing());
        Pages.await(() -> !posted.isEmpty());
        assertTrue(posted.get(0).success);
        // The same uid must reach three places: the in-memory current user, the persisted
        // UserStore and the user observable.
        assertEquals("42", SdkCore.instance.currentUser().uid);
        assertEquals("42", UserStore.load().uid);
        assertEquals("42", published.get(0).uid);
        // The account_type parameter ends up in shared preferences as the login type.
        assertEquals("qq", SpHelper.getString(UserModel.KEY_LOGIN_TYPE, ""));
        assertFalse(page.loadingDialog.isShowing());
        assertTrue(controller.get().isFinishing());
        // The bus is left with no observers after delivering, so a later login starts from a clean
        // bus.
        assertEquals(0, LoginResultBus.INSTANCE.countObservers());
    }

    /** Passes the human check of a login that needs a phone; the binding page it leads to opens. */
    private ActivityController<OperateActivity> bindingPage(String uid) {
        // With bind_phone=1 the callback does not log in directly but goes through the
        // verification dialog first.
        navigate(CALLBACK + "?uid=" + uid + "&bind_phone=1&phone=13800000000");
        Pages.await(() -> ShadowDialog.getLatestDialog() instanceof SmVerifyDialog);
        SmVerifyDialog check = (SmVerifyDialog) ShadowDialog.getLatestDialog();
        ((SmVerifyDialog.SmJsInterface) Pages.js(check.webView.webView, "SmJsInterface"))
                .onSuccess("{\"pass\":true,\"rid\":\"r9\"}");
        // The binding page is started as a new activity from the login activity, so the test waits
        // for that intent.
        Pages.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        // The intent names the fragment to host and passes the bind-phone address built from
        // ApiServer.PAGES plus the uid.
        assertEquals(LoginBindPhone.BindPhoneFragment.class.getName(), intent.getStringExtra(AppConstants.KEY_ENTRY_FRAGMENT));
        assertEquals(ApiServer.PAGES + "bind-phone.html?uid=" + uid,
                intent.getBundleExtra(AppConstants.KEY_PASSTHROUGH_ARGS).getString(HtmlFragment.KEY_ENTRY_URL));
        // No login result is posted while binding is still open.
        assertTrue(posted.isEmpty());
        // Robolectric does not launch started intents, so the binding activity is built from the
        // captured intent.
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    @Test
    public void aLoginThatNeedsAPhoneEndsWithTheBindingPage() throws Exception {
        ActivityController<OperateActivity> binding = bindingPage("7");
        // bindInProgress is raised while the binding page is open.
        assertTrue(LoginBindPhone.bindInProgress);
        // Requests the bind endpoint with bindSessionToken as the state parameter and expects code
        // 200 in the JSON body.
        URL bind = new URL(config.ConfigHolder.getInstance().config.apiServer + "/openapi/bind-phone.html?uid=7&phone=13900000000&state="
                + LoginBindPhone.bindSessionToken);
        assertEquals(200, new JSONObject(new String(bind.openStream().readAllBytes(), "UTF-8")).getInt("code"));
        LoginBindPhone.BindPhoneFragment bindPage = Pages.page(binding.get());
        // A code of 1 counts as bound, so the login completes with uid 7; the second round shows
        // -1 ending in failure.
        bindPage.onResult(1, "bound");
        binding.destroy();
        assertTrue(posted.get(0).success);
        assertEquals("7", SdkCore.instance.currentUser().uid);
        assertEquals("7", UserStore.load().uid);
        assertTrue(controller.get().isFinishing());

        // Logs out so the second round starts without a user, and clears posted so index 0 again
        // means the newest result.
        ErrorHandler.logout(true);
        posted.clear();
        // The first activity is already finishing, so a new login page is opened for the second
        // round.
        controller = Pages.open(LoginWebFragment.class, ENTRY, null);
        page = Pages.page(controller.get());
        binding = bindingPage("8");
        ((LoginBindPhone.BindPhoneFragment) Pages.page(binding.get())).onResult(-1, "failed");
        binding.destroy();
        // A failed binding posts a failure, leaves no valid user and still closes the login page.
        assertFalse(posted.get(0).success);
        assertFalse(SdkCore.instance.currentUser().isValid());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void aFailedRequestIsReportedAndClosesThePage() {
        // A callback with only a code and no uid is handled as a failed request.
        navigate(CALLBACK + "?code=expired");
        Pages.await(() -> !posted.isEmpty());
        assertFalse(posted.get(0).success);
        // The failure is posted with code 403, and the same code is reported to the server as an
        // event named login.web.calllback, spelled as it stands.
        assertEquals(403, posted.get(0).code);
        assertFalse(SdkCore.instance.currentUser().isValid());
        Pages.await(() -> server.events.stream().anyMatch(e -> "login.web.calllback".equals(e.getQueryParameter("name"))
                && "403".equals(e.getQueryParameter("code"))));
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void backAtTheEntryCancelsAndServicePagesOpenAside() {
        // An address carrying sdk_54kf=1 returns false yet opens in a separate HtmlFragment
        // activity with the address passed through unchanged.
        assertFalse(navigate("https://m.example/help?sdk_54kf=1"));
        Intent service = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HtmlFragment.class.getName(), service.getStringExtra(AppConstants.KEY_ENTRY_FRAGMENT));
        assertEquals("https://m.example/help?sdk_54kf=1",
                service.getBundleExtra(AppConstants.KEY_PASSTHROUGH_ARGS).getString(HtmlFragment.KEY_ENTRY_URL));
        assertFalse(navigate("https://m.example/other"));

        // Back at the entry finishes the activity and posts code 18 with the user-cancelled
        // message from resources.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        assertEquals(18, posted.get(0).code);
        assertEquals(ResUtils.getString("m4399_ope_account_login_user_cancelled"), posted.get(0).message);
    }

    @Test
    public void wechatLoginGoesThroughTheOauthAppAndAnswersThePage() {
        // The bridge object the page script reaches under the name javaWechatLoginSupport.
        LoginWebFragment.WechatSupport bridge = (LoginWebFragment.WechatSupport) Pages.js(page.alWebView.webView, "javaWechatLoginSupport");
        // isWechatInstalled reflects the package manager, so it turns true only after the test
        // installs a package with that name.
        assertFalse(bridge.isWechatInstalled());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        assertTrue(bridge.isWechatInstalled());
        assertFalse(bridge.isGameBoxInstalled());

        // doOauthLogin starts an activity for result with the OAUTH action.
        bridge.doOauthLogin();
        Intent asked = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.m4399.gamecenter.action.OAUTH", asked.getAction());
        // The "result" extra of an OK reply is handed back to the page as a javascript: call with
        // true and that value.
        shadowOf(controller.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("result", "code-1"));
        assertEquals("javascript:window.onWechatLoginResult(true,'code-1');",
                shadowOf(page.alWebView.webView).getLastLoadedUrl());
    }

    @Test
    public void gameBoxDownloadsAreHandledByTheirStatus() {
        String url = ConfigHolder_gameBoxUrl();
        LoginWebFragment.GameBoxDownloader downloader = new LoginWebFragment.GameBoxDownloader();
        // getUrlStatus gives -1 while no download for the address has been enqueued.
        assertEquals(-1, page.new WechatSupport().getUrlStatus(url));
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadTask task = new DownloadTask(url);
        // Enqueues the download so the DownloadManager shadow holds a request under task.id whose
        // status the test can set.
        new download.Downloader().handle(task);
        ShadowDownloadManager.ShadowRequest request = shadowOf(((ShadowDownloadManager) org.robolectric.shadow.api.Shadow.extract(manager)).getRequest(task.id));

        request.setStatus(DownloadManager.STATUS_RUNNING);
        // A running download shows the running toast.
        downloader.download(url);
        assertEquals(ResUtils.getString("m4399_download_toast_running"), ShadowToast.getTextOfLatestToast());

        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        downloader.download(url);
        // Successful and failed downloads both show the pending toast.
        assertEquals(ResUtils.getString("m4399_download_toast_pending"), ShadowToast.getTextOfLatestToast());

        request.setStatus(DownloadManager.STATUS_FAILED);
        downloader.download(url);
        assertEquals(ResUtils.getString("m4399_download_toast_pending"), ShadowToast.getTextOfLatestToast());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        ShadowToast.reset();
        // Once a package with the name the downloader checks is installed, download shows no toast
        // at all.
        downloader.download(url);
        assertNull(ShadowToast.getLatestToast());
    }

    private static String ConfigHolder_gameBoxUrl() {
        // Reads the game box download address from the shared config.
        return config.ConfigHolder.getInstance().config.gameBoxUrl;
    }

    @Test
    public void aVerifiedForeignPageRefreshesTheUser() throws Exception {
        // The fake server answers for uid 9 with nick "verified"; the current user gets the same
        // uid and state so the refresh matches it.
        server.users.put("9", new JSONObject().put("uid", "9").put("state", "s9").put("nick", "verified"));
        UserModel user = new UserModel();
        user.uid = "9";
        user.state = "s9";
        SdkCore.instance.setUser(user);
        ActivityController<OperateActivity> foreign = Pages.open(ForeignFragment.class, "https://m.example/abroad", null);
        ForeignFragment realName = Pages.page(foreign.get());
        ((ForeignFragment) Pages.js(realName.webView.webView, "AppBridge")).send("{\"name\":\"sec:realname/updated\"}");
        // device() returns JSON that must carry a udid.
        assertNotNull(new JSONObject(((ForeignFragment.ForeignJsInterface) Pages.js(realName.webView.webView, "android")).device()).getString("udid"));
        foreign.destroy();
        // The nick changes only after the page is destroyed and the refresh returns, so the test
        // polls for it.
        Pages.await(() -> "verified".equals(SdkCore.instance.currentUser().nick));
    }
}
