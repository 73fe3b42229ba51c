// Stand-in server: one HTTP request (path, form and query parameters, headers, body, the caller's user) and its raw reply.
package standin.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    private final StandInServer server;
    private final HttpExchange exchange;
    private final byte[] body;
    private final Map<String, String> query;
    private Map<String, String> form;
    private String message;
    private boolean replied;

    Request(StandInServer server, HttpExchange exchange) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.body = readAll(exchange.getRequestBody());
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
    }

    public StandInServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    public HttpExchange exchange() {
        return exchange;
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    public String path() {
        return exchange.getRequestURI().getPath();
    }

    public byte[] body() {
        return body;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The `deviceId` header ("" when absent). */
    public String deviceId() {
        String s = header("deviceId");
        return s == null ? "" : s.trim();
    }

    /** The `token` header ("" when absent). */
    public String token() {
        String s = header("token");
        return s == null ? "" : s.trim();
    }

    /** A query parameter, or null. */
    public String query(String name) {
        return query.get(name);
    }

    /** A form parameter (urlencoded body), else a query parameter, else null. */
    public String param(String name) {
        String v = form().get(name);
        return v != null ? v : query.get(name);
    }

    public String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    /** A parameter that must be present and not empty; else code 0 "缺少参数 name". */
    public String require(String name) {
        String v = param(name);
        if (v == null || v.trim().isEmpty()) {
            throw ApiError.fail("缺少参数 " + name);
        }
        return v.trim();
    }

    /** An integer parameter; def when absent or not a number. */
    public int intParam(String name, int def) {
        String v = param(name);
        if (v == null) {
            return def;
        }
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** All parameters: the query's, overridden by the form's. */
    public Map<String, String> params() {
        Map<String, String> all = new LinkedHashMap<String, String>(query);
        all.putAll(form());
        return all;
    }

    /**
     * The logged-in user's userId, from the `token` header. Missing or unknown token: code 10
     * "请先登录"; a token replaced by a later login of the same user: code 13.
     */
    public String userId() {
        return store().userIdForToken(token());
    }

    /** The logged-in user's row (table "users"). */
    public JsonObject user() {
        return store().user(userId());
    }

    /** The message of a code 1 reply (default "成功"). */
    public void setMessage(String message) {
        this.message = message;
    }

    public String message() {
        return message;
    }

    public void setResponseHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    /** Sends a raw reply (for RawHandler routes). */
    public void reply(int status, String contentType, byte[] data) throws IOException {
        if (replied) {
            return;
        }
        replied = true;
        if (contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", contentType);
        }
        boolean head = "HEAD".equalsIgnoreCase(method());
        exchange.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head && data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.flush();
        }
    }

    public void replyJson(int status, JsonObject json) throws IOException {
        reply(status, "application/json; charset=utf-8", StandInServer.GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    boolean replied() {
        return replied;
    }

    private Map<String, String> form() {
        if (form == null) {
            String type = header("Content-Type");
            boolean urlencoded = type == null
                    ? "POST".equalsIgnoreCase(method())
                    : type.toLowerCase().contains("application/x-www-form-urlencoded");
            form = urlencoded && body.length > 0
                    ? parseForm(new String(body, StandardCharsets.UTF_8))
                    : new LinkedHashMap<String, String>();
        }
        return form;
    }

    /** Parses "a=1&b=2" (URL-encoded UTF-8); a pair that does not decode is skipped. */
    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IllegalArgumentException e) {
                // not form data
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
