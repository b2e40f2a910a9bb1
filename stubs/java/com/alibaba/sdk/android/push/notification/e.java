/*
 * Stand-in for the push SDK: turns push bodies into messages and posts system notifications whose
 * tap or removal comes back to the app's MessageReceiver.
 * A type-1 body holds title, summary, openType (1 app, 2 activity, 3 URL, 4 nothing), activity,
 * url, notifyInForeground ("true"/"false") and ext (a JSON object of extras); a type-2 body holds
 * title and content.
 */
package com.alibaba.sdk.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class e {

    public static c a(Context context, Map<String, String> body, String appKey, String messageId) {
        c message = new c();
        message.messageId = messageId;
        message.title = body.get("title");
        message.summary = body.get("summary");
        message.activity = body.get("activity");
        message.url = body.get("url");
        message.notifyInForeground = "true".equals(body.get("notifyInForeground"));
        try {
            message.openType = Integer.parseInt(body.get("openType"));
        } catch (NumberFormatException ex) {
            message.openType = c.OPEN_APP;
        }
        try {
            String ext = body.get("ext");
            message.extras = ext == null ? new HashMap<String, String>() : JSONUtils.toMap(new JSONObject(ext));
        } catch (JSONException ex) {
            message.extras = new HashMap<String, String>();
        }
        return message;
    }

    public static CPushMessage a(Map<String, String> body, String appKey, String messageId) {
        return new CPushMessage(messageId, body.get("title"), body.get("content"));
    }

    /** Posts the notification; its tap and its removal are broadcast to this app's receiver. */
    public void a(Context context, c message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = message.messageId == null ? 0 : message.messageId.hashCode();
        Intent opened = new Intent(MessageReceiver.ACTION_OPENED).setPackage(context.getPackageName())
                .putExtra("id", message.messageId)
                .putExtra("title", message.title)
                .putExtra("summary", message.summary)
                .putExtra("extraMap", new JSONObject(message.extras).toString())
                .putExtra("openType", message.openType)
                .putExtra("activity", message.activity)
                .putExtra("url", message.url);
        Intent removed = new Intent(MessageReceiver.ACTION_REMOVED).setPackage(context.getPackageName())
                .putExtra("id", message.messageId);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        int icon = context.getSharedPreferences(CloudPushService.PREFS, Context.MODE_PRIVATE)
                .getInt("small_icon", android.R.drawable.stat_notify_chat);
        Notification.Builder builder = new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(message.title)
                .setContentText(message.summary)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, flags))
                .setDeleteIntent(PendingIntent.getBroadcast(context, id + 1, removed, flags));
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("push");
        }
        manager.notify(id, builder.build());
    }
}
