/*
 * Contract for one operation the page can call. Results go back through the callback, and
 * exceptions are thrown to the caller.
 */
package com.mitetia.mobile.javascript;

/**
 * 处理页面通过fsapp.postMessage调用的一个接口
 */
public interface JavascriptHandler {
    void handle(String params, AbstractCallback callback) throws Exception;
}
