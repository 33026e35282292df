package base;

import android.content.Context;
import android.content.DialogInterface;

/** How an SDK dialog looks and what its buttons do. */
public final class DialogOptions {
    /**
     * The fields are public and set directly. Ints left unset stay 0.
     */
    public static class Options {
        /** A string resource id or a text. */
        public Object title;
        /** A string resource id or a text. */
        public Object message;
        public int positiveText;
        public DialogInterface.OnClickListener positiveListener;
        public int negativeText;
        public DialogInterface.OnClickListener negativeListener;
        public String gameCode;
        public boolean fullScreen;
        /** MATCH_PARENT (-1) matches the screen, 0 keeps the default, any other value is a dimension resource. */
        public int width;
        public int layoutId;
        public int theme;
        public boolean cancelable = true;

        /**
         * An Integer is read as a string resource id, and anything else is cast to CharSequence.
         * Null stays null, and any other type throws ClassCastException.
         */
        public static CharSequence text(Context context, Object value) {
            return value instanceof Integer ? context.getString((Integer) value) : (CharSequence) value;
        }
    }

    /**
     * This adds nothing to Options.
     */
    public static class Builder extends Options {
    }

    /**
     * This adds nothing to Options.
     */
    public static class Defaults extends Options {
    }
}
