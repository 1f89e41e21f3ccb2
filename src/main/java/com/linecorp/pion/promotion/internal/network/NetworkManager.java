/*
 * Singleton HTTP client for the promotion server. getUrl forms the address, fields builds the
 * ordered parameters, and request sends them. request turns status, I/O and parse problems into a
 * failed Result, so callers never see an exception. A success carries the response body parsed as
 * a JSONObject in param. The connection is always closed before the body is parsed.
 */
package com.linecorp.pion.promotion.internal.network;

import com.linecorp.pion.promotion.Promotion;
import com.linecorp.pion.promotion.internal.callback.PromotionCallbackError;
import com.linecorp.pion.promotion.internal.model.Result;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends the promotion client's requests: POST with a JSON body, GET with query parameters. A
 * failure becomes a Result carrying the matching PromotionCallbackError.
 */
public class NetworkManager {

    private static final NetworkManager INSTANCE = new NetworkManager();
    /**
     * Milliseconds, used for both connecting and reading; a timeout is an IOException and so
     * reports network unavailable.
     */
    private static final int TIMEOUT = 3000;

    public enum Method {
        GET,
        POST
    }

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The server.url system property, when set, takes the place of the scheme and host.
     */
    public String getUrl(Promotion.Phase phase, String path) {
        String serverUrl = System.getProperty("server.url");
        if (serverUrl != null) {
            return serverUrl + path;
        }
        // Locale.ROOT keeps the lower-casing independent of the device language. server.url is
        // joined to the path as it is, so it should not end with a slash, since every path starts
        // with one.
        return "https://" + phase.name().toLowerCase(Locale.ROOT) + ".promotion.example" + path;
    }

    /**
     * Pairs of name and value, in order.
     */
    public static Map<String, Object> fields(Object... namesAndValues) {
        Map<String, Object> fields = new LinkedHashMap<>();
        // Reads the arguments in steps of two: fields("a", 1, "b", 2) gives {a=1, b=2} in that
        // order. The count must be even and every name a String, or the indexing or the cast
        // throws.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            fields.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return fields;
    }

    public Result<JSONObject> request(Method method, String url, Map<String, Object> fields) {
        HttpURLConnection connection = null;
        String body;
        try {
            // Example: appId=x and templateId="t 1" produce "?appId=x&templateId=t+1"; a null
            // value becomes the text "null".
            if (method == Method.GET) {
                StringBuilder query = new StringBuilder();
                for (Map.Entry<String, Object> field : fields.entrySet()) {
                    query.append(query.length() == 0 ? "?" : "&")
                            .append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                url += query;
            }
            // A malformed url throws MalformedURLException, which is an IOException, so it also
            // reports network unavailable.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            if (method == Method.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // The map is written as a JSON object in UTF-8, matching the declared charset.
                    out.write(new JSONObject(fields).toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // 5xx reports a server failure and 4xx a rejected request; any other status has its
            // body read as a success.
            int status = connection.getResponseCode();
            if (status >= 500) {
                return error(PromotionCallbackError.STATUS_INVALID_SERVER);
            }
            if (status >= 400) {
                return error(PromotionCallbackError.STATUS_INVALID_PARAMETER);
            }
            body = read(connection.getInputStream());
        } catch (IOException e) {
            return error(PromotionCallbackError.STATUS_NETWORK_UNAVAILABLE);
        } finally {
            if (connection != null) {
                // The body is already in memory, so closing the connection before parsing loses
                // nothing.
                connection.disconnect();
            }
        }
        try {
            // An empty or non-JSON body throws JSONException and is reported as an invalid server
            // response.
            return Result.<JSONObject>builder().success(true).param(new JSONObject(body)).build();
        } catch (JSONException e) {
            return error(PromotionCallbackError.STATUS_INVALID_SERVER);
        }
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String read(InputStream in) throws IOException {
        // The input is closed on return and on failure. Bytes are decoded only at the end, so a
        // multi-byte character split across two reads stays whole.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    private static Result<JSONObject> error(PromotionCallbackError.PromotionError error) {
        // success keeps its false default and no param is set.
        return Result.<JSONObject>builder().code(error.CODE).message(error.MESSAGE).build();
    }
}
