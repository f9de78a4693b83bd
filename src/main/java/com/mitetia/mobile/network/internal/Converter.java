package com.mitetia.mobile.network.internal;

/**
 * Turns a response body into an object of the asked class.
 */
public interface Converter {
    <T> T convert(String body, Class<T> type);
}
