/*
 * Formats each message with String.format and writes it to the Android log at debug, info or
 * warning level; print does the same as debug.
 */
package util;

import android.util.Log;

/** The SDK's log, with printf-style messages. */
public final class Logger {
    /**
     * Every level logs under this one tag, so filtering on it shows all SDK output.
     */
    private static final String TAG = "m4399Operate";

    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void print(String format, Object... args) {
        debug(format, args);
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }
}
