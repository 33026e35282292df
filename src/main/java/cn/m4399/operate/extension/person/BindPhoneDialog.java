/*
 * Web dialog for binding a phone that queries the account status once the web view is set up and
 * dismisses itself unless that status is completed. The page reports back through the
 * bindPhoneCallback bridge, which stores the page's code in resultCode; onResult also dismisses
 * the dialog, while result only records the code.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import account.ApiClient;
import login.ApiResponse;
import account.ErrorHandler;

import html.HtmlDialog;

import core.SdkCore;

import util.Callback;
import util.Navigator;
import util.Result;

import base.DialogOptions;

public class BindPhoneDialog extends HtmlDialog {
    /**
     * Stays -2 when the page never reports a code.
     */
    public int resultCode = -2;

    public BindPhoneDialog(@NonNull Activity activity, String gameCode, String url,
            boolean closeVisible) {
        super(activity, url, newOptions(gameCode), closeVisible);
    }

    private static DialogOptions.Options newOptions(String gameCode) {
        DialogOptions.Options options = new DialogOptions.Options();
        options.gameCode = gameCode;
        return options;
    }

    @Override public void initWebView() {
        super.initWebView();

        ApiClient.queryStatus(new Callback<ApiResponse>() {
            @Override public void onResult(Result<ApiResponse> r) {
                // Null data counts as not completed, so a failed query also dismisses the dialog.
                // For example code 607 goes to the error handler, while a code such as 500 only
                // shows r.message.
                if (r.data == null || !r.data.isCompleted()) {
                    BindPhoneDialog.this.dismiss();
                    // Codes 606 to 609 go to the error handler, others are shown as a message.
                    switch (r.code) {
                        case 606:
                        case 607:
                        case 608:
                        case 609:
                            ErrorHandler.handle(SdkCore.instance.getActivity(), r.code, r.message);
                            break;
                        default:
                            Navigator.showMessage(r.message);
                            break;
                    }
                }
            }
        });

        webView.webView.addJavascriptInterface(this, "bindPhoneCallback");
    }

    /**
     * Records the code and closes the dialog; result below records it and leaves the dialog open.
     */
    @JavascriptInterface @Keep public void onResult(int code, String msg) {
        resultCode = code;
        dismiss();
    }

    @JavascriptInterface @Keep public void result(int code, String msg) {
        resultCode = code;
    }

}
