package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import config.ConfigHolder;

import util.ResUtils;

/**
 * Routes between the SDK's windows: the user centre's index is the main window; the windows opened
 * above it hear the routes by broadcast and close.
 */
public final class MainRouter {
    /** Every SDK window closes: the player is back in the game. */
    public static final String ACTION_BACK_TO_GAME = "cn.m4399.operate.action.BACK_TO_GAME";
    /** The windows above the main window close. */
    public static final String ACTION_RETURN_TO_MAIN = "cn.m4399.operate.action.RETURN_TO_MAIN";

    /**
     * Both routes share one filter, so a receiver tells them apart by action.
     */
    public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_BACK_TO_GAME);
        filter.addAction(ACTION_RETURN_TO_MAIN);
        return filter;
    }

    public static void backToGame(Context context) {
        // setPackage keeps the broadcast inside this app, so only its receivers hear it.
        context.sendBroadcast(new Intent(ACTION_BACK_TO_GAME).setPackage(context.getPackageName()));
    }

    public static void returnToMain(Context context) {
        context.sendBroadcast(new Intent(ACTION_RETURN_TO_MAIN).setPackage(context.getPackageName()));
    }

    /** Back from a page of the user centre: the windows above the index close. */
    public static void backToIndex(Activity activity) {
        // Same as returnToMain.
        returnToMain(activity);
    }

    public static void dismiss(Activity activity) {
        // Only finishes the activity; no route is broadcast.
        activity.finish();
    }

    /** Places the corner window: at the bottom in portrait, at the right in landscape, sliding in. */
    public static void setupLayout(Activity activity, ViewGroup parent, boolean disableAnim) {
        // The parent must have a first child whose params are RelativeLayout.LayoutParams, or this
        // throws.
        View container = parent.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // This follows the configured orientation, not the screen's current one.
        boolean portrait = ConfigHolder.getInstance().config.isPortrait();
        params.addRule(portrait ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_RIGHT);
        // Landscape takes half the screen width, e.g. 1080 of 2160 px.
        params.width = portrait ? ViewGroup.LayoutParams.MATCH_PARENT : activity.getResources().getDisplayMetrics().widthPixels / 2;
        container.setLayoutParams(params);
        // The slide-in plays only when animation is not disabled.
        if (!disableAnim) {
            container.startAnimation(AnimationUtils.loadAnimation(activity, ResUtils.anim("m4399_ope_dialog_slide_in_bottom")));
        }
    }
}
