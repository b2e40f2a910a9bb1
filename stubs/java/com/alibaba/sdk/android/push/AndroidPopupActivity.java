/*
 * Stand-in for the push SDK's activity that a phone maker's channel opens from a system
 * notification: its intent carries "title", "summary" and "extraMap" (a JSON object).
 */
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.sdk.android.push.common.util.JSONUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AndroidPopupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Map<String, String> extMap = null;
        String extraMap = intent.getStringExtra("extraMap");
        try {
            if (extraMap != null) {
                extMap = JSONUtils.toMap(new JSONObject(extraMap));
            }
        } catch (JSONException e) {
            // not a JSON object: no extras
        }
        onSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), extMap);
    }

    protected abstract void onSysNoticeOpened(String title, String summary, Map<String, String> extMap);
}
