/*
 * Stand-in for the WeChat SDK: WeChat's reply, read from the intent extras it starts the app with.
 */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public int errCode;
    public String transaction;

    public abstract int getType();

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt("wx_err_code");
        transaction = bundle.getString("wx_transaction");
    }
}
