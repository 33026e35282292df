package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.AlertDialog;

import cn.m4399.operate.extension.person.BindPhoneDialog;

import util.Callback;
import util.Result;

/**
 * Asks the player to bind a phone; its button opens the bind page, and a bound phone (page code 1
 * or 2) is told to the callback.
 */
class BindPhoneConfirmDialog extends AlertDialog {
    BindPhoneConfirmDialog(Activity activity, String title, String content, String buttonText, String url,
                           boolean cancelable, Callback<Void> bound) {
        super(activity);
        setTitle(title);
        setMessage(content);
        setCancelable(cancelable);
        setButton(BUTTON_POSITIVE, buttonText, (dialog, which) -> {
            // The bind page opens with an empty title and the given url.
            BindPhoneDialog page = new BindPhoneDialog(activity, "", url, true);
            // The code is read when the page closes, after the page has set it.
            page.setOnDismissListener(closed -> {
                // Only codes 1 and 2 count as bound; any other close leaves the callback silent.
                if (page.resultCode == 1 || page.resultCode == 2) {
                    bound.onResult(new Result<>(Result.SUCCESS));
                }
            });
            page.show();
        });
    }
}
