// Part of the replacement server standing in for the app's back ends: the state built from seed.json and the catalogue views.
package replacement;

import replacement.Http.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

final class Data {
    static final class Loc {
        int id;
        String dw, login, lang;
        JsonObject channel;
    }

    static final class Sku {
        int number;
        JsonObject style, colour, sku;
    }

    static final class Line {
        int sku, qty;
        double gross, net;
    }

    static final class Order {
        String no, customerNo, customerId, channel, lang, touchPoint, status, created, statusDate, ticket, basketId, currency;
        int store;
        double subTotal, discount, shipping, total;
        final List<Line> lines = new ArrayList<>();
    }

    final JsonObject seed;
    String base = "";
    final List<JsonObject> channels = new ArrayList<>();
    final Map<Integer, Loc> locales = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<Integer, JsonObject> styles = new LinkedHashMap<>();
    final Map<Integer, Sku> skus = new LinkedHashMap<>();
    final Map<String, Integer> eans = new HashMap<>();
    final Map<Integer, JsonObject> stores = new LinkedHashMap<>();
    final Map<String, JsonObject> customers = new LinkedHashMap<>();
    final Map<String, JsonObject> coupons = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final List<Order> orders = new ArrayList<>();
    final Map<String, List<int[]>> loved = new HashMap<>();
    final Map<String, Boolean> newsletter = new LinkedHashMap<>();
    private long counter = 10000;

    Data() {
        try (InputStream in = Data.class.getResourceAsStream("/replacement/seed.json")) {
            if (in == null) throw new IllegalStateException("/replacement/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (JsonObject ch : J.objs(seed, "channels")) {
            channels.add(ch);
            for (JsonObject l : J.objs(ch, "locales")) {
                Loc loc = new Loc();
                loc.id = J.i(l, "id", 0);
                loc.dw = J.s(l, "demandware_locale");
                loc.login = J.s(l, "demandware_login_locale");
                loc.lang = J.s(l, "language", "en");
                loc.channel = ch;
                locales.put(loc.id, loc);
            }
        }
        for (JsonObject c : J.objs(seed, "categories")) categories.put(catKey(J.s(c, "id")), c);
        for (JsonObject st : J.objs(seed, "styles")) {
            styles.put(J.i(st, "styleNumber", 0), st);
            for (JsonObject col : J.objs(st, "colours"))
                for (JsonObject k : J.objs(col, "skus")) {
                    Sku s = new Sku();
                    s.number = J.i(k, "sku", 0);
                    s.style = st;
                    s.colour = col;
                    s.sku = k;
                    skus.put(s.number, s);
                    if (J.s(k, "ean") != null) eans.put(J.s(k, "ean"), s.number);
                }
        }
        for (JsonObject s : J.objs(seed, "stores")) stores.put(J.i(s, "id", 0), s);
        for (JsonObject c : J.objs(seed, "coupons")) coupons.put(J.s(c, "code"), c);
        for (JsonObject c : J.objs(seed, "customers")) {
            c.addProperty("auth_type", "registered");
            customers.put(J.s(c, "customer_id"), c);
            newsletter.put(J.s(c, "email").toLowerCase(Locale.ROOT), J.b(c, "newsletter", false));
            List<int[]> l = lovedOf(J.s(c, "customer_id"));
            for (JsonElement e : J.arr(c, "loved")) l.add(new int[]{e.getAsJsonArray().get(0).getAsInt(), e.getAsJsonArray().get(1).getAsInt()});
            for (JsonObject r : J.objs(c, "receipts")) orders.add(seedOrder(c, r));
        }
    }

    /** Puts the server's base URL wherever the seed says {base}. */
    void bind(String base) {
        this.base = base;
        substitute(seed);
    }

    private void substitute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                JsonElement v = en.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains("{base}"))
                    en.setValue(new JsonPrimitive(v.getAsString().replace("{base}", base)));
                else substitute(v);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement v = a.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().contains("{base}"))
                    a.set(i, new JsonPrimitive(v.getAsString().replace("{base}", base)));
                else substitute(v);
            }
        }
    }

    synchronized String nextId(String prefix) {
        return prefix + (++counter);
    }

    static String now() {
        return iso(new Date());
    }

    static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    static long parseIso(String s) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- channels and locales

    Loc loc(String v) {
        if (v == null || v.trim().isEmpty() || v.trim().equals("null")) return defaultLoc();
        v = v.trim().replace('-', '_');
        try {
            Loc l = locales.get(Integer.parseInt(v));
            if (l != null) return l;
        } catch (NumberFormatException ignored) {
        }
        for (Loc l : locales.values()) if (l.dw.equalsIgnoreCase(v) || l.login.equalsIgnoreCase(v)) return l;
        for (Loc l : locales.values()) if (l.lang.equalsIgnoreCase(v)) return l;
        return null;
    }

    Loc locOrDefault(String v) {
        Loc l = loc(v);
        return l != null ? l : defaultLoc();
    }

    Loc defaultLoc() {
        String lang = J.s(seed, "default_language", "en");
        for (Loc l : locales.values()) if (l.lang.equals(lang)) return l;
        return locales.values().iterator().next();
    }

    /** The locale of a Demandware site, matched by the given locale string, else the site's first. */
    Loc siteLoc(JsonObject channel, String locale) {
        Loc l = loc(locale);
        if (l != null && l.channel == channel) return l;
        for (Loc x : locales.values()) if (x.channel == channel && l != null && x.lang.equals(l.lang)) return x;
        for (Loc x : locales.values()) if (x.channel == channel) return x;
        return defaultLoc();
    }

    JsonObject channelBySite(String site) {
        for (JsonObject c : channels) if (J.s(c, "demandware_id").equalsIgnoreCase(site)) return c;
        return null;
    }

    JsonObject channelById(String id) {
        for (JsonObject c : channels) if (J.s(c, "id").equals(id)) return c;
        return null;
    }

    JsonObject channelJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.addProperty("demandware_base_url", base + "/dw");
        return o;
    }

    // ---- catalogue

    static String catKey(String id) {
        try {
            return String.valueOf(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return id == null ? "" : id.trim();
        }
    }

    static JsonElement catId(JsonObject cat) {
        String raw = J.s(cat, "id");
        return raw.equals(catKey(raw)) ? new JsonPrimitive(Integer.parseInt(raw)) : new JsonPrimitive(raw);
    }

    List<JsonObject> children(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : categories.values())
            if (J.s(c, "parent") != null ? catKey(J.s(c, "parent")).equals(key) : key == null) l.add(c);
        return l;
    }

    Set<String> subtree(String key) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add(key);
        for (JsonObject c : children(key)) keys.addAll(subtree(catKey(J.s(c, "id"))));
        return keys;
    }

    boolean assigned(JsonObject style, Set<String> keys) {
        for (JsonElement e : J.arr(style, "categories")) if (keys.contains(catKey(e.getAsString()))) return true;
        return false;
    }

    static boolean inStock(JsonObject style) {
        for (JsonObject c : J.objs(style, "colours"))
            for (JsonObject k : J.objs(c, "skus")) if (J.i(k, "stock", 0) > 0) return true;
        return false;
    }

    /** [original, latest] selling price of a style in a channel. */
    static double[] price(JsonObject style, JsonObject channel) {
        JsonObject p = J.obj(style, "prices");
        JsonArray a = p.has(J.s(channel, "name")) ? p.getAsJsonArray(J.s(channel, "name")) : p.entrySet().iterator().next().getValue().getAsJsonArray();
        return new double[]{a.get(0).getAsDouble(), a.get(1).getAsDouble()};
    }

    String sizeName(int size) {
        return J.s(J.obj(seed, "sizes"), String.valueOf(size), String.valueOf(size));
    }

    JsonObject categoryJson(JsonObject cat, Loc loc) {
        String key = catKey(J.s(cat, "id"));
        Set<String> keys = subtree(key);
        int count = 0;
        double low = Double.MAX_VALUE, high = 0;
        Set<String> colours = new LinkedHashSet<>();
        Map<Integer, String> sizes = new java.util.TreeMap<>();
        for (JsonObject st : styles.values()) {
            if (!assigned(st, keys) || !inStock(st)) continue;
            count++;
            double p = price(st, loc.channel)[1];
            low = Math.min(low, p);
            high = Math.max(high, p);
            for (JsonObject c : J.objs(st, "colours"))
                for (JsonObject k : J.objs(c, "skus"))
                    if (J.i(k, "stock", 0) > 0) {
                        colours.add(J.s(c, "code"));
                        sizes.put(J.i(k, "size", 0), sizeName(J.i(k, "size", 0)));
                    }
        }
        JsonArray sizeOptions = new JsonArray();
        for (Map.Entry<Integer, String> e : sizes.entrySet()) sizeOptions.add(J.o("id", e.getKey(), "name", e.getValue(), "locale", loc.dw));
        JsonObject filters = J.o("low_price", String.valueOf(count == 0 ? 0 : (int) Math.floor(low)),
                "high_price", String.valueOf(count == 0 ? 0 : (int) Math.ceil(high)),
                "color_options", J.a(colours), "size_options", sizeOptions);
        String parent = J.s(cat, "parent");
        return J.o("id", catId(cat), "parent_id", parent, "locale_id", loc.id, "demandware_id", J.s(cat, "demandware_id"),
                "number_subcategories", children(key).size(), "number_styles", count, "name", J.t(cat, "name", loc.lang),
                "thumbnail", J.s(cat, "thumbnail"), "active", true, "filters", filters);
    }

    String image(int style, int colour, int n, boolean thumb) {
        return base + "/img/style-" + style + "-" + colour + "-" + n + (thumb ? "-thumb" : "") + ".png";
    }

    int lovedCount(int style, int colour) {
        int n = 0;
        for (List<int[]> l : loved.values()) for (int[] x : l) if (x[0] == style && x[1] == colour) n++;
        return n;
    }

    List<int[]> lovedOf(String owner) {
        return loved.computeIfAbsent(owner, k -> new ArrayList<>());
    }

    /** The default sku of a style: the preferred one when it is in stock, else the first in stock. */
    int defaultSku(JsonObject st, Integer prefer) {
        if (prefer != null) {
            Sku s = skus.get(prefer);
            if (s != null && s.style == st) {
                for (JsonObject k : J.objs(s.colour, "skus")) if (J.i(k, "stock", 0) > 0) return prefer;
            }
        }
        int first = 0;
        for (JsonObject c : J.objs(st, "colours"))
            for (JsonObject k : J.objs(c, "skus")) {
                if (first == 0) first = J.i(k, "sku", 0);
                if (J.i(k, "stock", 0) > 0) return J.i(k, "sku", 0);
            }
        return first;
    }

    /** The style object the app parses (DetailStyleModel), texts for every locale of every channel. */
    JsonObject styleJson(JsonObject st, Loc loc, Integer prefer) {
        int no = J.i(st, "styleNumber", 0);
        int def = defaultSku(st, prefer);
        JsonArray assignments = new JsonArray();
        for (JsonElement e : J.arr(st, "categories")) {
            String key = catKey(e.getAsString());
            int pos = 0;
            for (JsonObject other : styles.values()) {
                if (other == st) break;
                if (assigned(other, Set.of(key))) pos++;
            }
            assignments.add(J.o("category_id", Integer.parseInt(key), "style_id", no, "default_sku", def, "position", pos + 1));
        }
        JsonArray styleLocales = new JsonArray(), domains = new JsonArray();
        for (Loc l : locales.values()) {
            styleLocales.add(J.o("localedesc", "CommercialName", "content", J.t(st, "name", l.lang), "locale", l.dw));
            styleLocales.add(J.o("localedesc", "Description", "content", J.t(st, "description", l.lang), "locale", l.dw));
            domains.add(J.o("domaintableype", "Fabric", "description", J.t(st, "fabric", l.lang), "locale", l.dw));
        }
        JsonArray options = new JsonArray(), images = new JsonArray();
        boolean firstColour = true;
        for (JsonObject c : J.objs(st, "colours")) {
            int cid = J.i(c, "colourid", 0);
            JsonArray colourDomains = new JsonArray();
            for (Loc l : locales.values())
                colourDomains.add(J.o("domaintableype", "Colour_Name", "description", J.t(c, "name", l.lang), "locale", l.dw));
            JsonArray skuArray = new JsonArray();
            int order = 0, loves = lovedCount(no, cid);
            for (JsonObject k : J.objs(c, "skus")) {
                int size = J.i(k, "size", 0);
                JsonArray prices = new JsonArray();
                for (JsonObject ch : channels) {
                    double[] p = price(st, ch);
                    prices.add(J.o("originalsellingprice", p[0], "latestsellingprice", p[1], "modifieddate", "2024-01-01 00:00:00", "code", J.s(ch, "name")));
                }
                JsonArray eanArray = new JsonArray();
                if (J.s(k, "ean") != null) eanArray.add(J.o("ean", J.s(k, "ean")));
                skuArray.add(J.o("id", J.i(k, "sku", 0), "skunumber", J.i(k, "sku", 0), "ismain", order == 0 ? "1" : "0", "size", size,
                        "size_order", order + 1, "sizesearch", sizeName(size), "sizedescriptionid", size, "stock", J.i(k, "stock", 0),
                        "loved_counter", order == 0 ? loves : 0, "prices", prices,
                        "domains", J.a(List.of(J.o("domaintableype", "Size_Name", "description", sizeName(size), "locale", loc.dw))),
                        "eans", eanArray));
                order++;
            }
            options.add(J.o("id", cid, "colour_code", J.s(c, "code"), "ismain", firstColour ? "1" : "0", "colourid", cid, "printid", 0,
                    "coloursearchid", cid, "colourcommercialnameid", cid, "domains", colourDomains, "skus", skuArray));
            for (int n = 1; n <= J.i(c, "images", 1); n++)
                images.add(J.o("image", image(no, cid, n, false), "thumb", image(no, cid, n, true), "sort_order", n, "colour_id", cid));
            firstColour = false;
        }
        return J.o("styleNumber", no, "styleDescription", J.t(st, "description", loc.lang), "assignments", assignments,
                "washing", J.obj(st, "washing"), "domains", domains, "style_locales", styleLocales, "images", images, "options", options);
    }

    String colourName(Sku s, String lang) {
        return J.t(s.colour, "name", lang);
    }

    String styleName(Sku s, String lang) {
        return J.t(s.style, "name", lang);
    }

    JsonObject storeJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("stock");
        o.remove("hours");
        JsonObject hours = J.obj(s, "hours");
        for (String day : new String[]{"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"}) {
            JsonArray h = hours == null ? null : hours.getAsJsonArray(day);
            o.addProperty(day + "_open", h == null ? "" : h.get(0).getAsString());
            o.addProperty(day + "_close", h == null ? "" : h.get(1).getAsString());
        }
        return o;
    }

    // ---- customers

    JsonObject customerByEmail(String email) {
        if (email == null) return null;
        for (JsonObject c : customers.values())
            if ("registered".equals(J.s(c, "auth_type")) && email.trim().equalsIgnoreCase(J.s(c, "email"))) return c;
        return null;
    }

    JsonObject customerByNo(String no) {
        if (no == null) return null;
        for (JsonObject c : customers.values()) if (no.trim().equals(J.s(c, "customer_no"))) return c;
        return null;
    }

    static boolean registered(JsonObject c) {
        return c != null && "registered".equals(J.s(c, "auth_type"));
    }

    /** The customer as OCAPI shows it (no password, no app-side lists). */
    JsonObject customerJson(JsonObject c) {
        JsonObject o = J.o("_v", "21.3", "_type", "customer", "auth_type", J.s(c, "auth_type"), "customer_id", J.s(c, "customer_id"));
        if (!registered(c)) return o;
        for (String k : new String[]{"customer_no", "email", "first_name", "last_name", "birthday", "preferred_locale", "title",
                "creation_date", "last_login_time", "last_visit_time", "previous_login_time", "previous_visit_time"})
            if (c.has(k)) o.add(k, c.get(k));
        o.addProperty("login", J.s(c, "email"));
        o.addProperty("gender", J.i(c, "gender", 0));
        o.addProperty("job_title", J.s(c, "job_title", ""));
        Loc l = locOrDefault(J.s(c, "preferred_locale"));
        o.addProperty("default_channel", J.s(l.channel, "id"));
        o.addProperty("default_locale", String.valueOf(l.id));
        return o;
    }

    // ---- orders and receipts

    private Order seedOrder(JsonObject c, JsonObject r) {
        Order o = new Order();
        o.no = J.s(r, "DocumentNumber");
        o.customerNo = J.s(c, "customer_no");
        o.customerId = J.s(c, "customer_id");
        Loc l = locOrDefault(J.s(c, "preferred_locale"));
        o.channel = J.s(l.channel, "name");
        o.lang = l.lang;
        o.currency = J.s(l.channel, "currency", "EUR");
        o.touchPoint = J.s(r, "TouchPoint");
        o.store = J.i(r, "StoreNumber", 0);
        o.status = J.s(r, "Status");
        o.created = J.s(r, "OrderDateTime");
        o.statusDate = o.created;
        o.ticket = J.s(r, "TicketId");
        for (JsonObject ln : J.objs(r, "lines")) {
            Line line = new Line();
            line.sku = J.i(ln, "sku", 0);
            line.qty = J.i(ln, "quantity", 1);
            Sku s = skus.get(line.sku);
            line.gross = J.money(price(s.style, l.channel)[1] * line.qty);
            line.net = line.gross;
            o.lines.add(line);
            o.subTotal += line.net;
        }
        o.subTotal = J.money(o.subTotal);
        o.shipping = J.d(r, "shipping", 0);
        o.total = J.money(o.subTotal + o.shipping);
        return o;
    }

    Order order(String no) {
        for (Order o : orders) if (o.no.equals(no)) return o;
        return null;
    }

    JsonObject receiptJson(Order o) {
        JsonArray lines = new JsonArray();
        int n = 0;
        for (Line l : o.lines) {
            Sku s = skus.get(l.sku);
            n++;
            lines.add(J.o("Id", o.no + "-" + n, "LineId", n, "Style", String.valueOf(J.i(s.style, "styleNumber", 0)),
                    "ColorId", J.i(s.colour, "colourid", 0), "ColorDescription", colourName(s, o.lang),
                    "SizeId", J.i(s.sku, "size", 0), "SizeDescription", sizeName(J.i(s.sku, "size", 0)),
                    "ArticleDescription", styleName(s, o.lang), "SKU", l.sku, "Quantity", l.qty, "GrossPrice", l.gross, "Netprice", l.net));
        }
        return J.o("Id", "DOC-" + o.no, "StoreNumber", o.store, "DocumentNumber", o.no, "TicketId", o.ticket, "OrderDateTime", o.created,
                "CustomerId", o.customerNo, "TouchPoint", o.touchPoint, "CurrencyISOCode", o.currency, "SubTotal", o.subTotal,
                "TotalOrderDiscount", o.discount, "ShippingCost", o.shipping, "Total", o.total, "Status", o.status,
                "StatusDateTime", o.statusDate, "KCMStatus", "", "KCMExportFile", "", "KCMSendAfter", "", "DateCreated", o.created,
                "DocumentLines", lines);
    }
}
