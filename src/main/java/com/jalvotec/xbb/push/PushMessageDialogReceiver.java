/*
 * Handles two broadcasts for push messages. A DIALOG_MESSAGE with a title and a JSON body opens
 * ShowPushDialogActivity at once if this app's process is in the foreground and SplashActivity is
 * not on top. Otherwise it saves the message to the push_message_poll file in the app's external
 * files directory. A RESUME_MESSAGE reads that file, deletes it, and shows the last line it held
 * if the same checks pass. The file is the only state the two paths share, so a saved message
 * waits there until the next resume broadcast.
 */
package com.jalvotec.xbb.push;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jalvotec.xbb.SplashActivity;
import com.jalvotec.xbb.util.FileUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDialogReceiver extends BroadcastReceiver {

    //定义收到消息后的动作标识：
    public static final String RESUME_MESSAGE = "com.jalvotec.xbb.APP_ACTIVITY_RESUME";
    public static final String DIALOG_MESSAGE = "com.jalvotec.xbb.push.DIALOG_MESSAGE";
    public static final String TITLE = "message_title";
    public static final String BODY = "message_body";


    public PushMessageDialogReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A dialog broadcast missing either extra does nothing.
        if (DIALOG_MESSAGE.equals(action) && intent.hasExtra(TITLE) && intent.hasExtra(BODY)) {
            String title = intent.getStringExtra(TITLE);
            String body = intent.getStringExtra(BODY);

            String activityName = getRunningActivityName(context);

            if (body == null || body.isEmpty() || title == null || title.isEmpty()) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(body);
                // Only the body's "content" field is shown; a body that is not JSON is caught
                // below and dropped.
                String content = jsonObject.optString("content");

                long showDialogTime = System.currentTimeMillis() + 1000;
                boolean drop = showDialogTime < System.currentTimeMillis();
                if (!drop) {
                    boolean appTaskTop = isAppTaskTop(context);
                    // When the app is not in front or SplashActivity is on top, the title and the
                    // raw body are saved for the resume path instead.
                    if (appTaskTop && !SplashActivity.class.getName().equals
                            (activityName)) {
                        showDialog(context, title, content);
                    } else {
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("title", title);
                        jsonObject1.put("body", body);
                        // Saved as an object with "title" and the raw "body" string, so the replay
                        // can parse the body the same way.
                        writeMessage(context, jsonObject1.toString());
                    }
                }
            } catch (Exception e) {
                // Any exception here, such as a body that is not JSON, is only printed.
                e.printStackTrace();
            }
        } else if (action.equals(RESUME_MESSAGE)) {
            showDialogFromMessagePoll(context);
        }
    }

    /**
     * The file is deleted right after reading, before any check, so each saved message gets one
     * chance; if the app is not in front at that moment, it is gone.
     */
    private void showDialogFromMessagePoll(Context context) {
        File tempDir = context.getExternalFilesDir(null);
        File messagePoll = new File(tempDir, "push_message_poll");
        List<String > messages = FileUtils.readFileByLine(messagePoll);
        FileUtils.deleteFile(messagePoll);
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // The lines are collected only to pick the last one; earlier lines are never shown.
        JSONArray array = new JSONArray();
        for (int i = 0; i < messages.size(); i++) {
            array.put(messages.get(i));
        }
        if (array.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(array.optString(array.length() - 1));
            String title = jsonObject.optString("title");
            String body = jsonObject.optString("body");
            // body holds the original push body string, which is parsed again here for its
            // content.
            JSONObject bodyJson = new JSONObject(body);
            String content = bodyJson.optString("content");

            long showDialogTime = System.currentTimeMillis() + 100;
            boolean drop = showDialogTime < System.currentTimeMillis();
            if (!drop) {
                String activityName = getRunningActivityName(context);
                boolean appTaskTop = isAppTaskTop(context);
                if (appTaskTop && !SplashActivity.class.getName().equals(activityName)) {
                    showDialog(context, title, content);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver's context is not an activity, so the start needs FLAG_ACTIVITY_NEW_TASK. The
     * explicit class chooses the target, and the action string only travels along with the title
     * and content extras.
     */
    private void showDialog(Context context, String title, String body) {
        Intent messageIntent = new Intent();
        messageIntent.setAction("com.shendeng.note.pushMessage.receiver");
        messageIntent.putExtra("title", title);
        messageIntent.putExtra("content", body);
        messageIntent.setClass(context, ShowPushDialogActivity.class);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(messageIntent);
    }

    /**
     * Saves the message JSON in the same file the resume path reads and deletes.
     */
    private void writeMessage(Context context, String messageJson) {
        File tempDir = context.getExternalFilesDir(null);
        File messagePoll = new File(tempDir, "push_message_poll");
        FileUtils.writeFile(messagePoll, messageJson, false);
    }

    /**
     * From Lollipop on, it looks for this app's process among the foreground processes, reading
     * the non-public processState field by reflection. If that field is missing or unreadable, the
     * state stays null and the method returns false. Only a process whose name equals the package
     * name counts. Before Lollipop, it compares the package of the top task's top activity.
     */
    private boolean isAppTaskTop(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Field processStateField = null;
            try {
                processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField
                        ("processState");
            } catch (Exception e) {
                e.printStackTrace();
            }

            List processes = activityManager.getRunningAppProcesses();
            for (Object object : processes) {
                ActivityManager.RunningAppProcessInfo process = (ActivityManager
                        .RunningAppProcessInfo) object;
                if (process.importance == ActivityManager.RunningAppProcessInfo
                        .IMPORTANCE_FOREGROUND) {
                    Integer state = null;
                    try {
                        if (processStateField != null) {
                            state = processStateField.getInt(object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (state != null && state == 2 && context.getPackageName().equals(process
                            .processName)) {
                        return true;
                    }
                }
            }
        } else {
            List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager
                    .getRunningTasks(1);
            if (!taskInfoList.isEmpty()) {
                ComponentName componentName = taskInfoList.get(0).topActivity;
                return componentName.getPackageName().equals(context.getPackageName());
            }
        }

        return false;

    }

    /**
     * Returns "" when no task is reported; that never matches SplashActivity, so it does not block
     * a dialog.
     */
    private String getRunningActivityName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos.isEmpty()) {
            return "";
        }
        return runningTaskInfos.get(0).topActivity.getClassName();
    }

}
