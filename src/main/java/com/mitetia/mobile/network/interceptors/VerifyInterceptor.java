/*
 * Checks for a connected network through ConnectivityManager before each request and throws an
 * IOException when there is none. When FsApplication has no instance yet, the check is skipped and
 * the request proceeds.
 */
package com.mitetia.mobile.network.interceptors;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mitetia.mobile.activity.FsApplication;
import com.mitetia.mobile.network.internal.Interceptor;

import java.io.IOException;

import okhttp3.Response;

/**
 * Fails a request at once when the device has no active network (not checked before the app starts).
 */
public class VerifyInterceptor implements Interceptor {

    @Override
    public Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {
        Context context = FsApplication.getInstance();
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                // Call treats this like any other failure, and DefaultErrorHandler reports it
                // under the general kind.
                throw new IOException("网络不可用");
            }
        }
        return chain.proceed(chain.request());
    }
}
