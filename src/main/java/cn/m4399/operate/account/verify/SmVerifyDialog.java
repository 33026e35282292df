/*
 * Shows a verification web page in a dialog and turns the page's script result into a callback.
 * The page calls onSuccess or onError on the bridge registered as SmJsInterface. A passing result
 * is packed into VerifyParams with abId and sent as a success. Closing the dialog any other way
 * goes through dismiss, which reports a cancellation with code 3.
 */
package cn.m4399.operate.account.verify;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class SmVerifyDialog extends html.HtmlDialog {
    public final String abId;
    public final util.Callback<VerifyParams> callback;

    public SmVerifyDialog(@NonNull Activity context, String url, String abId,
                          util.Callback<VerifyParams> callback) {
        super(context, url, 0, options());
        this.abId = abId;
        this.callback = callback;
    }

    /**
     * Builds dialog options with only the localized title set.
     */
    private static base.DialogOptions.Builder options() {
        base.DialogOptions.Builder options = new base.DialogOptions.Builder();
        options.title = util.ResUtils.getString("m4399_ope_verify_dialog_title");
        return options;
    }

    @Override
    public void initWebView() {
        super.initWebView();
        SmJsInterface jsInterface = new SmJsInterface();
        webView = findViewById(util.ResUtils.getId("m4399_webview_parent"));
        webView.webView.addJavascriptInterface(jsInterface, "SmJsInterface");
    }

    @Keep
    public class SmJsInterface {
        private final static String VERIFY_TYPE = "2";

        private SmJsInterface() {
        }

        @JavascriptInterface
        public void onSuccess(String str) {
            // Expects JSON with a boolean pass and a string rid. When pass is false or missing,
            // nothing is reported and the dialog stays open.
            try {
                JSONObject json = new JSONObject(str);
                boolean pass = json.optBoolean("pass");
                String rid = json.optString("rid");
                if (pass) {
                    VerifyParams params = new VerifyParams();
                    params.put("rid", rid);
                    params.put("pass", String.valueOf(json.optBoolean("pass")));
                    params.put("ab_id", abId);
                    params.put("type", VERIFY_TYPE);
                    util.Result<VerifyParams> result = new util.Result<>(util.Result.SUCCESS);
                    result.data = params;
                    callback.onResult(result);
                    // Calls the base dismiss directly so the overridden dismiss does not also send
                    // a cancellation after this success.
                    SmVerifyDialog.super.dismiss();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON leaves the dialog open and only shows a parse-error toast.
                util.Navigator.showToast(util.ResUtils.getString("m4399_network_error_parse"));
            }
        }

        @JavascriptInterface
        public void onError(String str, String msg) {
            util.Logger.warn("******> validate failed: %s, %s", str, msg);
            util.Navigator.showMessage(msg);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs on every call to this dialog's dismiss, such as the user closing it, and reports a
        // failed result with code 3.
        callback.onResult(new util.Result<>(3, false, util.ResUtils.getString("m4399_ope_verify_cancelled")));
    }
}
