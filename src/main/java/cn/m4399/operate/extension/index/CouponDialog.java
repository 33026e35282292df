/*
 * Opens the coupon page in the shared page dialog with the caller's title, full-screen choice and
 * cancelability.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;

import base.DialogOptions;

import html.HtmlDialog;

/** The coupon page in a dialog. */
class CouponDialog extends HtmlDialog {
    CouponDialog(Activity activity, String url, String title, boolean fullScreen, boolean cancelable) {
        super(activity, url, 0, options(title, fullScreen, cancelable));
    }

    /**
     * All other options keep their defaults; width stays 0, so the dialog keeps its default width.
     */
    private static DialogOptions.Options options(String title, boolean fullScreen, boolean cancelable) {
        DialogOptions.Options options = new DialogOptions.Options();
        options.title = title;
        options.fullScreen = fullScreen;
        options.cancelable = cancelable;
        return options;
    }
}
