/*
 * Full-screen variant of the phone-binding web dialog, without a status check: it builds options
 * for a fullscreen, match-parent window with its own HTML layout and theme, and exposes the
 * bindPhoneCallback bridge that records the page's result code.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import html.HtmlDialog;

import util.ResUtils;

import base.DialogOptions;

public class BindPhoneFullScreenDialog extends HtmlDialog {
    /**
     * Stays -2 until the page calls onResult or result.
     */
    public int resultCode = -2;

    public BindPhoneFullScreenDialog(@NonNull Activity activity, String url) {
        // Width MATCH_PARENT, with fullScreen, makes the dialog cover the screen.
        super(activity, url, 2, newOptions());
    }

    private static DialogOptions.Options newOptions() {
        DialogOptions.Options options = new DialogOptions.Options();
        options.fullScreen = true;
        options.width = ViewGroup.LayoutParams.MATCH_PARENT;
        options.layoutId = ResUtils.getLayout("m4399_ope_support_fragment_html");
        options.theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        return options;
    }

    @Override public void initWebView() {
        super.initWebView();
        webView.webView.addJavascriptInterface(this, "bindPhoneCallback");
    }

    /**
     * Records the code and dismisses; result records it and keeps the dialog open.
     */
    @JavascriptInterface @Keep public void onResult(int code, String msg) {
        resultCode = code;
        dismiss();
    }

    @JavascriptInterface @Keep public void result(int code, String msg) {
        resultCode = code;
    }

}
