package com.mitetia.mobile.network.internal;

/**
 * Turns a failed call's exception into a message that can be shown or logged.
 */
public interface ErrorHandler {
    /**
     * Takes any Throwable, not only network ones; the result is a ready message.
     */
    String handle(Throwable throwable);
}
