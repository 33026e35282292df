/*
 * Customer-service screen built on HtmlFragment. On init it records a start time, locks
 * orientation from ScreenConfig, exposes CustomerServiceInterface to the page as
 * "customerService", tags the user agent with the user's uid and attaches a
 * ContainerLayoutListener to the activity's fragment container. Back, from the system or the nav
 * return button, opens a confirm dialog. Confirming asks the page to close its session, reports
 * the session duration as event 99 and closes the fragment. onResume requests a fresh container
 * layout so the listener runs again.
 */
package cn.m4399.operate.extension.ics;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.FragmentActivity;

import c.EventReporter;

import ui.HtmlFragment;
import j.ScreenConfig;

import org.json.JSONObject;

import core.SdkCore;

import util.ActivityChecker;
import util.ResUtils;

import ui.ConfirmDialog;
import base.DialogOptions;

/**
 * 客服
 */
public class CustomerServiceFragment extends HtmlFragment {
    public static final int defaultFlag = 0;
    /**
     * Set in onInitView; confirming the exit dialog reports elapsed milliseconds from this value.
     */
    public long startTime = 0L;
    public int orientation = -1;
    public int visibleHeight;
    public View containerView;
    public FrameLayout.LayoutParams containerParams;

    @Override
    public void onInitView() {
        super.onInitView();
        startTime = System.currentTimeMillis();

        // Any other orientation value leaves the activity's orientation unchanged.
        if ("port".equals(ScreenConfig.orientation)) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("land".equals(ScreenConfig.orientation)) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The page reaches this object as window.customerService.
        alWebView.webView.addJavascriptInterface(new CustomerServiceInterface(), "customerService");
        alWebView.appendUserAgent("Uid/" + SdkCore.instance.currentUser().uid);

        View nav = findView(ResUtils.id("m4399_navigation_bar"));
        if (null != nav) {
            // View.findViewById matches the view itself first, so navBar is nav, used as a
            // ViewGroup.
            ViewGroup navBar = nav.findViewById(ResUtils.id("m4399_navigation_bar"));

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            };
            // The return button goes through the same confirmation as the system back key.
            navBar.findViewById(ResUtils.id("m4399_nav_return")).setOnClickListener(onClickListener);
        }

        // If the activity is invalid or the container is missing, containerView stays null and
        // onResume skips the relayout.
        if (ActivityChecker.isValid(getActivity())) {
            containerView = getActivity().findViewById(ResUtils.id("m4399_fragment_container"));
            if (containerView != null) {
                containerView.getViewTreeObserver().addOnGlobalLayoutListener(new ContainerLayoutListener(this));
                containerParams = (FrameLayout.LayoutParams) containerView.getLayoutParams();
            }
        }
    }

    /**
     * Always consumes the back press; the fragment closes only through the dialog's confirm
     * button.
     */
    @Override
    public boolean onBackPressed() {
        FragmentActivity context = getActivity();
        DialogOptions.Builder builder = new DialogOptions.Builder();
        builder.positiveText = ResUtils.string("m4399_action_confirm");
        builder.positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Runs page JavaScript so the web side closes its session before the fragment
                // closes.
                alWebView.webView.loadUrl("javascript:window.IM.SDKServer.closeByWindow()");
                try {
                    JSONObject jsonObject = new JSONObject();
                    // Duration in milliseconds as a string, e.g. start 1000 and now 61000 give
                    // "60000"; a JSON failure is printed and close still runs.
                    jsonObject.put("duration", String.valueOf(System.currentTimeMillis() - startTime));
                    EventReporter.report(99, jsonObject.toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                close();
            }
        };

        builder.title = ResUtils.string("m4399_ope_customer_54_return_title");
        builder.negativeText = ResUtils.string("m4399_action_cancel");
        builder.negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        new ConfirmDialog(context, builder).show();
        return true;
    }

    @Override
    public int getLayoutId() {
        return ResUtils.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public void onResume() {
        // requestLayout triggers a new global layout pass, which runs the listener registered in
        // onInitView.
        orientation = -1;
        if (containerView != null) {
            containerView.requestLayout();
        }
        super.onResume();
    }

    @Keep
    public class CustomerServiceInterface {
        private CustomerServiceInterface() {
        }

        /**
         * Called from page JavaScript; it opens the link in whatever app handles ACTION_VIEW.
         */
        @JavascriptInterface
        public void browserByIntent(String url) {
            try {
                url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

    }

}
