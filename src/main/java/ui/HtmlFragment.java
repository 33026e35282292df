package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;

import core.SdkCore;

import util.Navigator;
import util.ResUtils;
import v.AppConstants;
import web.LoadErrorListener;
import web.UrlHandler;

/**
 * A web page of the SDK, shown in its activity: the page at {@link #KEY_ENTRY_URL}, with a
 * navigation bar titled {@link #KEY_FRAGMENT_TITLE} unless {@link #KEY_NAVIGATION} is 1. Pages
 * with their own bridge extend it.
 */
public class HtmlFragment extends DialogFragment implements LoadErrorListener {
    public static final String KEY_ENTRY_URL = "HtmlFragment.KEY_ENTRY_URL";
    public static final String KEY_NAVIGATION = "HtmlFragment.KEY_NAVIGATION";
    /**
     * The key keeps the AbsFragment prefix; callers must put the title under this exact string.
     */
    public static final String KEY_FRAGMENT_TITLE = "AbsFragment.KEY_FRAGMENT_TITLE";

    public String url;
    public String title;
    public int navigationMode;
    public int stage;
    public View rootView;
    /** The page's web view, under each name the pages use for it. */
    public AlWebView alWebView, webView, web;
    public FileChooseWebChromeClient delegate;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When onPrepare returns false the page closes at once.
        if (!onPrepare()) {
            close();
        }
    }

    /** Reads the page's arguments; false closes the page. */
    public boolean onPrepare() {
        // Missing arguments read as empty, so url and title are then null.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        url = args.getString(KEY_ENTRY_URL);
        title = args.getString(KEY_FRAGMENT_TITLE);
        // Without an explicit mode, a page with no title hides its bar (1) and one with a title
        // shows it (0).
        navigationMode = args.getInt(KEY_NAVIGATION, title == null ? 1 : 0);
        return true;
    }

    public int getLayoutId() {
        return ResUtils.layout("m4399_ope_support_fragment_html");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        // All three names point at the same web view.
        alWebView = webView = web = rootView.findViewById(ResUtils.id("m4399_webview_parent"));
        // initWebView runs before onInitView, so the view setup can rely on the delegate being
        // set.
        initWebView();
        onInitView();
        return rootView;
    }

    public void initWebView() {
        // The delegate handles the page's file choosing; its results come back through
        // onActivityResult.
        delegate = new FileChooseWebChromeClient(this, alWebView);
        alWebView.setWebChromeClient(delegate);
    }

    /** Sets up the navigation bar: its title, and its return button asking the page to close. */
    public void onInitView() {
        View navigationBar = findView(ResUtils.id("m4399_navigation_bar"));
        // Layouts without a navigation bar skip the setup.
        if (navigationBar == null) {
            return;
        }
        navigationBar.setVisibility(navigationMode == 1 ? View.GONE : View.VISIBLE);
        ((TextView) navigationBar.findViewById(ResUtils.id("m4399_nav_title"))).setText(title);
        // Return goes through onDismissRequest, so a page can answer it other than by closing.
        navigationBar.findViewById(ResUtils.id("m4399_nav_return")).setOnClickListener(v -> onDismissRequest());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loading waits until the view exists; load errors come back through onError.
        alWebView.load(url, this, loadOptions());
    }

    /** The URL handlers the page loads with. */
    public UrlHandler[] loadOptions() {
        return new UrlHandler[0];
    }

    @Override
    public void onError(String url, String message) {
        onLoadError(url, message);
    }

    public void onLoadError(String url, String message) {
        Navigator.showMessage(message);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the delegate, whatever its request code.
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    /** Back: true when the page took it. It steps back through the page's history. */
    public boolean onBackPressed() {
        if (alWebView.webView.canGoBack()) {
            alWebView.webView.goBack();
            return true;
        }
        // At the first page of the history the host handles Back.
        return false;
    }

    public void onDismissRequest() {
        close();
    }

    public void onClose() {
        close();
    }

    /** Closes the page, and the SDK activity that shows it. */
    public void close() {
        Activity activity = getActivity();
        // A page with no activity does nothing.
        if (activity != null) {
            // Posted to the UI thread so close can be called from any thread.
            activity.runOnUiThread(() -> {
                // Shown as a dialog, only the dialog goes, with state loss allowed; otherwise the
                // hosting activity finishes.
                if (getShowsDialog()) {
                    dismissAllowingStateLoss();
                } else {
                    activity.finish();
                }
                // The exit transition runs right after closing unless isDisableAnim says not to.
                if (!isDisableAnim()) {
                    onExitTransition();
                }
            });
        }
    }

    public void onExitTransition() {
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    /** Whether the page closes without its exit transition. */
    public boolean isDisableAnim() {
        return false;
    }

    /** Binds the window that shows the page to the SDK's window controller. */
    public void bindActivity(Activity activity) {
        SdkCore.instance.controller.bind(activity);
    }

    public <T extends View> T findView(int id) {
        return rootView.findViewById(id);
    }

    /** Shows or hides a navigation action; page script calls this off the UI thread. */
    public void showNavAction(int id, boolean show) {
        View action = findView(id);
        // A missing view or a page with no activity is ignored.
        if (action != null && getActivity() != null) {
            getActivity().runOnUiThread(() -> action.setVisibility(show ? View.VISIBLE : View.GONE));
        }
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setResultCode(int resultCode) {
        // Does nothing once the page has no activity.
        if (getActivity() != null) {
            getActivity().setResult(resultCode);
        }
    }

    public void setScreenOrientation(int orientation) {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    /** Starts an SDK activity that shows an {@link HtmlFragment} with {@link #args}. */
    public static class Builder {
        public final Bundle args = new Bundle();

        public void start(Activity activity, Class<? extends Activity> activityClass) {
            Intent intent = new Intent(activity, activityClass);
            // The activity class must read these extras to show an HtmlFragment with args.
            intent.putExtra(AppConstants.KEY_ENTRY_FRAGMENT, HtmlFragment.class.getName());
            intent.putExtra(AppConstants.KEY_PASSTHROUGH_ARGS, args);
            Navigator.startActivity(activity, intent);
        }
    }
}
