/*
 * A single Log: debug lines go to Logger only when init found the app debuggable, while error
 * lines are always logged.
 */
package com.mitetia.mobile.network.builtin;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.mitetia.mobile.network.internal.Log;
import com.orhanobut.logger.Logger;

/**
 * Writes through the app's Logger; debug lines only in a debuggable build (off until init).
 */
public class DefaultLog implements Log {
    private static final DefaultLog instance = new DefaultLog();
    /**
     * volatile, so a value set by init is seen by logging calls on other threads.
     */
    private volatile boolean debug;

    public static void init(Context context) {
        instance.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static DefaultLog getInstance() {
        return instance;
    }

    @Override
    public void d(String message) {
        if (debug) Logger.d(message);
    }

    @Override
    public void e(String message, Throwable throwable) {
        Logger.e(throwable, message);
    }
}
