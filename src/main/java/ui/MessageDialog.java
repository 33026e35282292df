/*
 * Fills a themed AlertDialog: the title is a plain string, and the message goes through
 * DialogOptions.Options.text.
 */
package ui;

import android.app.Activity;
import android.app.AlertDialog;

import base.DialogOptions;

/** A message with a title and one button that closes it. */
public class MessageDialog extends AlertDialog {
    public MessageDialog(Activity activity, String title, int theme, DialogOptions.Options options) {
        super(activity, theme);
        setTitle(title);
        setMessage(DialogOptions.Options.text(activity, options.message));
        setCancelable(options.cancelable);
        // A zero positiveText falls back to the platform's OK string, so this single button is
        // always present.
        setButton(BUTTON_POSITIVE, activity.getString(options.positiveText != 0 ? options.positiveText
                : android.R.string.ok), options.positiveListener);
    }
}
