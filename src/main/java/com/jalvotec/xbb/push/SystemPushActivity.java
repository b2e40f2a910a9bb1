/*
 * Handles taps on system notifications. The base popup activity passes the notification's title,
 * summary and extra map to onSysNoticeOpened. When the extra map is present, the data is packed
 * into JSON and either sent to the registered WebView click callback or saved to a file, and then
 * MainActivity is started. The activity finishes whether or not the map was present.
 */
package com.jalvotec.xbb.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.jalvotec.xbb.MainActivity;
import com.jalvotec.xbb.util.ActivityManager;
import com.jalvotec.xbb.util.FileUtils;
import com.jalvotec.xbb.util.NLog;

import io.dcloud.common.util.JSUtil;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理系统通知点击的Activity
 */
public class SystemPushActivity extends AndroidPopupActivity {
    private static final String TAG = "SystemPushActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The top activity is read before super.onCreate. When no activity is tracked,
    	// MainActivity is started first.
    	Activity act = ActivityManager.getInstance().getStackTopActivity();
        super.onCreate(savedInstanceState);
        if(act == null) {
        	startActivity(new Intent(this,MainActivity.class));
        }
    }

    /**
     * 系统通知被打开的回调
     */
    @Override
    protected void onSysNoticeOpened(String title, String summary, Map<String, String> extMap) {
        NLog.e(TAG, "onSysNoticeOpened:" + title + "," + summary + "," + extMap);
        if (extMap != null) {
        	JSONObject obj = new JSONObject();
        	try {
				obj.put("title",title);
				obj.put("summary",summary);
				// JSONObject.wrap nests the map as a JSON object, whereas PushReceiver stores the
				// click extras as a plain string.
				obj.put("body", JSONObject.wrap(extMap));
				PushContext ps = PushContext.getPushContext();
				if(ps.pushNoticeClickCallBackId!=null && ps.pushNoticeClickCallBackWebView!=null) {
					 NLog.e(TAG, "call webview");
					JSUtil.execCallback(ps.pushNoticeClickCallBackWebView, ps.pushNoticeClickCallBackId, obj, JSUtil.OK, true);
				}else {
					 NLog.e(TAG, "save data");
					writeNotification(getApplicationContext(),obj.toString());
				}
				Intent it = new Intent(getApplicationContext(),MainActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        // This runs even when extMap is null, so the activity never stays on screen.
        finish();
    }
    
    
    /**
     * This writes the same file name as PushReceiver.writeNotification, so both click paths leave
     * their data in one shared file.
     */
    private void writeNotification(Context ctx,String res) {
		File dataDir = ctx.getExternalFilesDir(null);
		File f = new File(dataDir, "push_noti_tmp");
		FileUtils.writeFile(f, res, true);
	}
}
