/*
 * Sets up a page dialog with the user-centre layout at full screen width. Once the shared dialog
 * calls initWebView, it exposes the web view, closes on taps of the parent view, shows the
 * navigation bar and then calls setupViews, which subclasses override. backToGame broadcasts the
 * back-to-game route and then dismisses this dialog.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import base.DialogOptions;

import cn.m4399.operate.support.component.webview.AlWebView;

import html.HtmlDialog;

import util.ResUtils;

/** A page dialog of the user centre, in the corner layout, with its own navigation bar set up by setupViews. */
class BaseWebDialog extends HtmlDialog {
    /**
     * Null until initWebView runs; it then points at the base dialog's web view.
     */
    public AlWebView alWebView;

    BaseWebDialog(Activity activity, boolean fullScreen, String url, int minWidth) {
        super(activity, url, minWidth, options(fullScreen));
    }

    private static DialogOptions.Options options(boolean fullScreen) {
        DialogOptions.Options options = new DialogOptions.Options();
        options.layoutId = ResUtils.layout("m4399_ope_uc_general_html");
        options.fullScreen = fullScreen;
        options.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return options;
    }

    @Override
    public void initWebView() {
        alWebView = webView;
        findViewById(ResUtils.id("m4399_ope_id_rl_parent")).setOnClickListener(v -> dismiss());
        showView(ResUtils.id("m4399_navigation_bar"), true);
        setupViews();
    }

    public void setupViews() {
    }

    /**
     * Ids missing from the current layout are ignored, so subclasses can call this whatever their
     * layout.
     */
    public void showView(int id, boolean show) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** Closes every SDK window, this one too. */
    public void backToGame() {
        MainRouter.backToGame(getContext());
        dismiss();
    }
}
