/*
 * Robolectric tests of the phone-binding page. Each test opens the page in OperateActivity through
 * Pages. It drives the page through the object registered as its bindPhoneCallback JavaScript
 * interface, through back presses, or through close. It then checks the Results delivered to
 * LoginBindPhone.bindResultCallback. The static mustBindPhone flag, set before opening, chooses
 * between the optional and required forms of the page.
 */
package cn.m4399.operate.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.Pages;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.main.bindphone.BindPhoneFragment;
import cn.m4399.operate.provider.UserModel;

import core.SdkCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import util.AppContext;
import util.ResUtils;
import util.Result;

@RunWith(RobolectricTestRunner.class)
public class LoginBindPhoneTest {
    private final List<Result<Void>> reports = new ArrayList<>();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        // Each test gets a fresh list, so reports.get(0) is that test's first report.
        LoginBindPhone.bindResultCallback = reports::add;
    }

    private ActivityController<OperateActivity> open(boolean mustBind) {
        LoginBindPhone.mustBindPhone = mustBind;
        // The static flag is set first, so the page opens in the wanted mode.
        return Pages.open(LoginBindPhone.BindPhoneFragment.class, "https://m.example/bind", "Bind");
    }

    private static LoginBindPhone.BindPhoneFragment bridge(ActivityController<OperateActivity> controller) {
        LoginBindPhone.BindPhoneFragment page = Pages.page(controller.get());
        // The object registered as bindPhoneCallback is a BindPhoneFragment, and the tests call
        // its methods as the page script would.
        return (LoginBindPhone.BindPhoneFragment) Pages.js(page.alWebView.webView, "bindPhoneCallback");
    }

    @Test
    public void pageResultClosesThePageAndIsReported() {
        ActivityController<OperateActivity> controller = open(false);
        LoginBindPhone.BindPhoneFragment page = bridge(controller);
        // result(1, ...) keeps the page open with the right-hand nav tool hidden, and onResult(2,
        // ...) finishes the activity. After destroy there is exactly one report, a success
        // carrying the page's message.
        page.result(1, "bound");
        assertEquals(View.GONE, page.findView(ResUtils.id("m4399_operate_nav_right")).getVisibility());
        assertFalse(controller.get().isFinishing());
        page.onResult(2, "bound");
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(1, reports.size());
        assertTrue(reports.get(0).success);
        assertEquals("bound", reports.get(0).message);
    }

    @Test
    public void optionalBindLeavesByBackAndAFailedBindIsReported() {
        ActivityController<OperateActivity> controller = open(false);
        LoginBindPhone.BindPhoneFragment page = bridge(controller);
        assertEquals(View.GONE, page.findView(ResUtils.id("m4399_operate_nav_right")).getVisibility());
        assertTrue(page.isCancelable());
        // After result(-1, ...), back leaves the optional page, and the report is a failure with
        // code 1.
        page.result(-1, "failed");
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertFalse(reports.get(0).success);
        assertEquals(1, reports.get(0).code);
    }

    @Test
    public void requiredBindOffersSkipAndSucceedsWhenLeft() {
        ActivityController<OperateActivity> controller = open(true);
        LoginBindPhone.BindPhoneFragment page = bridge(controller);
        // On the required page the right-hand tool shows the skip string, the return button is
        // hidden and back does not finish. close() does finish, and it is reported as success.
        TextView skip = page.findView(ResUtils.id("m4399_operate_nav_right"));
        assertEquals(ResUtils.getString("m4399_ope_account_bind_skip"), skip.getText().toString());
        assertEquals(View.GONE, page.findView(ResUtils.id("m4399_nav_return")).getVisibility());
        assertFalse(page.isCancelable());
        controller.get().onBackPressed();
        assertFalse(controller.get().isFinishing());
        page.close();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(reports.get(0).success);
    }

    @Test
    public void aNewUserClosesThePage() {
        ActivityController<OperateActivity> controller = open(false);
        // Publishing a new user on the SDK core's user observable finishes the open page.
        SdkCore.instance.userObservable.publish(new UserModel());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void olderPageReportsTheSameWay() {
        LoginBindPhone.mustBindPhone = false;
        // The older BindPhoneFragment is opened with a null title. result(2, "") leaves the
        // activity open, and destroying it reports success. On a second page, onResult(-2, "")
        // leads to a failure report.
        ActivityController<OperateActivity> controller = Pages.open(BindPhoneFragment.class, "https://m.example/bind", null);
        BindPhoneFragment page = Pages.page(controller.get());
        ((BindPhoneFragment) Pages.js(page.web.webView, "bindPhoneCallback")).result(2, "");
        assertFalse(controller.get().isFinishing());
        controller.destroy();
        assertTrue(reports.get(0).success);

        controller = Pages.open(BindPhoneFragment.class, "https://m.example/bind", null);
        ((BindPhoneFragment) Pages.page(controller.get())).onResult(-2, "");
        controller.destroy();
        assertFalse(reports.get(1).success);
    }
}
