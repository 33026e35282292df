package account;

import android.content.Context;
import android.text.TextUtils;

import cn.m4399.operate.extension.index.MainRouter;
import cn.m4399.operate.provider.UserModel;

import core.SdkCore;

import util.Callback;
import util.Navigator;
import util.ResUtils;
import util.Result;

/**
 * Shows the SDK's errors. Codes 606 to 609 mean the account's session is over: the user is logged
 * out and the SDK's windows close; this runs on the UI thread. It can be switched off for the error
 * that comes next.
 */
public final class ErrorHandler {
    private static boolean enabled = true;

    /**
     * Switching off affects only the next error, because handle turns it back on as it skips.
     */
    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static void handle(Context context, int code, String message) {
        // While off, this one error is dropped, message and logout alike, and the handler is on
        // again.
        if (!enabled) {
            enabled = true;
            return;
        }
        // The toast and logout run through SdkCore's executor, on the UI thread.
        SdkCore.instance.execute(() -> {
            if (!TextUtils.isEmpty(message)) {
                Navigator.showToast(message);
            }
            if (code >= 606 && code <= 609) {
                logout(true);
                MainRouter.backToGame(context);
            }
        });
    }

    /** Handles the code with its own message, then tells the callback it failed. */
    public static <T> void handle(Context context, int code, Callback<T> callback) {
        // This looks up the string m4399_ope_error_<code>, e.g. m4399_ope_error_607. An id of 0
        // means there is no such string, so the unknown-error text is used.
        int id = ResUtils.string("m4399_ope_error_" + code);
        String message = ResUtils.getString(id != 0 ? id : ResUtils.string("m4399_ope_error_unknown"));
        handle(context, code, message);
        // The failed result carries the same code and message that were shown.
        callback.onResult(new Result<>(code, false, message));
    }

    /** Clears the current user; {@code notify} also tells the user's observers. */
    public static void logout(boolean notify) {
        // The user that clear() returns is what setUser hands on, so observers see the logged-out
        // user.
        UserModel user = SdkCore.instance.currentUser().clear();
        if (notify) {
            SdkCore.instance.setUser(user);
        }
    }
}
