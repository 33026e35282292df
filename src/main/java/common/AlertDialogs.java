package common;

/** What the one-key login screen's alerts say. */
public final class AlertDialogs {
    /** An alert's title and message. */
    public static class Info {
        /**
         * Both values are fixed in the constructor.
         */
        private final String title;
        private final String message;

        public Info(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public String getTitle() {
            return title;
        }

        public String getMessage() {
            return message;
        }
    }
}
