/*
 * Helpers shared by the test classes. start clears both stored pref files and starts a server
 * whose base URL the app's requests then use. await and nextStarted poll a condition while moving
 * the main looper forward.
 */
package com.selvirio.rewardy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the tests: the local server behind the setting, clean stored state, and running
 * the main looper while the app's background threads and timers work.
 */
final class TestSupport {

    private TestSupport() { }

    /**
     * Starts the local server with the given data file and points every request at it. PrefsCache
     * keeps its instances across tests, so the app's stored values are cleared here.
     */
    static LocalServer start(String dataFile) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PrefsCache.getAppPrefs(app).edit().clear().commit();
        PrefsCache.getPrefs(app, "perr").edit().clear().commit();
        LocalServer server = LocalServer.start(0, dataFile);
        System.setProperty("rewardy.base_url", server.baseUrl());
        return server;
    }

    /** Runs the main looper, moving its clock too, until the condition holds (10 s at most). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of 100 ms on both the looper clock and the real clock give the 10 s limit.
        // The condition is checked before each round, so a condition already true returns without
        // idling.
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the activity to start another one, as the splash timer does from its thread. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent it took. getNextStartedActivity removes
        // the intent from the queue, so checking and then calling again would return null.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
