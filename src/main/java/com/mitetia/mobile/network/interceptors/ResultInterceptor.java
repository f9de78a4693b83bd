package com.mitetia.mobile.network.interceptors;

import com.mitetia.mobile.network.internal.Interceptor;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Response;

/**
 * Turns an HTTP error status (400 and up) into an exception naming it.
 */
public class ResultInterceptor implements Interceptor {

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Only 400 and above fail; lower codes are returned unchanged.
        if (response.code() >= 400) {
            // Closed here because the caller never sees this response, which would otherwise hold
            // its connection.
            response.close();
            // A ProtocolException keeps okhttp from retrying the request on another route.
            throw new ProtocolException("HTTP " + response.code());
        }
        return response;
    }
}
