package j;

import config.ConfigHolder;

import org.json.JSONObject;

/**
 * The screen the customer-service page is shown in: "port" or "land" (the names of the resource
 * qualifiers); null leaves the activity's orientation as it is.
 */
public final class ScreenConfig {
    public static String orientation;

    /** Takes the orientation of a customer-service config, or else the SDK settings' one. */
    public static void apply(JSONObject config) {
        // A config's own orientation wins, even if it is neither "port" nor "land".
        if (config != null && config.has("orientation")) {
            orientation = config.optString("orientation");
        } else {
            // Without one, orientation is never null: the settings give "port" or "land".
            orientation = ConfigHolder.getInstance().config.isPortrait() ? "port" : "land";
        }
    }
}
