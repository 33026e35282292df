/*
 * Shows SDK toasts and starts activities. Both kinds of toast go through one helper that shows the
 * toast at once when called on the main looper and otherwise hands it to SdkCore.instance.execute.
 * The activity starts only delegate to the given activity.
 */
package util;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import core.SdkCore;

/** Toasts, messages and activity starts of the SDK; toasts show on the UI thread whoever calls. */
public final class Navigator {
    /**
     * The text is read from the app's resources first, so the id must name a string resource.
     */
    public static void showToast(int stringId) {
        showToast(ResUtils.getString(stringId));
    }

    public static void showToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void toast(int stringId) {
        showToast(stringId);
    }

    public static void showMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    /**
     * Short toasts use LENGTH_SHORT and messages use LENGTH_LONG. Off the main looper the toast is
     * not shown on the calling thread but passed to the SDK core to run.
     */
    private static void show(String text, int duration) {
        Runnable toast = () -> Toast.makeText(AppContext.context, text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            SdkCore.instance.execute(toast);
        }
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    public static void start(Activity activity, Intent intent) {
        startActivity(activity, intent);
    }
}
