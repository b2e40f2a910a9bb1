/*
 * Sets up two app-wide concerns when the process starts: activity tracking and push registration.
 * The lifecycle callbacks are registered before PushManager is called, so every activity created
 * from then on is tracked. Only creation and destruction are handled; the other five events are
 * ignored.
 */
package com.jalvotec.xbb;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvotec.xbb.push.PushManager;
import com.jalvotec.xbb.util.ActivityManager;

/**
 * Starts push before anything else calls PushManager, and keeps util.ActivityManager current:
 * an activity is added during its super.onCreate and removed when destroyed.
 */
public class XbbApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Runs for every activity, so the list's last entry is the newest live activity,
                // which getStackTopActivity returns.
                ActivityManager.getInstance().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removal happens on destroy, not on finish, so a finishing activity still counts
                // until it is destroyed.
                ActivityManager.getInstance().removeActivity(activity);
            }
        });
        PushManager.registerCloudPushService(this);
    }
}
