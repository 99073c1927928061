/*
 * Robolectric tests for how SplashActivity routes at launch. With no network it shows the offline
 * notice. A fresh user gets a UUID and the consent path. A returning user goes to the main screen.
 * A minimum version above the installed one leads to the update notice, and a UUID that cannot be
 * stored leads to the fatal notice. Most tests run against a local stub server and stop it when
 * they finish.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.infra.main;
import com.selvirio.rewardy.stubs.LocalServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void offlineLaunchShowsOfflineNoticeThatCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Prefs are wiped so that no stored choice from another test affects the launch.
        PrefsCache.getAppPrefs(app).edit().clear().commit();
        // A null active network is what makes the launch count as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = TestSupport.nextStarted(splash);
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
        TextView title = notice.findViewById(R.id.notice_title);
        TextView button = notice.findViewById(R.id.notice_btn);
        assertEquals(notice.getString(R.string.notice_offline_title), title.getText().toString());
        assertEquals(notice.getString(R.string.notice_offline_btn), button.getText().toString());
        button.performClick();
        assertTrue(notice.isFinishing());
    }

    private static SplashActivity launchOnline(boolean welcomeShown, String minVer) throws Exception {
        PrefsCache.getAppPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("welcome_shown", welcomeShown).putString("min_ver", minVer).commit();
        // The flag is reset before each launch because it is static and would otherwise carry over
        // from an earlier test.
        WelcomeActivity.active = false;
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void freshUserGetsUuidAndConsentPath() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        SplashActivity splash = launchOnline(false, null);
        LocalServer.Report[] startup = new LocalServer.Report[1];
        // The report is stored from inside the lambda, so the wait ends only once the continue
        // button is shown and a startup report has arrived.
        TestSupport.await(() -> splash.continueButton.getVisibility() == View.VISIBLE
                && (startup[0] = server.reports().stream().filter(r -> r.id.endsWith("_android_startup"))
                        .findFirst().orElse(null)) != null);

        String uuid = main.get_sdk_uuid(splash);
        assertEquals(uuid, ApiBase.uuid);
        assertEquals(uuid, PrefsCache.getAppPrefs(splash).getString("sdk_uuid", null));
        assertEquals(uuid, startup[0].params.get("uuid"));
        assertEquals(View.INVISIBLE, splash.welcomeTitleView.getVisibility());
        // No next activity is started: a fresh user stays on the splash screen until they
        // continue.
        assertNull(shadowOf(splash).getNextStartedActivity());
        server.stop();
    }

    @Test
    public void returningUserKeepsUuidAndReachesMain() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        // The UUID is created before launch, so the splash screen must reuse it rather than make a
        // new one.
        String uuid = main.get_sdk_uuid(RuntimeEnvironment.getApplication());
        SplashActivity splash = launchOnline(true, null);

        Intent next = TestSupport.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(uuid, ApiBase.uuid);
        assertEquals(View.VISIBLE, splash.welcomeTitleView.getVisibility());
        assertTrue(splash.isFinishing());
        server.stop();
    }

    /** Dotted comparison against 1.362.330, parts that are not numbers counting as 0. */
    @Test
    public void minVersionAboveInstalledRoutesToUpdateNotice() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        // Each case gives a min_ver and the expected route. "1.362.33x" becomes 1.362.0, which is
        // below 1.362.330, so it routes to main. "x.999.0" becomes 0.999.0, so main. "1.362" is
        // compared as shorter, which again gives main.
        String[][] cases = { { "1.362.330", "main" }, { "1.362.329", "main" }, { "1.362.331", "update" },
                { "1.400.0", "update" }, { "1.362.33x", "main" }, { "x.999.0", "main" }, { "1.362", "main" } };
        for (String[] c : cases) {
            Intent next = TestSupport.nextStarted(launchOnline(true, c[0]));
            String type = next.getStringExtra("type");
            // A missing "type" extra means the launch went to the main screen.
            assertEquals(c[0], c[1], type == null ? "main" : type);
        }
        server.stop();
    }

    @Test
    public void noUuidRoutesToFatalNotice() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        // The SDK's prefs file cannot be written, so no UUID is kept.
        File prefsDir = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
        // Directories are created where the prefs file and its backup would go, so neither can be
        // written.
        assertTrue(new File(prefsDir, "cskd_main.xml/x").mkdirs() && new File(prefsDir, "cskd_main.xml.bak").mkdirs());

        Intent next = TestSupport.nextStarted(launchOnline(false, null));
        assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("fatal", next.getStringExtra("type"));
        server.stop();
    }
}
