package com.mitetia.mobile.network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient whose connection pool and dispatcher every FsClient shares.
 */
public final class OkClient {
    private static final OkHttpClient instance = new OkHttpClient();

    private OkClient() {
    }

    public static OkHttpClient getInstance() {
        return instance;
    }

    public static OkHttpClient.Builder newBuilder() {
        return instance.newBuilder();
    }
}
