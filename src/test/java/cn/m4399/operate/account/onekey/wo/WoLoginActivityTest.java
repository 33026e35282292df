/*
 * Checks WoLoginActivity, a one-key login screen that shows a masked phone number and reports
 * outcomes to a callback. setUp installs LoginComponents, built from a fresh LoginConfig, into the
 * shared SdkHolder session, with results::add as the callback, so every Result the screen reports
 * lands in results. start launches the screen with the masked phone and access code as extras, and
 * view finds widgets by resource name. Tests then click widgets or call onLoginResult directly and
 * read results, the widgets and whether the activity is finishing.
 */
package cn.m4399.operate.account.onekey.wo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import common.AlertDialogs;
import common.ExtendViews;
import common.LoginConfig;

import onekey.SdkHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import unicom.LoginComponents;
import util.AppContext;
import util.ResUtils;
import util.Result;

@RunWith(RobolectricTestRunner.class)
public class WoLoginActivityTest {
    /**
     * Every Result the screen reports, in order; tests index it from 0.
     */
    private final List<Result<String>> results = new ArrayList<>();
    private LoginConfig config;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        config = new LoginConfig();
        // The screen reads its config and callback from this session slot, and the first test
        // shows it set back to null once the screen is destroyed.
        SdkHolder.Holder.INSTANCE.session.components = new LoginComponents(config, results::add);
    }

    private ActivityController<WoLoginActivity> start(String phone) {
        // Both extras are read at creation; a null phone makes the screen fall back to its default
        // label.
        Intent intent = new Intent(AppContext.context, WoLoginActivity.class)
                .putExtra(WoLoginActivity.KEY_DESENSITISED_PHONE_NO, phone)
                .putExtra(WoLoginActivity.KEY_DESENSITISED_ACCESS_CODE, "code-1");
        return Robolectric.buildActivity(WoLoginActivity.class, intent).setup();
    }

    private static <T extends View> T view(WoLoginActivity a, String name) {
        // Resolves the resource id by name through ResUtils.
        return a.findViewById(ResUtils.id(name));
    }

    @Test
    public void opensWithExtrasAndSession() {
        // Config is filled in before start so the screen builds its layout from it.
        config.defaultChecked = true;
        config.privacyLinks.put("用户协议", "https://example.com/terms");
        config.otherWays = new ExtendViews.Way[]{new ExtendViews.Way("QQ", null)};
        ActivityController<WoLoginActivity> controller = start("186****0000");
        WoLoginActivity a = controller.get();
        // The masked number is shown exactly as passed in.
        assertEquals("186****0000", ((TextView) view(a, "ct_account_insensitive_phone")).getText().toString());
        assertNotNull(((ImageView) view(a, "ct_account_app_logo")).getDrawable());
        TextView brand = view(a, "ct_account_brand_view");
        assertEquals("中国联通提供认证服务", brand.getText().toString());
        assertNotNull(brand.getCompoundDrawables()[0]);
        Spanned privacy = (Spanned) ((TextView) view(a, "ct_auth_privacy_text")).getText();
        // The privacy text holds two URLSpans; the second covers the configured link title wrapped
        // in 《》.
        URLSpan[] links = privacy.getSpans(0, privacy.length(), URLSpan.class);
        assertEquals(2, links.length);
        assertEquals("《用户协议》", privacy.subSequence(privacy.getSpanStart(links[1]), privacy.getSpanEnd(links[1])).toString());
        // Each configured other way becomes a child view, labelled with its name.
        assertEquals("QQ", ((TextView) ((ViewGroup) view(a, "ct_account_extend_view_container")).getChildAt(0)).getText().toString());
        // The checkbox starts checked because defaultChecked was set.
        assertTrue(((CheckBox) view(a, "ct_auth_privacy_checkbox")).isChecked());

        // showAlertDialog is static and shows the Info message in an alert dialog.
        WoLoginActivity.showAlertDialog(a, new AlertDialogs.Info("提示", "请先同意协议"));
        assertEquals("请先同意协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The hook ends the session once the screen is gone.
        controller.pause().stop().destroy();
        assertNull(SdkHolder.Holder.INSTANCE.session.components);
    }

    @Test
    public void tapsWithin500msAreIgnored() {
        WoLoginActivity a = start("186****0000").get();
        // A click within 500 ms of lastClickTime is ignored: a gap of about 0 ms reports nothing,
        // while 501 ms passes and yields one result.
        a.lastClickTime = System.currentTimeMillis();
        view(a, "ct_account_login_btn").performClick();
        assertTrue(results.isEmpty());
        a.lastClickTime = System.currentTimeMillis() - 501;
        view(a, "ct_account_login_btn").performClick();
        assertEquals(1, results.size());
    }

    @Test
    public void successCarriesAccessCodeFailureAnEmptyString() {
        WoLoginActivity a = start("186****0000").get();
        view(a, "ct_account_login_btn").performClick();
        // Success reports code 0 with the access code from the extras as data, finishes the
        // screen, re-enables the button and hides the loading view.
        assertEquals(0, results.get(0).code);
        assertEquals("code-1", results.get(0).data);
        assertTrue(a.isFinishing());
        assertTrue(view(a, "ct_account_login_btn").isEnabled());
        assertEquals(View.GONE, view(a, "ct_account_login_loading").getVisibility());

        WoLoginActivity b = start("186****0000").get();
        // With the other-way view hidden and no other ways configured, a failure closes the screen
        // and reports an empty string as data.
        view(b, "ct_account_other_login_way").setVisibility(View.GONE);
        b.onLoginResult(new Result<>(80100, false, "failed"));
        assertEquals(80100, results.get(1).code);
        assertEquals("", results.get(1).data);
        assertTrue(b.isFinishing());
    }

    @Test
    public void failureStaysOpenWhileAnotherWayIsOffered() {
        WoLoginActivity a = start("186****0000").get();
        // A failure is reported but keeps the screen open while the other-way view is visible.
        a.onLoginResult(new Result<>(80100, false, "failed"));
        assertFalse(a.isFinishing());
        view(a, "ct_account_other_login_way").setVisibility(View.GONE);
        // With the view hidden but other ways configured, the screen still stays open.
        config.otherWays = new ExtendViews.Way[]{new ExtendViews.Way("QQ", null)};
        a.onLoginResult(new Result<>(80100, false, "failed"));
        assertFalse(a.isFinishing());
        // Choosing another way closes the screen all the same.
        view(a, "ct_account_other_login_way").performClick();
        // Both failures were reported even though the screen stayed open, so the other-way click
        // lands at index 2 with code 80201.
        assertEquals(80201, results.get(2).code);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backReports80200() {
        WoLoginActivity a = start("186****0000").get();
        // The nav return button reports 80200 with the cancel message and finishes.
        view(a, "ct_account_nav_return").performClick();
        assertEquals(80200, results.get(0).code);
        assertEquals("用户取消登录", results.get(0).message);
        assertTrue(a.isFinishing());
    }

    @Test
    public void missingPhoneShowsDefaultLabel() {
        WoLoginActivity a = start(null).get();
        assertEquals("本机号码", ((TextView) view(a, "ct_account_insensitive_phone")).getText().toString());
    }
}
