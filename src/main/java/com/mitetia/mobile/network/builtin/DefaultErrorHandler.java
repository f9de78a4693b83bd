/*
 * Turns a failure into a message that names its kind (connection, timeout, parse or general)
 * followed by the exception's message.
 */
package com.mitetia.mobile.network.builtin;

import com.google.gson.JsonParseException;
import com.mitetia.mobile.network.internal.ErrorHandler;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * Names the kind of failure, followed by the exception's own message (e.g. "HTTP 404").
 */
public class DefaultErrorHandler implements ErrorHandler {

    @Override
    public String handle(Throwable throwable) {
        String kind;
        // A ProtocolException such as HTTP 404 matches none of these types and gets the general
        // kind, and a null message prints as null.
        if (throwable instanceof ConnectException || throwable instanceof UnknownHostException) {
            kind = "无法连接服务器";
        } else if (throwable instanceof SocketTimeoutException) {
            kind = "连接超时";
        } else if (throwable instanceof JsonParseException) {
            kind = "数据解析失败";
        } else {
            kind = "请求失败";
        }
        return kind + ": " + throwable.getMessage();
    }
}
