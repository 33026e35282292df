package cn.m4399.operate.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.m4399.operate.Pages;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ui.HtmlFragment;
import util.AppContext;
import util.ResUtils;
import web.UrlHandler;

@RunWith(RobolectricTestRunner.class)
public class AlWebViewTest {
    private final String[] error = new String[2];

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(AppContext.class);
    }

    private static UrlHandler handler(String prefix, boolean override) {
        return new UrlHandler() {
            @Override
            public boolean matches(String url) {
                return url.startsWith(prefix);
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                return override;
            }
        };
    }

    @Test
    public void sdkActivityOpensThePageWithItsArguments() {
        OperateActivity activity = Pages.open(HtmlFragment.class, "https://m.example/page", "Title").get();
        HtmlFragment page = Pages.page(activity);
        assertEquals("https://m.example/page", shadowOf(page.alWebView.webView).getLastLoadedUrl());
        assertEquals("Title", ((android.widget.TextView) page.findView(ResUtils.id("m4399_nav_title"))).getText());
        assertTrue(page.alWebView.getUserAgent().endsWith("OperateSDK/5.4.0"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchingHandlerTakesTheUrlOverAndErrorTitlesAreReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlWebView view = new AlWebView(activity, null);
        view.load("https://m.example/", (url, message) -> {
            error[0] = url;
            error[1] = message;
        }, handler("https://cb/", true), handler("https://cb/", false), handler("https://open/", false));
        assertTrue(view.webViewClient.shouldOverrideUrlLoading(view.webView, "https://cb/x"));
        assertFalse(view.webViewClient.shouldOverrideUrlLoading(view.webView, "https://open/x"));
        assertFalse(view.webViewClient.shouldOverrideUrlLoading(view.webView, "https://other/"));

        WebChromeClient chrome = shadowOf(view.webView).getWebChromeClient();
        chrome.onReceivedTitle(view.webView, "Welcome");
        assertNull(error[0]);
        chrome.onReceivedTitle(view.webView, "404 Not Found");
        assertEquals("https://m.example/", error[0]);
        assertEquals("about:blank", shadowOf(view.webView).getLastLoadedUrl());

        view.release();
        assertNull(view.errorCallback);
    }

    @Test
    public void jsFunctionArgumentsAreQuoted() {
        AlWebView view = new AlWebView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        view.callJsFunction("refresh");
        assertEquals("javascript:window.refresh();", shadowOf(view.webView).getLastLoadedUrl());
        view.callJsFunction("cb", "it's <b>", 3, null);
        assertEquals("javascript:window.cb('it\\u0027s \\u003cb\\u003e',3,undefined);",
                shadowOf(view.webView).getLastLoadedUrl());
        view.url = "https://m.example/";
        assertFalse(view.canGoBackTo("https://m.example/"));
        assertFalse(view.canGoBackTo("about:blank"));
    }

    @Test
    public void fileChooserStartsForAResultOrToastsWithoutAChooser() {
        OperateActivity activity = Pages.open(HtmlFragment.class, "https://m.example/", null).get();
        HtmlFragment page = Pages.page(activity);
        FileChooseWebChromeClient chooser = page.delegate;
        ValueCallback<Uri[]> callback = files -> { };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertFalse(chooser.onShowFileChooser(page.alWebView.webView, callback, params));
        assertEquals(ResUtils.getString("m4399_webview_show_file_chooser_failed"), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertTrue(chooser.onShowFileChooser(page.alWebView.webView, callback, params));
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Robolectric's WebView has no FileChooserParams.parseResult: the chosen files can't be
        // parsed here, so the hand-back is not driven.
    }
}
