/*
 * Receives WeChat's reply by handing the launching intent to the SDK, then finishes at once so the
 * screen does not stay up. Only a successful login answer, error code 0, reaches the page. It does
 * so only when JsCallbackBean holds both a callback id and a webview. All other replies are
 * dropped.
 */
package com.jalvotec.xbb.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jalvotec.xbb.entity.JsCallbackBean;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.dcloud.common.util.JSUtil;

/**
 * WeChat starts this screen with its reply; a login's code goes to the page's wxlogin callback.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, true).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        JsCallbackBean callback = JsCallbackBean.getContext();
        if (resp instanceof SendAuth.Resp && resp.errCode == 0
                && callback.callbackId != null && callback.iWebview != null) {
            JSUtil.execCallback(callback.iWebview, callback.callbackId, ((SendAuth.Resp) resp).code, JSUtil.OK, false);
        }
    }
}
