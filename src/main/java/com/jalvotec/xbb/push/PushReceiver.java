/*
 * Receives push deliveries as intents and routes each one by the numeric "type" in its JSON body.
 * Type 1 takes the notification path, type 2 takes the message path, and any other type is
 * dropped. A notification is either handed to onNotificationReceivedInApp, or appended to a static
 * queue that a single posted NotificationFlushTask later shows. A message is saved to a file,
 * passed to a registered WebView callback when one exists, and rebroadcast under a dialog action.
 * A notification click with no action goes to the WebView click callback or to a file, and then
 * starts MainActivity.
 */
package com.jalvotec.xbb.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxService;
import com.alibaba.sdk.android.ams.common.securitybox.SecurityBoxServiceFactory;
import com.alibaba.sdk.android.ams.common.util.StringUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.util.JSONUtils;
import com.alibaba.sdk.android.push.impl.j;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.c;
import com.alibaba.sdk.android.push.notification.e;
import com.alibaba.sdk.android.push.notification.f;
import com.jalvotec.xbb.MainActivity;
import com.jalvotec.xbb.util.ActivityManager;
import com.jalvotec.xbb.util.FileUtils;
import com.jalvotec.xbb.util.NLog;

import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends MessageReceiver {
	public static final String REC_TAG = "receiver";
	/**
	 * True from the moment a flush task is posted until that task starts running, so a burst of
	 * notifications posts only one task.
	 */
	static AtomicBoolean mAtomicBoolean = new AtomicBoolean(false);  
	
	/**
	 * Bound to the main looper, so NotificationFlushTask runs on the UI thread no matter which
	 * thread queued the item.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled by onHandleCall and read and cleared by NotificationFlushTask.
	 */
	static LinkedList<c> mNotificationLinkedList = new LinkedList<c>();//通知队列
	
	e messageNotification = new e(); //系统通知
	private ExecutorService mExecutors = Executors.newCachedThreadPool(); //线程池
	@Override
	public void onHandleCall(Context context, Intent intent) {
		try {
			NLog.d(REC_TAG, "handle message");
			// 获取消息id
			final String messageId = intent.getStringExtra("id");
			NLog.d(REC_TAG, "messageId:"+messageId);
			// A missing or empty id stops processing before the body is even read.
			if (StringUtil.isEmpty(messageId)) {
				NLog.e(REC_TAG, "Null messageId!");
				return;
			}
			//获取消息内容
			String jsonBody = intent.getStringExtra("body");
			NLog.e(REC_TAG, "body:"+jsonBody);
			
			final String taskId = intent.getStringExtra("task_id");
			final String extData = intent.getStringExtra("extData");
			NLog.i(REC_TAG, "[AMS]msg receive:"+jsonBody);
			if (StringUtil.isEmpty(jsonBody)) {
				NLog.e(REC_TAG, "json body is Empty!");
				return;
			}
			
			//将消息转换成Map
			Map<String, String> bodyMap = null;
			// A body that is not valid JSON leaves bodyMap null. The bodyMap.get call below then
			// throws, and the Throwable catch turns that into the "Wrong message Type" log and a
			// return.
			try {
				JSONObject jsonObj = new JSONObject(jsonBody);
				bodyMap = JSONUtils.toMap(jsonObj);
			} catch (JSONException e) {
			}
			
			int type = 0;
			try {
				// The "type" value is parsed from a string, for example "1" becomes 1. A missing
				// or non-numeric value throws, is logged, and ends handling.
				type = Integer.parseInt(bodyMap.get("type"));
			} catch (Throwable e1) {
				NLog.e(REC_TAG, "Wrong message Type Define!" + e1.getMessage());
				return;
			}
			// When j.a().b() is true, the push is dropped before its type is looked at.
			if (j.a().b()) {
		    	NLog.d(REC_TAG, "[AMS]Push received in DoNotDisturb time window, ignored.");
		    	return;
		    }
			// The intent's task_id and extData are added to the parsed map so that later handlers
			// see them. Missing extras are stored as null values.
			bodyMap.put("task_id", taskId);
			bodyMap.put("extData", extData);
			SecurityBoxService securityBoxService = SecurityBoxServiceFactory.getSecurityBoxService();
			final String appKey;
			switch (type) {
			case 1://通知
				try {
					c message = e.a(context, bodyMap, securityBoxService.getAppKey(), messageId);
					if (message!=null) {
						// When message.u() is false and f.a(context) holds, the in-app callback
						// gets the data and no queued notification is built.
						if (!message.u()&&f.a(context)) {
							NLog.i(REC_TAG,"do not build notification when app in foreground");
							onNotificationReceivedInApp(context, message.b(), message.c(),
									message.f(), message.a(), message.j(), message.e());
							return;
						}
						if (!filterPush(context, message.f())) {
							Log.v("MPS:MessageReceiver","do not build notification when app refuse message");
							//通知app内
							onNotificationReceivedInApp(context, message.b(), message.c(),
									message.f(), message.a(), message.j(), message.e());
							return;
						}
						// Queued; one NotificationFlushTask shows the burst, one per push_type.
						mNotificationLinkedList.add(message);
						// Only the caller that flips the flag from false to true posts a task.
						// Example: three notifications that arrive before the main thread runs
						// produce one task, which shows all three as grouped.
						if (mAtomicBoolean.compareAndSet(false, true)) {
							mHandler.post(new NotificationFlushTask(this, context));
						}
					}
				} catch (RuntimeException e1) {
					Log.v("MPS:MessageReceiver", "Notify message error:", e1);
				}
				
				// The type 1 path always returns here, so the code after the switch runs only for
				// type 2.
				return;
			case 2:
				// appKey is final and is assigned only in this branch, which is fine because every
				// other branch returns.
				appKey = securityBoxService.getAppKey();
				break;
			default:
				Log.v("MPS:MessageReceiver", "Wrong message Type Define!");
				return;
			}
			
			// parse message then post the message
			try {
				CPushMessage cPushMessage = e.a(bodyMap, appKey, messageId);
				if (cPushMessage != null) {
					try {
						// The result is discarded, and a failure here is only logged so that it
						// cannot stop onMessage from running.
						securityBoxService.getMpsDeviceId();
					} catch (Throwable e2) {
						NLog.e(REC_TAG, "ut log error", e2);
					}
					onMessage(context, cPushMessage);
				}
			} catch (Throwable e) {
				// Failures while parsing or handling a type 2 message are logged here and return.
				NLog.e(REC_TAG, "Handle message error", e);
				return;
			}
			
		} catch (Throwable e) {
			// Any other failure in handling is logged and swallowed, so the receiver callback
			// never throws.
			Log.v("MPS:MessageReceiver", "onHandleCallException", e);
		}
	}
	
	/**
	 * 推送和创建通知回调
	 */
	@Override
	public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
		NLog.e("MPS:MessageReceiver", "title:" + title + ",content:" + summary);
	}
	
	@Override
	public void onMessage(Context context, CPushMessage message) {
		String title = message.getTitle();
		String body = message.getContent();
		// The record holds the title, the body and the current epoch milliseconds stored as a
		// string.
		JSONObject obj = new JSONObject();
		try {
			obj.put("title", title);
			obj.put("body", body);
			obj.put("time",""+System.currentTimeMillis());
			writeMessage(context,obj.toString());
			PushContext ps = PushContext.getPushContext();
			// The record is written to the file first, and the WebView callback also fires only
			// when both the callback id and the WebView are set.
			if(ps.pushMessageCallBackId!=null && ps.pushMessageCallBackWebView!=null) {
				JSUtil.execCallback(ps.pushMessageCallBackWebView, ps.pushMessageCallBackId, obj, JSUtil.OK, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The broadcast is built outside the try, so it is sent even if building the JSON failed.
		Intent it = new Intent();
		it.putExtra("message_title", title);
		it.putExtra("message_body", body);
		it.setAction("com.jalvotec.xbb.push.DIALOG_MESSAGE");
		context.sendBroadcast(it);
		Log.e("MyMessageReceiver", "onMessage, messageId: " + message.getMessageId() + ", title: "
				+ message.getTitle() + ", content:" + message.getContent());
	}

	/**
	 * 消息点击的回调
     */
	@Override
	public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		Log.e("MyMessageReceiver", "onNotificationOpened, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
	}
	/**
	 * 无动作通知点击回调
	 */
	@Override
	protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
		Log.e("MyMessageReceiver",
				"onNotificationClickedWithNoAction, title: " + title + ", summary: " + summary + ", extraMap:" + extraMap);
		JSONObject obj = new JSONObject();
		try {
			obj.put("title",title);
			obj.put("summary",summary);
			obj.put("body", extraMap);
			PushContext ps = PushContext.getPushContext();
			// The click data goes either to the JavaScript callback or to the file, never to both.
			if(ps.pushNoticeClickCallBackId!=null && ps.pushNoticeClickCallBackWebView!=null) {
				JSUtil.execCallback(ps.pushNoticeClickCallBackWebView, ps.pushNoticeClickCallBackId, obj, JSUtil.OK, true);
			}else {
				writeNotification(context,obj.toString());
			}
			Intent it = new Intent(context,MainActivity.class);
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 在应用内收到消息通知回调，app位于前台时不弹窗而是回调上层
	 */
	@Override
	protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
		Log.e("MyMessageReceiver", "onNotificationReceivedInApp, " + "title: " + title + ", summary: " + summary + ", extraMap:" + extraMap + ", openType:" + openType + ", openActivity:" + openActivity + ", openUrl:" + openUrl);
	}
	/**
	 * 删除通知回调
	 */
	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		Log.e("MyMessageReceiver", "onNotificationRemoved");
	}
	
	private void writeNotification(Context ctx,String res) {
		File dataDir = ctx.getExternalFilesDir(null);
		File f = new File(dataDir, "push_noti_tmp");
		FileUtils.writeFile(f, res, true);
		// MainActivity is also launched when ActivityManager reports no top activity.
		if(ActivityManager.getInstance().getStackTopActivity()==null) { //activity都销毁了
			Intent intent = new Intent(ctx, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}
	private void writeMessage(Context ctx,String res) {
		File dataDir = ctx.getExternalFilesDir(null);
		File f = new File(dataDir, "push_message_tmp");
		FileUtils.writeFile(f, res, true);
	}
	private boolean filterPush(Context context,Map<String, String> extraMap) {
		return true;
	}
}
