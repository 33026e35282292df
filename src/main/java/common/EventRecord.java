/*
 * Collects an event's name, code, message and free-form params, then sends them in one request to
 * the event URL. The params map travels as a single JSON text field, and the server's answer is
 * not used.
 */
package common;

import login.ApiResponse;

import net.ApiCall;
import net.ApiRequest;
import net.RequestExecutor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** An event the SDK reports to its servers. */
public class EventRecord {
    public static final String URL = "https://m.4399api.com/openapi/event.html";
    public String name;
    public final Map<String, String> params = new HashMap<>();
    private int code;
    /**
     * Code defaults to 0 and message to an empty string when their setters are never called.
     */
    private String message = "";

    public void code(int code) {
        this.code = code;
    }

    public void message(String message) {
        this.message = message;
    }

    public void send() {
        ApiRequest request = ApiRequest.create();
        request.url = URL;
        request.params.put("name", name);
        request.params.put("code", String.valueOf(code));
        request.params.put("message", message);
        // For example, params holding level=3 is sent as the text {"level":"3"}.
        request.params.put("params", new JSONObject(params).toString());
        request.prepare();
        // The callback is empty, so both success and failure are dropped.
        RequestExecutor.INSTANCE.execute(new ApiCall.Builder<>(request, ApiResponse.class, result -> { }));
    }
}
