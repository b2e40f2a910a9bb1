package com.jalvotec.xbb.util;

import android.app.Activity;

import java.util.LinkedList;

/**
 * The app's live activities, oldest first; the Application adds each one when it is created and
 * removes it when it is destroyed.
 */
public class ActivityManager {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final LinkedList<Activity> mActivities = new LinkedList<Activity>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * The newest live activity, or null when none is left.
     */
    public synchronized Activity getStackTopActivity() {
        return mActivities.isEmpty() ? null : mActivities.getLast();
    }
}
