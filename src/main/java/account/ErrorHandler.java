package account;

/** Shows the SDK's errors; it can be switched off for the result that comes next. */
public final class ErrorHandler {
    private static boolean enabled = true;

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }
}
