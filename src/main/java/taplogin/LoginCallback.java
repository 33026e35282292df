/*
 * Receives the outcome of the TapTap login that LoginManager starts, and routes it back there. On
 * success it reads the open ID from the current profile and passes it to startAntiAddiction.
 * Cancelling finishes the game activity. An error only logs the message and shows it in a toast,
 * so the activity stays open.
 */
package taplogin;

import android.util.Log;
import android.widget.Toast;

import com.taptap.sdk.AccessToken;
import com.taptap.sdk.AccountGlobalError;
import com.taptap.sdk.Profile;
import com.taptap.sdk.TapLoginHelper;

public class LoginCallback implements TapLoginHelper.TapLoginResultCallback {
    public final LoginManager loginManager;
    public LoginCallback(final LoginManager loginManager) {
        this.loginManager = loginManager;
    }
    @Override
    public void onLoginSuccess(final AccessToken token) {
        Log.d("BBB", "TapTap authorization succeed");

        final Profile currentProfile = TapLoginHelper.getCurrentProfile();
        // This path and LoginManager's already-logged-in branch both end in the same
        // anti-addiction check.
        loginManager.startAntiAddiction(currentProfile.getOpenid());
    }
    @Override
    public void onLoginCancel() {
        Log.d("BBB","TapTap authorization cancelled");
        loginManager.activity.finish();
    }
    @Override
    public void onLoginError(final AccountGlobalError e) {
        Log.d("BBB", "TapTap authorization failed. cause: " + e.getMessage());
        Toast.makeText(loginManager.activity, e.getMessage(), Toast.LENGTH_LONG).show();
    }
}
