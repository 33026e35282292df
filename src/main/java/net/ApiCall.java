package net;

import android.net.Uri;

import config.ConfigHolder;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import util.Callback;
import util.Result;
import z.ApiModel;

/** One call to the SDK's servers whose answer is parsed into a model. */
public final class ApiCall {
    /** Answer of a call that could not reach the server or be read. */
    public static final int NETWORK_ERROR = -1;

    public static class Builder<T extends ApiModel> {
        public final ApiRequest request;
        public final Class<T> type;
        public final Callback<T> callback;

        public Builder(ApiRequest request, Class<T> type, Callback<T> callback) {
            this.request = request;
            this.type = type;
            this.callback = callback;
        }

        /** Runs the call; off the UI thread. */
        Result<T> call() {
            try {
                JSONObject json = new JSONObject(get(target(request.url)));
                int code = json.optInt("code");
                // A fresh model per call, so T needs a no-argument constructor reachable here.
                T model = type.getDeclaredConstructor().newInstance();
                // Success is judged before parse(), from the code and raw JSON, so it cannot use
                // the parsed fields.
                boolean success = model.isSuccess(code, json);
                model.parse(json);
                return new Result<>(code, success, json.optString("message"), model);
            } catch (Exception e) {
                // Any failure (connect, an HTTP error status, bad JSON, the model) becomes
                // NETWORK_ERROR without a model; a null message becomes "null".
                return new Result<>(NETWORK_ERROR, false, String.valueOf(e.getMessage()));
            }
        }
    }

    /** The URL the call goes to: the settings' API server, when one is set, serves the SDK's hosts. */
    static String target(String url) {
        String server = ConfigHolder.getInstance().config.apiServer;
        // An empty server keeps the URL as given; apiServer must not be null.
        if (server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // Scheme, host and port are replaced, path and query kept, fragment dropped: server "S",
        // path "/p", query "q=1" give "S/p?q=1".
        return server + uri.getEncodedPath() + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery());
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 15 s per read; a timeout ends in NETWORK_ERROR.
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        try (InputStream in = connection.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server names.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
