/*
 * Steps the web view back one page when its history allows, and replies ok either way, even when
 * there was no page to go back to.
 */
package com.mitetia.mobile.javascript;

import com.mitetia.mobile.view.FsWebView;

/**
 * 网页后退一页
 */
public class BackHandler implements JavascriptHandler {
    private FsWebView webView;

    public BackHandler(FsWebView webView) {
        this.webView = webView;
    }

    @Override
    public void handle(String params, AbstractCallback callback) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        callback.call("{flag:\"ok\"}");
    }
}
