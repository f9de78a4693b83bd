package com.mitetia.mobile.network.builtin;

import com.google.gson.Gson;
import com.mitetia.mobile.network.internal.Converter;

/**
 * Reads a JSON body into the asked class with Gson.
 */
public class DefaultConverter implements Converter {
    private final Gson gson = new Gson();

    @Override
    public <T> T convert(String body, Class<T> type) {
        // Malformed JSON throws a JsonParseException subclass; a null or empty body gives null.
        return gson.fromJson(body, type);
    }
}
