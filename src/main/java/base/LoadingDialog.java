package base;

import android.app.Activity;
import android.app.ProgressDialog;

/** A spinner with a message that the user can't dismiss. */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Activity activity, int messageId) {
        super(activity);
        setMessage(activity.getString(messageId));
        // Neither back nor a tap outside closes it, so its owner must dismiss it.
        setCancelable(false);
    }
}
