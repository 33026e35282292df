package c;

/** Hears the outcome of an authentication step: a result code and its message. */
public interface AuthCallback {
    /**
     * The code gives the outcome, and the message is the text that goes with it.
     */
    void onResult(int code, String message);
}
