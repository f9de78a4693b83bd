/*
 * A Call pairs a Builder's request settings with a target class. execute runs the request on the
 * calling thread, converts the body text with the builder's converter and wraps the result in a
 * Response. Any exception, whether from the network, an interceptor or the converter, becomes a
 * Response with a null result and an error string. That string comes from the ErrorHandler, or is
 * the exception's text when no handler is set.
 */
package com.mitetia.mobile.network;

import com.mitetia.mobile.network.internal.Converter;
import com.mitetia.mobile.network.internal.ErrorHandler;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * One request whose body is converted to {@code T}; failures go through the error handler.
 */
public class Call<T> {
    private final Builder builder;
    private final Class<T> type;

    private Call(Builder builder, Class<T> type) {
        this.builder = builder;
        this.type = type;
    }

    /**
     * Runs the request on the calling thread.
     */
    public Response<T> execute() {
        try {
            // The url is applied to the Builder's shared Request.Builder on every execute, so each
            // Call made from one Builder uses the same method and url.
            Request request = builder.request.url(builder.url).build();
            try (okhttp3.Response response = builder.client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A missing body is converted as an empty string rather than failing.
                return new Response<>(builder.converter.convert(body == null ? "" : body.string(), type), null);
            }
        } catch (Exception e) {
            ErrorHandler handler = builder.errorHandler;
            return new Response<>(null, handler == null ? String.valueOf(e) : handler.handle(e));
        }
    }

    public static class Builder {
        private final OkHttpClient client;
        private final String url;
        private final Converter converter;
        private final ErrorHandler errorHandler;
        private final Request.Builder request = new Request.Builder();

        public Builder(OkHttpClient client, String url, Converter converter, ErrorHandler errorHandler) {
            this.client = client;
            this.url = url;
            this.converter = converter;
            this.errorHandler = errorHandler;
        }

        public Builder get() {
            request.get();
            return this;
        }

        public <T> Call<T> makeCall(Class<T> type) {
            return new Call<>(this, type);
        }
    }
}
