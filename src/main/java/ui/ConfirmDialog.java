/*
 * Fills an AlertDialog from options, passing title and message through DialogOptions.Options.text.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;

import base.DialogOptions;

/** A question with a confirming and a cancelling button. */
public class ConfirmDialog extends AlertDialog {
    public ConfirmDialog(Activity activity, DialogOptions.Options options) {
        super(activity);
        setTitle(DialogOptions.Options.text(activity, options.title));
        setMessage(DialogOptions.Options.text(activity, options.message));
        setCancelable(options.cancelable);
        // A zero text id leaves that button out, so with both ids zero the dialog shows no
        // buttons.
        if (options.positiveText != 0) {
            setButton(BUTTON_POSITIVE, activity.getString(options.positiveText), options.positiveListener);
        }
        if (options.negativeText != 0) {
            setButton(BUTTON_NEGATIVE, activity.getString(options.negativeText), options.negativeListener);
        }
    }
}
