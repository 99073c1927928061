/*
 * Runs the app under Robolectric and prints what a user would see rather than asserting anything.
 * It starts a server on the bundled data and points the app at it. It then shows the splash and
 * follows at most one activity the splash starts. Finally it dumps the visible texts and the
 * server's received reports. The welcome_shown system property selects between a first run and a
 * returning user.
 */
package com.selvirio.rewardy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command, not a test: the host's part for the app under Robolectric. It starts
 * the local server, points the app at it, launches SplashActivity, lets its looper run for the
 * splash time and prints which screen shows and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start(0, "stubs/server-data.json");
        System.setProperty("rewardy.base_url", server.baseUrl());
        // Creates the process lifecycle provider before any activity is built.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
        // -Dwelcome_shown=true starts as a user who finished the welcome before.
        PrefsCache.getAppPrefs(RuntimeEnvironment.getApplication()).edit()
            .putBoolean("welcome_shown", Boolean.getBoolean("welcome_shown")).commit();

        Activity shown = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 3000 ms is thirty rounds of 100 ms each.
        run(3000);
        Intent next = shadowOf(shown).getNextStartedActivity();
        // Null when the splash started nothing in that time; the splash itself is then printed.
        if (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(type, next).setup().get();
            run(1000);
        }
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        print(shown.getWindow().getDecorView());
        for (LocalServer.Report report : server.reports()) {
            System.out.println("Server got report " + report.id);
        }
        server.stop();
    }

    /** Lets the main looper and the app's threads run for the given time. */
    private static void run(long millis) throws InterruptedException {
        // Each round moves the looper clock 100 ms and also sleeps as long in real time, so
        // background threads make progress alongside the main looper's timers.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(View view) {
        // Only text views that are on screen and non-empty are printed. The walk goes depth first
        // through every view group.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
