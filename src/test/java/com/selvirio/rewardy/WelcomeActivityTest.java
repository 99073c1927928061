/*
 * Checks the welcome screen. Each link view must open its page with ACTION_VIEW. Agreeing must
 * store welcome_shown, start MainActivity flagged as a first run and finish the activity. The
 * display report must reach the server only once, even when the activity is recreated.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void linksOpenPagesAndAgreeOpensMain() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Pairs of a view id and the URL string that view should open.
        int[][] links = { { R.id.welcome_middle_more_1, R.string.url_peers }, { R.id.welcome_middle_more_2, R.string.url_privacy_policy },
                { R.id.welcome_middle_more_3, R.string.url_usage }, { R.id.termsofservice, R.string.url_tos } };
        for (int[] link : links) {
            welcome.findViewById(link[0]).performClick();
            Intent view = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(welcome.getString(link[1]), view.getDataString());
        }

        welcome.findViewById(R.id.agreebutton).performClick();
        assertTrue(PrefsCache.getAppPrefs(welcome).getBoolean("welcome_shown", false));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first_run", false));
        assertTrue(welcome.isFinishing());
        // The static active flag outlives the activity, so it is cleared for the tests that run
        // after this one in the same process.
        WelcomeActivity.active = false;
        server.stop();
    }

    @Test
    public void displayReportedOnceAcrossRecreation() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Waits for the first report, then recreates the activity and waits a second. There must
        // still be one report, and it must be the display one.
        TestSupport.await(() -> !server.reports().isEmpty());
        controller.recreate();
        Thread.sleep(1000);
        assertEquals(1, server.reports().size());
        assertEquals("consent_dialog_display", server.reports().get(0).id);
        server.stop();
    }
}
