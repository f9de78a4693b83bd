/*
 * Turns fingerprint login on. It reads the account and token from params and runs the fingerprint
 * check, and only after the check succeeds does it save both under the scene's keys and reply ok.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.mitetia.mobile.util.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开启指纹登录：验证通过后保存账号和令牌
 */
public class FingerprintLoginOpen extends AbstractFingerprintHandler {
    public FingerprintLoginOpen(Context context, int scene) {
        super(context, scene);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) throws JSONException {
        JSONObject jo = new JSONObject(params);
        // getString throws when either field is missing, so incomplete params never start a
        // fingerprint check.
        final String account = jo.getString("account");
        final String token = jo.getString("token");
        verify(callback, () -> {
            PreferencesUtils.getInstance().putString(accountKey, account);
            PreferencesUtils.getInstance().putString(tokenKey, token);
            callback.call("{flag:\"ok\"}");
        });
    }
}
