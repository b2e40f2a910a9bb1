/*
 * Launches the app against a local HTTP server on port 8089, with a JSON answer written for each
 * test. It then checks how the splash screen shows, times and skips the ad, and what it keeps in
 * the config preferences. The AD template takes the expiry: a large value keeps the ad showing,
 * while 1 makes it already expired. The image is copied beside the JSON so the server can serve it
 * at /ad.png. The server is stopped after each test so the next one can bind the port again.
 */
package com.jalvotec.xbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import adserver.SplashAdServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The splash ad, served by the splash-ad stand-in server at the address the app's setting names. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private static final String AD = "{\"data\":{\"isUse\":true,\"url\":\"https://example.com/a\","
            + "\"image\":{\"url\":\"http://127.0.0.1:8089/ad.png\"},\"expiredTime\":%d}}";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private final Host host = new Host();

    private Host launchWith(String json) throws Exception {
        File file = folder.newFile("ads.json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get("stubs/adserver/ad.png"), new File(folder.getRoot(), "ad.png").toPath());
        server = SplashAdServer.start(file, 8089);
        host.launch();
        return host;
    }

    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private TextView waitForAd() {
        TextView label = host.top().findViewById(R.id.ding);
        // Polls at most 100 rounds of run(100) for the skip label to turn visible, which it does
        // once the ad is shown.
        for (int i = 0; i < 100 && label.getVisibility() != View.VISIBLE; i++) {
            host.run(100);
        }
        assertEquals(View.VISIBLE, label.getVisibility());
        return label;
    }

    private SharedPreferences config() {
        return host.app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void adCountsDownThenLeaves() throws Exception {
        launchWith(String.format(AD, 4102444800000L));
        TextView label = waitForAd();
        // The label counts down from 5: it reads 4 one run(1000) later, and 5000 more pass the end
        // and move on to MainActivity.
        assertEquals("跳过 5", label.getText().toString());
        // the ad, not the placeholder, is in the view
        assertFalse(((ImageView) host.top().findViewById(R.id.ad_image)).getDrawable() instanceof BitmapDrawable);
        host.run(1000);
        assertEquals("跳过 4", label.getText().toString());
        host.run(5000);
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void tappingTheLabelSkips() throws Exception {
        launchWith(String.format(AD, 4102444800000L));
        waitForAd().performClick();
        host.follow();
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void tappingTheAdHandsItsActionToThePage() throws Exception {
        launchWith(String.format(AD, 4102444800000L));
        waitForAd();
        host.top().findViewById(R.id.ad_image).performClick();
        host.follow();
        WebView web = Host.find(host.top().getWindow().getDecorView(), WebView.class);
        // Tapping the ad passes its url, with slashes escaped, and its expiry as a string to the
        // page's receiveAdsCallback.
        assertEquals("javascript:receiveAdsCallback(\"https:\\/\\/example.com\\/a\",\"4102444800000\")",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void expiredAdIsCachedButNotShown() throws Exception {
        launchWith(String.format(AD, 1L));
        host.run(3500);
        assertTrue(host.top() instanceof MainActivity);
        assertEquals("http://127.0.0.1:8089/ad.png", config().getString("ads_url", null));
        // An expired ad still has its image url and expiry stored, but the app goes on to the main
        // screen.
        assertEquals(1L, config().getLong("ads_url_expire", 0));
    }

    @Test
    public void adNotInUseClearsTheCache() throws Exception {
        config().edit().putString("ads_url", "http://old/ad.png").putString("ads_url_action", "old").apply();
        launchWith("{\"data\":{\"isUse\":false}}");
        host.run(3500);
        assertTrue(host.top() instanceof MainActivity);
        assertNull(config().getString("ads_url", null));
        // A previously cached ad is removed when the server answers isUse false.
        assertNull(config().getString("ads_url_action", null));
    }

    @Test
    public void answerWithoutDataClearsTheCache() throws Exception {
        config().edit().putString("ads_url", "http://old/ad.png").putLong("ads_url_expire", 4102444800000L).apply();
        launchWith("{\"code\":1}");
        host.run(3500);
        assertTrue(host.top() instanceof MainActivity);
        // An answer with no data object also clears the cached url.
        assertNull(config().getString("ads_url", null));
    }
}
