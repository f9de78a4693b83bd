package com.mitetia.mobile.network.internal;

/**
 * Where the HTTP client writes its log lines.
 */
public interface Log {
    /**
     * Debug lines; an implementation may drop them.
     */
    void d(String message);

    /**
     * Failures; the throwable comes along for its stack trace.
     */
    void e(String message, Throwable throwable);
}
