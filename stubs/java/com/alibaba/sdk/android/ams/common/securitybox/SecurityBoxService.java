/*
 * Stand-in for the push SDK's security box: the app key from the manifest's
 * "com.alibaba.app.appkey" meta-data, and this install's device id.
 */
package com.alibaba.sdk.android.ams.common.securitybox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class SecurityBoxService {
    private final Context context;

    SecurityBoxService(Context context) {
        this.context = context;
    }

    public String getAppKey() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("com.alibaba.app.appkey");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String getMpsDeviceId() {
        return PushServiceFactory.getCloudPushService().getDeviceId();
    }
}
