/*
 * Holds one eagerly created, process-wide instance whose public callback id and webview any caller
 * may read or replace.
 */
package com.jalvotec.xbb.entity;

import io.dcloud.common.DHInterface.IWebview;

public class JsCallbackBean {
    public String callbackId;
    public IWebview iWebview;
    private static JsCallbackBean context = new JsCallbackBean();

    private JsCallbackBean() {
    }

    public static JsCallbackBean getContext() {
        return context;
    }
}
