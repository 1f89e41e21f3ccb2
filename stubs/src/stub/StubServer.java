package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server standing in for the servers the libraries call and that can't be had here:
 * marketing tracking (/v1/install, /v1/ack), the log collector (/_store), promotion (/v1/init,
 * /v1/status, /v1/trigger, /v1/token and the pages at /page/) and analytics (/v1/log). It listens
 * on a free loopback port, starts from seed.json beside it, keeps its state in memory and computes
 * every answer from that state and the request. A request's fields are its query parameters and
 * the members of its JSON body.
 */
public final class StubServer {
    private final HttpServer server;
    private final JSONObject seed;
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    private final Map<String, List<JSONObject>> logs = new HashMap<>();
    private final Map<String, String> trackingIds = new HashMap<>();
    private final Map<String, Integer> acknowledgements = new HashMap<>();
    private final Map<String, Integer> triggers = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();

    private StubServer() throws IOException, JSONException {
        try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start() throws IOException, JSONException {
        return new StubServer();
    }

    /** Scheme, host and port, as the server.url setting takes them. */
    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests accepted at a path, in order of arrival. */
    public synchronized List<JSONObject> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, new ArrayList<>()));
    }

    /** The analytics logs recorded under an app id. */
    public synchronized List<JSONObject> logs(String appId) {
        return new ArrayList<>(logs.getOrDefault(appId, new ArrayList<>()));
    }

    /** How often a tracking link has been acknowledged. */
    public synchronized int acknowledgements(String trackingLinkId) {
        return acknowledgements.getOrDefault(trackingLinkId, 0);
    }

    /** The tracking token stored for an app's user, or null. */
    public synchronized String token(String appId, String userKey) {
        return tokens.get(appId + "/" + userKey);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONObject answer;
        String contentType = "application/json";
        try {
            JSONObject request = fields(exchange);
            String path = exchange.getRequestURI().getPath();
            synchronized (this) {
                answer = new JSONObject();
                status = answer(exchange, path, request, answer);
                if (status == 200) {
                    received.computeIfAbsent(path, k -> new ArrayList<>()).add(request);
                }
            }
        } catch (JSONException e) {
            status = 400;
            answer = new JSONObject();
        }
        String body = answer.toString();
        if (answer.has("html")) {
            body = answer.optString("html");
            contentType = "text/html";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private int answer(HttpExchange exchange, String path, JSONObject request, JSONObject answer) throws JSONException {
        String appId = request.optString("appId");
        String userKey = request.optString("userKey");
        JSONObject templates = seed.getJSONObject("templates");
        JSONObject template = templates.optJSONObject(request.optString("templateId"));
        String userTemplate = appId + "/" + request.optString("templateId") + "/" + userKey;
        switch (path) {
            case "/v1/install":
                if (appId.isEmpty() || userKey.isEmpty()) {
                    return error(answer, 400, "appId and userKey are required");
                }
                answer.put("installId", received("/v1/install").size() + 1);
                return 200;
            case "/v1/ack": {
                String linkId = request.optString("trackingLinkId");
                JSONObject link = seed.getJSONObject("trackingLinks").optJSONObject(linkId);
                if (link == null) {
                    return error(answer, 404, "tracking link not found: " + linkId);
                }
                String key = linkId + "/" + userKey;
                if (!trackingIds.containsKey(key)) {
                    trackingIds.put(key, "trk-" + (trackingIds.size() + 1));
                }
                acknowledgements.put(linkId, acknowledgements(linkId) + 1);
                answer.put("trackingId", trackingIds.get(key));
                answer.put("trackingLinkId", linkId);
                answer.put("parameters", link);
                return 200;
            }
            case "/v1/token":
                tokens.put(appId + "/" + userKey, request.optString("token"));
                return 200;
            case "/_store":
                return 200;
            case "/v1/init":
                if (!seed.getJSONArray("apps").toString().contains(JSONObject.quote(appId))) {
                    return error(answer, 404, "unknown app: " + appId);
                }
                answer.put("initialized", true);
                return 200;
            case "/v1/status":
            case "/v1/trigger": {
                if (template == null) {
                    return error(answer, 404, "unknown template: " + request.optString("templateId"));
                }
                int remaining = template.getInt("limit") - triggers.getOrDefault(userTemplate, 0);
                if (path.equals("/v1/status")) {
                    answer.put("templateId", request.optString("templateId"));
                    answer.put("available", remaining > 0);
                    answer.put("remainingCount", remaining);
                } else if (remaining > 0) {
                    triggers.put(userTemplate, triggers.getOrDefault(userTemplate, 0) + 1);
                    answer.put("code", 0);
                    answer.put("message", "promotion shown, " + (remaining - 1) + " left");
                    answer.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + template.getString("url"));
                } else {
                    answer.put("code", 1);
                    answer.put("message", "no promotion left for this user");
                }
                return 200;
            }
            case "/v1/log": {
                if (exchange.getRequestHeaders().getFirst("X-Growthy-Token") == null || appId.isEmpty()) {
                    return error(answer, 400, "token and appId are required");
                }
                logs.computeIfAbsent(appId, k -> new ArrayList<>()).add(request);
                return 200;
            }
            default:
                if (path.startsWith("/page/") && templates.has(path.substring(6))) {
                    answer.put("html", "<html><body><h1>" + path.substring(6) + "</h1></body></html>");
                    return 200;
                }
                return error(answer, 404, "no such path: " + path);
        }
    }

    private static int error(JSONObject answer, int status, String message) throws JSONException {
        answer.put("message", message);
        return status;
    }

    private static JSONObject fields(HttpExchange exchange) throws IOException, JSONException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject fields = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }
}
