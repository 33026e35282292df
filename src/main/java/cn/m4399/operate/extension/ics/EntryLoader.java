package cn.m4399.operate.extension.ics;

import android.app.Activity;

import base.LoadingDialog;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import org.json.JSONObject;

import util.ActivityChecker;
import util.Callback;
import util.Navigator;
import util.ResUtils;
import z.ApiModel;

/**
 * Loads an entry of the SDK's pages by its name from the SDK's servers: its title and URL. The
 * activity shows a loading dialog meanwhile; the callback hears only an entry that loaded, a failure
 * is shown as a message.
 */
public final class EntryLoader {
    public static final String URL = "https://m.4399api.com/openapi/entry.html";

    /**
     * The dialog shows at once, so this runs on the UI thread.
     */
    public static void load(Activity activity, String name, Callback<Entry> callback) {
        LoadingDialog loading = new LoadingDialog(activity, ResUtils.getStringId("m4399_ope_loading"));
        loading.show();
        ApiRequest request = ApiRequest.create();
        request.url = URL;
        request.params.put("name", name);
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, Entry.class, result -> {
            // Dismissing is skipped once the activity is gone.
            if (ActivityChecker.isValid(activity)) {
                loading.dismiss();
            }
            if (result.success) {
                // Only a success reaches the callback; on failure it is never called.
                callback.onResult(result);
            } else {
                Navigator.showMessage(result.message);
            }
        }));
    }

    /** An entry: the page's title and URL. */
    public static class Entry implements ApiModel {
        public String title;
        public String url;


        @Override
        public void parse(JSONObject json) {
            // A missing result object or key gives an empty title and url, not null.
            JSONObject result = json.optJSONObject("result");
            result = result != null ? result : new JSONObject();
            title = result.optString("title");
            url = result.optString("url");
        }
    }
}
