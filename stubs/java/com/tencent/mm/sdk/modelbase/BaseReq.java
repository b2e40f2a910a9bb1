/*
 * Stand-in for the WeChat SDK: a request to WeChat, carried to it as intent extras.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt("wx_type", getType());
        bundle.putString("wx_transaction", transaction);
    }
}
