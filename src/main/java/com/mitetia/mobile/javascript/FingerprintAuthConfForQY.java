/*
 * Makes the open check stricter: the saved account must also equal the page's account, so a login
 * saved for another user reports as closed.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同FingerprintAuthConf，但仅当页面的account是保存的账号时才算已开启
 */
public class FingerprintAuthConfForQY extends FingerprintAuthConf {
    public FingerprintAuthConfForQY(Context context, int scene) {
        super(context, scene);
    }

    @Override
    protected boolean isOpen(String params) throws JSONException {
        // super.isOpen runs first, so get(accountKey) is non-null when equals is called.
        return super.isOpen(params) && get(accountKey).equals(new JSONObject(params).optString("account"));
    }
}
