/*
 * Runs the web app in a single WebView and links it to native code through a WebviewBridge. A
 * script command can come with the launching intent or a later one, and runCommand parks it until
 * the page has loaded. A command therefore never runs in a page that is still loading. Each resume
 * announces itself with a broadcast, and permission answers are routed to PermissionUtils.
 */
package com.jalvotec.xbb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvotec.xbb.push.PushMessageDialogReceiver;
import com.jalvotec.xbb.util.PermissionUtils;
import com.jalvotec.xbb.webview.JsFeatureImpl;
import com.jalvotec.xbb.webview.WebViewMode_FeatureImpl;

import io.dcloud.common.DHInterface.WebviewBridge;

/**
 * Hosts the web app. The page reaches the native features as "JsFeature" and "WebViewMode"; a
 * "javaScriptCommand" extra runs in the page once it has loaded.
 */
public class MainActivity extends Activity {
    private WebView mWebView;
    private WebviewBridge mBridge;
    /**
     * Set by the first onPageFinished and never cleared in this class, so after the first load
     * every later command runs at once.
     */
    private boolean mPageLoaded = false;
    /**
     * Holds at most one command: a second intent that arrives before the page finishes replaces
     * the first, and the first is lost.
     */
    private String mPendingCommand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mPageLoaded = true;
                // Passing null only flushes, running any command parked by onCreate or onNewIntent
                // before the load finished.
                runCommand(null);
            }
        });
        // The bridge is made and both features are registered before loadUrl, so they are in place
        // before the page starts loading.
        mBridge = new WebviewBridge(this, mWebView);
        mBridge.register("JsFeature", new JsFeatureImpl());
        mBridge.register("WebViewMode", new WebViewMode_FeatureImpl());
        mWebView.loadUrl(getString(R.string.web_start_url));
        // The page is still loading here, so the launching intent's command is normally only
        // parked.
        runCommand(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this newest intent rather than the launching
        // one.
        setIntent(intent);
        runCommand(intent);
    }

    /**
     * Keeps the intent's command until the page has loaded, then runs it.
     */
    private void runCommand(Intent intent) {
        // An intent without the extra leaves a parked command untouched, so a plain relaunch does
        // not drop a command that is waiting for the page.
        if (intent != null && intent.getStringExtra("javaScriptCommand") != null) {
            mPendingCommand = intent.getStringExtra("javaScriptCommand");
        }
        if (mPageLoaded && mPendingCommand != null) {
            mBridge.executeScript(mPendingCommand);
            mPendingCommand = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setPackage keeps the resume broadcast inside this app's own package.
        sendBroadcast(new Intent(PushMessageDialogReceiver.RESUME_MESSAGE).setPackage(getPackageName()));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
