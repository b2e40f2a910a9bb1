/*
 * Robolectric start-up tests driven by Host. The launcher intent must open SplashActivity with its
 * logo, and after the splash delay only MainActivity may remain. Pressing back on the logo must
 * close every screen. A splash created with FLAG_ACTIVITY_BROUGHT_TO_FRONT must already be
 * finishing after create.
 */
package com.jalvotec.xbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does and follows its screens. With -Dstart.print=true it
 * prints what each screen shows, for -Dstart.seconds (8) seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsSplashThenMainScreen() {
        Host host = new Host();
        host.print = Boolean.getBoolean("start.print");
        assertTrue(host.launch() instanceof SplashActivity);
        // The expected text has describe's form: view entry name, drawable class, and intrinsic
        // width by height.
        assertTrue(Host.describe(host.top()).contains("full_logo_image image: BitmapDrawable 360x640"));
        // The start.seconds property is read in seconds, while run takes milliseconds, hence the
        // factor of 1000.
        host.run(Long.getLong("start.seconds", 4) * 1000);
        assertTrue(host.top() instanceof MainActivity);
        // Exactly one live screen shows that the splash finished instead of staying under the main
        // screen.
        assertEquals(1, host.screens.size());
    }

    @Test
    public void backOnTheLogoLeavesTheAppClosed() {
        Host host = new Host();
        host.launch();
        host.run(1000);
        host.top().onBackPressed();
        host.run(4000);
        assertTrue(host.screens.isEmpty());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).create().get();
        assertTrue(splash.isFinishing());
    }
}
