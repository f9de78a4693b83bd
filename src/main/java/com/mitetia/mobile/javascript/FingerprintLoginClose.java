/*
 * Turns fingerprint login off for the scene by deleting the saved account and token. No
 * fingerprint check is needed, and it replies ok even when nothing was saved.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.mitetia.mobile.util.PreferencesUtils;

/**
 * 关闭指纹登录：删除保存的账号和令牌
 */
public class FingerprintLoginClose extends AbstractFingerprintHandler {
    public FingerprintLoginClose(Context context, int scene) {
        super(context, scene);
    }

    @Override
    public void handle(String params, AbstractCallback callback) {
        PreferencesUtils.getInstance().remove(accountKey);
        PreferencesUtils.getInstance().remove(tokenKey);
        callback.call("{flag:\"ok\"}");
    }
}
