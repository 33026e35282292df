package core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import account.ErrorHandler;

import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.MainRouter;

import config.ConfigHolder;

import ui.HtmlFragment;
import util.Navigator;
import v.AppConstants;

/** Switches the account in the SDK: the user is logged out and the login page opens. */
public class AccountSwitcher {
    public enum Mode {
        SWITCH
    }

    /** {@code leaveWindows}: the SDK's windows close first. */
    public void switchAccount(Activity activity, Mode mode, boolean leaveWindows) {
        // The SDK's windows close before the logout, so none of them outlives the user.
        if (leaveWindows) {
            MainRouter.backToGame(activity);
        }
        // The user is logged out before the login page opens, so the page starts with no current
        // user.
        ErrorHandler.logout(true);
        Bundle args = new Bundle();
        // The login page's url reaches the fragment through the passthrough arguments.
        args.putString(HtmlFragment.KEY_ENTRY_URL, ConfigHolder.getInstance().config.loginUrl);
        Intent intent = new Intent(activity, OperateActivity.class)
                .putExtra(AppConstants.KEY_ENTRY_FRAGMENT, LoginWebFragment.class.getName())
                .putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
        Navigator.start(activity, intent);
    }
}
