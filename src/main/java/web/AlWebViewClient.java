/*
 * Routes URL loads to pluggable handlers and watches each main page load. Every page start re-arms
 * a single timeout on the main thread, and a finish disarms it. A main-frame error or an expired
 * timeout is passed to the host view's errorCallback when the host and callback are set. The
 * pageLoaded flag is shared between the load callbacks and the timeout task.
 */
package web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.operate.support.component.webview.AlWebView;

/**
 * Hands each URL to the first handler that matches it, and reports a page that fails or does not
 * finish loading in time to the page's error listener.
 */
public class AlWebViewClient extends WebViewClient {
    /**
     * The wait runs 30 seconds from the latest page start.
     */
    private static final long LOAD_TIMEOUT_MS = 30_000;
    public UrlHandler[] handlers;
    public boolean pageLoaded;
    public TimeoutTask timeoutTask;
    public AlWebView host;

    public AlWebViewClient(Context context, AlWebView host) {
        this.host = host;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Handlers are tried in array order, and the first match alone decides. With no handlers
        // or no match, false lets the WebView load the URL itself.
        if (handlers != null) {
            for (UrlHandler handler : handlers) {
                if (handler.matches(url)) {
                    return handler.shouldOverrideUrl(view, url);
                }
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
        pageLoaded = false;
        if (timeoutTask == null) {
            timeoutTask = new TimeoutTask();
        }
        timeoutTask.url = url;
        // Pending posts are cleared first, so only the latest start's timeout can fire; each start
        // in a redirect chain restarts the 30-second wait.
        timeoutTask.handler.removeCallbacksAndMessages(null);
        timeoutTask.handler.postDelayed(timeoutTask, LOAD_TIMEOUT_MS);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageLoaded = true;
        if (timeoutTask != null) {
            timeoutTask.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors from subresources and frames are ignored, so only a failing page is reported.
        if (request.isForMainFrame()) {
            reportError(request.getUrl().toString(), String.valueOf(error.getDescription()));
        }
    }

    private void reportError(String url, String message) {
        if (host != null && host.errorCallback != null) {
            host.errorCallback.onError(url, message);
        }
    }

    /** Reports the page it waits for as failed when it has not finished in time. */
    public class TimeoutTask implements Runnable {
        public String url = "";
        public final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void run() {
            // No report is made when the page has finished in the meantime or the started URL was
            // empty.
            if (!pageLoaded && !url.isEmpty()) {
                reportError(url, "timeout");
            }
        }
    }
}
