package web;

import android.webkit.WebView;

/** Takes over the URLs it matches instead of the page loading them. */
public interface UrlHandler {
    boolean matches(String url);

    /**
     * Called only after matches returns true; true stops the WebView loading the URL.
     */
    boolean shouldOverrideUrl(WebView view, String url);
}
