/*
 * Keeps one eagerly created, process-wide instance holding callback ids and webviews for push
 * messages and for notification clicks, which callers set and read directly.
 */
package com.jalvotec.xbb.push;

import io.dcloud.common.DHInterface.IWebview;

public class PushContext {
    public String pushMessageCallBackId;
    public String pushNoticeClickCallBackId;
    public IWebview pushMessageCallBackWebView;
    public IWebview pushNoticeClickCallBackWebView;
    private static PushContext pushContext = new PushContext();

    private PushContext() {
    }

    public static PushContext getPushContext() {
        return pushContext;
    }
}
