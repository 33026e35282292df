package cn.m4399.operate.provider;

import org.json.JSONObject;

/** The SDK's settings, read from the settings file that ships with the game. */
public class OperateConfig {
    public String orientation;
    public boolean idCardEnabled;

    public OperateConfig(JSONObject json) {
        orientation = json.optString("orientation", "portrait");
        idCardEnabled = json.optBoolean("id_card_enabled", true);
    }

    public boolean isPortrait() {
        return "portrait".equals(orientation);
    }
}
