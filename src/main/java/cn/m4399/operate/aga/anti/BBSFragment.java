/*
 * Hosts a web page and gives its script the signed-in user's identity through a bridge named
 * operateSDK. Its getUser returns the user's uid, access token and the game's client id as one
 * JSON string.
 */
package cn.m4399.operate.aga.anti;

import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.provider.UserModel;

import org.json.JSONException;
import org.json.JSONStringer;

import config.ConfigHolder;
import core.SdkCore;

public class BBSFragment extends ui.HtmlFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A WebView exposes an added interface only to pages loaded afterwards, so the bridge is
        // registered before the base class finishes setting up the view.
        webView.webView.addJavascriptInterface(new BBSJsInterface(), "operateSDK");
        super.onViewCreated(view, savedInstanceState);
    }

    @Keep
    public static class BBSJsInterface {

        private BBSJsInterface() {
        }

        @JavascriptInterface
        public String getUser() {
            UserModel user = SdkCore.instance.getUser();
            String data = "";
            try {
                data = new JSONStringer().object()
                        .key("uid").value(user.uid)
                        .key("accessToken").value(user.accessToken)
                        .key("clientId").value(ConfigHolder.getInstance().config.game.clientId)
                        .endObject().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Page script gets an empty string if building the JSON fails.
            return data;
        }
    }
}
