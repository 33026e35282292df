/*
 * Shows an SDK web page in a dialog whose look comes from DialogOptions.Options. The constructors
 * set the theme, cancelability, title and whether the return button shows. onCreate sizes the
 * window, fills the navigation bar and loads the URL into the AlWebView. Subclasses hook in
 * through initWebView, which runs after the web view is found and before the page loads. Start and
 * stop are reported to WindowHelper, and load errors are shown as a message through onError.
 */
package html;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import base.DialogOptions;

import cn.m4399.operate.extension.index.WindowHelper;
import cn.m4399.operate.support.component.webview.AlWebView;

import util.Navigator;
import util.ResUtils;
import web.LoadErrorListener;

/** A web page of the SDK in a dialog, laid out by its options. Dialogs with a bridge extend it. */
public class HtmlDialog extends Dialog implements LoadErrorListener {
    public final String url;
    public final int minWidth;
    public final DialogOptions.Options options;
    public AlWebView webView;
    public boolean closeVisible = true;

    public HtmlDialog(Activity activity, String url, int minWidth, DialogOptions.Options options) {
        // A theme of 0 means none was chosen, so the Material light dialog without an action bar
        // is used.
        super(activity, options.theme != 0 ? options.theme : android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setOwnerActivity(activity);
        setCancelable(options.cancelable);
        this.url = url;
        this.minWidth = minWidth;
        this.options = options;
    }

    /** A page dialog whose navigation bar shows its return button only when {@code closeVisible}. */
    public HtmlDialog(Activity activity, String url, DialogOptions.Options options, boolean closeVisible) {
        this(activity, url, 0, options);
        this.closeVisible = closeVisible;
    }

    /** A page dialog without navigation bar. */
    public HtmlDialog(Activity activity, String url, boolean closeVisible) {
        this(activity, url, new DialogOptions.Options(), closeVisible);
    }

    /** A titled page dialog. */
    public HtmlDialog(Activity activity, String title, String url) {
        this(activity, url, 0, titled(title));
    }

    private static DialogOptions.Options titled(String title) {
        DialogOptions.Options options = new DialogOptions.Options();
        options.title = title;
        return options;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(options.layoutId != 0 ? options.layoutId : ResUtils.layout("m4399_ope_support_fragment_html"));
        // The window is resized only for full screen or a set width. A positive width is a
        // dimension resource, and any other non-zero width gives MATCH_PARENT. For example,
        // FullscreenImageDialog's MATCH_PARENT width with fullScreen true gives MATCH_PARENT by
        // MATCH_PARENT, while a dimension width with fullScreen false gives that size by
        // WRAP_CONTENT.
        if (options.fullScreen || options.width != 0) {
            getWindow().setLayout(options.width > 0 ? getContext().getResources().getDimensionPixelSize(options.width)
                    : ViewGroup.LayoutParams.MATCH_PARENT, options.fullScreen
                    ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        View navigationBar = findViewById(ResUtils.id("m4399_navigation_bar"));
        if (navigationBar != null) {
            // Without a title the bar is hidden, though its title text and return button are still
            // set up.
            navigationBar.setVisibility(options.title == null ? View.GONE : View.VISIBLE);
            ((TextView) navigationBar.findViewById(ResUtils.id("m4399_nav_title")))
                    .setText(DialogOptions.Options.text(getContext(), options.title));
            View back = navigationBar.findViewById(ResUtils.id("m4399_nav_return"));
            back.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
            back.setOnClickListener(v -> dismiss());
        }
        // Must be found before initWebView, because subclasses set up webView there.
        webView = findViewById(ResUtils.id("m4399_webview_parent"));
        initWebView();
        webView.load(url, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WindowHelper.onShown(this);
    }

    @Override
    protected void onStop() {
        WindowHelper.onStopped(this);
        super.onStop();
    }

    /** Called once the page's web view is there, before the page loads. */
    public void initWebView() {
    }

    @Override
    public void onError(String url, String message) {
        Navigator.showMessage(message);
    }
}
