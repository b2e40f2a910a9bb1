/*
 * Stand-in for the WeChat open SDK: opens a mini program in WeChat.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    /**
     * Unlike WeChat's SDK, this stub never checks userName or miniprogramType before sending.
     */
    public static class Req extends BaseReq {
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return 19;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("wx_username", userName);
            bundle.putString("wx_path", path);
            bundle.putInt("wx_miniprogram_type", miniprogramType);
        }
    }
}
