// Stand-in for the TapTap login SDK (a sign-in service, not rebuilt here). Like the SDK it keeps
// the signed-in account (token and openid) in the app's storage; what the player does on the
// TapTap login page of a started login is given by the player (a test or the launcher) through
// loginSucceeded, loginCancelled and loginFailed.
package com.taptap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class TapLoginHelper {
    public interface TapLoginResultCallback {
        void onLoginSuccess(AccessToken accessToken);

        void onLoginCancel();

        void onLoginError(AccountGlobalError e);
    }

    private static SharedPreferences store;
    private static TapLoginResultCallback callback;
    private static boolean loginStarted;

    public static void init(Context context, String clientId) {
        store = context.getSharedPreferences("taptap_login_" + clientId, Context.MODE_PRIVATE);
        callback = null;
        loginStarted = false;
    }

    public static AccessToken getCurrentAccessToken() {
        String token = store.getString("token", null);
        return token == null ? null : new AccessToken(token);
    }

    public static Profile getCurrentProfile() {
        String openid = store.getString("openid", null);
        return openid == null ? null : new Profile(openid);
    }

    public static void registerLoginCallback(TapLoginResultCallback loginCallback) {
        callback = loginCallback;
    }

    /**
     * Permissions are ignored here; the SDK asks the player for those scopes.
     */
    public static void startTapLogin(Activity activity, String... permissions) {
        loginStarted = true;
    }

    public static void loginSucceeded(String openid) {
        // A random UUID stands in for a token TapTap would issue.
        store.edit().putString("token", UUID.randomUUID().toString()).putString("openid", openid).commit();
        finishLogin().onLoginSuccess(getCurrentAccessToken());
    }

    public static void loginCancelled() {
        finishLogin().onLoginCancel();
    }

    public static void loginFailed(String message) {
        finishLogin().onLoginError(new AccountGlobalError(message));
    }

    private static TapLoginResultCallback finishLogin() {
        if (!loginStarted || callback == null) {
            throw new IllegalStateException("no TapTap login in progress");
        }
        loginStarted = false;
        return callback;
    }
}
