/*
 * Performs fingerprint login. When both an account and a token are saved for the scene, it runs
 * the fingerprint check and returns them to the page after success; when either is missing, it
 * replies with an error at once.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import org.json.JSONObject;

/**
 * 指纹登录：验证通过后回给页面保存的账号和令牌
 */
public class FingerprintLoginStart extends AbstractFingerprintHandler {
    public FingerprintLoginStart(Context context, int scene) {
        super(context, scene);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) {
        // Both values are read before the check, so the reply carries them as they were when it
        // started.
        final String account = get(accountKey);
        final String token = get(tokenKey);
        if (account == null || token == null) {
            callback.call(error("未开启指纹登录"));
            return;
        }
        verify(callback, () -> callback.call("{flag:\"ok\",account:" + JSONObject.quote(account)
                + ",token:" + JSONObject.quote(token) + "}"));
    }
}
