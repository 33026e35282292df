package unicom;

import android.view.View;

import cn.m4399.operate.account.onekey.wo.WoLoginActivity;

import util.ResUtils;
import util.Result;

/** "Other ways to log in": leaves one-key login with code 80201 so the caller offers its own. */
public class OtherWayClickListener implements View.OnClickListener {
    private final WoLoginActivity activity;

    public OtherWayClickListener(WoLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reported as a failed result; the message id is resolved to text when the button is
        // clicked.
        activity.onLoginResult(new Result<Void>(80201, false,
                ResUtils.getStringId("unicom_message_80201")));
    }
}
