/*
 * Single-method callback through which a handler sends its result string back to the page.
 */
package com.mitetia.mobile.javascript;

/**
 * 接口的回调，content为回给页面的JS对象
 */
public abstract class AbstractCallback {
    public abstract void call(String content);
}
