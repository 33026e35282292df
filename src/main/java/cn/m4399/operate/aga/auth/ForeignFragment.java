/*
 * Hosts a real-name or guardian web page and tracks whether the page reported a completed update.
 * If it did, the user is refreshed when the fragment is destroyed. The page reaches Java through
 * two bridges: the fragment itself as AppBridge for event messages, and ForeignJsInterface as
 * android for device info and closing.
 */
package cn.m4399.operate.aga.auth;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import core.SdkCore;
import ui.HtmlFragment;

public class ForeignFragment extends HtmlFragment {

    public boolean realNameVerified;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        webView.webView.addJavascriptInterface(new ForeignJsInterface(), "android");
        webView.webView.addJavascriptInterface(this, "AppBridge");
        super.onViewCreated(view, savedInstanceState);
    }

    @JavascriptInterface
    @Keep
    public void send(String msg) {
        // Expects JSON with a name field. Bad JSON or any other name leaves the flag unchanged,
        // and once set the flag is never cleared.
        try {
            JSONObject dataObj = new JSONObject(msg);
            String name = dataObj.optString("name", "");
            if ("sec:abroad/realname/success".equals(name)
                    || "sec:guardian/updated".equals(name)
                    || "sec:realname/updated".equals(name)) {
                realNameVerified = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        if (realNameVerified) {
            // The refresh runs only if the page reported an update or closed itself through
            // finishActivity.
            SdkCore.instance.refreshUser(new RealNameUpdateCallback(this));
        }
        super.onDestroy();
    }

    @Keep
    public class ForeignJsInterface {

        private ForeignJsInterface() {
        }

        @JavascriptInterface
        public String device() {
            return SdkCore.instance.deviceInfo();
        }

        @JavascriptInterface
        public void finishActivity(String params) {
            // Closing from the page counts as an update, whatever params holds.
            realNameVerified = true;
            close();
        }
    }
}
