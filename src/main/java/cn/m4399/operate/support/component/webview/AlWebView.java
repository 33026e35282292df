/*
 * Wraps a WebView inflated from a layout in a container that owns its settings, its clients and
 * the URL being loaded. load records the URL and error listener and hands URL handlers to the
 * AlWebViewClient before loading, while the nested chrome client drives the SmoothProgressBar from
 * page progress and reports error-page titles through the same listener. callJsFunction turns Java
 * arguments into a javascript: URL. Detaching from the window calls release, which swaps in plain
 * clients and cancels the pending timeout, and attaching again installs fresh clients.
 */
package cn.m4399.operate.support.component.webview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import download.Downloader;

import cn.m4399.operate.support.component.progress.SmoothProgressBar;

import java.util.HashMap;

import util.Logger;
import util.OperateSettings;
import util.ResUtils;

import web.AlWebViewClient;
import web.LoadErrorListener;
import web.UrlHandler;
import web.WebKeyListener;

public class AlWebView extends RelativeLayout {
    public WebView webView;
    /**
     * This is the URL passed to the last load; canGoBackTo and the error reports use it, and it
     * can differ from getUrl once the page navigates.
     */
    public String url;
    public AlWebViewClient webViewClient;
    /**
     * Set by load and cleared by release; the chrome client reads it on each title, so no error is
     * reported while it is null.
     */
    public LoadErrorListener errorCallback;
    public Downloader downloader;

    public AlWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResUtils.layout("m4399_ope_support_webview_layout"), this);
        webView = findViewById(ResUtils.id("m4399_native_webview"));

        webView.setOnKeyListener(new WebKeyListener(this));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // The client is kept in a field so that load and release can reach its handlers, its
        // pageLoaded flag and its timeout task.
        webViewClient = new AlWebViewClient(getContext(), this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new AlWebChromeClient(this));

        // Initialize WebSettings
        WebSettings webSettings = webView.getSettings();
        // Support JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Zoom settings
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        // Support DOM storage API
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        // no cache
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Don't save any form data & password
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Allow load html from assets or local file.
        webSettings.setAllowFileAccess(true);
        // Pages loaded over HTTPS can't pull in HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Support images
        webSettings.setLoadsImagesAutomatically(true);
        // The configured token is appended to the WebView's default user agent rather than
        // replacing it.
        appendUserAgent(OperateSettings.instance().userAgent);
    }

    public void load(String url, LoadErrorListener callback, UrlHandler... webViewRequest) {
        this.url = url;
        this.errorCallback = callback;
        // The handlers replace any from an earlier load, and a call with no handlers leaves an
        // empty array, not null.
        webViewClient.handlers = webViewRequest;
        webViewClient.pageLoaded = false;
        // Passes an empty header map, so no extra request headers are sent.
        webView.loadUrl(url, new HashMap<>());
    }

    public void release() {
        // Plain clients go in first, so later WebView callbacks no longer reach this view or its
        // listener.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        if (webViewClient != null) {
            webViewClient.handlers = null;
            AlWebViewClient.TimeoutTask timeoutTask = webViewClient.timeoutTask;
            // Blanking the task's URL and removing every queued message on its handler keeps a
            // pending timeout from firing after release.
            if (timeoutTask != null) {
                timeoutTask.url = "";
                timeoutTask.handler.removeCallbacksAndMessages(null);
                webViewClient.timeoutTask = null;
            }
            webViewClient.host = null;
            // A null client is the sign onAttachedToWindow checks before rebuilding the clients.
            webViewClient = null;
        }

        errorCallback = null;
    }

    /**
     * Invoke js method in webview.
     */
    public void callJsFunction(String methodName, Object... args) {
        String script;
        StringBuilder parameters = new StringBuilder();

        // For example, callJsFunction("done", "ok", 3, null) builds
        // javascript:window.done('ok',3,undefined); strings are quoted, null becomes undefined and
        // other values use their toString.
        if (args.length > 0) {
            for (Object param : args) {
                if (param == null) param = "undefined";
                else if (param instanceof String) param = quoteJsString((String) param);
                if (parameters.length() > 0) {
                    parameters.append(",");
                }
                parameters.append(param);
            }

            // methodName is inserted as is, so it must be a property name reachable on window.
            script = String.format("javascript:window.%s(%s);", methodName, parameters);
        } else {
            script = String.format("javascript:window.%s();", methodName);
        }

        Logger.debug("invoke js method: %s", script);
        // Loading a javascript: URL runs the script in the current page instead of navigating
        // away.
        webView.loadUrl(script);
    }

    /** Answers the page's callback function with the arguments. */
    public void callJsCallback(String callbackName, Object... args) {
        callJsFunction(callbackName, args);
    }

    private static String quoteJsString(String value) {
        StringBuilder out = new StringBuilder(value.length() + 2).append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '\'' || c == '"' || c == '\\' || c == '<' || c == '>'
                    || c == '%' || c == '\u2028' || c == '\u2029') {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int p = hex.length(); p < 4; p++) {
                    out.append('0');
                }
                out.append(hex);
            } else {
                out.append(c);
            }
        }
        return out.append('\'').toString();
    }

    /**
     * False when stopUrl is about:blank or the URL given to load, else whatever WebView.canGoBack
     * says; stopUrl must not be null.
     */
    public boolean canGoBackTo(String stopUrl) {
        return !stopUrl.equals("about:blank")
                && !stopUrl.equals(url)
                && webView.canGoBack();
    }

    public void appendUserAgent(String ua) {
        if (!TextUtils.isEmpty(ua)) {
            String origin = webView.getSettings().getUserAgentString();
            // The token follows the existing string after one space, and an empty default is
            // replaced by the token alone; each call appends again, so calling twice repeats it.
            webView.getSettings().setUserAgentString(!TextUtils.isEmpty(origin) ? origin + " " + ua : ua);
        }
    }

    public void loadUrlAndClearHistory(String url) {
        webView.loadUrl(url);
        // History is cleared 1000 ms later rather than at once, which gives the new load time to
        // enter the history first.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                webView.clearHistory();
            }
        }, 1000);
    }

    public void refreshLayout() {
        webView.requestLayout();
    }

    public void setTransparentBackground() {
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    // PROXY, TO GETTER, SETTER
    @NonNull
    public String getUrl() {
        // Asks the WebView, so this is the page now shown, which can differ from the url field
        // after redirects or link clicks.
        return webView.getUrl();
    }

    public String getUserAgent() {
        return webView.getSettings().getUserAgentString();
    }

    //region PROXY TO WEBVIEW

    /** A view attached again after release gets its clients back, so load works as before. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // release leaves webViewClient null, so a first attach keeps the clients built in the
        // constructor.
        if (webViewClient == null) {
            setWebViewClient(new AlWebViewClient(getContext(), this));
            webView.setWebChromeClient(new AlWebChromeClient(this));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every detach releases, so a view attached again depends on onAttachedToWindow to work.
        release();
    }

    public void setDownloader(Downloader downloader) {
        webView.setDownloadListener(downloader);
        this.downloader = downloader;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webView.setWebChromeClient(client);
    }

    /**
     * Keeps the field in step with the WebView so that load and release act on the installed
     * client.
     */
    public void setWebViewClient(AlWebViewClient client) {
        this.webViewClient = client;
        webView.setWebViewClient(client);
    }
    ///endregion

    public static class AlWebChromeClient extends WebChromeClient {

        private final AlWebView mAlWebView;
        private String[] mErrorTitle;

        /**
         * The error titles are read from resources on first use and cached for the life of this
         * client.
         */
        private String[] errorTitles() {
            if (mErrorTitle == null) {
                mErrorTitle = ResUtils.resources().getStringArray(ResUtils.identifier("m4399_webview_error_titles", "array"));
            }
            return mErrorTitle;
        }

        public AlWebChromeClient(AlWebView alWebView) {
            this.mAlWebView = alWebView;
        }

        @Override
        public void onProgressChanged(WebView view, final int newProgress) {
            // The bar is looked up on every update and used unchecked, so the layout must contain
            // it; passing true hides it when the page reaches the bar's max.
            SmoothProgressBar progressBar = mAlWebView.findViewById(ResUtils.id("m4399_smooth_progress_bar"));
            progressBar.changeProgress(newProgress, true);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            Logger.debug("onReceivedTitle: %s, %s", title, mAlWebView.url);

            LoadErrorListener callback = mAlWebView.errorCallback;

            // Nothing is checked when no listener is set, as after release.
            if (callback != null && title != null) {
                // Any title containing one of the resource strings marks an error page: the
                // listener hears it once, because the loop breaks, and the view moves to
                // about:blank.
                for (String errTitle : errorTitles()) {
                    if (title.contains(errTitle)) {
                        callback.onError(mAlWebView.url, title);
                        view.loadUrl("about:blank");
                        break;
                    }
                }
            }
        }
    }
}
