/*
 * Continues a login after the human check. A failed check ends the login. Otherwise the check's
 * parameters are put into the login URL's query, and the request runs again through
 * RequestExecutor, whose answer arrives on the UI thread. A failed answer ends the login. An
 * answer that needs a phone, while the page's activity is alive, fills LoginBindPhone's static
 * fields and opens the bind page, whose callback then finishes or ends the login. Any other answer
 * finishes the login.
 */
package login;

import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.account.LoginBindPhone;
import cn.m4399.operate.account.LoginWebFragment;
import cn.m4399.operate.account.verify.VerifyParams;
import cn.m4399.operate.component.OperateActivity;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import ui.HtmlFragment;
import util.ActivityChecker;
import util.Callback;
import util.Navigator;
import util.ResUtils;
import util.Result;
import v.AppConstants;

/**
 * After the human check, asks the server for the login again with the check's parameters; an
 * answer that still needs a phone opens the phone binding page, and the login ends with what the
 * page reports.
 */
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
        // Must follow params(), because prepare moves the parameters into the URL and clears them,
        // and the call reads only the URL.
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, ApiResponse.class, answer -> {
            if (!answer.success) {
                LoginWebFragment.reportLoginAndFinish(page, url, answer);
            } else if (answer.data.needsBindPhone() && ActivityChecker.isAlive(page.getActivity())) {
                bindPhone(answer);
            } else {
                page.finishLogin(answer);
            }
        }));
    }

    private void bindPhone(Result<ApiResponse> answer) {
        LoginBindPhone.bindSessionToken = answer.data.sessionToken;
        LoginBindPhone.bindAccountToken = answer.data.accountToken;
        LoginBindPhone.mustBindPhone = answer.data.mustBindPhone;
        // Stays true until the bind page reports back through bindResultCallback.
        LoginBindPhone.bindInProgress = true;
        LoginBindPhone.bindResultCallback = bound -> {
            LoginBindPhone.bindInProgress = false;
            if (bound.success) {
                // The login finishes with the first answer, not with the bind page's result.
                page.finishLogin(answer);
            } else {
                LoginWebFragment.reportLoginAndFinish(page, url, bound);
            }
        };
        Bundle args = new Bundle();
        args.putString(HtmlFragment.KEY_ENTRY_URL, answer.data.bindUrl);
        args.putString(HtmlFragment.KEY_FRAGMENT_TITLE, ResUtils.getString("m4399_ope_bind_phone_title"));
        Navigator.startActivity(page.getActivity(), new Intent(page.getActivity(), OperateActivity.class)
                .putExtra(AppConstants.KEY_ENTRY_FRAGMENT, LoginBindPhone.BindPhoneFragment.class.getName())
                .putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args));
    }
}
