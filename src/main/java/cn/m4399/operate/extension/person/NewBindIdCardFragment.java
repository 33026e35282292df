/*
 * HTML fragment for binding an ID card that lays out its host activity either as a full window or
 * as a bottom sheet, depending on the config's isBottomSheet. onViewCreated turns off transition
 * animations and makes the activity translucent on Android 8.0. It then starts a status query that
 * closes the page unless completed, loads the URL with AppBridge attached and registers a
 * receiver. The page's send call flags a verified real-name state, which onDestroy turns into a
 * CloseTask on the SDK executor before the receiver is unregistered.
 */
package cn.m4399.operate.extension.person;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import config.ConfigHolder;

import cn.m4399.operate.extension.index.CornerLinearLayout;
import cn.m4399.operate.extension.index.WindowHelper;
import cn.m4399.operate.extension.index.CloseClickListener;

import account.ApiClient;
import login.ApiResponse;
import account.ErrorHandler;

import page.CloseTask;

import core.SdkCore;

import util.Callback;
import util.Navigator;
import util.Result;
import util.ResUtils;

import ui.HtmlFragment;
import base.WebClient;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page to bind ID card.
 */
public class NewBindIdCardFragment extends HtmlFragment {
    public static Callback<Void> callback;

    /**
     * Set by send; makes onDestroy queue a CloseTask.
     */
    public boolean realNameVerified;
    /**
     * Returned by registerReceiver in onViewCreated and handed to unregisterReceiver in onDestroy.
     */
    public BroadcastReceiver receiver;

    @Override public int getLayoutId() {
        return ResUtils.getLayout("m4399_ope_uc_new_bind_id_layout");
    }

    /**
     * The close task is queued before the superclass teardown, and the receiver is unregistered
     * after it.
     */
    @Override public void onDestroy() {
        if (realNameVerified) {
            SdkCore.instance.execute(new CloseTask(this));
        }

        super.onDestroy();

        WindowHelper.unregisterReceiver(getActivity(), receiver);
    }

    /**
     * Same message rules as the older bind page: the three update events only set the flag, while
     * params.ok of "1" sets it and closes, e.g. {"params":{"ok":"1"}} with no name still closes,
     * since the name then defaults to an empty string.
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
     * Replaces the web client after the superclass setup; the callback given to WebClient sets the
     * layout-in-screen and inset-decor flags on the host window whenever the client invokes it,
     * and does nothing once the fragment is detached.
     */
    @Override public void initWebView() {
        super.initWebView();

        // Sets the window layout flags when the web client reports back.
        Callback<Void> callback = new Callback<Void>() {
            @Override public void onResult(Result<Void> r) {
                if (getActivity() != null) {
                    getActivity().getWindow()
                            .setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR,
                                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                                            | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
                }
            }
        };
        if (webView != null) {
            webView.setWebViewClient(
                    new WebClient(this, getContext(), webView, callback));
        }
    }

    @Override public void onViewCreated(@NonNull View view,
            @Nullable Bundle savedInstanceState) {
        // No transition animation.
        if (getActivity() != null) {
            // Passing 0, 0 cancels the activity's pending enter animation; onExitTransition does
            // the same on the way out.
            getActivity().overridePendingTransition(0, 0);
        }
        Activity activity = getActivity();
        // Android 8.0: convert the activity to translucent through reflection.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            try {
                // Clearing the window and decor backgrounds lets what lies behind show through
                // once the activity is converted.
                activity.getWindow()
                        .setBackgroundDrawable(new ColorDrawable(0));
                activity.getWindow().getDecorView().setBackground(null);
                // Reads the activity's options through the hidden getActivityOptions, finds the
                // nested TranslucentConversionListener type by simple name, and calls
                // convertToTranslucent with a null listener; any reflective failure is caught and
                // logged so the page still opens.
                Method getActivityOptions = Activity.class
                        .getDeclaredMethod("getActivityOptions");
                getActivityOptions.setAccessible(true);
                Object options = getActivityOptions.invoke(activity);
                Class[] classes = Activity.class.getDeclaredClasses();
                Class<?> translucentConversionListenerClazz = null;
                for (Class clazz : classes) {
                    if (clazz.getSimpleName()
                            .contains("TranslucentConversionListener")) {
                        translucentConversionListenerClazz = clazz;
                    }
                }
                Method convertToTranslucent = Activity.class
                        .getDeclaredMethod("convertToTranslucent",
                                translucentConversionListenerClazz,
                                ActivityOptions.class);
                convertToTranslucent.setAccessible(true);
                convertToTranslucent.invoke(activity, null, options);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // Close this page unless the status check passes.
        ApiClient.queryStatus(new Callback<ApiResponse>() {
            @Override public void onResult(Result<ApiResponse> r) {
                // Null data counts as not completed, so the page closes before the error is
                // reported.
                if (r.data == null || !r.data.isCompleted()) {
                    NewBindIdCardFragment.this.close();
                    // Codes 606 to 609 go to the error handler, others are shown as a message.
                    switch (r.code) {
                        case 606:
                        case 607:
                        case 608:
                        case 609:
                            ErrorHandler.handle(SdkCore.instance.getActivity(),
                                    r.code, r.message);
                            break;
                        default:
                            Navigator.showMessage(r.message);
                            break;
                    }
                }
            }
        });

        // Allow js interact with the page.
        webView.webView.addJavascriptInterface(this, "AppBridge");
        // The URL is loaded after the bridge is added, since a WebView exposes an added interface
        // only from the next page load on.
        webView.load(url, this, loadOptions());

        receiver = WindowHelper.registerReceiver(getActivity(), null, "vice");

        // Full window when the config is not a bottom sheet: both close icons are hidden and the
        // two corner layouts are told to account for the top inset.
        boolean isFullWindow = !ConfigHolder.getInstance().config.isBottomSheet();
        if (isFullWindow) {
            findView(ResUtils.getId("m4399_ope_id_iv_close")).setVisibility(View.GONE);
            findView(ResUtils.getId("m4399_ope_id_iv_placeholder_close"))
                    .setVisibility(View.GONE);
            ((CornerLinearLayout) findView(
                    ResUtils.getId("m4399_ope_id_cl_placeholder_container")))
                    .topAwareInset = true;
            ((CornerLinearLayout) findView(
                    ResUtils.getId("m4399_ope_id_cl_container")))
                    .topAwareInset = true;

            if (getActivity() != null) {
                // Full window for the container.
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
        } else {
            // Otherwise the host is laid out as a panel; views are looked up on the host activity
            // rather than in the fragment, and the left and right insets are read before the mode
            // branch.
            Activity host = getActivity();
            if (host != null) {
                View container = host
                        .findViewById(ResUtils.getId("m4399_ope_id_container"));
                View closeInTop = host
                        .findViewById(ResUtils.getId("m4399_ope_id_iv_close"));
                View placeholderContainer = host
                        .findViewById(ResUtils.getId("m4399_ope_id_placeholder_container"));
                View closeInBottom = host
                        .findViewById(ResUtils.getId("m4399_ope_id_iv_placeholder_close"));
                // Left and right insets of the window.
                int leftInset = WindowHelper.getInset(
                        host.getWindow(), "left");
                int rightInset = WindowHelper.getInset(
                        host.getWindow(), "right");

                boolean bottomSheet = ConfigHolder.getInstance().config.isBottomSheet();
                // 20 dp is both the margin added below the container and, in bottom-sheet mode,
                // the height of the placeholder close area.
                float marginBottom = 20.0F;
                if (bottomSheet) {
                    Window window = host.getWindow();

                    // Tapping the outer parent view closes the host, as a tap outside the sheet.
                    host
                            .findViewById(ResUtils.getId("m4399_ope_id_parent"))
                            .setOnClickListener(new CloseClickListener(host));
                    WindowManager.LayoutParams lp = window.getAttributes();
                    // Show at the bottom of the window.
                    window.setGravity(Gravity.BOTTOM);
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                    ViewGroup.LayoutParams containerLp = container
                            .getLayoutParams();
                    containerLp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    // Container height is the window's height inset plus the 20 dp margin in
                    // pixels; for example, if the inset is 300 px and 20 dp converts to 60 px, the
                    // height is 360 px.
                    containerLp.height = WindowHelper.getInset(window, "height")
                            + ResUtils.dpToPx(marginBottom);
                    container.setLayoutParams(containerLp);
                } else {
                    container.setPadding(leftInset, 0, rightInset, 0);
                    placeholderContainer.setPadding(leftInset, 0, rightInset, 0);
                }
                // Both the top close icon and the placeholder close view close the host activity.
                closeInTop.setOnClickListener(new CloseClickListener(host));
                host
                        .findViewById(ResUtils.getId("m4399_ope_id_iv_placeholder_close"))
                        .setOnClickListener(new CloseClickListener(host));
                // The width and height of the close icon.
                ViewGroup.LayoutParams lpInPlaceholder = closeInBottom
                        .getLayoutParams();
                // One LayoutParams object is given to both close views: 64 by 20 dp in
                // bottom-sheet mode, 16 by 48 dp otherwise.
                lpInPlaceholder.width = ResUtils.dpToPx(bottomSheet ? 64.0F : 16.0F);
                lpInPlaceholder.height = ResUtils.dpToPx(!bottomSheet ? 48.0F : marginBottom);
                closeInTop.setLayoutParams(lpInPlaceholder);
                closeInBottom.setLayoutParams(lpInPlaceholder);
            }
        }

        // Progress indicator color.
        ApiClient.showProgress(findView(
                ResUtils.getId("m4399_id_iv_cpb")),
                ResUtils.getColor(
                        ResUtils.getColorRes("m4399_ope_color_c6c6c6")), 1);
    }

    /**
     * Suppresses the activity's exit animation, matching the zero animation set on entry.
     */
    @Override public void onExitTransition() {
        // No exit animation.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(0, 0);
        }
    }
}
