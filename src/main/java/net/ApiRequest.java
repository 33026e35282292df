package net;

import android.net.Uri;

import core.SdkCore;

import java.util.LinkedHashMap;
import java.util.Map;

/** A request to the SDK's servers: a URL and the parameters that prepare() adds to it. */
public class ApiRequest {
    public String url;
    /**
     * Linked, so parameters reach the query in the order they were put.
     */
    public final Map<String, String> params = new LinkedHashMap<>();

    public static ApiRequest create() {
        return new ApiRequest();
    }

    /** A request for the current user: it carries the user's uid and login state. */
    public static ApiRequest forUser(String url) {
        ApiRequest request = create();
        request.url = url;
        // Needs a current user; uid and state are taken when the request is made, not when it is
        // sent.
        request.params.put("uid", SdkCore.instance.currentUser().uid);
        request.params.put("state", SdkCore.instance.currentUser().state);
        return request;
    }

    public ApiRequest params(Map<String, String> values) {
        // A value for a key already present replaces the earlier one.
        params.putAll(values);
        return this;
    }

    /** Puts the parameters into the URL's query. */
    public void prepare() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        // Cleared so a second prepare() does not append them again; Uri.Builder encodes the
        // values.
        params.clear();
        url = builder.build().toString();
    }
}
