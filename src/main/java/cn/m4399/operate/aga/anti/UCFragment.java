/*
 * Hosts a web page and answers its script's request for client details through a bridge named
 * clientNegotiation. Its getClient describes the device, the SDK and the host app as one JSON
 * object.
 */
package cn.m4399.operate.aga.anti;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONStringer;

import config.ConfigHolder;
import core.SdkCore;
import util.AppContext;
import util.AppVersion;

public class UCFragment extends ui.HtmlFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Registered before the base setup runs, so a page loaded afterwards can see the bridge.
        webView.webView.addJavascriptInterface(new Negotiation(), "clientNegotiation");
        super.onViewCreated(view, savedInstanceState);
    }

    @Keep
    public static class Negotiation {

        private Negotiation() {
        }

        @JavascriptInterface
        public String getClient() {
            // Fields are platform Android, the device model and OS release, SDK name op and its
            // version, the game client id, the host package's version name, and supportForeignUser
            // true.
            JSONStringer stringer = new JSONStringer();
            try {
                JSONStringer obj = stringer.object()
                        .key("platform").value("Android")
                        .key("model").value(Build.MODEL)
                        .key("version").value(Build.VERSION.RELEASE)
                        .key("sdkName").value("op")
                        .key("sdkVersion").value(SdkCore.version())
                        .key("appId").value(ConfigHolder.getInstance().config.game.clientId)
                        .key("appVersion").value(AppVersion.packageInfo(AppContext.context.getPackageName()).versionName)
                        .key("supportForeignUser").value(true);
                return obj.endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Page script gets an empty JSON object when building the string fails.
            return "{}";
        }
    }
}
