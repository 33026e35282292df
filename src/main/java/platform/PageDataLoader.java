package platform;

import config.ConfigHolder;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import org.json.JSONObject;

import util.Callback;
import z.ApiModel;

/** Loads the user centre's page data for the current user from the SDK's servers. */
public class PageDataLoader {
    public static final String URL = "https://m.4399api.com/openapi/user-center.html";

    public void load(Callback<PageData> callback) {
        ApiRequest request = ApiRequest.forUser(URL);
        request.params.put("game_key", ConfigHolder.getInstance().config.gameKey);
        // Called once every parameter, the game key included, is in, as the last step before
        // sending.
        request.prepare();
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, PageData.class, callback));
    }

    /** The page's data, as the page reads it. */
    public static class PageData implements ApiModel {
        public JSONObject data = new JSONObject();


        @Override
        public void parse(JSONObject json) {
            JSONObject result = json.optJSONObject("result");
            // A response without a result object keeps the previous data (empty on a new
            // instance), so data is never null.
            data = result != null ? result : data;
        }
    }
}
