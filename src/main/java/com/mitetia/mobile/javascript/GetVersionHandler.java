/*
 * Replies with the app's version name, quoted as a string, and its version code, written as a bare
 * number; both are read through AppUtils.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.mitetia.mobile.util.AppUtils;

import org.json.JSONObject;

public class GetVersionHandler extends AbstractJavascriptHandler {
    public GetVersionHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, AbstractCallback callback) {
        callback.call("{flag:\"ok\",versionName:" + JSONObject.quote(AppUtils.getVersionName(context))
                + ",versionCode:" + AppUtils.getVersionCode(context) + "}");
    }
}
