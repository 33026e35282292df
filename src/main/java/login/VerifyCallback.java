package login;

import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.account.verify.VerifyParams;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import util.Callback;
import util.Result;

/** After the human check, asks the server for the login again with the check's parameters. */
public class VerifyCallback implements Callback<VerifyParams> {
    private final LoginWebFragment page;
    private final String url;

    public VerifyCallback(LoginWebFragment page, String url) {
        this.page = page;
        this.url = url;
    }

    @Override
    public void onResult(Result<VerifyParams> result) {
        if (!result.success) {
            LoginWebFragment.reportLoginAndFinish(page, url, result);
            return;
        }
        ApiRequest request = ApiRequest.create();
        request.url = url;
        request.params(result.data);
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, ApiResponse.class, new OauthHandler(page, url)));
    }
}
