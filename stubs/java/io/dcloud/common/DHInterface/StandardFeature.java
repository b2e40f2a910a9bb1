/*
 * Stand-in for the HTML5 runtime (io.dcloud): base of the feature plug-ins. An action runs the
 * public method of that name taking (IWebview, JSONArray); arguments that are JSON objects or
 * arrays reach it as such.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

import io.dcloud.common.util.ReflectUtils;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardFeature implements IFeature {
    protected Context mApplicationContext = ReflectUtils.getApplicationContext();

    @Override
    public String execute(IWebview pWebview, String action, String[] pArgs) {
        JSONArray array = new JSONArray();
        for (String arg : pArgs) {
            array.put(toJson(arg));
        }
        try {
            getClass().getMethod(action, IWebview.class, JSONArray.class).invoke(this, pWebview, array);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no action " + action, e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
        return null;
    }

    private static Object toJson(String arg) {
        try {
            if (arg != null && arg.startsWith("{")) {
                return new JSONObject(arg);
            }
            if (arg != null && arg.startsWith("[")) {
                return new JSONArray(arg);
            }
        } catch (JSONException e) {
            // not JSON after all: passed on as text
        }
        return arg;
    }

    @Override
    public void dispose(String pAppid) {
    }

    @Override
    public void init(AbsMgr pFrameView, String pFeatureName) {
    }
}
