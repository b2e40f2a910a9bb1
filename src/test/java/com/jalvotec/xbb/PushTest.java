/*
 * Exercises the push flow against the push SDK stubs. Registration stores a device id, account and
 * alias calls change the push_service preferences, and broadcasts on the SDK's receive action play
 * arriving pushes. Each test starts from a launched app, with both page callback ids in the shared
 * PushContext cleared so that a callback bound in one test cannot answer in another. Results are
 * read from the shadow notification manager, the top screen, scripts sent to the page and the
 * files under the external files dir that hold messages and tapped notices for the page.
 */
package com.jalvotec.xbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.jalvotec.xbb.push.PushContext;
import com.jalvotec.xbb.push.PushManager;
import com.jalvotec.xbb.push.ShowPushDialogActivity;
import com.jalvotec.xbb.push.SystemPushActivity;
import com.jalvotec.xbb.util.FileUtils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push: registration, account, notifications, messages and taps, as the push server sends them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Host host = new Host();

    @Before
    public void startOnMainScreen() {
        PushContext.getPushContext().pushMessageCallBackId = null;
        PushContext.getPushContext().pushNoticeClickCallBackId = null;
        host.launch();
        host.run(3200);
    }

    /** A push as the push server delivers it to the app. */
    private void push(String id, String body) {
        // The broadcast is limited to this package and carries id, body and task_id; a null id or
        // body is put as a null extra.
        host.app.sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE").setPackage(host.app.getPackageName())
                .putExtra("id", id).putExtra("body", body).putExtra("task_id", "t1"));
    }

    private static String notice(String pushType) {
        // A type 1 notice with openType 4, whose push_type inside ext decides which notices share
        // a notification.
        return "{\"type\":\"1\",\"title\":\"T\",\"summary\":\"S\",\"openType\":\"4\",\"ext\":{\"push_type\":\"" + pushType + "\"}}";
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private SharedPreferences pushService() {
        return host.app.getSharedPreferences("push_service", Context.MODE_PRIVATE);
    }

    private File file(String name) {
        return new File(host.app.getExternalFilesDir(null), name);
    }

    @Test
    public void startRegistersAndThePageGetsTheDeviceId() throws Exception {
        String deviceId = pushService().getString("device_id", null);
        // A UUID without its four dashes is 32 hex characters.
        assertEquals(32, deviceId.length());
        host.call("JsFeature", "getPushId", "cb1");
        assertEquals("javascript:plusCallback(\"cb1\"," + JSONObject.quote(deviceId) + ",1,true)", host.script());
    }

    @Test
    public void accountAndAliasesChangeWhatThePushServerHolds() {
        PushManager.bindAccount("u1");
        PushManager.addAlias("a", null);
        PushManager.addAlias("b", null);
        assertEquals("u1", pushService().getString("account", null));
        // Aliases are kept as one comma-joined string in the order they were added, so removing a
        // leaves b.
        assertEquals("a,b", pushService().getString("aliases", null));
        PushManager.removeAlias("a", null);
        assertEquals("b", pushService().getString("aliases", null));
        PushManager.unBindAccount();
        assertNull(pushService().getString("account", null));
        // unBindAccount leaves the aliases entry present but empty, rather than removed.
        assertEquals("", pushService().getString("aliases", null));
    }

    @Test
    public void noticeInTheBackgroundPostsOneNotificationPerPushType() {
        // In the background, two x notices and one y notice give two notifications: both x notices
        // share one.
        host.toBack();
        push("m1", notice("x"));
        push("m2", notice("x"));
        push("m3", notice("y"));
        host.follow();
        assertEquals(2, notifications().size());
        assertEquals("T", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void noticesThatAreDroppedOrKeptInApp() {
        push("m1", notice("x"));             // in front, no notifyInForeground: in-app only
        host.toBack();
        push(null, notice("x"));             // no id
        push("m2", null);                    // no body
        push("m3", "{\"type\":\"7\"}");      // no such type
        push("m4", "not json");
        host.follow();
        assertTrue(notifications().isEmpty());
        // With the do-not-disturb window set from 0 to 1440, even a well-formed background notice
        // posts nothing.
        pushService().edit().putInt("dnd_start", 0).putInt("dnd_end", 1440).apply();
        push("m5", notice("x"));
        host.follow();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageReachesThePageAndShowsADialogOverTheMainScreen() throws Exception {
        host.call("JsFeature", "bindMessageReceiveEvent", "cbm");
        // A type 2 message whose content is JSON text with its own content field; the dialog shows
        // the title and that inner text.
        push("m1", "{\"type\":\"2\",\"title\":\"Hi\",\"content\":\"{\\\"content\\\":\\\"hello\\\"}\"}");
        host.follow();
        assertTrue(host.top() instanceof ShowPushDialogActivity);
        String shown = Host.describe(host.top());
        assertTrue(shown, shown.contains("text: Hi") && shown.contains("text: hello") && shown.contains("text: 确认"));
        assertTrue(host.script().startsWith("javascript:plusCallback(\"cbm\",{"));
        // Besides the dialog, the bound callback gets the message as an object, and
        // push_message_tmp holds one line.
        assertEquals(1, FileUtils.readFileByLine(file("push_message_tmp")).size());
    }

    @Test
    public void messageInTheBackgroundIsShownOnTheNextResume() {
        host.toBack();
        push("m1", "{\"type\":\"2\",\"title\":\"Hi\",\"content\":\"{\\\"content\\\":\\\"later\\\"}\"}");
        host.follow();
        assertTrue(host.top() instanceof MainActivity);
        assertTrue(file("push_message_poll").exists());
        // In the background the message only leaves push_message_poll behind. Bringing
        // MainActivity back shows the dialog and deletes that file.
        host.app.startActivity(new Intent(host.app, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.follow();
        assertTrue(host.top() instanceof ShowPushDialogActivity);
        assertFalse(file("push_message_poll").exists());
    }

    @Test
    public void tappedNoticeIsSavedThenReadOnceByThePage() throws Exception {
        host.toBack();
        push("m1", notice("x"));
        host.follow();
        // Sending the notification's PendingIntent plays a tap.
        notifications().get(0).contentIntent.send();
        host.follow();
        assertTrue(host.top() instanceof MainActivity);
        host.call("JsFeature", "getPushNotiTmp", "cbn");
        assertTrue(host.script(), host.script().contains("\\\"title\\\":\\\"T\\\""));
        assertFalse(file("push_noti_tmp").exists());
        host.call("JsFeature", "getPushMessageTmp", "cbt");
        // The last script is still the cbn one, so with no saved message getPushMessageTmp sends
        // the page nothing.
        assertTrue(host.script().startsWith("javascript:plusCallback(\"cbn\","));
    }

    @Test
    public void openedSystemNoticeReachesABoundPage() throws Exception {
        host.call("JsFeature", "bindNoticeClickEvent", "cbc");
        // The extras are the ones its base activity parses; extraMap becomes the body object of
        // the script.
        host.app.startActivity(new Intent(host.app, SystemPushActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("title", "T").putExtra("summary", "S").putExtra("extraMap", "{\"k\":\"v\"}"));
        host.follow();
        assertEquals("javascript:plusCallback(\"cbc\",{\"title\":\"T\",\"summary\":\"S\",\"body\":{\"k\":\"v\"}},1,true)",
                host.script());
        assertTrue(host.top() instanceof MainActivity);
        // With a callback bound, the notice goes straight to the page and nothing is written to
        // push_noti_tmp.
        assertFalse(file("push_noti_tmp").exists());
    }
}
