/*
 * Shows a web page for binding an ID card inside OperateActivity and reports back through a static
 * callback. launch stores the caller's callback, request code, theme and navigation mode in static
 * fields. It then queries the account status behind a loading dialog and starts the activity when
 * the status is completed or pending. onViewCreated reads those same statics, so launch must run
 * before the page is built. The page's script calls send through the AppBridge interface to flag a
 * verified real-name state, and onDestroy then runs a dismiss task for a verified state or
 * otherwise reports a cancel to the stored callback.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.extension.index.BaseCornerFragment;
import cn.m4399.operate.extension.index.MainRouter;

import account.ApiClient;
import login.ApiResponse;
import account.ErrorHandler;

import page.DismissTask;
import page.ToolsClickListener;

import org.json.JSONException;
import org.json.JSONObject;

import core.SdkCore;

import util.ActivityChecker;
import util.Callback;
import util.Navigator;
import util.Result;
import util.ResUtils;

import v.AppConstants;
import base.LoadingDialog;

/**
 * Page to bind ID card.
 */
public class BindIdCardFragment extends BaseCornerFragment {
    /**
     * Set by launch, invoked with a result and then set to null in each place it is used, so a
     * later destroy does not report the same flow a second time.
     */
    public static Callback<Void> callback;
    /**
     * Stays -1 until launch stores the caller's code; onViewCreated passes it to setResultCode.
     */
    public static int requestCode = -1;
    /**
     * 0 keeps the nav bar and adds tools, 1 drops it; launch derives it from whether a title was
     * given and also puts it in the page args.
     */
    public static int navigationMode;
    /**
     * Theme resource id chosen in launch and passed to the activity; onViewCreated compares it
     * with the translucent style to decide on the result code.
     */
    public static int activityTheme;
    /**
     * When false, onViewCreated skips inflating the nav tools even in mode 0.
     */
    public static boolean navigationEnabled = true;
    /**
     * Set by send once the page reports an update or success, and read in onDestroy to choose
     * between the dismiss task and the cancel callback.
     */
    public boolean realNameVerified;

    /**
     * A verified page hands off to DismissTask on the SDK executor and leaves the callback as it
     * is; otherwise a pending callback receives CANCELLED and is cleared.
     */
    @Override public void onDestroy() {
        if (realNameVerified) {
            SdkCore.instance.execute(new DismissTask(this));
        } else if (callback != null) {
            callback.onResult(Result.CANCELLED);
            callback = null;
        }

        super.onDestroy();
    }

    /**
     * Called from page script through the AppBridge name, on a WebView thread rather than the UI
     * thread. For example {"name":"sec:realname/updated"} only sets the flag and keeps the page
     * open, while {"params":{"ok":"1"}} sets it and closes the page; malformed JSON is logged and
     * ignored.
     */
    @JavascriptInterface @Keep public void send(String json) {
        try {
            JSONObject message = new JSONObject(json);
            JSONObject params = message.optJSONObject("params");
            String typeEvent = message.optString("name", "");
            // Events that mark the real-name state as updated.
            if ("sec:abroad/realname/success".equals(typeEvent)
                    || "sec:guardian/updated".equals(typeEvent)
                    || "sec:realname/updated".equals(typeEvent)) {
                realNameVerified = true;
            } else if (params != null && "1".equals(params.optString("ok"))) {
                realNameVerified = true;
                close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the status, then starts the bind page in {@link OperateActivity}.
     *
     * @param activity The host activity.
     * @param requestCode Result code set when the view is created.
     */
    public static void launch(
            Activity activity,
            boolean isTranslucent,
            int requestCode,
            String title,
            String url,
            Callback<Void> cb) {
        // The statics are written before the status query so that the fragment built later in
        // OperateActivity can read them.
        BaseCornerFragment.isTranslucent = isTranslucent;
        BindIdCardFragment.callback = cb;
        BindIdCardFragment.requestCode = requestCode;
        // The translucent flag picks the translucent style, and the opaque fullscreen theme is
        // used otherwise.
        activityTheme = isTranslucent ? ResUtils.getStyle("m4399.Operate.Theme.Activity.Translucent")
                : android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        // A page without title gets no nav bar.
        navigationMode = title == null ? 1 : 0;
        // The loading dialog covers the status query and is dismissed first in the callback,
        // whatever the outcome.
        final LoadingDialog loadingDialog = new LoadingDialog(activity,
                ResUtils.getStringRes("m4399_ope_loading"));
        loadingDialog.show();
        ApiClient.queryStatus(new Callback<ApiResponse>() {
            @Override public void onResult(Result<ApiResponse> r) {
                loadingDialog.dismiss();
                // Only a successful query can open the page; a failed one is wrapped into a Void
                // result built from the response, passed to the callback, and the callback is
                // cleared.
                if (r.success) {
                    // Proceeds when data is present and either completed or pending; any other
                    // successful response, including null data, goes to the error handler with its
                    // code and message.
                    if (r.data != null && r.data.isCompleted() || (r.data != null && r.data.isPending())) {
                        // Open the bind page in OperateActivity.
                        Bundle args = new Bundle();
                        args.putString(KEY_FRAGMENT_TITLE, title);
                        args.putInt(KEY_NAVIGATION, navigationMode);
                        args.putString(KEY_ENTRY_URL, url);
                        Intent intent = new Intent(activity, OperateActivity.class);
                        // The fragment is named by class and the theme goes along as an extra; the
                        // args bundle carrying title, nav mode and entry URL is attached only when
                        // the host is still alive.
                        intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, BindIdCardFragment.class.getName());
                        intent.putExtra(AppConstants.KEY_ACTIVITY_THEME, activityTheme);
                        // Skips starting the activity if the host died while the query was
                        // pending, and reports a cancel instead.
                        if (ActivityChecker.isAlive(activity)) {
                            intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
                            Navigator.startActivity(activity, intent);
                        } else {
                            callback.onResult(Result.CANCELLED);
                            callback = null;
                        }
                    } else {
                        ErrorHandler.handle(SdkCore.instance.getActivity(),
                                r.code, r.message);
                    }
                } else {
                    // Request failed.
                    callback.onResult(new Result<Void>(r));
                    callback = null;
                }
            }
        });
    }

    /**
     * The bridge and result code are set before the superclass builds the view, and the nav tools
     * are added after it.
     */
    @Override public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        // Allow js interact with the page.
        webView.webView.addJavascriptInterface(this, "AppBridge");
        // The result code is not set for the translucent theme on Android 8.0.
        if (activityTheme != ResUtils.getStyle("m4399.Operate.Theme.Activity.Translucent")
                || Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setResultCode(requestCode);
        }

        super.onViewCreated(view, savedInstanceState);

        // Init nav bar with tools.
        if (navigationEnabled && navigationMode == 0) {
            // The tools layout is inflated from a ViewStub inside the container's nav bar; a stub
            // can be inflated only once, and the inflated view gets a ToolsClickListener bound to
            // this fragment.
            ViewGroup navigationBar = findView(ResUtils.getId("m4399_ope_id_ll_container"))
                    .findViewById(ResUtils.getId("m4399_navigation_bar"));
            int toolsLayout = ResUtils.getLayout("m4399_ope_extension_nav_tools_single_text");
            ToolsClickListener listener = new ToolsClickListener(this);
            ViewStub stub = navigationBar.findViewById(ResUtils.getId("m4399_nav_tools_container"));
            stub.setLayoutResource(toolsLayout);
            stub.inflate().setOnClickListener(listener);
        }
    }

    /**
     * Returns the host activity to the main page only when still attached, then closes the page in
     * either case.
     */
    @Override public void onClose() {
        if (getActivity() != null) {
            MainRouter.returnToMain(getActivity());
        }
        close();
    }
}
