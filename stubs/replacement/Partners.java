// Part of the replacement server standing in for the app's back ends: the price engine, the order-receipts gateway, Eloqua, Twitter and the payment page.
package replacement;

import replacement.Http.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Partners {
    static final String RECEIPTS_USER = "receipts", RECEIPTS_PASSWORD = "receipts", RECEIPTS_SECRET = "receipts-secret";
    static final String HMAC_KEY = "hmac-test-key";

    private final Data d;
    private final Demandware dw;
    private final Predicate<String> paid;
    private final Map<Integer, String[]> couponRequests = new HashMap<>();
    private final List<JsonObject> tweets = new ArrayList<>();
    private int couponSeq = 7000;
    private long tweetSeq = 1790000000000000000L, pspSeq = 8815000000000000L;

    Partners(Data d, Demandware dw, Predicate<String> paid) {
        this.d = d;
        this.dw = dw;
        this.paid = paid;
    }

    // ---- price engine

    Res price(Req r, String path) {
        String[] p = path.replaceAll("^/+|/+$", "").split("/");
        if (r.method.equals("POST") && p.length == 1 && p[0].equals("getcoupons")) {
            JsonObject body = r.json();
            String no = J.s(body, "CustomerID");
            if (no == null || no.trim().isEmpty()) throw new Fault(400, "MissingParameterException", "CustomerID is missing.");
            couponRequests.put(++couponSeq, new String[]{no.trim(), J.s(body, "Locale", "")});
            return Res.ok(J.el(couponSeq));
        }
        if (r.method.equals("GET") && p.length == 2 && p[0].equals("getcoupons")) {
            String[] req;
            try {
                req = couponRequests.get(Integer.parseInt(p[1]));
            } catch (NumberFormatException e) {
                req = null;
            }
            if (req == null) throw new Fault(404, "RequestNotFoundException", "No coupon request " + p[1] + ".");
            JsonObject c = d.customerByNo(req[0]);
            Data.Loc l = d.locOrDefault(req[1]);
            JsonArray list = new JsonArray();
            long now = System.currentTimeMillis();
            for (JsonElement e : J.arr(c, "coupons")) {
                JsonObject cp = d.coupons.get(e.getAsString());
                if (cp == null || Data.parseIso(J.s(cp, "end")) < now) continue;
                JsonObject o = Demandware.couponJson(cp, J.s(cp, "code"), l, 0);
                o.addProperty("totalCouponDiscountIncVAT", J.s(cp, "value"));
                o.addProperty("IsShakeCoupon", false);
                o.addProperty("IsVisible", true);
                o.addProperty("IsGeoLocationCoupon", false);
                o.addProperty("GeoLocationStoreID", "");
                o.add("GetCouponsResponseCoupon_CouponText", J.a(List.of(J.o("ShortDescription", J.t(cp, "short", l.lang),
                        "LongDescription", J.t(cp, "long", l.lang), "Locale", req[1], "CouponName", J.t(cp, "name", l.lang)))));
                list.add(o);
            }
            return Res.ok(J.o("CustomerID", req[0], "GetCouponsResponse_GetCouponsResponseCoupon", list));
        }
        throw new Fault(404, "NotFoundException", "Unknown price engine call " + r.method + " " + path);
    }

    // ---- order receipts

    static String receiptsHash(String customerNo) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-1").digest(("{}{" + RECEIPTS_SECRET + "}{" + customerNo + "}").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : h) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Res receipts(Req r, String path) {
        if (!path.replaceAll("/+$", "").equals("/gatewaylight/receipts"))
            return Res.json(404, J.o("messages", J.o("message", "Unknown resource " + path)));
        if (!RECEIPTS_USER.equals(r.q("username")) || !RECEIPTS_PASSWORD.equals(r.q("password")))
            return Res.json(401, J.o("messages", J.o("message", "Invalid username or password.")));
        String no = r.q("customerid") == null ? "" : r.q("customerid").trim();
        if (!receiptsHash(no).equalsIgnoreCase(r.q("hashcode") == null ? "" : r.q("hashcode").trim()))
            return Res.json(403, J.o("messages", J.o("message", "The hashcode does not match.")));
        List<Data.Order> mine = new ArrayList<>();
        for (Data.Order o : d.orders) if (no.equals(o.customerNo) && !o.status.equals("FAILED")) mine.add(o);
        if (mine.isEmpty()) return Res.ok(J.o("messages", J.o("message", "No receipts found for customer " + no + ".")));
        mine.sort((a, b) -> b.created.compareTo(a.created));
        JsonArray docs = new JsonArray();
        for (Data.Order o : mine) docs.add(d.receiptJson(o));
        return Res.ok(J.o("Receipts", J.o("DocumentHeaders", docs.size() == 1 ? docs.get(0) : docs)));
    }

    // ---- Eloqua

    private int contactId(String email) {
        int i = 0;
        for (String e : d.newsletter.keySet()) {
            i++;
            if (e.equals(email)) return 1000 + i;
        }
        return -1;
    }

    private static JsonObject page(JsonArray elements) {
        return J.o("elements", elements, "page", 1, "pageSize", 1000, "total", elements.size());
    }

    Res eloqua(Req r, String path) {
        if (path.equals("/API/REST/1.0/data/contacts")) {
            Matcher m = Pattern.compile("email\\s*=\\s*['\"]?([^'\"\\s]+)").matcher(r.q("search") == null ? "" : r.q("search"));
            String email = m.find() ? m.group(1).toLowerCase(Locale.ROOT) : "";
            JsonArray el = new JsonArray();
            if (contactId(email) > 0)
                el.add(J.o("type", "Contact", "id", String.valueOf(contactId(email)), "name", email, "emailAddress", email));
            return Res.ok(page(el));
        }
        Matcher sub = Pattern.compile("^/API/REST/1\\.0/data/contact/(\\d+)/email/groups/subscription$").matcher(path);
        if (sub.matches()) {
            int id = Integer.parseInt(sub.group(1));
            for (Map.Entry<String, Boolean> e : d.newsletter.entrySet())
                if (contactId(e.getKey()) == id)
                    return Res.ok(page(J.a(List.of(J.o("type", "ContactEmailSubscription", "contactId", String.valueOf(id),
                            "emailGroup", J.o("type", "ContactEmailGroup", "id", "10", "name", "Email_Communication"),
                            "isSubscribed", String.valueOf(e.getValue()))))));
            return Res.json(404, J.o("fault", J.o("type", "ObjectNotFound", "message", "No contact " + id + ".")));
        }
        if (path.equals("/e/f2")) {
            Map<String, String> f = r.form();
            String email = f.getOrDefault("emailAddress", "").trim().toLowerCase(Locale.ROOT);
            String status = f.getOrDefault("newsletterOptStatus", "");
            if (email.isEmpty() || !(status.equals("0") || status.equals("1")))
                return Res.json(400, J.o("fault", J.o("type", "FormValidationError", "message", "emailAddress and newsletterOptStatus (0 or 1) are needed.")));
            d.newsletter.put(email, status.equals("1"));
            return Res.ok(J.o("submitted", true, "form", f.get("elqFormName"), "emailAddress", email, "isSubscribed", status.equals("1"),
                    "contactId", String.valueOf(contactId(email))));
        }
        return Res.json(404, J.o("fault", J.o("type", "NotFound", "message", "Unknown Eloqua resource " + path)));
    }

    // ---- Twitter (REST 1.1 as twitter4j calls it)

    private static Res twitterError(int status, int code, String message) {
        return Res.json(status, J.o("errors", J.a(List.of(J.o("code", code, "message", message)))));
    }

    private static String oauthToken(Req r) {
        String a = r.header("Authorization");
        // Only the oauth_token value is read. The OAuth 1.0a signature, nonce and timestamp that
        // Twitter checks are never verified, so any OAuth header that carries a token is accepted.
        if (a == null || !a.startsWith("OAuth")) return null;
        Matcher m = Pattern.compile("oauth_token=\"([^\"]+)\"").matcher(a);
        return m.find() ? Req.decode(m.group(1), false) : null;
    }

    private static String twitterDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private JsonObject user(String token) {
        long id;
        try {
            id = Long.parseLong(token.substring(0, token.indexOf('-')));
        } catch (RuntimeException e) {
            id = token.hashCode() & 0x7fffffffL;
        }
        return J.o("id", id, "id_str", String.valueOf(id), "name", "Pelrino fan " + id, "screen_name", "fan" + id,
                "location", "", "description", "", "url", null, "protected", false, "followers_count", 0, "friends_count", 0,
                "listed_count", 0, "created_at", twitterDate(0), "favourites_count", 0, "verified", false, "statuses_count",
                tweets.stream().filter(t -> token.equals(J.s(t, "token"))).count(), "lang", "en");
    }

    private JsonObject status(JsonObject t) {
        JsonObject o = t.deepCopy();
        o.remove("token");
        o.add("user", user(J.s(t, "token")));
        return o;
    }

    Res twitter(Req r, String path) {
        String token = oauthToken(r);
        if (token == null) return twitterError(401, 89, "Invalid or expired token.");
        if (r.method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
            String text = r.form().get("status");
            if (text == null || text.trim().isEmpty()) return twitterError(403, 170, "Missing required parameter: status.");
            // Code points are counted one each, whereas Twitter weights its count, with a URL
            // counting as 23 and many CJK characters as 2.
            if (text.codePointCount(0, text.length()) > 280) return twitterError(403, 186, "Status is over 280 characters.");
            for (JsonObject t : tweets)
                if (token.equals(J.s(t, "token")) && text.equals(J.s(t, "text"))) return twitterError(403, 187, "Status is a duplicate.");
            long id = ++tweetSeq;
            JsonObject t = J.o("created_at", twitterDate(System.currentTimeMillis()), "id", id, "id_str", String.valueOf(id), "text", text,
                    "source", "<a href=\"" + d.base + "\" rel=\"nofollow\">Pelrino app</a>", "truncated", false,
                    "in_reply_to_status_id", null, "in_reply_to_user_id", null, "in_reply_to_screen_name", null,
                    "retweet_count", 0, "favorite_count", 0, "favorited", false, "retweeted", false, "lang", "en",
                    "entities", J.o("hashtags", new JsonArray(), "symbols", new JsonArray(), "user_mentions", new JsonArray(), "urls", new JsonArray()),
                    "token", token);
            tweets.add(t);
            return Res.ok(status(t));
        }
        if (r.method.equals("GET") && path.equals("/1.1/statuses/user_timeline.json")) {
            JsonArray a = new JsonArray();
            // Every tweet posted with the token comes back, newest first. Parameters such as
            // count, since_id, max_id, user_id and screen_name are ignored, unlike Twitter, which
            // returns 20 tweets by default.
            for (int i = tweets.size() - 1; i >= 0; i--) if (token.equals(J.s(tweets.get(i), "token"))) a.add(status(tweets.get(i)));
            return Res.ok(a);
        }
        return twitterError(404, 34, "Sorry, that page does not exist.");
    }

    // ---- payment page (Adyen HPP)

    static String merchantSig(Map<String, String> f) {
        // Only these seven fields are signed, whereas Adyen's HMAC-SHA1 signing string for the
        // hosted page goes on with shopperEmail, shopperReference, recurringContract,
        // allowedMethods, blockedMethods, shopperStatement, merchantReturnData, the address types,
        // shopperType and offset.
        String data = f.getOrDefault("paymentAmount", "") + f.getOrDefault("currencyCode", "") + f.getOrDefault("shipBeforeDate", "")
                + f.getOrDefault("merchantReference", "") + f.getOrDefault("skinCode", "") + f.getOrDefault("merchantAccount", "")
                + f.getOrDefault("sessionValidity", "");
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(HMAC_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Res adyen(Req r, String path) {
        if (path.equals("/pay")) {
            Map<String, String> f = r.form();
            String ref = f.getOrDefault("merchantReference", "");
            String sig = f.getOrDefault("merchantSig", "").replaceAll("\\s", "");
            String result;
            Data.Order o = d.order(ref);
            // The outcome is settled at once from the signature and the paid predicate. No page is
            // shown for the shopper to choose and enter a payment method, as Adyen's hosted page
            // does.
            if (!sig.equals(merchantSig(f))) result = "ERROR";
            else if (paid.test(ref)) result = "AUTHORISED";
            else result = "REFUSED";
            String psp = String.valueOf(++pspSeq);
            if (o != null && o.status.equals("NEW")) {
                o.statusDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
                if (result.equals("AUTHORISED")) o.status = "PAID";
                else {
                    o.status = "FAILED";
                    dw.reopen(o);
                }
            }
            // The redirect always goes to this server's own /adyen/result, and any resURL in the
            // form is ignored. It also carries no merchantSig, which Adyen adds to the result
            // parameters it returns.
            return Res.redirect(d.base + "/adyen/result?authResult=" + result + "&merchantReference=" + URLEncoder.encode(ref, StandardCharsets.UTF_8)
                    + "&pspReference=" + psp);
        }
        if (path.equals("/result")) {
            String result = r.q("authResult") == null ? "" : r.q("authResult");
            return Res.html("Payment " + result.toLowerCase(Locale.ROOT), "<p id=\"authResult\">" + J.esc(result) + "</p><p>Order "
                    + J.esc(r.q("merchantReference")) + ", reference " + J.esc(r.q("pspReference")) + ".</p>");
        }
        Res res = Res.html("Not found", "<p>Unknown payment page " + J.esc(path) + "</p>");
        res.status = 404;
        return res;
    }
}
