/*
 * Wraps the shared page client so that the given callback hears a success result after each page
 * load finishes.
 */
package base;

import android.content.Context;
import android.webkit.WebView;

import cn.m4399.operate.support.component.webview.AlWebView;

import ui.HtmlFragment;
import util.Callback;
import util.Result;
import web.AlWebViewClient;

/** A page's client that tells the callback each time the page has loaded. */
public class WebClient extends AlWebViewClient {
    private final Callback<Void> loaded;

    public WebClient(HtmlFragment page, Context context, AlWebView host, Callback<Void> loaded) {
        super(context, host);
        this.loaded = loaded;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after the base class's handling, so the callback learns of a load that has already
        // been processed; it fires once per finished load, reloads included.
        loaded.onResult(new Result<>(Result.SUCCESS));
    }
}
