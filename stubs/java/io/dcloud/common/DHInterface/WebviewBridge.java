/*
 * Stand-in for the HTML5 runtime (io.dcloud): joins a WebView to the feature plug-ins. The page
 * calls plus.exec(feature, action, argsJson); the call runs on the UI thread, and a feature's
 * callbacks come back through the page's plusCallback(id, message, status, keep).
 */
package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;

public class WebviewBridge implements IWebview {
    private final Activity activity;
    private final WebView webView;
    private final Map<String, IFeature> features = new HashMap<String, IFeature>();

    public WebviewBridge(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "plus");
    }

    public void register(String name, IFeature feature) {
        feature.init(null, name);
        features.put(name, feature);
    }

    /** The page's entry: args is a JSON array, its first item usually the callback id. */
    @JavascriptInterface
    public String exec(final String name, final String action, final String args) throws Exception {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                IFeature feature = features.get(name);
                if (feature == null) {
                    throw new IllegalArgumentException("no feature " + name);
                }
                JSONArray array = new JSONArray(args == null ? "[]" : args);
                String[] list = new String[array.length()];
                for (int i = 0; i < list.length; i++) {
                    list[i] = array.isNull(i) ? null : array.get(i).toString();
                }
                return feature.execute(WebviewBridge.this, action, list);
            }
        });
        activity.runOnUiThread(task);
        return task.get();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void executeScript(final String script) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(script.startsWith("javascript:") ? script : "javascript:" + script);
            }
        });
    }
}
