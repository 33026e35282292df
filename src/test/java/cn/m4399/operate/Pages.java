package cn.m4399.operate;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.component.OperateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import config.ConfigHolder;

import java.util.function.BooleanSupplier;

import server.ApiServer;
import ui.HtmlFragment;
import util.ResUtils;
import v.AppConstants;

/** Opens SDK pages the way the SDK does, and reaches what their page script reaches. */
public final class Pages {
    /**
     * Builds the intent the SDK's way: the page class travels by name, its arguments in a nested
     * bundle. setup() runs create, start and resume, so the page is attached when this returns.
     */
    public static ActivityController<OperateActivity> open(Class<? extends Fragment> page, String url, String title) {
        Bundle args = new Bundle();
        args.putString(HtmlFragment.KEY_ENTRY_URL, url);
        args.putString(HtmlFragment.KEY_FRAGMENT_TITLE, title);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OperateActivity.class)
                .putExtra(AppConstants.KEY_ENTRY_FRAGMENT, page.getName())
                .putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
        return Robolectric.buildActivity(OperateActivity.class, intent).setup();
    }

    /**
     * The caller's type decides the cast, so a wrong type fails only where the result is used. The
     * result is null when the container holds no fragment.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T page(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(ResUtils.id("m4399_fragment_container"));
    }

    /** Lets the UI thread run what the SDK's calls answered until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // Ten seconds of wall time. Idling the main looper alone would not wait for threads that
        // are answering over the network.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads time to post their work before the next idle.
            SystemClock.sleep(10);
        }
    }

    /** The stand-in of the SDK's servers, at the settings' API server. */
    public static ApiServer server() {
        try {
            return ApiServer.start(ConfigHolder.getInstance().config.apiServer);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a bridge as its page does, on another thread than the UI one; then lets the UI thread run. */
    public static void fromPage(Runnable call) {
        // A one-slot array lets the lambda hand back what the thread threw.
        Throwable[] failure = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                call.run();
            } catch (Throwable e) {
                failure[0] = e;
            }
        });
        bridge.start();
        try {
            bridge.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            // Rethrown on the test thread, because a throw inside the bridge thread would not fail
            // the test.
            throw new AssertionError(failure[0]);
        }
        // Runs what the bridge posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the object the page registered under that name as a JavaScript interface.
     */
    public static Object js(WebView webView, String name) {
        return shadowOf(webView).getJavascriptInterface(name);
    }
}
