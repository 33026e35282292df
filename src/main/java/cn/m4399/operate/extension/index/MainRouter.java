package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Routes between the SDK's windows: the user centre's index is the main window; the windows opened
 * above it hear the routes by broadcast and close.
 */
public final class MainRouter {
    /** Every SDK window closes: the player is back in the game. */
    public static final String ACTION_BACK_TO_GAME = "cn.m4399.operate.action.BACK_TO_GAME";
    /** The windows above the main window close. */
    public static final String ACTION_RETURN_TO_MAIN = "cn.m4399.operate.action.RETURN_TO_MAIN";

    public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter(ACTION_BACK_TO_GAME);
        filter.addAction(ACTION_RETURN_TO_MAIN);
        return filter;
    }

    public static void backToGame(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_BACK_TO_GAME).setPackage(activity.getPackageName()));
    }

    public static void returnToMain(Activity activity) {
        activity.sendBroadcast(new Intent(ACTION_RETURN_TO_MAIN).setPackage(activity.getPackageName()));
    }
}
