/*
 * Hosts the web page where a player binds a phone number to an account, and turns how that page
 * ends into a single result for the caller. The static fields are shared state: callers set
 * mustBindPhone and bindResultCallback before the fragment is shown, and the fragment reads them
 * when building its view, on back and on destroy. The page reports through the "bindPhoneCallback"
 * JavaScript object, and the page also closes when a UserModel is published. Closing leads to
 * onDestroy, which reports success or failure and unregisters the observer.
 */
package cn.m4399.operate.account;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.Keep;

import cn.m4399.operate.provider.UserModel;

import core.SdkCore;

import java.util.Observable;
import java.util.Observer;

import account.ErrorHandler;

import ui.HtmlFragment;

import util.ActivityChecker;
import util.Callback;
import util.Result;
import util.ResUtils;

/**
 * Bind phone.
 */
public class LoginBindPhone {
    public static Callback<Void> bindResultCallback;
    public static String bindSessionToken;
    public static String bindAccountToken;
    /**
     * Read when the view is built, on back and on destroy, so changing it while the page is open
     * affects only the later reads.
     */
    public static boolean mustBindPhone;
    public static boolean bindInProgress;

    public static class BindPhoneFragment extends HtmlFragment implements Observer {

        /**
         * Written by the page's JavaScript; onDestroy treats 1 or 2 as success, and it stays 0 if
         * the page never reports.
         */
        public int resultCode;
        public String resultMessage;

        @Override
        public void onInitView() {
            super.onInitView();

            if (!ActivityChecker.isAlive(getActivity())) {
                return;
            }

            // The page can be cancelled only when binding is optional, as mustBindPhone stands
            // when the view is built.
            setCancelable(!mustBindPhone);

            // Any UserModel posted on this observable closes the page; onDestroy removes the
            // observer again.
            SdkCore.instance.userObservable.addObserver(this);
            alWebView.webView.addJavascriptInterface(this, "bindPhoneCallback");

            View navBar = findView(ResUtils.getViewId("m4399_navigation_bar"));
            ViewGroup container = navBar.findViewById(ResUtils.getViewId("m4399_navigation_bar"));
            int stubRes = ResUtils.getLayoutId("m4399_ope_extension_nav_tools_single_text");
            View.OnClickListener listener = v -> close();

            // The stub is filled with a single-text tools layout whose click closes the page.
            ViewStub stub = container.findViewById(ResUtils.getViewId("m4399_nav_tools_container"));
            stub.setLayoutResource(stubRes);
            stub.inflate().setOnClickListener(listener);

            // When binding is mandatory, the right action is relabelled as a skip and the return
            // action is hidden; otherwise the right action is hidden.
            int hiddenAction;
            if (mustBindPhone) {
                TextView bindSkip = findView(ResUtils.getViewId("m4399_operate_nav_right"));
                bindSkip.setText(ResUtils.getString(ResUtils.getStringId("m4399_ope_account_bind_skip")));
                bindSkip.setTextSize(14.0f);
                bindSkip.setTextColor(ResUtils.getColor(ResUtils.getColorId("m4399_ope_color_bind_skip")));
                hiddenAction = ResUtils.getViewId("m4399_nav_return");
            } else {
                hiddenAction = ResUtils.getViewId("m4399_operate_nav_right");
            }
            showNavAction(hiddenAction, false);
        }

        @Override
        public boolean onBackPressed() {
            // Back leaves the page only when binding is optional; otherwise the page consumes it.
            return mustBindPhone;
        }

        @Override
        public void onDestroy() {
            // Example: binding optional and the page never reported (resultCode 0), so the
            // callback gets code 1 and false after the error handler is disabled; with
            // mustBindPhone set, any resultCode yields code 0 and true.
            boolean success = (resultCode == 2) ||
                    (resultCode == 1) || mustBindPhone;
            if (success) {
                // bindResultCallback must be set before the fragment is destroyed.
                bindResultCallback.onResult(new Result<>(0, true, resultMessage));
            } else {
                ErrorHandler.setEnabled(false);
                bindResultCallback.onResult(new Result<>(1, false, resultMessage));
            }

            SdkCore.instance.userObservable.deleteObserver(this);
            super.onDestroy();
        }

        @Keep
        @JavascriptInterface
        public void result(int result, String message) {
            this.resultCode = result;
            this.resultMessage = message;
            if (result == 1) {
                showNavAction(ResUtils.getViewId("m4399_operate_nav_right"), false);
            }
        }

        @JavascriptInterface
        @Keep
        public void onResult(int result, String message) {
            resultCode = result;
            resultMessage = message;
            close();
        }

        @Override
        public void onDismissRequest() {
            close();
        }

        @Override
        public void update(Observable o, Object arg) {
            if (!(arg instanceof UserModel)) {
                return;
            }

            close();
        }
    }
}
