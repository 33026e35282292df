package cn.m4399.operate.provider;

import android.content.pm.ActivityInfo;

import org.json.JSONObject;

/** The SDK's settings, read from the settings file that ships with the game. */
public class OperateConfig {
    public String orientation;
    public boolean idCardEnabled;
    public final String gameKey;
    public final String appKey;
    /** The SDK's login page, where switching the account starts. */
    public final String loginUrl;
    public final Game game;
    public final Service service;
    public final Coupon coupon;
    public final GameHub gameHub;
    public final Account account;
    /** Where the SDK's API hosts are served: empty for the hosts themselves. */
    public String apiServer;
    public String gameBoxUrl;
    /** Whether the SDK's pages open as a sheet at the bottom instead of the whole window. */
    public boolean bottomSheet;

    public OperateConfig(JSONObject json) {
        // Defaults to "portrait"; any other value, not only "landscape", counts as landscape.
        orientation = json.optString("orientation", "portrait");
        // Unlike the other flags, this one is on when the key is missing.
        idCardEnabled = json.optBoolean("id_card_enabled", true);
        gameKey = json.optString("game_key");
        appKey = json.optString("app_key");
        loginUrl = json.optString("login_url");
        game = new Game(section(json, "game"));
        service = new Service(section(json, "service"));
        coupon = new Coupon(section(json, "coupon"));
        gameHub = new GameHub(section(json, "game_hub"));
        account = new Account(section(json, "account"));
        // optString gives "" when the key is missing, which stands for the hosts themselves.
        apiServer = json.optString("api_server");
        gameBoxUrl = json.optString("game_box_url");
        bottomSheet = json.optBoolean("bottom_sheet");
    }

    /**
     * A missing or non-object section becomes an empty object, so the section classes never get
     * null and fall back to their defaults.
     */
    private static JSONObject section(JSONObject json, String name) {
        JSONObject section = json.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    public boolean isBottomSheet() {
        return bottomSheet;
    }

    public boolean isPortrait() {
        return "portrait".equals(orientation);
    }

    public boolean isLandscape() {
        // True for every orientation value except exactly "portrait".
        return !isPortrait();
    }

    /** The orientation as the pages read it: 1 portrait, 0 landscape. */
    public int orientation() {
        return isPortrait() ? 1 : 0;
    }

    public int getOrientation() {
        return isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /** The game as the SDK's servers know it. */
    public static class Game {
        public final String clientId;
        public final String union;
        public final String team;

        Game(JSONObject json) {
            clientId = json.optString("client_id");
            union = json.optString("union");
            // Defaults to "0", not "", when missing.
            team = json.optString("team", "0");
        }
    }

    /** The customer service: whether it is offered, and its page. */
    public static class Service {
        public boolean enabled;
        public final String url;

        Service(JSONObject json) {
            enabled = json.optBoolean("enabled");
            url = json.optString("url");
        }
    }

    public static class Coupon {
        public final String url;

        Coupon(JSONObject json) {
            url = json.optString("url");
        }
    }

    /** The game's forum in the game box. */
    public static class GameHub {
        public final String forumsId;
        public final String hubId;
        public final String boxId;
        public final String circleId;

        GameHub(JSONObject json) {
            forumsId = json.optString("forums_id");
            hubId = json.optString("hub_id");
            boxId = json.optString("box_id");
            // Defaults to "0", not "", when missing; the other ids default to "".
            circleId = json.optString("circle_id", "0");
        }
    }

    public static class Account {
        /** Whether the account may be switched through the game box. */
        public boolean gameBoxSwitch;
        /** Whether the account may be switched in the SDK itself. */
        public boolean switchable;

        Account(JSONObject json) {
            gameBoxSwitch = json.optBoolean("game_box_switch");
            switchable = json.optBoolean("switchable");
        }
    }
}
