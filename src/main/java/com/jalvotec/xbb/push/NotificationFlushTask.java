/*
 * Collects the notifications that PushReceiver queued during a burst and shows them, on whatever
 * thread runs the task (PushReceiver posts it to the main looper). Each shown item goes to the
 * receiver's messageNotification field and then to onNotification. If exactly one item is queued,
 * it is shown alone. Otherwise the items are grouped by the "push_type" value in their extra map,
 * and only the first item of each group is shown. The task resets the shared flag before it reads
 * the queue and clears the queue at the end.
 */
package com.jalvotec.xbb.push;

import android.content.Context;

import com.alibaba.sdk.android.push.notification.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class NotificationFlushTask implements Runnable {

    final PushReceiver pushReceiver;
    final Context context;

    NotificationFlushTask(final PushReceiver pushRecv, final Context ctx) {
        pushReceiver = pushRecv;
        context = ctx;
    }

    @Override
    public void run() {
    	// Reset before reading the queue, so a notification that arrives after this point can win
    	// compareAndSet in PushReceiver and post another task.
    	PushReceiver.mAtomicBoolean.set(false);
        if (PushReceiver.mNotificationLinkedList.size() == 1) {
            c notification = PushReceiver.mNotificationLinkedList.get(0);
            pushReceiver.messageNotification.a(context, notification);
            pushReceiver.onNotification(context, notification.b(), notification.c(), notification.f());
            PushReceiver.mNotificationLinkedList.clear();
        } else {
        	// 按 push_type 分组，每组只展示第一条
        	Map<String, List<c>> typeGroups = new HashMap<String, List<c>>();
            for (int i = 0; i < PushReceiver.mNotificationLinkedList.size(); i++) {
                c notification = PushReceiver.mNotificationLinkedList.get(i);
                // Items with no "push_type" get a null key, which HashMap accepts, so they all
                // fall into one shared group.
                String type = notification.f().get("push_type");
                List<c> list = typeGroups.get(type);
                if (list == null) {
                    list = new ArrayList<c>();
                }
                // Items keep their queue order inside a group, so values.get(0) is the earliest
                // one. Example: a queue of A(x), B(y), C(x) shows A and B, and C is dropped.
                list.add(notification);
                typeGroups.put(type, list);
            }
            // HashMap iteration order is unspecified, so the groups may be shown in a different
            // order from the one in which they arrived.
            for (Map.Entry<String, List<c>> entry : typeGroups.entrySet()) {
                String key = entry.getKey();
                List<c> values = entry.getValue();
                if (values.size() == 0) {
                	return;
                }
                    c notification = values.get(0);
                    pushReceiver.messageNotification.a(context, notification);
                    pushReceiver.onNotification(context, notification.b(), notification.c(), notification.f());
                 
            }
            PushReceiver.mNotificationLinkedList.clear();
        }
    }

}
