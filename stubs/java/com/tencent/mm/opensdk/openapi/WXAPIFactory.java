/*
 * Stand-in for the WeChat open SDK: makes the handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, String appId) {
        return (IWXAPI) com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(context, appId, true);
    }
}
