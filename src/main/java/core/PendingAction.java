package core;

import org.json.JSONObject;

/** The action a page asked the SDK to run, kept until it has run. */
public final class PendingAction {
    /**
     * ActionRunnable runs the action only when data is set and pending is true, and clears both.
     */
    public static Data data;
    public static boolean pending;

    /** An action: the page it opens, with its title. */
    public static class Data {
        public String title;
        public String url;

        public void parse(JSONObject json) {
            // Missing keys read as "".
            title = json.optString("title");
            url = json.optString("url");
        }
    }
}
