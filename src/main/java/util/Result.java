package util;

/** The outcome of an SDK operation: code, success, message and optional data. */
public class Result<T> {
    public static final Result<Void> SUCCESS = new Result<>(0, true, "success");

    public final int code;
    public final boolean success;
    public final String message;
    public T data;

    public Result(int code, boolean success, String message) {
        this(code, success, message, null);
    }

    public Result(int code, boolean success, String message, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public Result(Result<?> other) {
        // Copies code, success and message; data is left null.
        this(other.code, other.success, other.message);
    }

    /** Whether the result tells an outcome: a cancelled operation has none. */
    public boolean isValid() {
        // Any result with code 18 counts as no outcome, whatever its success flag.
        return code != CANCELLED.code;
    }

    /** A step that has been handed on: the operation goes on from here. */
    public static final Result<Void> IN_PROGRESS = new Result<>(0, true, "in progress");

    /** With the message given as a string resource id. */
    public Result(int code, boolean success, int messageId) {
        // The message is resolved when the result is built, so resources must be reachable then.
        this(code, success, ResUtils.getString(messageId));
    }
    public static final Result<Void> FAILURE = new Result<>(1, false, "failure");
    /**
     * The aliases share the instance: FAILED == FAILURE and DONE == SUCCESS hold by reference.
     */
    public static final Result<Void> FAILED = FAILURE;
    public static final Result<Void> DONE = SUCCESS;
    /** The user left before the operation ended. */
    public static final Result<Void> CANCELLED = new Result<>(18, false, "cancelled");
}
