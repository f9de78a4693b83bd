/*
 * Helpers for okhttp: one wraps the app's Interceptor type as an okhttp interceptor, one logs each
 * request and its timing through a Log, and one unzips gzip bodies itself.
 */
package com.mitetia.mobile.network.builtin;

import com.mitetia.mobile.network.internal.Interceptor;
import com.mitetia.mobile.network.internal.Log;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.GzipSource;
import okio.Okio;

public final class Interceptors {

    private Interceptors() {
    }

    public static okhttp3.Interceptor generateOkHttpInterceptor(Interceptor interceptor) {
        // The method reference fits because the app's Interceptor takes the same okhttp Chain and
        // returns a Response.
        return interceptor::intercept;
    }

    /**
     * Logs each request line, then its status and time, or its failure.
     */
    public static class LogInterceptor implements okhttp3.Interceptor {
        private final Log log;

        public LogInterceptor(Log log) {
            this.log = log;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            log.d("--> " + request.method() + " " + request.url());
            long start = System.nanoTime();
            try {
                Response response = chain.proceed(request);
                // Dividing nanoseconds by 1,000,000 gives whole milliseconds, so 2,500,000 ns is
                // logged as 2ms.
                log.d("<-- " + response.code() + " " + request.url() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
                return response;
            } catch (IOException e) {
                log.e("<-- FAILED " + request.url(), e);
                // The exception is rethrown after logging, so the failure still reaches the
                // caller.
                throw e;
            }
        }
    }

    /**
     * Unzips a body sent with "Content-Encoding: gzip" and drops the headers describing the zipped form.
     */
    public static class GzipResponseInterceptor implements Interceptor {

        @Override
        public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            ResponseBody body = response.body();
            // Bodies that are absent, not gzip, or empty because of the status or the method pass
            // through unchanged.
            if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))
                    || !HttpHeaders.hasBody(response)) {
                return response;
            }
            // A length of -1 marks the unzipped size as unknown, which matches the removed
            // Content-Length header.
            return response.newBuilder()
                    .removeHeader("Content-Encoding")
                    .removeHeader("Content-Length")
                    .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(new GzipSource(body.source()))))
                    .build();
        }
    }
}
