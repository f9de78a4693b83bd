/*
 * Starts an external scanner through the ZXing SCAN intent. It replies with the scanned text, or
 * with cancel when the scan returns a code other than OK or no data.
 */
package com.mitetia.mobile.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import rx_activity_result2.RxActivityResult;

/**
 * 调用扫码应用扫描二维码
 */
public class QRCodeHandler extends AbstractJavascriptHandler {
    public QRCodeHandler(Context context) {
        super(context);
    }

    @Override
    public void handle(String params, final AbstractCallback callback) {
        Intent intent = new Intent("com.google.zxing.client.android.SCAN");
        // First checks that an installed app handles the intent, and replies with an error when
        // none does, rather than failing to start the scanner.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            callback.call(error("未找到扫码应用"));
            return;
        }
        // context must be an Activity, because the result is routed back through it.
        RxActivityResult.on((Activity) context)
                .startIntent(intent)
                .subscribe(result -> {
                    if (result.resultCode() == Activity.RESULT_OK && result.data() != null) {
                        String text = result.data().getStringExtra("SCAN_RESULT");
                        // String.valueOf turns a missing SCAN_RESULT extra into the text null
                        // instead of failing.
                        callback.call("{flag:\"ok\",result:" + JSONObject.quote(String.valueOf(text)) + "}");
                    } else {
                        callback.call("{flag:\"cancel\"}");
                    }
                });
    }
}
