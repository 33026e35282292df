package util;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

/** Toasts, messages and activity starts of the SDK. */
public final class Navigator {
    public static void showToast(int stringId) {
        showToast(ResUtils.getString(stringId));
    }

    public static void showToast(String text) {
        Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int stringId) {
        showToast(stringId);
    }

    public static void showMessage(String message) {
        Toast.makeText(AppContext.context, message, Toast.LENGTH_LONG).show();
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }
}
