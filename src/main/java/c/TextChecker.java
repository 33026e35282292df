package c;

import android.text.TextUtils;

/** Tells whether a text is a code that can be pasted into a code field: letters and digits only. */
public final class TextChecker {
    public static boolean isValid(String text) {
        // Null or empty is invalid. Any space, dash or non-ASCII letter fails the match.
        return !TextUtils.isEmpty(text) && text.matches("[0-9A-Za-z]+");
    }
}
