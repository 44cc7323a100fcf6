/*
 * Implements java.net CookieStore here, whereas the library's PersistentCookieStore implements
 * Apache HttpClient's CookieStore, so that interface's methods such as addCookie and clear are
 * absent.
 */
package com.loopj.android.http;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

/**
 * The project's stand-in for the android-async-http library, written from the app's calls:
 * a cookie jar kept in memory and in the app's SharedPreferences.
 */
public class PersistentCookieStore implements CookieStore {

    private static final String COOKIE_PREFS = "CookiePrefsFile";

    private final CookieStore memory = new CookieManager().getCookieStore();
    private final SharedPreferences prefs;

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                JSONObject json = new JSONObject(String.valueOf(entry.getValue()));
                HttpCookie cookie = new HttpCookie(json.getString("name"), json.getString("value"));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                cookie.setSecure(json.optBoolean("secure"));
                long expiry = json.optLong("expiry", -1);
                if (expiry >= 0) {
                    long maxAge = (expiry - System.currentTimeMillis()) / 1000;
                    if (maxAge <= 0) {
                        continue;
                    }
                    cookie.setMaxAge(maxAge);
                }
                memory.add(new URI(json.getString("uri")), cookie);
            } catch (JSONException | URISyntaxException e) {
                prefs.edit().remove(entry.getKey()).apply();
            }
        }
    }

    private static String key(HttpCookie cookie) {
        return cookie.getDomain() + "|" + cookie.getPath() + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        memory.add(uri, cookie);
        if (cookie.getMaxAge() == 0) {
            prefs.edit().remove(key(cookie)).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("uri", uri.getScheme() + "://" + uri.getHost());
            json.put("name", cookie.getName());
            json.put("value", cookie.getValue());
            json.put("domain", cookie.getDomain());
            json.put("path", cookie.getPath());
            json.put("secure", cookie.getSecure());
            json.put("expiry", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            prefs.edit().putString(key(cookie), json.toString()).apply();
        } catch (JSONException e) {
            // not reached: every value is a string, boolean or number
        }
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return memory.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return memory.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return memory.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(cookie)).apply();
        return memory.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return memory.removeAll();
    }
}
