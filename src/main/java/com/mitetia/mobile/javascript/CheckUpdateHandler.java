/*
 * Asks UpdateCenter to check for an update. When its callback fires, the handler replies with the
 * server's version name, code, message and force flag as one page object.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.mitetia.mobile.update.UpdateCenter;
import com.mitetia.mobile.update.UpdateInfo;

import org.json.JSONObject;

/**
 * 检查更新，回给页面服务器上的版本信息（检查失败时不回调）
 */
public class CheckUpdateHandler extends AbstractJavascriptHandler {
    public CheckUpdateHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) {
        UpdateCenter.getInstance(context).checkUpdate(new UpdateCenter.CheckUpdateCallback() {
            @Override
            public void onFinish(UpdateInfo info) {
                // Name and message are quoted as JSON strings, while code and force are written
                // bare, so the page receives them as a number and a boolean.
                callback.call("{flag:\"ok\",versionName:" + JSONObject.quote(info.getVersionName())
                        + ",versionCode:" + info.getVersionCode()
                        + ",updateMessage:" + JSONObject.quote(info.getUpdateMessage())
                        + ",force:" + info.isForce() + "}");
            }
        });
    }
}
