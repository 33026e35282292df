package login;

import cn.m4399.operate.provider.UserModel;

import org.json.JSONObject;

import z.ApiModel;

/** An answer of the SDK's account servers: its user, and whether a phone must be bound first. */
public class ApiResponse implements ApiModel {
    public int code;
    public String message = "";
    public UserModel user;
    public String phone = "";
    public boolean needBindPhone;
    /** The phone binding page and its tokens, when a phone must be bound; mustBindPhone: no skipping it. */
    public String bindUrl = "";
    public String sessionToken = "";
    public String accountToken = "";
    public boolean mustBindPhone;
    /** The account's real-name status: "completed", or "pending" while it is reviewed. */
    public String status = "";

    @Override
    public boolean isSuccess(int code, JSONObject data) {
        // Both 200 and 100 count as success; the data is not consulted.
        return code == 200 || code == 100;
    }

    @Override
    public void parse(JSONObject json) {
        code = json.optInt("code");
        message = json.optString("message");
        // user stays null when the answer has no result object; LoginResultBus only takes a user
        // that is present.
        JSONObject result = json.optJSONObject("result");
        if (result != null) {
            user = new UserModel();
            user.parse(result);
        }
        // These are read from the top level beside result, not from inside it; missing keys give
        // "" or false.
        phone = json.optString("phone");
        needBindPhone = json.optBoolean("need_bind_phone");
        bindUrl = json.optString("bind_url");
        sessionToken = json.optString("session_token");
        accountToken = json.optString("account_token");
        mustBindPhone = json.optBoolean("must_bind_phone");
        status = json.optString("status");
    }

    public boolean needsBindPhone() {
        return needBindPhone;
    }

    public boolean isCompleted() {
        // Any other status, empty included, is neither completed nor pending.
        return "completed".equals(status);
    }

    public boolean isPending() {
        return "pending".equals(status);
    }
}
