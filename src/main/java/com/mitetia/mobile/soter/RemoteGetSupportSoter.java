/*
 * Answers the Soter wrapper's support question with a blocking GET to the app server's
 * /soter/support endpoint, passing the device model and reading a boolean "support" field from the
 * reply.
 */
package com.mitetia.mobile.soter;

import android.os.Build;

import com.mitetia.mobile.network.FsClient;
import com.mitetia.mobile.network.Response;
import com.tencent.soter.wrapper.wrap_net.IWrapGetSupportNet;

import java.net.URLEncoder;

/**
 * Asks the app server whether this device model supports Soter.
 */
public class RemoteGetSupportSoter implements IWrapGetSupportNet {

    static class SupportResult {
        boolean support;
    }

    @Override
    public boolean isSupport() {
        try {
            // Build.MODEL is URL-encoded so spaces or symbols in a model name stay a single query
            // value; execute() blocks the calling thread.
            Response<SupportResult> response = FsClient.getInstance()
                    .url("/soter/support?model=" + URLEncoder.encode(Build.MODEL, "UTF-8"))
                    .get().makeCall(SupportResult.class).execute();
            // A failed status, a null result or any exception all count as not supported.
            return response.isSuccess() && response.getResult() != null && response.getResult().support;
        } catch (Exception e) {
            return false;
        }
    }
}
