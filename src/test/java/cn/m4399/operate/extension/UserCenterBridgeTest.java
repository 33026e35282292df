/*
 * Robolectric tests for the JavaScript bridge that a user-centre HtmlDialog exposes to its page.
 * Each test starts from the same setup: a signed-in user with uid 42, a plain Activity, and a
 * shown dialog whose web view the bridge drives. Bridge calls are checked through what they leave
 * behind: dialogs, toasts, started activities, broadcasts and the scripts loaded into the web
 * view. idle() runs the work queued on the main looper, so tests call it before checking the
 * effects of posted work.
 */
package cn.m4399.operate.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import cn.m4399.operate.Pages;
import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.extension.index.MainRouter;
import cn.m4399.operate.extension.index.UserCenterJsInterface;
import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.provider.UserModel;

import config.ConfigHolder;
import core.ScreenRecordChecker;
import core.SdkCore;
import html.HtmlDialog;
import recorder.RecordContext;
import store.CounterStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.ResUtils;
import util.Result;
import v.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class UserCenterBridgeTest {
    /**
     * Collects each result the bridge hands to its placeholder callback; hidePlaceholder is
     * expected to add exactly one.
     */
    private final List<Result<Void>> placeholder = new ArrayList<>();
    private Activity activity;
    private HtmlDialog window;
    private UserCenterJsInterface bridge;

    @Before
    public void setUp() {
        // Installs the app-context provider before anything reads the SDK, so each test starts
        // from freshly initialised state.
        Robolectric.setupContentProvider(AppContext.class);
        account.ErrorHandler.setEnabled(true);
        UserModel user = new UserModel();
        user.uid = "42";
        user.state = "s42";
        // Bridge calls that read the user or log it out see this model through SdkCore.
        SdkCore.instance.setUser(user);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        window = new HtmlDialog(activity, "https://m.example/uc", true);
        // Shown before the bridge is built, so dialogs opened later become the latest dialog and
        // this main window can still be checked as showing.
        window.show();
        bridge = new UserCenterJsInterface(activity, window.webView, window, "cid-1", placeholder::add);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String lastScript() {
        // The bridge answers the page by loading javascript: URLs, so the last loaded URL is the
        // last script it ran.
        return shadowOf(window.webView.webView).getLastLoadedUrl();
    }

    @Test
    public void pageSessionReadsTheSdkAndRunsItsActions() throws Exception {
        JSONObject game = new JSONObject(bridge.game());
        assertEquals("YOUR_APP_KEY", game.getString("key"));
        assertEquals(activity.getPackageName(), game.getString("pkgName"));
        assertEquals("YOUR_CLIENT_ID", game.getString("clientId"));
        assertEquals(1, game.getInt("orientation"));
        JSONObject user = new JSONObject(bridge.user());
        assertEquals("42", user.getString("uid"));
        assertEquals("4399", user.getString("accountType"));
        JSONObject sdk = new JSONObject(bridge.sdk());
        assertEquals("cid-1", sdk.getString("cid"));
        assertTrue(sdk.getString("ua").startsWith("OperateSDK/"));
        assertTrue(sdk.has("viceWidth"));
        assertFalse(new JSONObject(bridge.gameBox()).getBoolean("installed"));

        bridge.performAction("{\"title\":\"Help\",\"url\":\"https://m.example/help\"}");
        // performAction with a title and url opens a new HtmlDialog on that url.
        assertEquals("https://m.example/help", ((HtmlDialog) ShadowDialog.getLatestDialog()).url);

        bridge.hidePlaceholder();
        assertEquals(1, placeholder.size());

        // Seeds the fake server so authenticate finds this uid and state. The test then waits for
        // the named callback script instead of idling, because the reply arrives asynchronously.
        Pages.server().users.put("42", new JSONObject().put("uid", "42").put("state", "s42")
                .put("phone_bound", 1).put("validateState", 1));
        bridge.authenticate("onAuth");
        Pages.await(() -> String.valueOf(lastScript()).startsWith("javascript:window.onAuth(50,"));
        // Logout asks for confirmation first. Only the positive button, once the looper has run,
        // invalidates the user and finishes the activity.
        bridge.logoutClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(SdkCore.instance.currentUser().isValid());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void syncKeepsCountersPerUser() throws Exception {
        // sync echoes the posted counters and stores each one under the uid as a prefix, so
        // "coupon" 3 for uid 42 is kept as "42-coupon".
        assertEquals("{\"coupon\":3}", bridge.sync("{\"coupon\":3}"));
        assertEquals(3, new CounterStore().counts.getInt("42-coupon"));
        // Changing the uid shows that counters saved for one user survive and come back alongside
        // a new user's counters: the result holds both "gift" and "42-coupon".
        SdkCore.instance.currentUser().uid = "7";
        JSONObject latest = new JSONObject(bridge.sync("{\"gift\":1}"));
        assertEquals(1, latest.getInt("gift"));
        assertEquals(3, latest.getInt("42-coupon"));
    }

    @Test
    public void switchAccountIsRefusedWithTheBoxOrWhenSwitchingIsOff() {
        // With switching turned off, the bridge only shows a toast and starts no activity.
        ConfigHolder.getInstance().config.account.switchable = false;
        bridge.switchAccount();
        idle();
        assertEquals(ResUtils.getString("m4399_ope_error_22"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        ConfigHolder.getInstance().config.account.switchable = true;
        bridge.switchAccount();
        // With switching on, it logs the user out and starts an activity whose entry fragment is
        // the login page.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWebFragment.class.getName(), login.getStringExtra(AppConstants.KEY_ENTRY_FRAGMENT));
        assertFalse(SdkCore.instance.currentUser().isValid());

        PackageInfo box = new PackageInfo();
        box.packageName = "com.m4399.gamecenter";
        // Once the box package is installed, switching is refused with the same toast even though
        // switching is on. ShadowToast is reset first so the toast checked is the new one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(box);
        ShadowToast.reset();
        bridge.switchAccount();
        idle();
        assertEquals(ResUtils.getString("m4399_ope_error_22"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindPhoneReadsItsJsonAndRefreshesOnBoundCodes() throws Exception {
        // The JSON gives the alert its title, its message and one button whose url opens the bind
        // page; the alert cannot be cancelled.
        bridge.bindPhone("{\"title\":\"Bind\",\"content\":\"Bind a phone\",\"buttons\":[{\"name\":\"Go\","
                + "\"url\":[{\"value\":\"https://m.example/bind\",\"type\":0}]}]}");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bind a phone", shadowOf(ask).getMessage());
        assertEquals("Go", ask.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(ask).isCancelable());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        BindPhoneDialog page = (BindPhoneDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://m.example/bind", page.url);
        // Result code 2 from the bind page makes the bridge call onBindPhoneSuccess in the main
        // window.
        page.onResult(2, "");
        idle();
        assertTrue(lastScript().contains("onBindPhoneSuccess"));

        // Each pair is a bind result code and whether a refresh is expected: code 0 leaves the
        // page alone, while code 1 calls personalSettingLayoutRefresh.
        int[][] codes = {{0, 0}, {1, 1}};
        for (int[] code : codes) {
            // Clears the last loaded URL so each round sees only the script produced by its own
            // result.
            window.webView.webView.loadUrl("about:blank");
            bridge.bindPhoneClick("https://m.example/bind", "Bind", true);
            BindPhoneDialog bind = (BindPhoneDialog) ShadowDialog.getLatestDialog();
            assertEquals("https://m.example/bind", bind.url);
            bind.onResult(code[0], "");
            idle();
            assertEquals(code[1] == 1, lastScript().contains("personalSettingLayoutRefresh"));
        }
    }

    @Test
    public void newWindowsOpenWithOrWithoutNavigation() throws Exception {
        bridge.openNewWindow("{\"title\":\"Help\",\"url\":\"https://m.example/a\",\"showNavigationBar\":true,\"closeVisibility\":true}");
        HtmlDialog titled = (HtmlDialog) ShadowDialog.getLatestDialog();
        assertEquals("Help", titled.options.title);
        assertTrue(titled.closeVisible);
        bridge.openNewWindow("{\"url\":\"https://m.example/b\",\"showNavigationBar\":false,\"closeVisibility\":false}");
        HtmlDialog bare = (HtmlDialog) ShadowDialog.getLatestDialog();
        assertEquals("https://m.example/b", bare.url);
        assertNull(bare.options.title);
        assertFalse(bare.closeVisible);
        // Opening a second new window closes the first, so at most one new window is open at a
        // time.
        assertFalse(titled.isShowing());
        bridge.closeNewWindow();
        assertFalse(bare.isShowing());
        assertTrue(window.isShowing());
        // With no new window left, closing broadcasts the route back to the main page instead.
        bridge.closeNewWindow();
        List<Intent> routes = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(MainRouter.ACTION_RETURN_TO_MAIN, routes.get(routes.size() - 1).getAction());
    }

    @Test
    public void screenRecordStartsWithStorageOrAsksForIt() throws Exception {
        // With usable storage, recording starts an activity for result and requests no permission.
        bridge.screenRecordAct();
        idle();
        assertTrue(shadowOf(activity).getNextStartedActivityForResult() != null);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        File dir = new File(RecordContext.instance.storage.dir());
        // File.delete only removes an empty directory, so its files are deleted first.
        for (File file : dir.listFiles()) {
            file.delete();
        }
        // Replaces the storage directory with a plain file of the same name, so the storage check
        // fails.
        assertTrue(dir.delete() && dir.createNewFile());
        bridge.screenRecordAct();
        idle();
        // The bridge then requests storage permission and also starts an activity for result under
        // the same request code; nothing further is started.
        assertEquals(ScreenRecordChecker.REQUEST_STORAGE, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(ScreenRecordChecker.REQUEST_STORAGE, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
