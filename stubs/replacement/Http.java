// Part of the replacement server standing in for the app's back ends: HTTP requests, responses, faults and JSON helpers.
package replacement;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {
    private Http() {
    }

    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase();
            path = ex.getRequestURI().getPath();
            query = parseForm(ex.getRequestURI().getRawQuery());
            headers = ex.getRequestHeaders();
            body = ex.getRequestBody().readAllBytes();
        }

        String q(String name) {
            return query.get(name);
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? null : v.trim();
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        JsonObject json() {
            String t = text().trim();
            if (t.isEmpty()) return new JsonObject();
            try {
                JsonElement e = JsonParser.parseString(t);
                return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fault(400, "MalformedDocumentException", "The request body is not valid JSON.");
            }
        }

        Map<String, String> form() {
            Map<String, String> m = new LinkedHashMap<>(query);
            m.putAll(parseForm(text()));
            return m;
        }

        Map<String, String> cookies() {
            Map<String, String> m = new LinkedHashMap<>();
            List<String> all = headers.get("Cookie");
            if (all == null) return m;
            for (String line : all)
                for (String part : line.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) m.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            return m;
        }

        /** The token of an "Authorization: Bearer x" (or bare "x") header; null for none or Basic. */
        String bearer() {
            String a = header("Authorization");
            if (a == null || a.isEmpty() || a.regionMatches(true, 0, "Basic", 0, 5)) return null;
            // Any Authorization value that is not Basic is taken as the token, even with no
            // scheme, unlike RFC 6750, where a bearer token comes after the "Bearer" scheme.
            return a.regionMatches(true, 0, "Bearer ", 0, 7) ? a.substring(7).trim() : a;
        }

        /** user and password of a Basic header, whitespace in the encoded part ignored. */
        String[] basic() {
            String a = header("Authorization");
            if (a == null || !a.regionMatches(true, 0, "Basic", 0, 5)) return null;
            try {
                String plain = new String(Base64.getMimeDecoder().decode(a.substring(5).trim()), StandardCharsets.UTF_8);
                int c = plain.indexOf(':');
                return c < 0 ? null : new String[]{plain.substring(0, c), plain.substring(c + 1)};
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return m;
            for (String part : raw.split("&")) {
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                m.put(decode(k, true), decode(v, true));
            }
            return m;
        }

        static String decode(String s, boolean plusIsSpace) {
            try {
                return URLDecoder.decode(plusIsSpace ? s : s.replace("+", "%2B"), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    static final class Res {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body = new byte[0];
        final List<String[]> headers = new ArrayList<>();

        static Res json(int status, JsonElement e) {
            Res r = new Res();
            r.status = status;
            r.body = J.GSON.toJson(e).getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res ok(JsonElement e) {
            return json(200, e);
        }

        static Res html(String title, String bodyHtml) {
            Res r = new Res();
            r.type = "text/html; charset=utf-8";
            r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + J.esc(title) + "</title></head><body><h1>"
                    + J.esc(title) + "</h1>" + bodyHtml + "</body></html>").getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Res redirect(String location) {
            Res r = new Res();
            r.status = 302;
            r.type = null;
            return r.header("Location", location);
        }

        Res header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }
    }

    /** An error answered as {"fault": {"type", "message", ...}} with a non-2xx status. */
    static final class Fault extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject root = new JsonObject();
        final JsonObject fault = new JsonObject();

        Fault(int status, String type, String message) {
            super(message);
            this.status = status;
            fault.addProperty("type", type);
            fault.addProperty("message", message);
            root.add("fault", fault);
        }

        Fault detail(String key, JsonElement value) {
            fault.add(key, value);
            return this;
        }

        /** Also an "error" object, for the WE backend callers that look for one. */
        Fault asError() {
            root.add("error", J.o("code", status, "message", getMessage()));
            return this;
        }

        Res res() {
            return Res.json(status, root);
        }
    }

    static final class J {
        static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

        static JsonObject o(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
            return o;
        }

        static JsonArray a(Iterable<?> items) {
            JsonArray a = new JsonArray();
            for (Object x : items) a.add(el(x));
            return a;
        }

        static JsonElement el(Object v) {
            if (v == null) return JsonNull.INSTANCE;
            if (v instanceof JsonElement) return (JsonElement) v;
            if (v instanceof Number) return new JsonPrimitive((Number) v);
            if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
            return new JsonPrimitive(v.toString());
        }

        static String s(JsonObject o, String k) {
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        static String s(JsonObject o, String k, String def) {
            String v = s(o, k);
            return v == null ? def : v;
        }

        static int i(JsonObject o, String k, int def) {
            try {
                String v = s(o, k);
                return v == null || v.trim().isEmpty() ? def : (int) Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        static double d(JsonObject o, String k, double def) {
            try {
                String v = s(o, k);
                return v == null || v.trim().isEmpty() ? def : Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        static boolean b(JsonObject o, String k, boolean def) {
            String v = s(o, k);
            return v == null ? def : Boolean.parseBoolean(v.trim());
        }

        static JsonObject obj(JsonObject o, String k) {
            JsonElement e = o == null ? null : o.get(k);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        }

        static JsonArray arr(JsonObject o, String k) {
            JsonElement e = o == null ? null : o.get(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        static List<JsonObject> objs(JsonObject o, String k) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonElement e : arr(o, k)) if (e.isJsonObject()) l.add(e.getAsJsonObject());
            return l;
        }

        /** The text for a language from a {"en": .., "nl": ..} field, or the field itself when it is plain. */
        static String t(JsonObject o, String k, String lang) {
            JsonObject m = obj(o, k);
            if (m == null) return s(o, k, "");
            String v = s(m, lang);
            return v != null ? v : m.entrySet().isEmpty() ? "" : m.entrySet().iterator().next().getValue().getAsString();
        }

        static double money(double v) {
            return Math.round(v * 100.0) / 100.0;
        }

        static String esc(String s) {
            return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        }
    }
}
