/*
 * Gates the game on TapTap login followed by the anti-addiction check. The constructor initialises
 * the login SDK and then either reuses a held session or starts a login flow. Both paths end in
 * checkAnti with the player's openid. The anti-addiction callback then calls login() in the page's
 * JavaScript on the UI thread, or finishes the activity. TapLoginHelper.init must run before the
 * token and profile are read.
 */
package fun.raldatec.game;

import android.util.Log;
import android.widget.Toast;

import com.tapsdk.antiaddiction.Config;
import com.tapsdk.antiaddictionui.AntiAddictionUICallback;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

import java.util.Map;

public class LoginUtil {
    private final String GAME_IDENTIFIER = "YOUR_TAPTAP_CLIENT_ID";
    private final MainActivity context;

    public LoginUtil(final MainActivity context) {
        this.context = context;
        // 初始化 TapTap 登录 SDK
        TapLoginHelper.init(context, GAME_IDENTIFIER);

        // A held access token means an earlier login is still valid, so the login screen is
        // skipped and the current profile goes straight to checkAnti.
        if (TapLoginHelper.getCurrentAccessToken() == null) {
            login();
        } else {
            Profile profile = TapLoginHelper.getCurrentProfile();
            checkAnti(profile.getOpenid());
        }
    }

    //注册登录回调并发起 TapTap 登录
    void login() {
        // The callback is registered before startTapLogin so that the result of this login attempt
        // is delivered to it.
        TapLoginHelper.registerLoginCallback(new TapLoginHelper.TapLoginResultCallback() {
            @Override
            public void onLoginSuccess(AccessToken accessToken) {
                Log.d("BBB", "TapTap authorization succeed");
                //登录成功后，可以直接获取当前信息
                Profile profile = TapLoginHelper.getCurrentProfile();
                checkAnti(profile.getOpenid());
            }

            @Override
            public void onLoginCancel() {
                Log.d("BBB", "TapTap authorization cancelled");
                // Cancelling closes the activity. An error, by contrast, only shows a toast and
                // neither finishes nor retries.
                context.finish();
            }

            @Override
            public void onLoginError(AccountGlobalError e) {
                Log.d("BBB", "TapTap authorization failed. cause: " + e.getMessage());
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        TapLoginHelper.startTapLogin(context, "public_profile");
    }

    void checkAnti(String openId) {
        String CLIENT_ID = "YOUR_TAPTAP_CLIENT_ID";
        final Config config = new Config.Builder()
                .withClientId(CLIENT_ID)
                .enableTapLogin(true) //使用 TapTap 登录
                .showSwitchAccount(false)
                .build();
        // Initialising with the callback before startup means the startup result arrives in
        // onCallback.
        AntiAddictionUIKit.init(context, config, new AntiAddictionUICallback() {
             @Override public void onCallback(int code, Map<String, Object> extra) {
                // Code 500 is the only result that lets the player in; every other code finishes
                // the activity.
                if (code == 500) {
                    // 玩家可以进行游戏，通知页面登录
                    Log.d("TapTap-AntiAddiction", "玩家登录后判断当前玩家可以进行游戏");
                    context.callJsOnUiThread("javascript:login()");
                } else {
                    // 其他结果一律退出游戏
                    Log.d("BBB", String.valueOf(code));
                    context.finish();
                }
            }
        });
        // 启动防沉迷认证
        AntiAddictionUIKit.startup(context, openId, true);
    }
}
