/*
 * Stand-in for the WeChat SDK: a share to a chat or to the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return 2;
        }

        /**
         * A null message throws here, whereas WeChat's SDK refuses such a request and sendReq
         * returns false.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("wx_scene", scene);
            bundle.putString("wx_title", message.title);
            bundle.putString("wx_description", message.description);
            bundle.putByteArray("wx_thumb", message.thumbData);
            message.mediaObject.serialize(bundle);
        }
    }
}
