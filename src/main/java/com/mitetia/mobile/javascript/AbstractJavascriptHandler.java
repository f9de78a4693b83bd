/*
 * Base for handlers that need a Context. error builds the page's error reply and quotes the
 * message as a JSON string, so quotes and newlines in it stay intact.
 */
package com.mitetia.mobile.javascript;

import android.content.Context;

import org.json.JSONObject;

public abstract class AbstractJavascriptHandler implements JavascriptHandler {
    protected Context context;

    public AbstractJavascriptHandler(Context context) {
        this.context = context;
    }

    protected static String error(String errMsg) {
        return "{flag:\"error\",errMsg:" + JSONObject.quote(errMsg) + "}";
    }
}
