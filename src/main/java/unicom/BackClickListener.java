/*
 * Forwards a click to the activity's onBackPressed, so the button does exactly what the Back key
 * does on that screen.
 */
package unicom;

import android.view.View;

import cn.m4399.operate.account.onekey.wo.WoLoginActivity;

/** The screen's return button: the same as Back. */
public class BackClickListener implements View.OnClickListener {
    private final WoLoginActivity activity;

    public BackClickListener(WoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
