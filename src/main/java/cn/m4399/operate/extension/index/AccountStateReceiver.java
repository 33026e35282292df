package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Closes a corner page when the SDK routes back to the game, or to the main window above which it stands. */
class AccountStateReceiver extends BroadcastReceiver {
    private final BaseCornerFragment page;

    AccountStateReceiver(BaseCornerFragment page) {
        this.page = page;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The user centre is the main window, so it stays open on a return to main. Every other
        // page closes on either route.
        if (MainRouter.ACTION_BACK_TO_GAME.equals(intent.getAction()) || !(page instanceof UserCenterFragment)) {
            page.closeDialog();
        }
    }
}
