/*
 * Shows a web login page for third-party accounts and carries its outcome back through
 * LoginResultBus. onPrepare reads the OAuth action, and onViewCreated registers the WechatSupport
 * bridge and the game box downloader, then loads the page with an error logger and two URL
 * handlers. The OAuth callback URL is not loaded but sent as an API request handled by
 * OauthHandler. handleOauthResult either hands off to phone verification or calls finishLogin. The
 * loading dialog is shared state: the callback handler creates it, and finishLogin and
 * reportLoginAndFinish dismiss it, so those two assume the handler has run.
 */
package cn.m4399.operate.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.account.verify.PhoneVerifier;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.UserModel;

import common.DownloadTask;
import common.EventRecord;
import common.ScreenHelper;
import common.SpHelper;

import base.LoadingDialog;

import config.ConfigHolder;

import download.Downloader;

import java.io.File;

import login.ApiResponse;
import login.LoginResultBus;
import login.OauthHandler;
import login.VerifyCallback;
import login.WechatHelper;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import ui.HtmlFragment;

import util.ActivityChecker;
import util.FileUtils;
import util.Logger;
import util.Navigator;
import util.Result;
import util.ResUtils;

import web.UrlHandler;

/**
 * Login with third account.
 */
public class LoginWebFragment extends HtmlFragment {

    /**
     * Defaults to a fixed action string when the arguments lack the key; passed to the WeChat
     * helper on login.
     */
    public String oauthAction;

    /**
     * Created only when the OAuth callback URL is intercepted.
     */
    public LoadingDialog loadingDialog;

    public WechatHelper wechatHelper;

    @Override
    @SuppressWarnings("deprecation")
    public boolean onPrepare() {
        // Arguments must be present, as getArguments() is used without a null check.
        oauthAction = getArguments().getString(
                "LoginRelayFragment.KEY_ACTION_OAUTH", "com.m4399.gamecenter.action.OAUTH");
        wechatHelper = new WechatHelper();

        // Fields are set before the base class prepares, so later lifecycle steps can use them.
        super.onPrepare();
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        alWebView.webView.addJavascriptInterface(new WechatSupport(), "javaWechatLoginSupport");
        alWebView.setDownloader(new GameBoxDownloader());
        setupWebClients();

        ScreenHelper.adjust(getActivity());
    }

    @Override
    public boolean onBackPressed() {
        // Only when the web history can no longer return to the entry URL does the page close and
        // post code 18 as a user cancellation; back is consumed either way.
        if (!alWebView.canGoBackTo(url)) {
            close();
            LoginResultBus.INSTANCE.post(new Result<>(
                    18, false,
                    ResUtils.getStringId("m4399_ope_account_login_user_cancelled")
            ));
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The delegate sees the result first, then the WeChat helper gets the same request and
        // result codes.
        delegate.onActivityResult(requestCode, resultCode, data);

        wechatHelper.handleResult(getActivity(), requestCode, resultCode, data);
    }

    public final void setupWebClients() {
        // On a load error, the base handler runs first, then an event carries the URL, user agent
        // and error text.
        alWebView.load(url, (url, message) -> {
            onLoadError(url, message);

            // Send LOG
            EventRecord record = new EventRecord();
            record.name = "login.web.load_url";
            record.params.put("url", url);
            record.params.put("ua", alWebView.getUserAgent());
            record.params.put("errorResponse", message);
            record.send();
        }, new UrlHandler() {

            // Handle the oauth callback url
            @Override
            public boolean matches(String url) {
                // Matches by prefix, so the callback URL with any query string is intercepted.
                return url.startsWith("https://m.4399api.com/openapi/oauth-callback.html");
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // The dialog is shown before the request so the finishing paths have one to
                // dismiss.
                loadingDialog = new LoadingDialog(getActivity(), ResUtils.getStringId("m4399_ope_loading"));
                loadingDialog.show();
                ApiRequest request = ApiRequest.create();
                request.url = url;
                OauthHandler handler = new OauthHandler(LoginWebFragment.this, url);
                // Prepared only after the URL is set, since the callback URL carries the OAuth
                // data.
                request.prepare();
                RequestExecutor.INSTANCE.execute(
                        new ApiCall
                                .Builder<>(request, ApiResponse.class, handler));

                // Returning true keeps the WebView from loading the callback URL itself.
                return true;
            }
        }, new UrlHandler() {
            @Override
            public boolean matches(String url) {
                // URLs containing this marker are opened in a new HtmlFragment inside
                // OperateActivity.
                return url.contains("sdk_54kf");
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                HtmlFragment.Builder builder = new HtmlFragment.Builder();
                builder.args.putString("HtmlFragment.KEY_ENTRY_URL", url);
                builder.start(getActivity(), OperateActivity.class);
                return false;
            }
        });
    }

    /**
     * Reacts to download requests for the game box package, choosing a toast by the status a fresh
     * Downloader reports for the URL.
     */
    public static class GameBoxDownloader extends Downloader {

        @Override
        public void handle(DownloadTask task) {
            int status = Downloader.create(task.url, "com.m4399.gamecenter").getStatus();
            // Status 2 shows the running toast. Status 8 checks the file: if it is missing, the
            // task is cancelled with the pending toast; if it is present, the success toast is
            // shown when it can be opened, otherwise the open-file toast. Status 0 only logs. Any
            // other status cancels with the pending toast.
            switch (status) {
                case 2:
                    Navigator.showToast(ResUtils.getStringId("m4399_download_toast_running"));
                    break;
                case 8:
                    boolean exists = new File(task.path).exists();
                    if (!exists) {
                        Navigator.showToast(ResUtils.getStringId("m4399_download_toast_pending"));
                        task.cancel();
                    } else {
                        Navigator.showToast(ResUtils.getStringId(
                                FileUtils.canOpen(task.path) ? "m4399_download_toast_success" :
                                        "m4399_download_toast_open_file"));
                    }
                    break;
                case 0:
                    Logger.info("game box already download and use it");
                    break;
                default:
                    task.cancel();
                    Navigator.showToast(ResUtils.getStringId("m4399_download_toast_pending"));
                    break;
            }
        }

        @Override
        public void download(String gameBoxUrl) {
            // Tagged with the game box package before handle decides what to do.
            DownloadTask task = new DownloadTask(gameBoxUrl);
            task.packageName = "com.m4399.gamecenter";
            handle(task);
        }
    }

    /**
     * Methods the page's JavaScript calls; they run on a WebView thread, not the UI thread.
     */
    @Keep
    public class WechatSupport {

        @JavascriptInterface
        public void doOauthLogin() {
            // Starts WeChat login with the action read in onPrepare; the reply comes back through
            // onActivityResult.
            wechatHelper.login(LoginWebFragment.this, oauthAction);
        }

        @JavascriptInterface
        @Deprecated
        @SuppressWarnings("WeakerAccess")
        public boolean isWechatInstalled() {
            return ActivityChecker.isAppInstalled("com.tencent.mm");
        }

        @JavascriptInterface
        @SuppressWarnings("WeakerAccess")
        public int getUrlStatus(String url) {
            // Returns the same status codes GameBoxDownloader.handle switches on.
            return Downloader.create(url, "com.m4399.gamecenter").getStatus();
        }

        @JavascriptInterface
        @Deprecated
        @SuppressWarnings({"WeakerAccess", "unused"})
        public boolean isGameBoxInstalled() {
            return ActivityChecker.isGameBoxInstalled();
        }

        @JavascriptInterface
        @Deprecated
        public void startDownloadGameBox() {
            // Does nothing once the activity is gone; otherwise it hops to the UI thread and uses
            // a plain Downloader with the configured game box URL.
            if (!ActivityChecker.isAlive(getActivity())) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Downloader downloader = new Downloader();
                    DownloadTask task = new DownloadTask(
                            ConfigHolder.getInstance().config.gameBoxUrl);
                    task.packageName = "com.m4399.gamecenter";
                    downloader.handle(task);
                }
            });
        }
    }

    /**
     * Called with the OAuth API outcome for this page and URL. A response that needs a bound phone
     * goes to PhoneVerifier with a VerifyCallback while the activity is alive, or ends the login
     * with a new Result built from derivedResult if it is not. Other responses finish the login
     * and then clear the bus.
     */
    public static void handleOauthResult(LoginWebFragment page,
                                         String url,
                                         Result<ApiResponse> derivedResult) {
        // data is dereferenced directly here, so derivedResult must carry data.
        ApiResponse data = derivedResult.data;
        if (data.needsBindPhone()) {
            boolean alive = ActivityChecker.isAlive(page.getActivity());
            if (alive) {
                new PhoneVerifier().verify(page.getActivity(), data.phone, "",
                        new VerifyCallback(page, url));
            } else {
                page.finishLogin(new Result<>(derivedResult));
            }
        } else {
            page.finishLogin(derivedResult);
            LoginResultBus.INSTANCE.clear();
        }
    }

    /**
     * Dismisses the dialog, stores the account type when the response has a user, closes the page
     * and only then posts the result.
     */
    public final void finishLogin(Result<ApiResponse> result) {
        loadingDialog.dismiss();

        ApiResponse data = result.data;
        if (data != null) {
            UserModel user = data.user;
            if (user != null) {
                SpHelper.putString("key_login_type", user.accountType);
            }
        }

        close();
        LoginResultBus.INSTANCE.post(result);
    }

    public static void reportLoginAndFinish(LoginWebFragment page,
                                            String url,
                                            Result<?> result) {
        // Unlike finishLogin, this logs the callback event and posts the result before closing the
        // page.
        page.loadingDialog.dismiss();

        EventRecord record = new EventRecord();
        record.name = "login.web.calllback";
        record.params.put("url", url);
        record.code(result.code);
        record.message(result.message);
        record.send();
        LoginResultBus.INSTANCE.post(result);

        page.close();
    }
}
