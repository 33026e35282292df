package common;

import android.text.TextUtils;

/** Checks on texts. */
public final class TextHelper {
    /** Whether the text holds more than blanks. */
    public static boolean hasText(String text) {
        // False for null, "" and blanks only, such as "  ".
        return !TextUtils.isEmpty(text) && !text.trim().isEmpty();
    }
}
