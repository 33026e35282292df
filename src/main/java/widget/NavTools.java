package widget;

import android.view.View;

/** The tools of a navigation bar. */
public final class NavTools {
    /** A tool: its view and what a click on it does. */
    public static class Action {
        public final int viewId;
        public final View.OnClickListener listener;

        /**
         * Kept as given; a null listener is not checked here.
         */
        public Action(int viewId, View.OnClickListener listener) {
            this.viewId = viewId;
            this.listener = listener;
        }
    }
}
