/*
 * Stand-in for the push SDK: holds the application context and the one push service.
 */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {
    private static Context sContext;
    private static CloudPushService sService;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sService = new CloudPushService(sContext);
    }

    public static CloudPushService getCloudPushService() {
        if (sService == null) {
            throw new IllegalStateException("PushServiceFactory.init was not called");
        }
        return sService;
    }

    /** The context given to init, for the SDK's other parts. */
    public static Context getContext() {
        return sContext;
    }
}
