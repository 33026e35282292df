/*
 * Shows a URL in an HtmlDialog whose options carry only the given title. The close-button flag is
 * passed straight to the dialog.
 */
package web;

import android.app.Activity;

import base.DialogOptions;

import html.HtmlDialog;

/** The change-password page in a dialog. */
public class PasswordDialog extends HtmlDialog {
    public PasswordDialog(Activity activity, String title, String url, boolean closeVisible) {
        super(activity, url, titled(title), closeVisible);
    }

    private static DialogOptions.Options titled(String title) {
        DialogOptions.Options options = new DialogOptions.Options();
        options.title = title;
        return options;
    }
}
