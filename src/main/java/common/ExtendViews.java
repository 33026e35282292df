package common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import util.ResUtils;

/** The other login ways, shown as extra views on the one-key login screen. */
public final class ExtendViews {
    /** One other way to log in: its label and what a tap on it does. */
    public static class Way {
        public final CharSequence label;
        public final View.OnClickListener listener;

        public Way(CharSequence label, View.OnClickListener listener) {
            this.label = label;
            this.listener = listener;
        }
    }

    /** Puts one view per way into the container, which is hidden when there is none. */
    public static void bind(ViewGroup container, Way[] ways) {
        // Clears earlier views so binding again does not add duplicates.
        container.removeAllViews();
        // Null and an empty array both hide the container.
        boolean none = ways == null || ways.length == 0;
        container.setVisibility(none ? View.GONE : View.VISIBLE);
        if (none) {
            return;
        }
        // 8dp of padding on every side of each label.
        int padding = ResUtils.dpToPx(8);
        for (Way way : ways) {
            TextView view = new TextView(container.getContext());
            view.setText(way.label);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(way.listener);
            container.addView(view);
        }
    }
}
