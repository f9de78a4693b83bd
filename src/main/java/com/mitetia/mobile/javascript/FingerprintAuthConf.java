/*
 * Replies with whether this device can use fingerprints and whether fingerprint login is open,
 * which here means that both an account and a token are saved for the scene.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import org.json.JSONException;

/**
 * 指纹配置：是否支持指纹、是否已开启指纹登录
 */
public class FingerprintAuthConf extends AbstractFingerprintHandler {
    public FingerprintAuthConf(Context context, int scene) {
        super(context, scene);
    }

    @Override
    public void handle(String params, AbstractCallback callback) throws JSONException {
        callback.call("{flag:\"ok\",support:" + isSupport() + ",open:" + isOpen(params) + "}");
    }

    /**
     * params is not read here; it is passed so that a subclass can use it.
     */
    protected boolean isOpen(String params) throws JSONException {
        return get(accountKey) != null && get(tokenKey) != null;
    }
}
