/*
 * Shows a web-based violation report page inside a dialog with its own navigation bar. The page
 * reads its start arguments through arg() and calls onCommitSuccess() after a successful
 * submission, which returns to the game. While the views are set up, a configuration request for
 * the customer-service feature is sent and ServiceConfCallback receives the result. The service
 * button in the nav tools opens customer service with serviceUrl and serviceParams when the
 * service setting is enabled.
 */
package cn.m4399.operate.extension.index;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import config.ConfResult;
import config.ConfigHolder;
import core.SdkCore;
import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;
import service.CustomerService;
import util.ResUtils;
import widget.NavTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ReportViolationDialog extends BaseWebDialog {

    public static final int DEFAULT_STATE = 0;
    public final String title;
    /**
     * Optional key/value pairs appended to the JSON that arg() returns; null is allowed and adds
     * nothing.
     */
    public final Map<String, String> extraParams;
    /**
     * Passed, together with serviceParams, to CustomerService.open by the service button.
     */
    public String serviceUrl;
    public JSONObject serviceParams;

    public ReportViolationDialog(@NonNull Activity activity, Map<String, String> extraParams,
            String title, String url) {
        super(activity, false, url, 0);
        this.extraParams = extraParams;
        this.title = title;
    }

    @JavascriptInterface
    @Keep
    public String arg() {
        try {
            // With extraParams holding from=x, this builds
            // {"game_key":"k","state":"s","from":"x"}; extra keys are always written after the two
            // fixed ones.
            JSONStringer json = new JSONStringer().object();
            json.key("game_key").value(ConfigHolder.getInstance().config.gameKey);
            json.key("state").value(SdkCore.instance.getUser().state);
            if (extraParams != null) {
                for (String key : extraParams.keySet()) {
                    String value = extraParams.get(key);
                    json.key(key).value(value);
                }
            }
            return json.endObject().toString();
        } catch (JSONException ignored) {
        }
        // On a JSONException the page receives an empty string instead of a JSON object.
        return "";
    }

    @Override
    public void setupViews() {
        super.setupViews();

        // The same object is exposed under two names, so the page can call arg() and
        // onCommitSuccess() through either one.
        alWebView.webView.addJavascriptInterface(this, "reportViolationNatives");
        alWebView.webView.addJavascriptInterface(this, "CommitComplaintsSuccess");

        HashMap<String, String> params = new HashMap<>();
        params.put("device", SdkCore.instance.getDevice());
        params.put("func", "customer");
        params.put("state", SdkCore.instance.getUser().state);
        ApiRequest request = ApiRequest.create();
        request.url = "https://api.example/openapiv2/conf.html";
        request.params(params);
        ServiceConfCallback callback = new ServiceConfCallback(this);
        // prepare() runs after the URL and params are set and before the call goes to the
        // executor.
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, ConfResult.class, callback));

        final ViewGroup navBar = findViewById(ResUtils.id("m4399_ope_id_ll_container")).findViewById(ResUtils.id("m4399_navigation_bar"));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the return button the same behaviour as the back key.
                onBackPressed();
            }
        };
        navBar.findViewById(ResUtils.id("m4399_nav_return")).setOnClickListener(clickListener);
        TextView titleTv = navBar.findViewById(ResUtils.id("m4399_nav_title"));
        if ((Object) title instanceof Integer) {
            titleTv.setText(((Integer) (Object) title).intValue());
        } else if (title instanceof String) {
            titleTv.setText(String.valueOf(title));
        }

        // nav tools
        int layoutRes = ResUtils.layout("m4399_ope_extension_nav_tools_iv_text");
        NavTools.Action[] actions = new NavTools.Action[]{
                new NavTools.Action(ResUtils.id("m4399_ope_id_iv_service"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click does nothing while the customer-service setting is disabled.
                        if (SdkCore.instance.settings.config.service.enabled) {
                            CustomerService service = new CustomerService();
                            service.open(getOwnerActivity(), serviceUrl, serviceParams);
                        }
                    }
                }),
                new NavTools.Action(ResUtils.id("m4399_ope_id_tv_to_game"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backToGame();
                    }
                })
        };
        ViewStub stub = navBar.findViewById(ResUtils.id("m4399_nav_tools_container"));
        // The layout must be set before inflate(), and a ViewStub can be inflated only once,
        // because it removes itself from the hierarchy.
        stub.setLayoutResource(layoutRes);
        View tools = stub.inflate();
        // Actions whose view id is absent from the inflated layout are skipped instead of failing.
        for (NavTools.Action action : actions) {
            View view = tools.findViewById(action.viewId);
            if (view != null) {
                view.setOnClickListener(action.listener);
            }
        }
        // The service button starts hidden.
        showView(ResUtils.id("m4399_ope_id_iv_service"), false);
    }

    @JavascriptInterface
    @Keep
    public void onCommitSuccess() {
        backToGame();
    }
}
