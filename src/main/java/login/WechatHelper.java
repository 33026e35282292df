package login;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.account.LoginWebFragment;

/**
 * WeChat login for the login page: asks the app that serves the OAuth action to sign in with
 * WeChat, and hands its answer back to the page script.
 */
public class WechatHelper {
    public static final int REQUEST_CODE = 0x4399;
    private LoginWebFragment page;

    @SuppressWarnings("deprecation")
    public void login(LoginWebFragment page, String oauthAction) {
        this.page = page;
        // Kept so handleResult answers this page; a later login replaces it.
        page.startActivityForResult(new Intent(oauthAction).putExtra("type", "wechat"), REQUEST_CODE);
    }

    public void handleResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Answers only its own request code, and only after login() has run.
        if (requestCode == REQUEST_CODE && page != null) {
            String answer = data == null ? null : data.getStringExtra("result");
            // A missing result intent reaches the script as null; any result code but RESULT_OK
            // counts as failure.
            page.alWebView.callJsFunction("onWechatLoginResult", resultCode == Activity.RESULT_OK, answer);
        }
    }
}
