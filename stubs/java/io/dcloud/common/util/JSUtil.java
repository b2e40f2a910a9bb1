/*
 * Stand-in for the HTML5 runtime (io.dcloud): hands results to the page's callbacks.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    /** message is a String, a number, a JSONObject or a JSONArray. */
    public static void execCallback(IWebview webview, String callbackId, Object message, int status, boolean keepCallback) {
        String value = message instanceof JSONObject || message instanceof JSONArray || message instanceof Number
                ? String.valueOf(message) : JSONObject.quote(String.valueOf(message));
        webview.executeScript("javascript:plusCallback(" + JSONObject.quote(callbackId) + "," + value + ","
                + status + "," + keepCallback + ")");
    }

    /** The string as a JavaScript string literal. */
    public static String wrapJsVar(String value) {
        return JSONObject.quote(value);
    }
}
