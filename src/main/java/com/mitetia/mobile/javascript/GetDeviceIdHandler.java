/*
 * Replies with the device's ANDROID_ID. When that is empty, it falls back to a random UUID that is
 * created the first time it is needed and kept in preferences under device_id, so later calls
 * return the same value.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.mitetia.mobile.util.PreferencesUtils;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 设备ID：ANDROID_ID，取不到时用生成一次并保存的ID
 */
public class GetDeviceIdHandler extends AbstractJavascriptHandler {
    public GetDeviceIdHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, AbstractCallback callback) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            PreferencesUtils preferences = PreferencesUtils.getInstance();
            id = preferences.getString("device_id", null);
            // Only the first call without an ANDROID_ID generates an id; later calls read back the
            // saved one.
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.putString("device_id", id);
            }
        }
        callback.call("{flag:\"ok\",deviceId:" + JSONObject.quote(id) + "}");
    }
}
