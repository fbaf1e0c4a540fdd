package com.pelrino.app.utils.cookies;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cookie store kept in its own preferences file, so the cookies outlive the process. Each cookie
 * is stored under its host and name as its Set-Cookie text, with no expiry, so a stored cookie
 * never expires. CookieManager gives every cookie a path before adding it.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String PREFS = "persistentCookies";
    private final CookieStore store = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context appCtx) {
        prefs = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String host = entry.getKey().substring(0, entry.getKey().indexOf('|'));
            for (HttpCookie cookie : HttpCookie.parse("set-cookie2:" + entry.getValue())) {
                store.add(URI.create("http://" + host), cookie);
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(uri.getHost() + "|" + cookie.getName()).apply();
            return;
        }
        prefs.edit().putString(uri.getHost() + "|" + cookie.getName(), cookie.getName() + "=\"" + cookie.getValue()
                + "\";Path=\"" + cookie.getPath() + "\"").apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(uri.getHost() + "|" + cookie.getName()).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
