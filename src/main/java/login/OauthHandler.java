package login;

import cn.m4399.operate.account.LoginWebFragment;

import util.Callback;
import util.Result;

/** Hands the server's answer to an OAuth callback back to the login page. */
public class OauthHandler implements Callback<ApiResponse> {
    private final LoginWebFragment page;
    private final String url;

    public OauthHandler(LoginWebFragment page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void onResult(Result<ApiResponse> result) {
        // Either way the page gets its URL back; a failure ends the login with the server's
        // result.
        if (result.success) {
            LoginWebFragment.handleOauthResult(page, url, result);
        } else {
            LoginWebFragment.reportLoginAndFinish(page, url, result);
        }
    }
}
