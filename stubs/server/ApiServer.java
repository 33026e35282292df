// Stand-in for the operate SDK's servers (not rebuilt here): a small local HTTP server that the
// tests and the launcher start on 127.0.0.1, at the "api_server" of the SDK's settings file. Each
// answer is worked out from the request it gets: an OAuth callback logs in the user its parameters
// name (first asking for a phone to be bound when told to, until a bind call bound one), a user
// refresh answers that stored user (its fields beside the code), the user centre's data names it,
// the customer-service config names the page of the asked function, an entry is answered by its
// name from the entries the server knows, the real-name status and the authentication flow follow
// the logged-in user's stored state, events are kept.
package server;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ApiServer {
    private static ApiServer running;
    /** Logged-in users by uid. */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Events received, in order. */
    public final List<Uri> events = new CopyOnWriteArrayList<>();
    /** The SDK's page entries by name, with their titles; each page is at {@link #PAGES} + name. */
    public final Map<String, String> entries = new ConcurrentHashMap<>();
    public static final String PAGES = "https://m.4399api.com/openapi/page/";

    /** Starts the server at the URL's port, once per process. */
    public static synchronized ApiServer start(String url) throws IOException {
        if (running == null) {
            ApiServer server = new ApiServer();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Uri.parse(url).getPort()), 0);
            http.createContext("/", server::serve);
            http.start();
            running = server;
        }
        return running;
    }

    private void serve(HttpExchange exchange) throws IOException {
        Uri request = Uri.parse(exchange.getRequestURI().toString());
        JSONObject answer;
        try {
            answer = answer(request);
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("code", 500).put("message", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Uri request) throws Exception {
        String path = String.valueOf(request.getPath());
        if (path.endsWith("/oauth-callback.html")) {
            return oauthCallback(request);
        } else if (path.endsWith("/bind-phone.html")) {
            return bindPhone(request);
        } else if (path.endsWith("/user-info.html")) {
            JSONObject user = session(request);
            if (user == null) {
                return new JSONObject().put("code", 401).put("message", "not logged in");
            }
            return new JSONObject(user.toString()).put("code", 200).put("message", "ok");
        } else if (path.endsWith("/realname-status.html") || path.endsWith("/auth-flow.html")) {
            JSONObject user = session(request);
            if (user == null) {
                return new JSONObject().put("code", 606).put("message", "login expired");
            }
            if (path.endsWith("/auth-flow.html")) {
                return ok(new JSONObject().put("steps", authSteps(user)));
            }
            int state = user.optInt("validateState");
            return ok(null).put("status", user.optString("realname_status", state == 0 || state == 1 || state == 2
                    ? "completed" : "pending"));
        } else if (path.endsWith("/conf.html")) {
            return ok(new JSONObject().put("url", "https://m.4399api.com/openapi/service.html?func="
                    + request.getQueryParameter("func")).put("params", new JSONObject().put("state", param(request, "state", ""))
                    .put("device", param(request, "device", "{}"))));
        } else if (path.endsWith("/user-center.html")) {
            JSONObject user = session(request);
            return ok(new JSONObject().put("game_key", param(request, "game_key", ""))
                    .put("user", user != null ? user : JSONObject.NULL));
        } else if (path.endsWith("/event.html")) {
            events.add(request);
            return ok(null);
        } else if (path.endsWith("/entry.html")) {
            String name = String.valueOf(request.getQueryParameter("name"));
            String title = entries.get(name);
            if (title == null) {
                return new JSONObject().put("code", 404).put("message", "no such entry: " + name);
            }
            return ok(new JSONObject().put("title", title).put("url", PAGES + name + ".html"));
        }
        return new JSONObject().put("code", 404).put("message", "no such api: " + path);
    }

    /**
     * Logs in the user that the callback names; with bind_phone=1 a phone must be bound first, by a
     * bind call, and the answer names the binding page, its tokens and whether it may be skipped.
     */
    private JSONObject oauthCallback(Uri request) throws Exception {
        String uid = request.getQueryParameter("uid");
        if (uid == null || uid.isEmpty()) {
            return new JSONObject().put("code", 403).put("message", "oauth callback without a user");
        }
        String token = UUID.randomUUID().toString();
        String name = param(request, "username", "user" + uid);
        JSONObject known = users.get(uid);
        boolean bound = known != null && known.optInt("phone_bound") == 1;
        boolean needsPhone = "1".equals(request.getQueryParameter("bind_phone")) && !bound;
        String phone = bound ? known.optString("bindedphone") : param(request, "phone", "");
        JSONObject user = new JSONObject().put("uid", uid).put("username", name)
                .put("nick", param(request, "nick", name)).put("state", token).put("access_token", token)
                .put("account_type", param(request, "account_type", "4399"))
                .put("bindedphone", phone).put("phone_bound", phone.isEmpty() || needsPhone ? 0 : 1);
        users.put(uid, user);
        JSONObject answer = ok(user).put("need_bind_phone", needsPhone).put("phone", phone);
        if (needsPhone) {
            answer.put("bind_url", PAGES + "bind-phone.html?uid=" + uid).put("session_token", token)
                    .put("account_token", token).put("must_bind_phone", "1".equals(request.getQueryParameter("must_bind")));
        }
        return answer;
    }

    /** The binding page's call: binds the phone to the user whose uid and session token it carries. */
    private JSONObject bindPhone(Uri request) throws Exception {
        JSONObject user = session(request);
        String phone = param(request, "phone", "");
        if (user == null || phone.isEmpty()) {
            return new JSONObject().put("code", 403).put("message", "no session or no phone");
        }
        user.put("bindedphone", phone).put("phone_bound", 1);
        return ok(user);
    }

    /** The logged-in user whose uid and state the request carries. */
    private JSONObject session(Uri request) {
        JSONObject user = users.get(String.valueOf(request.getQueryParameter("uid")));
        return user != null && user.optString("state").equals(request.getQueryParameter("state")) ? user : null;
    }

    /** What the user still lacks: a bound phone, a passed real name. */
    private static JSONArray authSteps(JSONObject user) throws Exception {
        JSONArray steps = new JSONArray();
        if (user.optInt("phone_bound") != 1) {
            steps.put(new JSONObject().put("type", "phone").put("url", "https://m.4399api.com/openapi/auth/phone.html"));
        }
        if (user.optInt("validateState") != 1) {
            steps.put(new JSONObject().put("type", "idcard").put("url", "https://m.4399api.com/openapi/auth/idcard.html"));
        }
        return steps;
    }

    private static String param(Uri request, String key, String fallback) {
        String value = request.getQueryParameter(key);
        return value == null ? fallback : value;
    }

    private static JSONObject ok(JSONObject result) throws Exception {
        JSONObject answer = new JSONObject().put("code", 200).put("message", "ok");
        return result == null ? answer : answer.put("result", result);
    }
}
