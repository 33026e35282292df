package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

/** Windows of the SDK above the main one: their receivers, insets and exits. */
public final class WindowHelper {
    /**
     * Registers the receiver for the SDK's routes; without one, the window gets a receiver that closes
     * it on any route (the {@code role} names the window, e.g. "vice").
     */
    public static BroadcastReceiver registerReceiver(Activity activity, BroadcastReceiver receiver, String role) {
        if (activity == null) {
            return null;
        }
        BroadcastReceiver registered = receiver != null ? receiver : new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finish();
            }
        };
        activity.registerReceiver(registered, MainRouter.intentFilter());
        return registered;
    }

    public static void unregisterReceiver(Activity activity, BroadcastReceiver receiver) {
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    /** The window's system inset at "left", "right", or the bottom one as "height", in pixels. */
    public static int getInset(Window window, String side) {
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        switch (side) {
            case "left":
                return insets.getSystemWindowInsetLeft();
            case "right":
                return insets.getSystemWindowInsetRight();
            default:
                return insets.getSystemWindowInsetBottom();
        }
    }

    /** The window's size ("width", "height"), or its main ("left") or vice ("viceWidth") part's width, in pixels. */
    public static int getDimension(Window window, String name) {
        View decor = window.getDecorView();
        switch (name) {
            case "width":
                return decor.getWidth();
            case "height":
                return decor.getHeight();
            case "viceWidth":
                return decor.getWidth() / 2;
            default:
                return decor.getWidth() - decor.getWidth() / 2;
        }
    }

    /** Closes the window on top of the main one. */
    public static void closeCurrent(Activity activity) {
        MainRouter.returnToMain(activity);
    }

    public static void setVisibility(Dialog dialog, int visibility) {
        dialog.getWindow().getDecorView().setVisibility(visibility);
    }

    /** Hides the SDK window: it closes. */
    public static void hide(Activity activity) {
        MainRouter.dismiss(activity);
    }

    /** Leaves the SDK's windows for the game. */
    public static void exit(Activity activity) {
        if (activity != null) {
            MainRouter.backToGame(activity);
            activity.finish();
        }
    }
}
