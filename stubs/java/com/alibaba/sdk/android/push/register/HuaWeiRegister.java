/*
 * Stand-in for the push SDK's Huawei channel. Phone makers' channels can't be had here; pushes
 * come through the main channel only.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.i("HuaWeiRegister", "Huawei channel not available");
    }
}
