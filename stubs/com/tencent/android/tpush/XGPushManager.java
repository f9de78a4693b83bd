// Stand-in for the Tencent TPNS push SDK, which no registry serves: only the members this app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    /**
     * Answers with this device's token, made on the first call and kept for later ones.
     */
    public static synchronized void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = XGPushConfig.prefs(context);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        // Calls back at once with a local token. The real SDK answers asynchronously, after
        // reaching its server.
        callback.onSuccess(token, 0);
    }
}
