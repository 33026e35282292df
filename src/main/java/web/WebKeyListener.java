/*
 * Turns the back key into history navigation on the host's WebView.
 */
package web;

import android.view.KeyEvent;
import android.view.View;

import cn.m4399.operate.support.component.webview.AlWebView;

/** Back steps back through the page's history while it has one. */
public class WebKeyListener implements View.OnKeyListener {
    private final AlWebView host;

    public WebKeyListener(AlWebView host) {
        this.host = host;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Both down and up events are consumed while history remains, so back does not also close
        // the screen. Only the up event steps back, so one press moves back one page.
        if (keyCode == KeyEvent.KEYCODE_BACK && host.webView.canGoBack()) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                host.webView.goBack();
            }
            return true;
        }
        return false;
    }
}
