/*
 * Takes the shared pending action out of PendingAction and shows its page over the host activity.
 */
package core;

import android.app.Activity;
import android.text.TextUtils;

import html.HtmlDialog;

/** Runs the pending action once: its page opens in a dialog. */
public class ActionRunnable implements Runnable {
    private final Activity host;

    public ActionRunnable(Activity host) {
        this.host = host;
    }

    @Override
    public void run() {
        PendingAction.Data action = PendingAction.data;
        // The action runs only when the flag is set and data is present.
        if (!PendingAction.pending || action == null) {
            return;
        }
        // Both fields are cleared before the dialog opens, so a second run does nothing.
        PendingAction.pending = false;
        PendingAction.data = null;
        // An action with an empty url is consumed without showing anything.
        if (!TextUtils.isEmpty(action.url)) {
            new HtmlDialog(host, action.title, action.url).show();
        }
    }
}
