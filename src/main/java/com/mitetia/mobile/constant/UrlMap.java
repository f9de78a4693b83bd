package com.mitetia.mobile.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Keys must match the request path exactly, including the leading slash.
 */
public class UrlMap {

    /**
     * Request path to the bundled asset served in its place.
     */
    public static final Map<String, String> urlMap = new HashMap<>();

    static {
        urlMap.put("/app/assets/error.html", "error.html");
    }
}
