/*
 * Creating a LoginManager starts the game's sign-in sequence. It initialises TapTap login, then
 * either starts a login whose callback comes back here or, when an access token already exists,
 * goes straight to the anti-addiction check. That check initialises the anti-addiction UI kit with
 * a result callback and starts it for the player's open ID. The callback then either runs the
 * page's login() script or closes the activity.
 */
package taplogin;

import android.util.Log;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.TapLoginHelper;

import fun.raldatec.game.MainActivity;

import java.util.Map;

public class LoginManager {

    public final MainActivity activity;

    public LoginManager(final MainActivity activity) {
        this.activity = activity;
        TapLoginHelper.init(activity, "YOUR_TAPTAP_CLIENT_ID");

        AccessToken accessToken = TapLoginHelper.getCurrentAccessToken();
        if (accessToken == null) { // 没有登录过的话，调用登录
            TapLoginHelper.registerLoginCallback(new LoginCallback(this));
            TapLoginHelper.startTapLogin(activity, "public_profile");
        } else {
            startAntiAddiction(TapLoginHelper.getCurrentProfile().getOpenid());
        }
    }
    public void startAntiAddiction(final String openID)
    {
        Config config = new Config.Builder()
                .withClientId("YOUR_TAPTAP_CLIENT_ID")
                .enableTapLogin(true)
                .showSwitchAccount(false)
                .build();

        AntiAddictionUIKit.init(activity, config, new AntiAddictionUICallback() {
            @Override
            public void onCallback(int code, Map<String, Object> extra) {
                // Only code 500 goes on to the page script; every other code, including any not
                // handled here, is logged and finishes the activity.
                if (code == 500) {
                    Log.d("TapTap-AntiAddiction", "玩家登录后判断当前玩家可以进行游戏");
                    // Runs the login script in the page on the UI thread
                    activity.runOnUiThread(new MainActivity.JavascriptRunnable(activity, "javascript:login()"));
                } else {
                    Log.d("BBB", String.valueOf(code));
                    activity.finish();
                }
            }
        });
        // The init call above registered the callback that receives this startup's result codes.
        AntiAddictionUIKit.startup(activity, openID, true);
    }
}
