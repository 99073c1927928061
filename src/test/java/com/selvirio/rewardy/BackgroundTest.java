/*
 * Robolectric test for the background rule: stopping the only activity turns sharing off, marks
 * the change as automatic in the app prefs, and restarting the activity turns sharing back on. It
 * depends on the process-wide lifecycle owner, which is started by its content provider, and on
 * moving the looper clock forward past that owner's stop delay.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void backgroundTurnsSharingOffAndForegroundTurnsItBackOn() throws Exception {
        LocalServer server = MainScreenTest.start("");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PrefsCache.getAppPrefs(app);
        // Creating this provider starts the process lifecycle owner, so activity stops reach it as
        // process ON_STOP events.
        Robolectric.buildContentProvider(ProcessLifecycleOwnerInitializer.class).create();
        ConsentPrefs.acceptConsent(app);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // Stopping the only activity sends the whole process to the background.
        main.pause().stop();
        MainScreenTest.idle(700); // the process owner's ON_STOP waits 700 ms
        assertFalse(ConsentPrefs.isEnabled());
        assertFalse(prefs.getBoolean("sdk_enabled", true));
        // This flag records that sharing was switched off by going to the background, not by the
        // user.
        assertTrue(prefs.getBoolean("sdk_auto_background_disabled", false));

        main.restart().resume();
        // The result is captured here, and asserted after teardown, so that a failed assertion
        // cannot skip the teardown.
        boolean on = ConsentPrefs.isEnabled() && prefs.getBoolean("sdk_enabled", false);
        // Back to the background before asserting: a started process owner breaks later classes.
        main.pause().stop().destroy();
        MainScreenTest.idle(700);
        assertTrue(on);
        server.stop();
    }
}
