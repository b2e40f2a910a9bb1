/*
 * Stand-in for the push SDK's Xiaomi channel. Phone makers' channels can't be had here; pushes
 * come through the main channel only.
 */
package com.alibaba.sdk.android.push.register;

import android.content.Context;
import android.util.Log;

public class MiPushRegister {
    public static void register(Context context, String appId, String appKey) {
        Log.i("MiPushRegister", "Xiaomi channel not available, appId " + appId);
    }
}
