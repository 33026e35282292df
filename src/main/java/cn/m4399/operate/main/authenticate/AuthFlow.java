package cn.m4399.operate.main.authenticate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import z.ApiModel;

/** The steps of an authentication flow, in order, as the server answers them. */
public class AuthFlow implements ApiModel {
    public final List<StepInfo> steps = new ArrayList<>();

    @Override
    public void parse(JSONObject json) {
        JSONObject result = json.optJSONObject("result");
        // A missing result object or steps array leaves the list empty, and an empty flow is
        // reported as passed at once.
        JSONArray list = result == null ? null : result.optJSONArray("steps");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject step = list.optJSONObject(i);
            // Each step is kept in server order; optString gives "" for a missing type or url.
            steps.add(new StepInfo(step.optString("type"), step.optString("url")));
        }
    }

    /** One step: its type ("phone", "idcard") and its page. */
    public static class StepInfo {
        public final String type;
        public final String url;

        public StepInfo(String type, String url) {
            this.type = type;
            this.url = url;
        }
    }
}
