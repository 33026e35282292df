/*
 * Told which page URL failed to load and why, as text.
 */
package web;

public interface LoadErrorListener {
    void onError(String url, String message);
}
