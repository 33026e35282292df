/*
 * Web dialog for cancelling the account. After the web view is set up it queries the account
 * status and dismisses itself unless that status is completed, then exposes an AppBridge interface
 * through which the page can log out, finish the flow or read the stored login type.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import common.SpHelper;

import cn.m4399.operate.extension.index.WindowHelper;
import cn.m4399.operate.extension.index.MainRouter;

import account.ApiClient;
import login.ApiResponse;
import account.ErrorHandler;

import html.HtmlDialog;

import core.SdkCore;

import util.Callback;
import util.Navigator;
import util.Result;

import base.DialogOptions;

public class CancelAccountHtmlDialog extends HtmlDialog {

    public CancelAccountHtmlDialog(
            @NonNull Activity activity, String gameCode, String url,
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
                // Null data counts as not completed, so a failed query also dismisses the dialog
                // before the code is reported.
                if (r.data == null || !r.data.isCompleted()) {
                    CancelAccountHtmlDialog.this.dismiss();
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

        webView.webView.addJavascriptInterface(this, "AppBridge");
    }

    /**
     * Bridge calls arrive off the UI thread, so logout and the return to the main page are posted
     * to the owner activity's UI thread; this relies on the dialog having an owner activity.
     */
    @JavascriptInterface @Keep public void logout() {
        getOwnerActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                ErrorHandler.logout(true);
                MainRouter.returnToMain(SdkCore.instance.getActivity());
            }
        });
    }

    /**
     * Success exits through WindowHelper with the SDK's current activity rather than closing only
     * this dialog; failure just dismisses the dialog.
     */
    @JavascriptInterface @Keep public void finish(boolean isSucceed) {
        if (isSucceed) {
            WindowHelper.exit(SdkCore.instance.getActivity());
        } else {
            dismiss();
        }
    }

    /**
     * Returns the saved login type, falling back to the literal default when none is stored.
     */
    @JavascriptInterface @Keep public String getLoginType() {
        return SpHelper.getString("key_login_type", "4399");
    }
}
