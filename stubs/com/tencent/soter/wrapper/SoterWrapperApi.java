// Stand-in for the Tencent Soter SDK, which no registry serves: only the members this app calls.
package com.tencent.soter.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

public class SoterWrapperApi {

    /**
     * Answers on a background thread started from the main looper, so after Application.onCreate:
     * success when the device has fingerprint hardware and the hook says its model is supported.
     */
    public static void init(Context context, final SoterProcessCallback<SoterProcessNoExtResult> callback,
                            final InitializeParam param) {
        new Handler(Looper.getMainLooper()).post(() -> new Thread(() -> {
            SoterProcessNoExtResult result;
            if (!FingerprintManagerCompat.from(context).isHardwareDetected()) {
                result = new SoterProcessNoExtResult(2, "no fingerprint hardware");
            } else if (!param.getGetSupportNetWrapper().isSupport()) {
                result = new SoterProcessNoExtResult(2, "device model not supported");
            } else {
                result = new SoterProcessNoExtResult(0, "ok");
            }
            callback.onResult(result);
        }, "soter-init").start());
    }
}
