/*
 * Stand-in for the push SDK's receiver: a push arriving goes to onHandleCall; a tapped
 * notification to onNotificationOpened (after opening what it names) or, without an action, to
 * onNotificationClickedWithNoAction; a removed one to onNotificationRemoved.
 */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.c;

import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";
    public static final String ACTION_REMOVED = "com.alibaba.push2.action.NOTIFICATION_REMOVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            onHandleCall(context, intent);
        } else if (ACTION_OPENED.equals(action)) {
            String title = intent.getStringExtra("title");
            String summary = intent.getStringExtra("summary");
            String extraMap = intent.getStringExtra("extraMap");
            int openType = intent.getIntExtra("openType", c.OPEN_APP);
            if (openType == c.OPEN_NONE) {
                onNotificationClickedWithNoAction(context, title, summary, extraMap);
                return;
            }
            Intent open;
            if (openType == c.OPEN_ACTIVITY) {
                open = new Intent().setClassName(context, intent.getStringExtra("activity"));
            } else if (openType == c.OPEN_URL) {
                open = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url")));
            } else {
                open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            }
            context.startActivity(open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            onNotificationOpened(context, title, summary, extraMap);
        } else if (ACTION_REMOVED.equals(action)) {
            onNotificationRemoved(context, intent.getStringExtra("id"));
        }
    }

    /**
     * Unlike the real SDK, where an arriving push is passed on to onNotification or onMessage,
     * this stub's onHandleCall does nothing, so onNotification, onMessage and
     * onNotificationReceivedInApp run only if a subclass overrides onHandleCall.
     */
    public void onHandleCall(Context context, Intent intent) {
    }

    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    public void onMessage(Context context, CPushMessage message) {
    }

    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap,
                                               int openType, String openActivity, String openUrl) {
    }

    protected void onNotificationRemoved(Context context, String messageId) {
    }
}
