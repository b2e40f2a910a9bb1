/*
 * Stand-in for the push SDK: a notification (push type 1), with the SDK's short member names.
 */
package com.alibaba.sdk.android.push.notification;

import java.util.Map;

public class c {
    /** Open types: the app, an activity, a URL, nothing. */
    public static final int OPEN_APP = 1;
    public static final int OPEN_ACTIVITY = 2;
    public static final int OPEN_URL = 3;
    public static final int OPEN_NONE = 4;

    String messageId;
    String title;
    String summary;
    Map<String, String> extras;
    int openType;
    String activity;
    String url;
    boolean notifyInForeground;

    /** Open type. */
    public int a() {
        return openType;
    }

    /** Title. */
    public String b() {
        return title;
    }

    /** Summary. */
    public String c() {
        return summary;
    }

    /** URL opened by a tap. */
    public String e() {
        return url;
    }

    /** Extras sent with the notification. */
    public Map<String, String> f() {
        return extras;
    }

    /** Activity opened by a tap. */
    public String j() {
        return activity;
    }

    /** Whether to notify even when the app is in front. */
    public boolean u() {
        return notifyInForeground;
    }
}
