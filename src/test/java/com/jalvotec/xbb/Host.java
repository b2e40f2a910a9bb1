/*
 * A minimal activity manager for Robolectric tests. launch and follow start each activity the app
 * asks for, building it by class name. A singleTask activity that already exists is moved to the
 * top and given the new intent. Finished screens are destroyed, and the screen they uncover is
 * resumed. run advances the looper and real time together, while report keeps the shadow
 * ActivityManager's process and task lists in step with inFront and the top screen. describe and
 * find walk view trees to report on views or locate them.
 */
package com.jalvotec.xbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.common.DHInterface.WebviewBridge;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays Android's part around the app under Robolectric: starts the launcher activity as the
 * launcher does, lets the clock run, starts each screen the app asks for, stands in for the page
 * loading in a WebView, tells the app whether it is in front, and reports what each screen shows.
 */
public class Host {
    /**
     * Every intent the app starts is read back from this application's shadow.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /** Live screens, oldest first. */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Intents the app sent to other apps (WeChat, settings, the installer…). */
    public final List<Intent> external = new ArrayList<>();
    /**
     * When true, report prints each changed screen description and say prints intents meant for
     * other apps.
     */
    public boolean print;
    /**
     * Cleared by toBack and set again by start; it decides whether a finished top screen resumes
     * the one below and what report tells the app.
     */
    private boolean inFront = true;
    /**
     * The last printed description, so report prints only changes.
     */
    private String shown = "";

    public Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity that answers the launcher intent; a manifest without one makes
        // get(0) throw.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo;
        // Adds a launcher's flags; start does not read them, but the activity sees them in
        // getIntent.
        start(main.setClassName(info.packageName, info.name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        return top();
    }

    /** Lets ms of the clock run, real time too (for the app's Timer and network threads). */
    public void run(long ms) {
        // Steps of 20 ms: run(1000) makes 50 steps, and any remainder rounds up to a whole step,
        // so run(25) makes two.
        for (long t = 0; t < ms; t += 20) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            follow();
            try {
                // The real sleep gives timer and network threads time to post back to the main
                // looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public Activity top() {
        // Null once every screen is gone.
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Calls a feature the way the page does, through the runtime's "plus" bridge of the top screen. */
    public String call(String feature, String action, Object... args) throws Exception {
        // web searches from the newest screen down, so with a native screen on top the call
        // reaches the WebView beneath it.
        WebviewBridge bridge = (WebviewBridge) shadowOf(web()).getJavascriptInterface("plus");
        String answer = bridge.exec(feature, action, new JSONArray(Arrays.asList(args)).toString());
        // follow runs after exec so that screens the feature started are live before the answer is
        // returned.
        follow();
        return answer;
    }

    /** The last script the app ran in its page. */
    public String script() {
        // Returns whatever was last passed to loadUrl, which stays the start URL until a script is
        // loaded that way.
        return shadowOf(web()).getLastLoadedUrl();
    }

    private WebView web() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            WebView web = find(screens.get(i).get().getWindow().getDecorView(), WebView.class);
            if (web != null) {
                return web;
            }
        }
        return null;
    }

    /** Sends the app to the background, as the home button does. */
    public void toBack() {
        // inFront is cleared first, so a screen finished during follow uncovers nothing to resume
        // and report marks the process cached.
        inFront = false;
        if (top() != null) {
            // Only the top screen is paused and stopped; screens beneath were already paused when
            // they were covered.
            screens.get(screens.size() - 1).pause().stop();
        }
        follow();
    }

    /** Starts the screens the app asked for and destroys the finished ones. */
    public void follow() {
        // Repeats until a pass neither starts nor destroys a screen, since a new screen may finish
        // itself or start another during setup.
        for (boolean changed = true; changed; ) {
            ShadowLooper.idleMainLooper();
            changed = false;
            Intent next;
            // Each started intent is taken off the shadow's queue, so no intent is started twice.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
                changed = true;
            }
            // Walks from the top down, so removing by index does not skip a screen.
            for (int i = screens.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> screen = screens.get(i);
                if (screen.get().isFinishing()) {
                    // Only a finished top screen uncovers another; finishing a screen beneath
                    // leaves the top as it is.
                    boolean wasTop = i == screens.size() - 1;
                    screens.remove(i);
                    screen.pause().stop().destroy();
                    if (wasTop && inFront && top() != null) {
                        // With Splash over Main and the app in front, Splash finishing resumes
                        // Main; after toBack nothing is resumed.
                        screens.get(screens.size() - 1).resume();
                    }
                    changed = true;
                }
            }
            report();
        }
    }

    private void start(Intent intent) {
        ComponentName component = intent.getComponent();
        // Intents without a component, or for another package, are recorded in external instead of
        // being started, so tests can check what the app handed to other apps.
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            external.add(intent);
            say("-> other app: " + intent);
            return;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
            // The covered screen is only paused here, never stopped.
            if (top() != null && inFront) {
                screens.get(screens.size() - 1).pause();
            }
            // A reused screen returning from the background needs start before resume, so the
            // earlier state is kept.
            boolean wasBack = !inFront;
            inFront = true;
            for (ActivityController<? extends Activity> screen : screens) {
                // Only singleTask activities are reused, matched by class name, and other launch
                // modes always get a new instance; moving the match inside the for-each does no
                // harm because the method returns right after.
                if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && screen.get().getClass().getName().equals(info.name)) {
                    screens.remove(screen);
                    screens.add(screen);
                    // report runs before newIntent, so the app already sees this screen as the
                    // front task while it handles the intent.
                    report();
                    screen.newIntent(intent);
                    if (wasBack) {
                        screen.start();
                    }
                    screen.resume();
                    return;
                }
            }
            // The new screen is not in the list yet, so this report still names the previous top
            // screen as front.
            report();
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent);
            screens.add(screen);
            // setup runs create, start, postCreate, resume and visible, so the screen is fully in
            // front before its page load is simulated.
            screen.setup();
            // Only a WebView that exists right after setup gets onPageFinished from the host; one
            // added later never does.
            WebView web = find(screen.get().getWindow().getDecorView(), WebView.class);
            if (web != null) {
                // The page loads at once: the host stands in for the renderer.
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A component the package manager does not know, or a class missing from the
            // classpath, is a test setup error.
            throw new IllegalStateException(e);
        }
    }

    /** Tells the app's ActivityManager queries what is in front, as the system would. */
    private void report() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        // Foreground only while in front with a screen; otherwise cached, as for a process with
        // nothing visible.
        process.importance = inFront && top() != null ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        process.processState = inFront && top() != null ? 2 : 16;
        ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        // When the app is in the background or has no screen, the task list is empty, so a
        // top-activity check finds nothing.
        if (inFront && top() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top().getComponentName();
            tasks.add(task);
        }
        shadowOf(manager).setTasks(tasks);
        if (print) {
            String now = top() == null ? "(no screen)" : describe(top());
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
        }
    }

    /** What the screen shows: its texts, images and web page, and a dialog over it. */
    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        describe(activity.getWindow().getDecorView(), out);
        // Only Robolectric's latest dialog is checked, and only while it is showing, so an earlier
        // dialog under it is left out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  dialog:\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        // Invisible and gone views are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only ids in the app's own package range (top byte 0x7f, as in 0x7f0a0012) get an entry
        // name; framework and generated ids get none.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
        // Order matters: a WebView is a ViewGroup but reports only its page, and an empty TextView
        // or empty ImageView adds nothing.
        if (view instanceof WebView) {
            out.append("  web page: ").append(shadowOf((WebView) view).getLastLoadedUrl()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(name).append("text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            Drawable image = ((ImageView) view).getDrawable();
            out.append("  ").append(name).append("image: ").append(image.getClass().getSimpleName()).append(' ')
                    .append(image.getIntrinsicWidth()).append('x').append(image.getIntrinsicHeight()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first with children in order, returning the first match; the view itself is
        // checked first, so a matching ViewGroup hides any matches inside it.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }
}
