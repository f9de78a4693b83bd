package com.mitetia.mobile.network.internal;

import java.io.IOException;

import okhttp3.Response;

/**
 * Same shape as okhttp3.Interceptor; Interceptors.generateOkHttpInterceptor adapts it.
 */
public interface Interceptor {
    /**
     * Return chain.proceed's response or one built on it; an IOException fails the call.
     */
    Response intercept(okhttp3.Interceptor.Chain chain) throws IOException;
}
