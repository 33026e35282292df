/*
 * Reads and writes strings in one private preferences file. It goes through AppContext.context,
 * which must be set before the first call.
 */
package common;

import android.content.Context;
import android.content.SharedPreferences;

import util.AppContext;

/** The SDK's preferences. */
public final class SpHelper {
    private static SharedPreferences preferences() {
        return AppContext.context.getSharedPreferences("m4399_operate", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply saves in the background, but a getString right after already sees the new value.
        preferences().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defaultValue) {
        return preferences().getString(key, defaultValue);
    }
}
