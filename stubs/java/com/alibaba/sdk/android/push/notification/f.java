/*
 * Stand-in for the push SDK: whether the app is in front.
 */
package com.alibaba.sdk.android.push.notification;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class f {
    public static boolean a(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (context.getPackageName().equals(process.processName)
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }
}
