package com.mitetia.mobile.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds app-wide lookup tables filled once when the class loads.
 */
public class Constants {

    /**
     * Deep-link host to the base URL its path is loaded under.
     */
    public static final Map<String, String> hostMap = new HashMap<>();

    static {
        hostMap.put("portal", "https://portal.example");
    }
}
