/*
 * Hands the click to the static WoLoginActivity.onLoginClick with the activity given at
 * construction; the clicked view is not used.
 */
package unicom;

import android.view.View;

import cn.m4399.operate.account.onekey.wo.WoLoginActivity;

/** The one-key login button. */
public class LoginClickListener implements View.OnClickListener {
    private final WoLoginActivity activity;

    public LoginClickListener(WoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WoLoginActivity.onLoginClick(activity);
    }
}
