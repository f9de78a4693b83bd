/*
 * A single shared cookie jar for okhttp. Cookies live in a map keyed by domain, path and name.
 * Once init has supplied SharedPreferences, every save and removal is copied there as the cookie's
 * header string. init reloads that store by parsing each saved string against an https url for the
 * domain taken from the key. Saving drops expired cookies, loading returns only unexpired cookies
 * that match the url, and every access locks the single instance.
 */
package com.mitetia.mobile.network.builtin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Cookie jar kept in SharedPreferences, one entry per cookie keyed by domain, path and name;
 * in memory only until init.
 */
public class DefaultCookieJar implements CookieJar {
    private static final DefaultCookieJar instance = new DefaultCookieJar();
    /**
     * LinkedHashMap keeps insertion order, so loads list cookies in the order in which they were
     * first stored.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();
    private SharedPreferences preferences;

    public static DefaultCookieJar getInstance() {
        return instance;
    }

    public static void init(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("cookies", Context.MODE_PRIVATE);
        synchronized (instance) {
            instance.preferences = preferences;
            instance.cookies.clear();
            for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
                String key = entry.getKey();
                // For the key example.com/;sid, this takes example.com as the domain.
                String domain = key.substring(0, key.indexOf('/'));
                HttpUrl url = new HttpUrl.Builder().scheme("https").host(domain).build();
                Cookie cookie = Cookie.parse(url, String.valueOf(entry.getValue()));
                // Saved entries that no longer parse are skipped.
                if (cookie != null) instance.cookies.put(key, cookie);
            }
        }
    }

    // The path always starts with '/', so the domain is what comes before the first '/'.
    private static String key(Cookie cookie) {
        return cookie.domain() + cookie.path() + ";" + cookie.name();
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        SharedPreferences.Editor editor = preferences == null ? null : preferences.edit();
        long now = System.currentTimeMillis();
        for (Cookie cookie : list) {
            if (cookie == null) continue;
            String key = key(cookie);
            // Servers remove a cookie by sending it with a past expiry, so such a cookie is
            // dropped from memory and from storage.
            if (cookie.expiresAt() > now) {
                cookies.put(key, cookie);
                if (editor != null) editor.putString(key, cookie.toString());
            } else {
                cookies.remove(key);
                if (editor != null) editor.remove(key);
            }
        }
        if (editor != null) editor.apply();
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Cookie cookie : cookies.values()) {
            if (cookie.expiresAt() > now && cookie.matches(url)) result.add(cookie);
        }
        return result;
    }
}
