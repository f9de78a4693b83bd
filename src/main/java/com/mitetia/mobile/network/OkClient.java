package com.mitetia.mobile.network;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient whose connection pool and dispatcher every FsClient shares.
 */
public final class OkClient {
    private static OkHttpClient instance = new OkHttpClient();

    private OkClient() {
    }

    public static OkHttpClient getInstance() {
        return instance;
    }

    /**
     * Builders derived here share the current instance's connection pool and dispatcher.
     */
    public static OkHttpClient.Builder newBuilder() {
        return instance.newBuilder();
    }

    /**
     * Replaces the shared client with one made by newBuilder, which keeps its pool and dispatcher;
     * FsClients built afterwards start from it.
     */
    static void setInstance(OkHttpClient client) {
        instance = client;
    }
}
