/*
 * Hands an SDK operation's outcome to its caller as one Result.
 */
package util;

public interface Callback<T> {
    void onResult(Result<T> result);
}
