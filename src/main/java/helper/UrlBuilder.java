package helper;

/** Adds a "key=value" pair to a URL's query. */
public final class UrlBuilder {
    public static String appendQuery(String url, String pair) {
        // pair is appended as is, unencoded: "a?x=1" with "y=2" gives "a?x=1&y=2".
        return url + (url.contains("?") ? "&" : "?") + pair;
    }
}
