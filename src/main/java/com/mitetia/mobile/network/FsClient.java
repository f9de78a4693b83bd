/*
 * Builds and holds the app's shared HTTP client, a single instance created when the class loads
 * with a base URL, logging, cache, cookie jar, a 30-second connect timeout, error handler,
 * converter, interceptors, SSL socket factory and hostname verifier. Builder wraps an
 * OkHttpClient.Builder, so most settings go straight into the underlying client, while base URL,
 * converter, log interceptor and error handler are kept beside it. url() resolves a path against
 * the base URL and returns a Call.Builder carrying the client, converter and error handler.
 * newBuilder copies an existing FsClient, so a variant can be built without changing it.
 */
package com.mitetia.mobile.network;

import com.mitetia.mobile.network.builtin.DefaultCache;
import com.mitetia.mobile.network.builtin.DefaultConverter;
import com.mitetia.mobile.network.builtin.DefaultCookieJar;
import com.mitetia.mobile.network.builtin.DefaultErrorHandler;
import com.mitetia.mobile.network.builtin.DefaultLog;
import com.mitetia.mobile.network.builtin.Interceptors;
import com.mitetia.mobile.network.interceptors.ResultInterceptor;
import com.mitetia.mobile.network.interceptors.VerifyInterceptor;
import com.mitetia.mobile.network.internal.Converter;
import com.mitetia.mobile.network.internal.ErrorHandler;
import com.mitetia.mobile.network.internal.Interceptor;
import com.mitetia.mobile.network.internal.Log;

import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.Cache;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public class FsClient {
    private OkHttpClient client;
    private Converter converter;
    private String baseUrl;
    private Interceptors.LogInterceptor logInterceptor;
    private ErrorHandler errorHandler;

    /**
     * Application interceptors run in list order, and setLog puts the log interceptor at index 0,
     * ahead of VerifyInterceptor; ResultInterceptor then the gzip interceptor run for each network
     * request.
     */
    private static FsClient instance = new FsClient.Builder()
            .setBaseUrl("https://etax.beijing.chinatax.gov.cn/app")
            .setLog(DefaultLog.getInstance())
            .setCache(DefaultCache.getInstance())
            .cookieJar(DefaultCookieJar.getInstance())
            .setConnectionTimeOut(30, TimeUnit.SECONDS)
            .setErrorHandler(new DefaultErrorHandler())
            .setConverter(new DefaultConverter())
            .addInterceptor(new VerifyInterceptor())
            .addNetworkInterceptor(new ResultInterceptor())
            .addNetworkInterceptor(new Interceptors.GzipResponseInterceptor())
            .sslSocketFactory(SSLSocketClient.getSSLSocketFactory())
            .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
            .build();

    public static FsClient getInstance() {
        return instance;
    }

    /**
     * The OkHttpClient is built once here, so later changes to the same Builder do not reach this
     * instance.
     */
    private FsClient(Builder builder) {
        this.baseUrl = builder.baseUrl;
        this.client = builder.clientBuilder.build();
        this.converter = builder.converter;
        this.logInterceptor = builder.logInterceptor;
        this.errorHandler = builder.errorHandler;
    }

    /**
     * Replaces OkClient's instance with one that has the interceptor added; FsClient objects
     * already built keep their own OkHttpClient and do not see it.
     */
    public static void addCommonInterceptor(Interceptor interceptor) {
        OkClient.setInstance(OkClient.newBuilder().addInterceptor(Interceptors.generateOkHttpInterceptor(interceptor)).build());
    }

    public static void addCommonNetworkInterceptor(Interceptor interceptor) {
        OkClient.setInstance(OkClient.newBuilder().addNetworkInterceptor(Interceptors.generateOkHttpInterceptor(interceptor)).build());
    }

    public OkHttpClient client() {
        return client;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * A null converter is ignored; otherwise the shared instance is changed in place, which
     * affects every later url() call on it.
     */
    public FsClient setConverter(Converter interceptor) {
        if (interceptor != null) converter = interceptor;
        return this;
    }

    public Call.Builder url(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = this.baseUrl + url;
        }
        return new Call.Builder(client, url, converter, errorHandler);
    }

    public static class Builder {
        private String baseUrl;
        private OkHttpClient.Builder clientBuilder;
        private Converter converter;
        private Interceptors.LogInterceptor logInterceptor;
        private ErrorHandler errorHandler;

        public Builder() {
            clientBuilder = OkClient.newBuilder();
        }

        /**
         * The copied clientBuilder starts from the existing client's configuration, interceptors
         * included, and adding to it leaves the original client unchanged.
         */
        Builder(FsClient client) {
            baseUrl = client.baseUrl;
            clientBuilder = client.client.newBuilder();
            converter = client.converter;
            logInterceptor = client.logInterceptor;
            errorHandler = client.errorHandler;
        }

        /**
         * Sets only the client; build() supplies a DefaultConverter, and baseUrl and errorHandler
         * stay null unless set.
         */
        public Builder(OkHttpClient client) {
            clientBuilder = client.newBuilder();
        }

        public Builder addInterceptor(Interceptor interceptor) {
            // Each app-level Interceptor is adapted to an OkHttp interceptor before it is added.
            clientBuilder.interceptors().add(Interceptors.generateOkHttpInterceptor(interceptor));
            return this;
        }

        public Builder addNetworkInterceptor(Interceptor interceptor) {
            clientBuilder.networkInterceptors().add(Interceptors.generateOkHttpInterceptor(interceptor));
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory sslSocketFactory) {
            clientBuilder.sslSocketFactory(sslSocketFactory);
            return this;
        }

        public Builder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            clientBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        public FsClient build() {
            // The converter is the only setting given a default here.
            if (converter == null){
                converter = new DefaultConverter();
            }
            return new FsClient(this);
        }

        public Builder setBaseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder cookieJar(CookieJar cookieJar) {
            clientBuilder.cookieJar(cookieJar);
            return this;
        }

        public Builder setCache(Cache cache) {
            clientBuilder.cache(cache);
            return this;
        }

        public Builder setConnectionTimeOut(long timeout, TimeUnit timeUnit) {
            clientBuilder.connectTimeout(timeout, timeUnit);
            return this;
        }

        public Builder setConverter(Converter converter) {
            this.converter = converter;
            return this;
        }

        public Builder setErrorHandler(ErrorHandler errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        public Builder setLog(Log log) {
            // interceptors() is the builder's live list, and the previous log interceptor is
            // removed first, so calling setLog twice still leaves a single log interceptor, always
            // first.
            List<okhttp3.Interceptor> interceptors = clientBuilder.interceptors();
            interceptors.remove(logInterceptor);
            logInterceptor = new Interceptors.LogInterceptor(log);
            interceptors.add(0,logInterceptor);
            return this;
        }

    }
}
