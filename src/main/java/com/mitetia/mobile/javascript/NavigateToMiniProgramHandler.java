/*
 * Opens a mini program page through the WeChat open SDK, using the path field the page sends. Each
 * construction stores itself in a static field, so getInstance returns the most recently created
 * handler and throws until one exists. handle sends only the launch request, and no result is
 * passed back to the page from here.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class NavigateToMiniProgramHandler extends AbstractJavascriptHandler {

    private static NavigateToMiniProgramHandler instance;

    public NavigateToMiniProgramHandler(Context context) {
        super(context);
        instance=this;
    }

    public static NavigateToMiniProgramHandler getInstance() {
        if (instance==null) {
            throw new NullPointerException("NavigateToMiniProgramHandler() should be called first");
        }
        return instance;
    }

    @Override
    public void handle(final String params, final AbstractCallback callback) throws JSONException {
        JSONObject jo = new JSONObject(params);
        // getString throws JSONException when path is missing, and the bridge's runnable catches
        // it and answers the page with an error.
        final String path = jo.getString("path");
        String appId = "YOUR_WECHAT_APP_ID";
        String originalId = "YOUR_MINI_PROGRAM_ORIGINAL_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this.context, appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;//填小程序原始id
        req.path = path;//填小程序页面路径
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPROGRAM_TYPE_TEST;
        // callback is never called in this method, so this task gets no reply from handle.
        api.sendReq(req);
    }

    public void callback(String extraData) {
    }
}
