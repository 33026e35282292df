/*
 * load reads the settings file from the assets as UTF-8 JSON, wraps it in an OperateConfig and
 * stores it as the one static instance. getInstance and get both return that instance, which is
 * null until a load succeeds.
 */
package config;

import android.content.Context;

import cn.m4399.operate.provider.OperateConfig;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Holds the SDK's one settings object, read from the settings file in the app's assets. */
public final class ConfigHolder {
    public static final String SETTINGS_FILE = "m4399_operate.json";
    private static ConfigHolder instance;
    public final OperateConfig config;

    private ConfigHolder(OperateConfig config) {
        this.config = config;
    }

    public static ConfigHolder getInstance() {
        return instance;
    }

    public static ConfigHolder get() {
        return getInstance();
    }

    public static void load(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            // The buffer is sized from available() and filled by one read; only the bytes actually
            // read are decoded.
            byte[] data = new byte[in.available()];
            int read = in.read(data);
            instance = new ConfigHolder(new OperateConfig(new JSONObject(new String(data, 0, read, StandardCharsets.UTF_8))));
        } catch (Exception e) {
            // Any failure, such as a missing file or bad JSON, surfaces as an
            // IllegalStateException, and the stored instance is left unchanged.
            throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
        }
    }
}
