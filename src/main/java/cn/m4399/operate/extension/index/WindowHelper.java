package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import core.SdkCore;

import java.util.ArrayList;
import java.util.List;

/** Windows of the SDK above the main one: their receivers, insets and exits. */
public final class WindowHelper {
    /** The page dialogs that took a closed window's place, newest last. */
    private static final List<Dialog> windows = new ArrayList<>();
    /** The activity whose page dialog shown in the same UI step as closeCurrent takes the closed window's place. */
    private static Activity replacing;

    /**
     * Registers the receiver for the SDK's routes; without one, the window gets a receiver that closes
     * it on any route (the {@code role} names the window, e.g. "vice").
     */
    public static BroadcastReceiver registerReceiver(Activity activity, BroadcastReceiver receiver, String role) {
        // A null activity registers nothing and returns null, which unregisterReceiver ignores.
        if (activity == null) {
            return null;
        }
        // The default receiver finishes the activity on both routes, back to game and return to
        // main.
        BroadcastReceiver registered = receiver != null ? receiver : new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                activity.finish();
            }
        };
        // Unregister the receiver that is returned: when none was passed, it is the only handle on
        // the default one.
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
        // Insets are null before the decor view is attached, and every side is then 0.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        if (insets == null) {
            return 0;
        }
        switch (side) {
            case "left":
                return insets.getSystemWindowInsetLeft();
            case "right":
                return insets.getSystemWindowInsetRight();
            // Any other side, "height" included, gives the bottom inset.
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
                // Half the width, rounded down; the main part gets the rest, e.g. width 1081 gives
                // 540 and 541.
                return decor.getWidth() / 2;
            // Any other name, "left" included, gives the main part's width. Before layout, all
            // sizes are 0.
            default:
                return decor.getWidth() - decor.getWidth() / 2;
        }
    }

    /** Closes the window on top of the main one: the newest page dialog in its place, else the windows above main. */
    public static void closeCurrent(Activity activity) {
        Dialog top = null;
        // The last match wins: the newest dialog of this activity.
        for (Dialog window : windows) {
            top = window.getOwnerActivity() == activity ? window : top;
        }
        if (top != null) {
            top.dismiss();
        } else {
            // With no kept dialog for this activity, the windows above main close by broadcast.
            MainRouter.returnToMain(activity);
        }
        // The reset is posted through SdkCore's executor, so only a dialog of this activity shown
        // before it runs takes the place.
        replacing = activity;
        SdkCore.instance.execute(() -> replacing = null);
    }

    /** A page dialog shows: right after closeCurrent it is the new window. */
    public static void onShown(Dialog dialog) {
        // Clearing replacing ends the hand-over with this dialog.
        if (dialog.getOwnerActivity() == replacing) {
            windows.add(dialog);
            replacing = null;
        }
    }

    public static void onStopped(Dialog dialog) {
        // A stopped dialog leaves the list, so closeCurrent won't pick it.
        windows.remove(dialog);
    }

    public static void setVisibility(Dialog dialog, int visibility) {
        // Only the content's visibility changes; the dialog stays shown and stays in the list.
        dialog.getWindow().getDecorView().setVisibility(visibility);
    }

    /** Hides the SDK window: it closes. */
    public static void hide(Activity activity) {
        // Same as MainRouter.dismiss: the activity finishes.
        MainRouter.dismiss(activity);
    }

    /** Leaves the SDK's windows for the game. */
    public static void exit(Activity activity) {
        // A null activity does nothing. Otherwise the other windows hear back-to-game, and this
        // activity finishes whether or not it has a receiver.
        if (activity != null) {
            MainRouter.backToGame(activity);
            activity.finish();
        }
    }
}
