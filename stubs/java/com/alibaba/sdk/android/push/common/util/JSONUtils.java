/*
 * Stand-in for the push SDK's JSON helper: a JSON object as a map of strings; nested values keep
 * their JSON text.
 */
package com.alibaba.sdk.android.push.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JSONUtils {
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.isNull(key) ? null : object.opt(key).toString());
        }
        return map;
    }
}
