package com.mitetia.mobile.network.builtin;

import android.content.Context;

import java.io.File;

import okhttp3.Cache;

/**
 * HTTP response cache in the app's cache folder; null until init.
 */
public class DefaultCache {
    /**
     * 10 × 1024 × 1024 = 10,485,760 bytes; okhttp evicts older entries beyond this size.
     */
    private static final long MAX_SIZE = 10 * 1024 * 1024;
    private static Cache instance;

    public static void init(Context context) {
        instance = new Cache(new File(context.getCacheDir(), "http"), MAX_SIZE);
    }

    public static Cache getInstance() {
        return instance;
    }
}
