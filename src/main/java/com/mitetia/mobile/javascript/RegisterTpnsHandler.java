/*
 * Registers the device with the push service and answers the page from the SDK's result callbacks,
 * not from handle itself: a token on success and the error message on failure.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.orhanobut.logger.Logger;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class RegisterTpnsHandler extends AbstractJavascriptHandler {

    public RegisterTpnsHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) {
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Logger.d("TPNS注册成功，设备token为：" + data);
                // The token is converted to text and quoted, so token abc gives
                // {flag:"ok",token:"abc",platform:"android"}, and a null token becomes "null".
                callback.call("{flag:\"ok\",token:"+ JSONObject.quote(String.valueOf(data)) +",platform:\"android\"}");
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Logger.d("TPNS注册失败，错误码：" + errCode + ",错误信息：" + msg);
                // Only msg reaches the page, and errCode is only logged.
                callback.call("{flag:\"error\",errMsg:"+ JSONObject.quote(String.valueOf(msg)) +"}");
            }
        });
    }
}
