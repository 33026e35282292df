/*
 * Hosts an HTML page in a corner-style dialog fragment. In portrait, unless the static
 * sDisableAnim flag is set, it applies bottom slide animations on create and on exit. Once the
 * view exists, it does three things: it exposes a JavaScript bridge that lets the page force a
 * kick-out, registers an account-state receiver on the activity, and makes a tap on the outer
 * layout dismiss the dialog through MainRouter. The receiver registered in onViewCreated is
 * released in onDestroy.
 */
package cn.m4399.operate.extension.index;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigHolder;
import core.SdkCore;
import account.ErrorHandler;
import ui.HtmlFragment;
import util.ResUtils;

import org.json.JSONObject;

public class BaseCornerFragment extends HtmlFragment {
    /**
     * Static, so setting it affects every instance; it gates both transition calls, is passed to
     * MainRouter.setupLayout and is returned by isDisableAnim.
     */
    public static boolean sDisableAnim;
    /** Whether the page shows in a see-through window. */
    public static boolean isTranslucent;
    public BroadcastReceiver accountReceiver;

    @Override
    public void onExitTransition() {
        if (getActivity() != null && ConfigHolder.getInstance().config.isPortrait()
                && !sDisableAnim) {
            getActivity().overridePendingTransition(
                    ResUtils.anim("m4399_ope_dialog_slide_in_bottom"),
                    ResUtils.anim("m4399_ope_dialog_slide_out_bottom"));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getActivity() != null && ConfigHolder.getInstance().config.isPortrait()
                && !sDisableAnim) {
            // Runs before super.onCreate, with the same portrait-and-not-disabled check and
            // animation pair as onExitTransition.
            getActivity().overridePendingTransition(
                    ResUtils.anim("m4399_ope_dialog_slide_in_bottom"),
                    ResUtils.anim("m4399_ope_dialog_slide_out_bottom"));
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        alWebView.webView.addJavascriptInterface(new AccountActionJsInterface(), "accountAction");
        bindActivity(getActivity());
        if (getActivity() != null) {
            accountReceiver = new AccountStateReceiver(this);
            // Registered on the activity, so onDestroy must unregister it from that same activity.
            getActivity().registerReceiver(accountReceiver, MainRouter.intentFilter());
        }

        // 点击空白区域隐藏
        RelativeLayout parent = findView(ResUtils.id("m4399_ope_id_rl_parent"));
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        MainRouter.setupLayout(getActivity(), parent, sDisableAnim);
    }

    @Override
    public int getLayoutId() {
        return ResUtils.layout("m4399_ope_uc_general_html");
    }

    @Override
    public void onDestroy() {
        if (accountReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(accountReceiver);
            // Cleared after unregistering so a repeated onDestroy skips the call, since
            // unregistering a receiver that is not registered throws IllegalArgumentException.
            accountReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean isDisableAnim() {
        return sDisableAnim;
    }

    public void closeDialog() {
        if (getActivity() != null) {
            MainRouter.dismiss(getActivity());
        }
    }

    @Keep
    public static class AccountActionJsInterface {
        /**
         * @param msg Parameter List:
         *            - toast Prompt
         */
        @JavascriptInterface
        public void kickOut(String msg) {
            try {
                // Expects a JSON object such as {"toast":"text"}; a missing toast key makes
                // optString return an empty string, and malformed input throws JSONException,
                // which is caught below and only logged.
                JSONObject param = new JSONObject(msg);
                String toast = param.optString("toast");
                // The static class holds no fragment reference, so the SDK-wide context is used.
                ErrorHandler.handle(SdkCore.instance.getContext(), 606, toast);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
