/*
 * Robolectric tests for opening the customer-service page and for the JavaScript bridge used by
 * the service pages. openService follows the opener: it lets CustomerService start an activity
 * from a plain FragmentActivity, checks that the intent names CustomerServiceFragment, and builds
 * an OperateActivity from that intent. Page, orientation and user agent are therefore read from a
 * live fragment. The bridge test calls CustomerServiceJs directly and waits for each started
 * activity before reading it.
 */
package cn.m4399.operate.extension.ics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.Pages;
import cn.m4399.operate.component.OperateActivity;

import core.SdkCore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import server.ApiServer;
import service.CustomerService;
import ui.HtmlFragment;
import util.AppContext;
import util.ResUtils;
import v.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    private FragmentActivity game;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
        game = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page's user agent is expected to end with this uid.
        SdkCore.instance.currentUser().uid = "42";
    }

    /** Opens the customer-service page as the opener does, in its own activity. */
    private OperateActivity openService(JSONObject config) {
        // The config JSON, which may be null, decides the page's orientation.
        new CustomerService().open(game, "https://m.example/service", config);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(CustomerServiceFragment.class.getName(), intent.getStringExtra(AppConstants.KEY_ENTRY_FRAGMENT));
        return Robolectric.buildActivity(OperateActivity.class, intent).setup().get();
    }

    @Test
    public void servicePageTakesItsOrientationAndUserAndOpensLinksInTheBrowser() throws Exception {
        // "land" in the config gives a landscape activity.
        OperateActivity activity = openService(new JSONObject().put("orientation", "land"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        CustomerServiceFragment page = Pages.page(activity);
        assertEquals("https://m.example/service", page.url);
        assertTrue(page.alWebView.getUserAgent().endsWith("Uid/42"));

        ((CustomerServiceFragment.CustomerServiceInterface) Pages.js(page.alWebView.webView, "customerService"))
                .browserByIntent("www.example.com/help");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("http://www.example.com/help"), view.getData());

        // Without a config the page follows the SDK's settings (portrait).
        activity = openService(null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void backAsksFirstThenClosesAndReportsTheTimeSpent() throws Exception {
        ApiServer server = Pages.server();
        OperateActivity activity = openService(null);
        // Back first asks for confirmation; the negative button leaves the page open.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());

        // The navigation return button asks in the same way. Confirming finishes the activity and
        // reports an event named "99" whose params JSON holds a non-negative duration.
        Pages.<HtmlFragment>page(activity).findView(ResUtils.id("m4399_nav_return")).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Pages.await(activity::isFinishing);
        // Both waits are needed because neither the finish nor the event report happens
        // immediately.
        Pages.await(() -> server.events.stream().anyMatch(e -> "99".equals(e.getQueryParameter("name"))));
        Uri event = server.events.stream().filter(e -> "99".equals(e.getQueryParameter("name"))).findFirst().get();
        assertTrue(new JSONObject(event.getQueryParameter("params")).getLong("duration") >= 0);
    }

    @Test
    public void bridgeOpensFeedbackPagesAndTheDialer() {
        // The server's entry table supplies the title shown for the complaintAdd page.
        Pages.server().entries.put("complaintAdd", "求助开发者");
        EditText question = new EditText(game);
        CustomerServiceJs bridge = new CustomerServiceJs(game, question);
        ShadowActivity shadow = shadowOf(game);

        bridge.startFeedback();
        Pages.await(() -> shadow.peekNextStartedActivity() != null);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(FeedbackFragment.class.getName(), intent.getStringExtra(AppConstants.KEY_ENTRY_FRAGMENT));
        HtmlFragment page = Pages.page(Robolectric.buildActivity(OperateActivity.class, intent).setup().get());
        assertTrue(page instanceof FeedbackFragment);
        assertEquals("求助开发者", page.title);
        // The feedback URL is the server's pages base plus complaintAdd.html, with the SDK version
        // as the query.
        assertEquals(ApiServer.PAGES + "complaintAdd.html?sdk_version=" + SdkCore.version(), page.url);

        // Any other URL opens in a plain HtmlFragment rather than a subclass.
        bridge.startPage("https://m.example/other");
        Pages.await(() -> shadow.peekNextStartedActivity() != null);
        intent = shadow.getNextStartedActivity();
        page = Pages.page(Robolectric.buildActivity(OperateActivity.class, intent).setup().get());
        assertEquals(HtmlFragment.class, page.getClass());
        assertEquals("https://m.example/other", page.url);

        // makePhone opens the dialer with a tel: URI through ACTION_DIAL, which does not place the
        // call by itself.
        bridge.makePhone("10086");
        Pages.await(() -> shadow.peekNextStartedActivity() != null);
        intent = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals(Uri.parse("tel:10086"), intent.getData());

        // inputQuestion gives focus to the EditText passed in and shows the soft keyboard.
        bridge.inputQuestion();
        Pages.await(question::hasFocus);
        assertTrue(shadowOf(game.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }
}
