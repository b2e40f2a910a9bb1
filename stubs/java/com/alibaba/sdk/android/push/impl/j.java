/*
 * Stand-in for the push SDK: the do-not-disturb window, which the push server sets in the
 * "push_service" preferences as minutes of the day ("dnd_start", "dnd_end"); none is set by default.
 */
package com.alibaba.sdk.android.push.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

import java.util.Calendar;

public class j {
    private static final j INSTANCE = new j();

    public static j a() {
        return INSTANCE;
    }

    /** Whether now lies inside the do-not-disturb window; a window may run past midnight. */
    public boolean b() {
        Context context = PushServiceFactory.getContext();
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(CloudPushService.PREFS, Context.MODE_PRIVATE);
        int start = prefs.getInt("dnd_start", -1);
        int end = prefs.getInt("dnd_end", -1);
        if (start < 0 || end < 0) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return start <= end ? minute >= start && minute < end : minute >= start || minute < end;
    }
}
