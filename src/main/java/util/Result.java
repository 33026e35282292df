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
        this(other.code, other.success, other.message);
    }

    public static final Result<Void> FAILURE = new Result<>(1, false, "failure");
}
