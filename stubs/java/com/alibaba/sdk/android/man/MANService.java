/*
 * Stand-in for the mobile analytics SDK behind AliManUtil: each hit is written to the log under
 * the tag "MANService", which stands for the analytics server.
 */
package com.alibaba.sdk.android.man;

import android.util.Log;

import java.util.Map;

public class MANService {
    public static final String TAG = "MANService";
    private static final MANService INSTANCE = new MANService();

    public static MANService getService() {
        return INSTANCE;
    }

    public void updateUserAccount(String userNick, String userId) {
        Log.i(TAG, "account " + userNick + " " + userId);
    }

    public void userRegister(String userNick) {
        Log.i(TAG, "register " + userNick);
    }

    public void pageHit(String page, long stayTime, Map<String, String> properties) {
        Log.i(TAG, "page " + page + " " + stayTime + " " + properties);
    }

    public void customHit(String event, long duration, String page, Map<String, String> properties) {
        Log.i(TAG, "event " + event + " " + duration + " " + page + " " + properties);
    }
}
