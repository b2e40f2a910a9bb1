/*
 * Stand-in for the WeChat SDK: a request goes to the WeChat app (package com.tencent.mm) as an
 * intent with the request's fields as extras; WeChat answers by starting the app's
 * wxapi.WXEntryActivity with the reply's fields ("wx_type", "wx_err_code", "wx_code", …).
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

class WXApiImpl implements com.tencent.mm.opensdk.openapi.IWXAPI {
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    static final String ACTION_REQUEST = "com.tencent.mm.action.SDK_REQUEST";
    private final Context context;
    private final String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        // Unlike the real SDK, this only checks that WeChat is installed, not that its version
        // supports the API.
        return isWXAppInstalled();
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        Bundle extras = new Bundle();
        req.toBundle(extras);
        Intent intent = new Intent(ACTION_REQUEST).setPackage(WECHAT_PACKAGE).putExtras(extras)
                .putExtra("wx_app_id", appId)
                .putExtra("wx_caller", context.getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only login replies reach the handler here, whereas the real SDK also delivers other
        // replies, such as a share's reply.
        if (extras == null || extras.getInt("wx_type") != SendAuth.TYPE) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.fromBundle(extras);
        handler.onResp(resp);
        return true;
    }
}
