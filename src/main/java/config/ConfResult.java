package config;

import org.json.JSONObject;

import z.ApiModel;

/** The customer-service config that the servers answer: the service page and its parameters. */
public class ConfResult implements ApiModel {
    public String url;
    public JSONObject params;


    @Override
    public void parse(JSONObject json) {
        JSONObject service = json.optJSONObject("result");
        if (service != null) {
            // Unlike the other models, url stays null rather than "" when missing. Both fields
            // stay null when there is no result object.
            url = service.optString("url", null);
            params = service.optJSONObject("params");
        }
    }
}
