/*
 * Exercises the real-name pages, the phone-binding and account-cancel dialogs and the
 * authentication steps against the fake ApiServer. setUp puts the same JSONObject into the
 * server's users under uid 5 and parses it into SdkCore's current user. Tests therefore change
 * what the server answers by editing stored or by removing the user. Pages are launched from a
 * plain host Activity, and launchedPage builds the real OperateActivity from the intent host
 * started. Outcomes land in results for page callbacks and in codes for step callbacks.
 */
package cn.m4399.operate.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import cn.m4399.operate.Pages;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.person.BindIdCardFragment;
import cn.m4399.operate.extension.person.BindPhoneDialog;
import cn.m4399.operate.extension.person.CancelAccountHtmlDialog;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.main.authenticate.AuthStep;
import cn.m4399.operate.main.authenticate.AuthenticateAction;
import cn.m4399.operate.main.authenticate.PhoneAuthDialog;
import cn.m4399.operate.provider.UserModel;

import common.SpHelper;
import core.SdkCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;
import util.AppContext;
import util.ResUtils;
import util.Result;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private final List<Result<Void>> results = new ArrayList<>();
    private final List<Integer> codes = new ArrayList<>();
    private ApiServer server;
    /**
     * The server's own record for uid 5; edits take effect on the next server lookup.
     */
    private JSONObject stored;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(AppContext.class);
        // These switches are static, so each test sets them again.
        account.ErrorHandler.setEnabled(true);
        BindIdCardFragment.navigationEnabled = true;
        server = Pages.server();
        stored = new JSONObject().put("uid", "5").put("state", "s5").put("phone_bound", 0).put("validateState", 0);
        server.users.put("5", stored);
        UserModel user = new UserModel();
        user.parse(stored);
        SdkCore.instance.setUser(user);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Runs pending main-looper work so posted tasks such as finishing or dismiss callbacks
        // happen before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The real-name page that launch starts, opened as Android opens it. */
    private ActivityController<OperateActivity> launchedPage() {
        // Launch starts the page only after an async check, so the test waits for the host's
        // started intent. The extra key is given here as a literal string.
        Pages.await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(BindIdCardFragment.class.getName(), intent.getStringExtra("AbsActivity.KEY_ENTRY_FRAGMENT"));
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    @Test
    public void launchOpensTheRealNamePageAndAVerifiedCloseReportsOnce() {
        BindIdCardFragment.launch(host, false, -1, "Real name", "https://m.example/idcard", results::add);
        // A dialog shows while the status check runs and is gone once the page has opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<OperateActivity> page = launchedPage();
        assertEquals(android.R.style.Theme_Black_NoTitleBar_Fullscreen, page.get().getIntent().getIntExtra("AbsActivity.KEY_ACTIVITY_THEME", 0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        BindIdCardFragment fragment = Pages.page(page.get());
        // No nav tools container exists on this page.
        assertEquals(null, fragment.findView(ResUtils.id("m4399_nav_tools_container")));
        ((BindIdCardFragment) Pages.js(fragment.webView.webView, "AppBridge")).send("{\"name\":\"x\",\"params\":{\"ok\":\"1\"}}");
        // The bridge call finishes the page only after the looper runs.
        idle();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // The result arrives after the page is destroyed.
        Pages.await(() -> !results.isEmpty());
        assertTrue(results.get(0).success);

        BindIdCardFragment.launch(host, false, -1, null, "https://m.example/idcard", results::add);
        page = launchedPage();
        page.get().onBackPressed();
        page.destroy();
        // Back reports the CANCELLED code, and a size of 2 shows the first launch reported only
        // once.
        assertEquals(Result.CANCELLED.code, results.get(1).code);
        assertEquals(2, results.size());
    }

    @Test
    public void launchOpensOnlyForACompletedOrPendingStatus() throws Exception {
        stored.put("validateState", 3);
        BindIdCardFragment.launch(host, false, -1, null, "https://m.example/idcard", results::add);
        // validateState 3 still lets the page open.
        launchedPage();

        // With the realname_status "frozen" the dialog closes, no page starts and no result is
        // reported.
        stored.put("realname_status", "frozen");
        BindIdCardFragment.launch(host, false, -1, null, "https://m.example/idcard", results::add);
        Pages.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, shadowOf(host).getNextStartedActivity());
        assertTrue(results.isEmpty());

        server.users.remove("5");
        BindIdCardFragment.launch(host, false, -1, null, "https://m.example/idcard", results::add);
        Pages.await(() -> !results.isEmpty());
        // A user missing on the server reports 606 and clears the static callback.
        assertEquals(606, results.get(0).code);
        assertEquals(null, BindIdCardFragment.callback);
    }

    @Test
    public void newPageClosesUnlessTheStatusPassesAndReportsAVerifiedClose() throws Exception {
        NewBindIdCardFragment.callback = results::add;
        ActivityController<OperateActivity> page = Pages.open(NewBindIdCardFragment.class, "https://m.example/new", "Real name");
        NewBindIdCardFragment fragment = Pages.page(page.get());
        // The close icon is hidden, the container keeps topAwareInset and a receiver is
        // registered.
        assertEquals(View.GONE, fragment.findView(ResUtils.id("m4399_ope_id_iv_close")).getVisibility());
        assertTrue(((CornerLinearLayout) fragment.findView(ResUtils.id("m4399_ope_id_cl_container"))).topAwareInset);
        assertNotNull(fragment.receiver);
        idle();
        // With validateState 0 the page stays open after pending work runs.
        assertFalse(page.get().isFinishing());
        ((NewBindIdCardFragment) Pages.js(fragment.webView.webView, "AppBridge")).send("{\"name\":\"sec:realname/updated\"}");
        page.destroy();
        Pages.await(() -> !results.isEmpty());

        stored.put("realname_status", "frozen");
        page = Pages.open(NewBindIdCardFragment.class, "https://m.example/new", null);
        ActivityController<OperateActivity> frozen = page;
        Pages.await(() -> frozen.get().isFinishing());
        // A frozen status closes the page with a toast reading "ok".
        assertEquals("ok", ShadowToast.getTextOfLatestToast());

        server.users.remove("5");
        page = Pages.open(NewBindIdCardFragment.class, "https://m.example/new", null);
        ActivityController<OperateActivity> expired = page;
        Pages.await(() -> expired.get().isFinishing());
        // A missing user closes the page with "login expired" and invalidates the current user.
        assertEquals("login expired", ShadowToast.getTextOfLatestToast());
        assertFalse(SdkCore.instance.currentUser().isValid());
    }

    @Test
    public void bindPhoneDialogKeepsThePageCodeAndCancelAccountBridges() throws Exception {
        BindPhoneDialog bind = new BindPhoneDialog(host, "game-1", "https://m.example/bind", true);
        bind.show();
        BindPhoneDialog phone = (BindPhoneDialog) Pages.js(bind.webView.webView, "bindPhoneCallback");
        // result(1, "") leaves the dialog open even after the looper runs.
        phone.result(1, "");
        idle();
        assertTrue(bind.isShowing());
        // onResult(2, "") dismisses and keeps 2 as resultCode.
        phone.onResult(2, "");
        assertFalse(bind.isShowing());
        assertEquals(2, bind.resultCode);

        CancelAccountHtmlDialog cancel = new CancelAccountHtmlDialog(host, "game-1", "https://m.example/cancel", true);
        cancel.show();
        CancelAccountHtmlDialog bridge = (CancelAccountHtmlDialog) Pages.js(cancel.webView.webView, "AppBridge");
        // getLoginType gives "4399" until key_login_type is stored in preferences.
        assertEquals("4399", bridge.getLoginType());
        SpHelper.putString("key_login_type", "qq");
        assertEquals("qq", bridge.getLoginType());
        // finish(false) dismisses the dialog only; finish(true) also finishes the host activity.
        bridge.finish(false);
        assertFalse(cancel.isShowing());
        bridge.logout();
        assertFalse(SdkCore.instance.currentUser().isValid());
        bridge.finish(true);
        assertTrue(host.isFinishing());

        server.users.remove("5");
        BindPhoneDialog gated = new BindPhoneDialog(host, "game-1", "https://m.example/bind", true);
        gated.show();
        // With the user gone on the server, the dialog closes itself.
        Pages.await(() -> !gated.isShowing());
    }

    @Test
    public void authenticationRunsThePhoneThenTheIdCardStep() throws Exception {
        new AuthenticateAction().authenticate(host, (code, message) -> codes.add(code));
        Pages.await(() -> ShadowDialog.getLatestDialog() instanceof PhoneAuthDialog);
        PhoneAuthDialog phone = (PhoneAuthDialog) ShadowDialog.getLatestDialog();
        PhoneAuthDialog.JsInterface pageScript = (PhoneAuthDialog.JsInterface) Pages.js(phone.webView.webView, "bindPhoneCallback");
        // Code 1 keeps the phone dialog open; code 2 marks the phone as bound with 2 and moves on
        // to the id card page.
        pageScript.onResult(1, "");
        assertTrue(phone.isShowing());
        pageScript.onResult(2, "bound");
        assertEquals(2, SdkCore.instance.currentUser().phoneBound);

        ActivityController<OperateActivity> page = launchedPage();
        // validateState is set to 1 before the page reports, so the flow ends with code 50.
        stored.put("validateState", 1);
        ((BindIdCardFragment) Pages.page(page.get())).send("{\"params\":{\"ok\":\"1\"}}");
        page.destroy();
        Pages.await(() -> !codes.isEmpty());
        assertEquals(Integer.valueOf(50), codes.get(0));
    }

    @Test
    public void stepsMapTheirOutcomesAndIgnoreASecondStart() throws Exception {
        AuthStep.Step phone = AuthStep.createStep(new cn.m4399.operate.main.authenticate.AuthFlow.StepInfo("phone", "https://m.example/p"));
        phone.start(host, "https://m.example/p", (code, message) -> codes.add(code));
        PhoneAuthDialog dialog = (PhoneAuthDialog) ShadowDialog.getLatestDialog();
        // A second start of the same step opens no new dialog, and dismissing reports 55 only
        // once.
        phone.start(host, "https://m.example/p", (code, message) -> codes.add(code));
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        dialog.dismiss();
        idle();
        assertEquals(Integer.valueOf(55), codes.get(0));
        assertEquals(1, codes.size());

        // Pairs of validateState and the code the id card step is expected to report for it.
        int[][] mapping = {{2, 57}, {3, 54}};
        for (int[] state : mapping) {
            AuthStep.Step idCard = AuthStep.createStep(new cn.m4399.operate.main.authenticate.AuthFlow.StepInfo("idcard", "u"));
            idCard.start(host, "https://m.example/id", (code, message) -> codes.add(code));
            ActivityController<OperateActivity> page = launchedPage();
            stored.put("validateState", state[0]);
            ((BindIdCardFragment) Pages.page(page.get())).send("{\"name\":\"sec:realname/updated\"}");
            page.destroy();
            Pages.await(() -> codes.size() == 2);
            // Removing index 1 brings codes back to size 1, so the next round can wait for size 2
            // again.
            assertEquals(Integer.valueOf(state[1]), codes.remove(1));
        }
        AuthStep.Step idCard = AuthStep.createStep(new cn.m4399.operate.main.authenticate.AuthFlow.StepInfo("idcard", "u"));
        idCard.start(host, "https://m.example/id", (code, message) -> codes.add(code));
        ActivityController<OperateActivity> page = launchedPage();
        // Closing the page without an update event reports 55.
        page.destroy();
        assertEquals(Integer.valueOf(55), codes.remove(1));

        SdkCore.instance.currentUser().validateState = 1;
        // A current user already at validateState 1 makes start report 50 at once, with no page.
        idCard.start(host, "https://m.example/id", (code, message) -> codes.add(code));
        assertEquals(Integer.valueOf(50), codes.get(1));
    }
}
