/*
 * Forwards the loaded user-centre data to the page by calling its onPageDataLoaded script function
 * with the data as a JSON string; otherwise it only logs a warning.
 */
package cn.m4399.operate.extension.index;

import platform.PageDataLoader;

import util.Callback;
import util.Logger;
import util.Result;

/** Hands the user centre's loaded page data to its page. */
class UserCenterLoadListener implements Callback<PageDataLoader.PageData> {
    private final UserCenterFragment page;

    UserCenterLoadListener(UserCenterFragment page) {
        this.page = page;
    }

    @Override
    public void onResult(Result<PageDataLoader.PageData> result) {
        // A failed load and a web view with no client both fall through to the warning below.
        if (result.success && page.alWebView.webViewClient != null) {
            page.alWebView.callJsFunction("onPageDataLoaded", result.data.data.toString());
        } else {
            Logger.warn("user centre data not loaded: %s", result.message);
        }
    }
}
