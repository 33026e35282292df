package cn.m4399.operate.provider;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;

/** The SDK's settings, read from the settings file that ships with the game. */
public class OperateConfig {
    public String orientation;
    public boolean idCardEnabled;
    public final Game game;
    /** Where the SDK's API hosts are served: empty for the hosts themselves. */
    public String apiServer;
    public String gameBoxUrl;

    public OperateConfig(JSONObject json) {
        orientation = json.optString("orientation", "portrait");
        idCardEnabled = json.optBoolean("id_card_enabled", true);
        game = new Game(json.optJSONObject("game"));
        apiServer = json.optString("api_server");
        gameBoxUrl = json.optString("game_box_url");
    }

    public boolean isPortrait() {
        return "portrait".equals(orientation);
    }

    public int getOrientation() {
        return isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** The game as the SDK's servers know it. */
    public static class Game {
        public final String clientId;

        Game(JSONObject json) {
            json = json != null ? json : new JSONObject();
            clientId = json.optString("client_id");
        }
    }
}
