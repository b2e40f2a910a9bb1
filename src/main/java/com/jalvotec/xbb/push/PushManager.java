/*
 * Wraps the Alibaba Cloud push service in static helpers. registerCloudPushService initialises
 * PushServiceFactory, sets the notification icon, registers the device and then adds the Xiaomi
 * and Huawei channels. The other methods fetch the service from that same factory. Account and
 * alias calls run asynchronously, and their results are either logged or passed to an optional
 * callback.
 */
package com.jalvotec.xbb.push;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.jalvotec.xbb.R;

/**
 * 阿里推送注册管理类
 */
public class PushManager {

    private static final String TAG = "PushManager";

    public static void registerCloudPushService(final Context context) {

        PushServiceFactory.init(context);
        CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.setNotificationSmallIcon(R.drawable.app_small_icon);
        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // The device id is read inside the success callback, after registration has
                // finished.
                Log.e("receiver", "init cloudchannel success" + getDeviceId());

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        // Neither vendor registration waits for the cloud channel result; both start right after
        // its request is sent.
        MiPushRegister.register(context, "MIPUSH_APP_ID", "MIPUSH_APP_KEY"); // 初始化小米辅助推送
        HuaWeiRegister.register(context); // 接入华为辅助推送

    }

    /**
     * Asks the factory on every call; nothing is cached here.
     */
    private static CloudPushService getCloudPushService() {
        return PushServiceFactory.getCloudPushService();
    }

    public static String getDeviceId() {
        return PushManager.getCloudPushService().getDeviceId();
    }

    /**
     * Success is ignored; only a failure is logged.
     */
    public static void bindAccount(String uid) {
        getCloudPushService().bindAccount(uid, new CommonCallback() {

            @Override
            public void onSuccess(String s) {
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "bindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Unbinding runs first, and only on its success are the aliases listed and removed. The list
     * arrives as one comma-separated string, so "a,b" removes a and b. Each removal has no
     * callback, and a failed listing is ignored.
     */
    public static void unBindAccount() {
        final CloudPushService cloudPushService = getCloudPushService();

        cloudPushService.unbindAccount(new CommonCallback() {

            @Override
            public void onSuccess(String s) {
                cloudPushService.listAliases(new CommonCallback() {

                    @Override
                    public void onSuccess(String s) {
                        if (s == null || s.isEmpty()) {
                            return;
                        }
                        String[] split = s.split(",");
                        if (split == null || split.length == 0) {
                            return;
                        }
                        for (String alias : split) {
                            removeAlias(alias, null);
                        }
                    }

                    @Override
                    public void onFailed(String s, String s1) {

                    }
                });
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("receiver", "bindAccount failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * Forwards the service result to commonCallback; null is allowed and drops the result.
     */
    public static void addAlias(String alias, final CommonCallback commonCallback) {

        getCloudPushService().addAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                if (commonCallback != null) {
                    commonCallback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                if (commonCallback != null) {
                    commonCallback.onFailed(s, s1);
                }
            }
        });
    }


    /**
     * Forwards the result in the same way as addAlias; unBindAccount calls it with null.
     */
    public static void removeAlias(String alias, final CommonCallback commonCallback) {
        getCloudPushService().removeAlias(alias, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                if (commonCallback != null) {
                    commonCallback.onSuccess(s);
                }
            }

            @Override
            public void onFailed(String s, String s1) {
                if (commonCallback != null) {
                    commonCallback.onFailed(s, s1);
                }
            }
        });
    }

}
