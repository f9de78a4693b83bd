/*
 * Exposes one entry point, named fsapp, to page scripts and sends each JSON message to a handler
 * chosen by its method field, or to the handler given at construction when method is absent. The
 * constructor enables JavaScript, installs the interface and fills the handlers map, so every
 * method name a page can call is fixed there. A message is parsed on the WebView's bridge thread,
 * and its handler then runs on the UI thread with a CommonCallback built from this bridge and the
 * message's taskId. Results go back through callbackJs, which evaluates FXAPP.onSuccess in the
 * page.
 */
package com.mitetia.mobile.javascript;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.mitetia.mobile.util.MethodUtils;
import com.mitetia.mobile.view.FsWebView;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JavaScript桥接器
 */
public class JavascriptBridge {
    Activity context;
    FsWebView webView;
    JavascriptHandler handler;
    /**
     * Maps method names sent from JavaScript to their handlers and is filled once in the
     * constructor; a name registered twice keeps only the later handler.
     */
    Map<String, JavascriptHandler> handlers;//其他接口处理器

    public JavascriptBridge(Activity context,FsWebView webView, JavascriptHandler javascriptHandler) {
        this.context = context;
        this.webView = webView;
        this.handler = javascriptHandler;
        handlers = new HashMap<>();

        this.webView.getSettings().setJavaScriptEnabled(true);
        // Only methods annotated @JavascriptInterface, here postMessage, are callable from the
        // page as fsapp.postMessage(...).
        this.webView.addJavascriptInterface(this, "fsapp");

        registerHandler("back", new BackHandler(webView));
        registerHandler("getCacheSize", new GetCacheSizeHandler(context));
        registerHandler("clearCache", new ClearCacheHandler(context));
        registerHandler("getVersion", new GetVersionHandler(context));
        registerHandler("checkUpdate", new CheckUpdateHandler(context));
        registerHandler("getLocation", new LocationHandler(context));
        registerHandler("scanQRCode", new QRCodeHandler(context));
        registerHandler("downloadImg", new DownloadImgHandler(context));
        registerHandler("navigateToMiniProgram", new NavigateToMiniProgramHandler(context));
        registerHandler("getFingerprintAuthConf1", new FingerprintAuthConf(context, 1));
        registerHandler("getFingerprintAuthConf2", new FingerprintAuthConf(context, 2));
        registerHandler("getFingerprintAuthConfForQY", new FingerprintAuthConfForQY(context, 1));
        registerHandler("openFingerprintLogin1", new FingerprintLoginOpen(context, 1));
        registerHandler("openFingerprintLogin2", new FingerprintLoginOpen(context, 2));
        registerHandler("closeFingerprintLogin1", new FingerprintLoginClose(context, 1));
        registerHandler("closeFingerprintLogin2", new FingerprintLoginClose(context, 2));
        registerHandler("startFingerprintLogin1", new FingerprintLoginStart(context, 1));
        registerHandler("startFingerprintLogin2", new FingerprintLoginStart(context, 2));
        registerHandler("getDeviceId", new GetDeviceIdHandler(context));
        registerHandler("getPushToken", new RegisterTpnsHandler(context));
    }

    private void registerHandler(String method, JavascriptHandler handler) {
        handlers.put(method, handler);
    }

    public void onPause() {
        for (Map.Entry<String, JavascriptHandler> entry : handlers.entrySet()) {
            JavascriptHandler handler = entry.getValue();
            // Handlers whose class has no onPause method give null and are skipped, and an
            // exception from one handler is logged without stopping the loop over the rest.
            Method method = MethodUtils.findMethod(handler.getClass(), "onPause");
            if (method != null) {
                try {
                    method.invoke(handler);
                } catch (Exception e) {
                    Logger.e(e, "调用onPause出错!");
                }
            }
        }
    }

    //回调桥接方法
    public void callbackJs(final Integer taskId, final String content) {
        // content is inserted as raw script text, not quoted, so it must already be a valid
        // expression: taskId 7 with content {flag:"ok"} gives
        // javascript:FXAPP.onSuccess(7,{flag:"ok"});.
        final String js = String.format("javascript:FXAPP.onSuccess(%d,%s);", taskId, content);
        // Handlers can answer from SDK or background threads, so the script is always posted to
        // the UI thread before loadUrl.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 此api可在主线程中调用。
                webView.loadUrl(js);
            }
        });
    }

    @JavascriptInterface
    public void postMessage(String params) {
        try {
            JSONObject param = new JSONObject(params);
            // getInt throws when taskId is missing or not numeric, which goes to the catch below,
            // so the page gets only the toast and no reply.
            Integer taskId = param.getInt("taskId");
            String method = param.optString("method", null);
            // The whole raw JSON string is passed on, and each handler parses its own fields from
            // it.
            handleMessageFromJs(taskId, method, params);
        }catch (Exception ex){
            Logger.e(ex, "调用接口出错!");
            // postMessage runs on the WebView's bridge thread, so the toast is shown from the UI thread.
            context.runOnUiThread(() -> Toast.makeText(context,"调用接口出错！",Toast.LENGTH_LONG).show());
        }
    }

    private void handleMessageFromJs(Integer taskId, String method, String params) {
        AbstractCallback callback = new CommonCallback(this, taskId);
        JavascriptHandler handler;
        if (method != null) {
            handler = handlers.get(method);
        } else {
            handler = this.handler;
        }

        // An unknown method name is only logged, and the page gets no reply for that taskId.
        if (handler == null) {
            Logger.w("No handler for js invoke:%s", method);
        } else {
            context.runOnUiThread(new HandlerRunnable(handler, callback, params));
        }
    }

    class HandlerRunnable implements Runnable {
        private JavascriptHandler handler;
        private AbstractCallback callback;
        private String params;

        public HandlerRunnable(JavascriptHandler handler, AbstractCallback callback, String params) {
            this.handler = handler;
            this.callback = callback;
            this.params = params;
        }

        @Override
        public void run() {
            // Only exceptions thrown directly by handle are caught; these are logged, shown as a
            // toast and sent back as an error object, so the waiting taskId still gets an answer.
            try {
                handler.handle(params, callback);
            }catch (Exception ex){
                Logger.e(ex, "调用接口出错!");
                Toast.makeText(context,"调用接口出错！",Toast.LENGTH_LONG).show();
                callback.call("{flag:\"error\",errMsg:\"调用接口出错！\"}");
            }
        }
    }

}
