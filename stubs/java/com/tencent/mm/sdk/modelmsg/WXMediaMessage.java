/*
 * Stand-in for the WeChat SDK: the shared content and its thumbnail.
 */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    public interface IMediaObject {
        void serialize(Bundle bundle);
    }
}
