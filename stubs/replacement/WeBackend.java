// Part of the replacement server standing in for the app's back ends: the WE backend (channels, translations, catalogue, stores, device users, inbox).
package replacement;

import replacement.Http.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class WeBackend {
    private final Data d;
    /** Device user settings by customer_no, with the current login_token. */
    private final Map<String, JsonObject> devices = new HashMap<>();

    WeBackend(Data d) {
        this.d = d;
    }

    Res handle(Req r, String path) {
        String p = path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        switch (r.method + " " + p) {
            case "GET /channels/listall": return channels();
            case "GET /translations": return translations(r);
            case "GET /categories": return categories(r);
            case "POST /styles": return styles(r);
            case "GET /styles/sku": return bySku(r.q("sku"), r.q("locale"));
            case "GET /styles/product": return product(r);
            case "GET /styles/ean": return ean(r);
            case "POST /styles/list": return list(r);
            case "GET /styles/search": return search(r);
            case "POST /styles/stock_down": return stock(r, -1);
            case "POST /styles/stock_up": return stock(r, 1);
            case "GET /inspired": return lanes(r);
            case "GET /stores": return stores(r);
            case "POST /stores/stock": return storeStock(r);
            case "POST /users": return register(r);
            case "POST /users/settings": return Res.ok(settings(auth(r)));
            case "POST /users/update": return update(r);
            case "POST /users/show_favourites": return favourites(auth(r));
            case "POST /users/set_favourite": return favourite(r, true);
            case "POST /users/delete_favourite": return favourite(r, false);
            case "POST /pushnotification/show_notifications": return inbox(auth(r));
            case "POST /pushnotification/remove_all": return removeInbox(auth(r));
            default: throw new Fault(404, "NotFoundException", "Unknown call " + r.method + " " + path).asError();
        }
    }

    private Res channels() {
        JsonArray a = new JsonArray();
        for (JsonObject c : d.channels) a.add(d.channelJson(c));
        return Res.ok(J.o("channels", a));
    }

    private Data.Loc locale(String v) {
        Data.Loc l = d.loc(v);
        if (l == null) throw new Fault(404, "LocaleNotFoundException", "Unknown locale '" + v + "'.").asError();
        return l;
    }

    private Res translations(Req r) {
        Data.Loc l = locale(r.q("locale"));
        return Res.ok(J.o("locale_id", l.id, "language", l.lang, "locale", l.dw,
                "translations", J.obj(J.obj(d.seed, "translations"), l.lang)));
    }

    private Res categories(Req r) {
        Data.Loc l = locale(r.q("locale"));
        String id = r.q("id");
        List<JsonObject> list;
        if (id == null || id.trim().isEmpty()) list = d.children(null);
        else {
            String key = Data.catKey(id);
            JsonObject cat = d.categories.get(key);
            if (cat == null) throw new Fault(404, "CategoryNotFoundException", "No category with id '" + id + "'.").asError();
            list = d.children(key);
            // a leaf answers with its own level, so the category pager can switch between siblings
            if (list.isEmpty()) list = d.children(J.s(cat, "parent") == null ? null : Data.catKey(J.s(cat, "parent")));
        }
        JsonArray a = new JsonArray();
        for (JsonObject c : list) a.add(d.categoryJson(c, l));
        return Res.ok(J.o("locale_id", l.id, "id", id, "categories", a));
    }

    private Res page(List<JsonObject> hits, int page, int perPage, Data.Loc l) {
        int count = hits.size(), pages = (count + perPage - 1) / perPage;
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(count, page * perPage); i++) a.add(d.styleJson(hits.get(i), l, null));
        return Res.ok(J.o("page", page, "page_count", pages, "number_assignments", count, "items_per_page", perPage, "styles", a));
    }

    private static int pageNo(String v) {
        try {
            return Math.max(1, (int) Double.parseDouble(v.trim()));
        } catch (RuntimeException e) {
            return 1;
        }
    }

    private Res styles(Req r) {
        JsonObject body = r.json();
        String id = r.q("id") != null ? r.q("id") : J.s(body, "id");
        Data.Loc l = locale(r.q("locale") != null ? r.q("locale") : J.s(body, "locale", J.s(body, "lang")));
        if (id == null) throw new Fault(400, "MissingParameterException", "The category id is missing.").asError();
        String key = Data.catKey(id);
        if (!d.categories.containsKey(key)) throw new Fault(404, "CategoryNotFoundException", "No category with id '" + id + "'.").asError();
        JsonObject filters = J.obj(body, "filters");
        Set<String> colours = new HashSet<>();
        for (JsonElement e : J.arr(filters, "color")) colours.add(e.getAsString().toLowerCase(Locale.ROOT));
        Set<Integer> sizes = new HashSet<>();
        for (JsonElement e : J.arr(filters, "size")) sizes.add((int) e.getAsDouble());
        JsonObject price = J.obj(filters, "price");
        double low = J.d(price, "low_price", 0), high = J.d(price, "high_price", Double.MAX_VALUE);
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject st : d.styles.values()) {
            if (!d.assigned(st, Set.of(key)) || !Data.inStock(st)) continue;
            double p = Data.price(st, l.channel)[1];
            if (p < low || p > high) continue;
            boolean colourOk = colours.isEmpty(), sizeOk = sizes.isEmpty();
            for (JsonObject c : J.objs(st, "colours"))
                for (JsonObject k : J.objs(c, "skus")) {
                    if (J.i(k, "stock", 0) <= 0) continue;
                    if (colours.contains(J.s(c, "code").toLowerCase(Locale.ROOT))) colourOk = true;
                    if (sizes.contains(J.i(k, "size", 0))) sizeOk = true;
                }
            if (colourOk && sizeOk) hits.add(st);
        }
        return page(hits, pageNo(J.s(body, "page", "1")), Math.max(1, J.i(body, "itemCountinPage", 10)), l);
    }

    private Data.Sku sku(String v) {
        try {
            Data.Sku s = d.skus.get((int) Double.parseDouble(v.trim()));
            if (s != null) return s;
        } catch (RuntimeException ignored) {
        }
        throw new Fault(404, "ProductNotFoundException", "No product with sku '" + v + "'.").asError();
    }

    private Res bySku(String skuValue, String locale) {
        Data.Sku s = sku(skuValue);
        JsonObject o = d.styleJson(s.style, d.locOrDefault(locale), s.number);
        o.addProperty("sku", s.number);
        return Res.ok(o);
    }

    private Res product(Req r) {
        String id = r.q("id");
        try {
            JsonObject st = d.styles.get((int) Double.parseDouble(id.trim()));
            if (st != null) return Res.ok(d.styleJson(st, d.locOrDefault(r.q("lang")), null));
        } catch (RuntimeException ignored) {
        }
        return bySku(id, r.q("lang"));
    }

    private Res ean(Req r) {
        String ean = r.q("ean") == null ? "" : r.q("ean").trim();
        Integer no = d.eans.get(ean);
        if (no == null) throw new Fault(404, "ProductNotFoundException", "No product with EAN '" + ean + "'.").asError();
        Data.Sku s = d.skus.get(no);
        JsonObject o = d.styleJson(s.style, d.locOrDefault(r.q("locale")), no);
        o.addProperty("scanned_sku", no);
        o.addProperty("ean", ean);
        return Res.ok(o);
    }

    private Res list(Req r) {
        JsonObject body = r.json();
        Data.Loc l = d.locOrDefault(J.s(body, "locale"));
        JsonArray products = new JsonArray(), stores = new JsonArray();
        for (JsonObject p : J.objs(body, "products")) {
            Data.Sku s = d.skus.get(J.i(p, "sku", 0));
            if (s == null) continue;
            int colour = J.i(p, "colorid", J.i(s.colour, "colourid", 0));
            JsonObject col = s.colour;
            for (JsonObject c : J.objs(s.style, "colours")) if (J.i(c, "colourid", -1) == colour) col = c;
            int style = J.i(s.style, "styleNumber", 0);
            products.add(J.o("sku", s.number, "styleNumber", style, "colorCode", J.s(col, "code"),
                    "commercialName", J.t(s.style, "name", l.lang), "shortDescription", J.t(s.style, "description", l.lang),
                    "image", d.image(style, J.i(col, "colourid", 0), 1, false)));
        }
        for (JsonElement e : J.arr(body, "stores")) {
            JsonObject st = d.stores.get((int) e.getAsDouble());
            if (st != null) stores.add(J.o("storeid", J.i(st, "id", 0), "storename", J.s(st, "name")));
        }
        return Res.ok(J.o("products", products, "stores", stores));
    }

    private Res search(Req r) {
        String q = r.q("q") == null ? "" : r.q("q").trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) throw new Fault(400, "MissingParameterException", "The search query is missing.").asError();
        Data.Loc l = d.locOrDefault(r.q("locale_id"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject st : d.styles.values()) {
            if (!Data.inStock(st)) continue;
            StringBuilder text = new StringBuilder(J.s(st, "styleNumber")).append(' ');
            text.append(J.t(st, "name", l.lang)).append(' ').append(J.t(st, "description", l.lang)).append(' ');
            for (JsonObject c : J.objs(st, "colours")) text.append(J.t(c, "name", l.lang)).append(' ');
            for (JsonElement e : J.arr(st, "categories")) text.append(J.t(d.categories.get(Data.catKey(e.getAsString())), "name", l.lang)).append(' ');
            String hay = text.toString().toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String w : q.split("\\s+")) all &= hay.contains(w);
            if (all) hits.add(st);
        }
        return page(hits, pageNo(r.q("page") == null ? "1" : r.q("page")), 10, l);
    }

    private Res stock(Req r, int sign) {
        JsonArray updated = new JsonArray(), unknown = new JsonArray();
        for (Map.Entry<String, JsonElement> e : r.json().entrySet()) {
            Data.Sku s;
            try {
                s = d.skus.get(Integer.parseInt(e.getKey().trim()));
            } catch (NumberFormatException ex) {
                s = null;
            }
            if (s == null) {
                unknown.add(e.getKey());
                continue;
            }
            int stock = Math.max(0, J.i(s.sku, "stock", 0) + sign * (int) e.getValue().getAsDouble());
            s.sku.addProperty("stock", stock);
            updated.add(J.o("sku", s.number, "stock", stock));
        }
        return Res.ok(J.o("updated", updated, "unknown", unknown));
    }

    private Res lanes(Req r) {
        Data.Loc l = d.locOrDefault(r.q("locale_id"));
        String lane = r.q("lane");
        List<JsonObject> items = new ArrayList<>();
        Set<String> names = new LinkedHashSet<>();
        for (JsonObject it : J.objs(d.seed, "lanes")) {
            int ch = J.i(it, "channel_id", 0);
            if (ch != 0 && ch != J.i(l.channel, "id", 0)) continue;
            names.add(J.s(it, "lane"));
            if (lane == null || lane.isEmpty() || lane.equalsIgnoreCase(J.s(it, "lane"))) items.add(it);
        }
        List<String> order = new ArrayList<>(names);
        items.sort(Comparator.comparingInt((JsonObject it) -> order.indexOf(J.s(it, "lane"))).thenComparingInt(it -> J.i(it, "position", 0)));
        JsonArray a = new JsonArray();
        for (JsonObject it : items) a.add(laneItem(it, l));
        return Res.ok(J.o("locale_id", l.id, "lane", lane, "lanes", J.a(names), "items", a));
    }

    private JsonObject laneItem(JsonObject it, Data.Loc l) {
        String type = J.s(it, "type");
        JsonObject child;
        switch (type) {
            case "product":
                child = d.styleJson(d.styles.get(J.i(it, "style", 0)), l, null);
                break;
            case "category":
                child = d.categoryJson(d.categories.get(Data.catKey(J.s(it, "category"))), l);
                break;
            case "lookbook": {
                JsonArray looks = new JsonArray();
                for (JsonObject look : J.objs(it, "looks")) {
                    JsonArray parts = new JsonArray();
                    for (JsonObject part : J.objs(look, "look")) {
                        Data.Sku s = d.skus.get(J.i(part, "sku", 0));
                        parts.add(J.o("style_number", J.s(part, "style_number"), "sku", J.s(part, "sku"),
                                "image", d.image(J.i(s.style, "styleNumber", 0), J.i(s.colour, "colourid", 0), 1, false)));
                    }
                    looks.add(J.o("image", J.s(look, "image"), "look", parts));
                }
                child = J.o("title", J.t(it, "title", l.lang), "looks", looks);
                break;
            }
            default:
                child = J.o("video", J.s(it, "video"));
        }
        child.addProperty("locale", l.id);
        if (it.has("description")) child.addProperty("description", J.t(it, "description", l.lang));
        return J.o("id", J.i(it, "id", 0), "position", J.i(it, "position", 0), "lane", J.s(it, "lane"), "channel_id", J.i(it, "channel_id", 0),
                "type", type, "audience", J.i(it, "audience", 0),
                "localization", J.o("locale", l.id, "title", J.t(it, "title", l.lang), "subtitle", J.t(it, "subtitle", l.lang),
                        "image", J.s(it, "image"), "width", J.i(it, "width", 0), "height", J.i(it, "height", 0)),
                "child", child);
    }

    private Res stores(Req r) {
        String cc = r.q("country_code");
        JsonArray a = new JsonArray();
        for (JsonObject s : d.stores.values())
            if (cc == null || cc.isEmpty() || cc.equalsIgnoreCase(J.s(s, "country_code"))) a.add(d.storeJson(s));
        return Res.ok(J.o("stores", a));
    }

    private Res storeStock(Req r) {
        JsonObject body = r.json();
        Data.Sku s = sku(J.s(body, "sku", ""));
        JsonArray ids = J.arr(body, "store_ids"), stocks = new JsonArray();
        List<JsonObject> chosen = new ArrayList<>();
        if (ids.size() == 0) chosen.addAll(d.stores.values());
        for (JsonElement e : ids) {
            JsonObject st = d.stores.get((int) e.getAsDouble());
            if (st != null) chosen.add(st);
        }
        for (JsonObject st : chosen)
            stocks.add(J.o("shop_id", J.s(st, "id"), "stock", J.i(J.obj(st, "stock"), String.valueOf(s.number), 0)));
        return Res.ok(J.o("sku", s.number, "online_stock", J.i(s.sku, "stock", 0), "stocks", stocks));
    }

    // ---- device users

    private Res register(Req r) {
        JsonObject body = r.json();
        String no = J.s(body, "customer_no");
        JsonObject c = d.customerByNo(no);
        if (!Data.registered(c)) throw new Fault(400, "CustomerNotFoundException", "No registered customer with number '" + no + "'.").asError();
        JsonObject dev = devices.get(no);
        if (dev == null) {
            Data.Loc l = d.locOrDefault(J.s(c, "preferred_locale"));
            dev = J.o("default_channel", J.s(l.channel, "id"), "default_locale", String.valueOf(l.id),
                    "accept_push", J.b(c, "accept_push", true), "active", true, "push_notifications", J.b(c, "accept_push", true),
                    "push_token", "", "default_size", "");
            devices.put(no, dev);
        }
        dev.addProperty("login_token", UUID.randomUUID().toString().replace("-", ""));
        dev.addProperty("device_uuid", J.s(body, "device_uuid", ""));
        dev.addProperty("device_type", String.valueOf(J.i(body, "device_type", 2)));
        return Res.ok(settings(c));
    }

    /** The customer of a {customer_no, login_token} body; only the latest token of a customer counts. */
    private JsonObject auth(Req r) {
        JsonObject body = r.json();
        String no = J.s(body, "customer_no"), token = J.s(body, "login_token");
        JsonObject dev = no == null ? null : devices.get(no);
        if (dev == null || token == null || !token.equals(J.s(dev, "login_token")))
            throw new Fault(401, "InvalidLoginTokenException", "Another device is using your session.").asError();
        return d.customerByNo(no);
    }

    private JsonObject settings(JsonObject c) {
        JsonObject dev = devices.get(J.s(c, "customer_no"));
        JsonObject o = J.o("customer_no", Long.parseLong(J.s(c, "customer_no")), "gender", String.valueOf(J.i(c, "gender", 0)),
                "job_title", J.s(c, "job_title", ""));
        for (String k : new String[]{"birthday", "email", "first_name", "last_name", "preferred_locale", "last_login_time",
                "last_visit_time", "previous_login_time", "previous_visit_time"})
            o.addProperty(k, J.s(c, k, ""));
        for (Map.Entry<String, JsonElement> e : dev.entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    private Res update(Req r) {
        JsonObject c = auth(r), body = r.json(), dev = devices.get(J.s(c, "customer_no"));
        if (body.has("accept_push")) {
            boolean push = J.b(body, "accept_push", true);
            dev.addProperty("accept_push", push);
            dev.addProperty("push_notifications", push);
        }
        String ch = J.s(body, "default_channel"), loc = J.s(body, "default_locale");
        if (ch != null && !ch.isEmpty()) {
            if (d.channelById(ch) == null) throw new Fault(400, "ChannelNotFoundException", "Unknown channel '" + ch + "'.").asError();
            dev.addProperty("default_channel", ch);
        }
        if (loc != null && !loc.isEmpty()) {
            if (d.loc(loc) == null) throw new Fault(400, "LocaleNotFoundException", "Unknown locale '" + loc + "'.").asError();
            dev.addProperty("default_locale", loc);
        }
        return Res.ok(settings(c));
    }

    private Res favourites(JsonObject c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : J.arr(c, "favourite_stores")) {
            JsonObject s = d.stores.get(e.getAsInt());
            if (s != null) a.add(d.storeJson(s));
        }
        return Res.ok(J.o("stores", a));
    }

    private Res favourite(Req r, boolean add) {
        JsonObject c = auth(r);
        int id;
        try {
            id = Integer.parseInt(J.s(r.json(), "store_id", "").trim());
        } catch (NumberFormatException e) {
            id = -1;
        }
        if (!d.stores.containsKey(id)) throw new Fault(404, "StoreNotFoundException", "No store with id '" + J.s(r.json(), "store_id") + "'.").asError();
        JsonArray favs = J.arr(c, "favourite_stores");
        c.add("favourite_stores", favs);
        boolean present = false;
        for (int i = favs.size() - 1; i >= 0; i--)
            if (favs.get(i).getAsInt() == id) {
                present = true;
                if (!add) favs.remove(i);
            }
        if (add && !present) favs.add(id);
        return Res.ok(J.o("success", true, "store_id", id, "favourite", add, "stores", favs));
    }

    private Res inbox(JsonObject c) {
        List<JsonObject> items = J.objs(c, "notifications");
        items.sort(Comparator.comparingLong((JsonObject n) -> n.get("date").getAsLong()).reversed());
        return Res.ok(J.o("notifications", J.a(items), "count", items.size()));
    }

    private Res removeInbox(JsonObject c) {
        int n = J.arr(c, "notifications").size();
        c.add("notifications", new JsonArray());
        return Res.ok(J.o("success", true, "removed", n));
    }
}
