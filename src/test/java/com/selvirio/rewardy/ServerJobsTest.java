/*
 * Runs the app's server jobs against a local server that start() fills with two devices, one whose
 * redeemed totals exceed its totals. Each test calls start() first: it writes the device data to a
 * temp file, starts the server through TestSupport.start (which clears stored prefs) and sets up
 * the logger, the error reporter and DeviceApi with the first device's id. The tests then drive
 * MainActivity or DeviceApi directly and check shown values, stored prefs, the server's device
 * records and the error reports it received. stop() shuts the server down after each test.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    static final String UUID = "00000000-0000-4000-8000-0000000000aa";
    static final String OVER = "00000000-0000-4000-8000-0000000000bb";

    final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the same cached instance that TestSupport.start clears, so reads here see what the
     * app stored during the current test.
     */
    final SharedPreferences prefs = PrefsCache.getAppPrefs(app);
    LocalServer server;

    /** The local server with two devices (one redeemed above its totals), and the splash's init steps. */
    void start() throws Exception {
        File data = File.createTempFile("server", ".json");
        // Shown values are totals minus redeemed. 5368709120 − 1073741824 bytes gives the 4GB the
        // main test waits for, and 2.75 − 0.5 gives 2.25, shown as 2 and 25. The second device's
        // redeemed totals are larger than its totals.
        Files.write(data.toPath(), ("{\"min_ver\":\"1.300.0\",\"devices\":{"
                + "\"" + UUID + "\":{\"installed\":false,\"linked\":false,\"server_bw_total\":5368709120,"
                + "\"redeem_bw_total\":1073741824,\"earnings_total\":2.75,\"redeem_earnings_total\":0.5},"
                + "\"" + OVER + "\":{\"server_bw_total\":100,\"redeem_bw_total\":200,"
                + "\"earnings_total\":1.5,\"redeem_earnings_total\":2.5}}}").getBytes("UTF-8"));
        server = TestSupport.start(data.getPath());
        Diagnostics.initLogger(app, UUID);
        PerrReporter.init(app, UUID);
        DeviceApi.init(UUID);
    }

    @After
    public void stop() {
        server.stop();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The ids of the reports received, without the app's prefix. */
    List<String> reportIds() {
        // Report ids carry a prefix up to "_android_", and the greedy match drops it, so
        // "x_android_install_device_failed" becomes "install_device_failed".
        return server.reports().stream().map(r -> r.id.replaceFirst(".*_android_", "")).collect(Collectors.toList());
    }

    @Test
    public void mainScreenInstallsOnceSyncsAndResyncsEvery15Minutes() throws Exception {
        start();
        List<TimerTask> tasks = new ArrayList<>();
        List<Long> delays = new ArrayList<>();
        ConsentPrefs.declineConsent(app);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("first_run", true));
        // Set before setup() so the schedule call made while the activity starts lands in these
        // lists instead of a real timer. The test then runs the captured task by hand.
        c.get().timer = new java.util.Timer() {
            @Override
            public void schedule(TimerTask task, long delay) {
                tasks.add(task);
                delays.add(delay);
            }
        };
        MainActivity main = c.setup().get();
        TestSupport.await(() -> "4GB".equals(text(main, R.id.data)));
        assertEquals("2", text(main, R.id.amount_d));
        assertEquals("25", text(main, R.id.amount_c));
        assertEquals("1.300.0", prefs.getString("min_ver", null));
        TestSupport.await(ConsentPrefs::isEnabled); // first run: sharing on once the install answers
        assertTrue(prefs.getBoolean("device_installed", false));
        assertTrue(server.device(UUID).installed);
        assertTrue(tasks.get(0) instanceof ConfigSyncTask);
        // 900000 ms is the 15-minute resync period.
        assertEquals(900000L, (long) delays.get(0));

        // 15 minutes on: the task syncs the new totals and schedules itself again.
        server.device(UUID).redeemBwTotal = 4294967296L;
        server.device(UUID).earningsTotal = 12.5;
        tasks.get(0).run();
        TestSupport.await(() -> "1GB".equals(text(main, R.id.data)));
        assertEquals("12", text(main, R.id.amount_d));
        // The second entry is the task scheduling itself again after it ran.
        assertEquals(2, tasks.size());

        // A later start syncs again but doesn't install again.
        server.device(UUID).installed = false;
        server.device(UUID).redeemBwTotal = 0;
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.await(() -> "5GB".equals(text(again, R.id.data)));
        // Gives any install request from the second activity time to reach the server before
        // checking that none did.
        Thread.sleep(300);
        assertFalse(server.device(UUID).installed);
    }

    @Test
    public void installFailuresLeaveDeviceUninstalledAndStopTheRun() throws Exception {
        start();
        List<Boolean> states = new ArrayList<>();
        MainActivityHolder holder = new MainActivityHolder(new MainActivity() {
            @Override
            public void onRunStateChanged(boolean b) {
                states.add(b);
            }
        });
        // A null response, ok 0 and a body with no ok field each count as a failure. Each reports
        // false to the run-state listener, leaves device_installed unset and sends its own report
        // id.
        assertFalse(DeviceApi.onInstallResponse(holder, prefs, "u", null));
        assertFalse(DeviceApi.onInstallResponse(holder, prefs, "u", new JSONObject("{\"ok\":0}")));
        assertFalse(DeviceApi.onInstallResponse(holder, prefs, "u", new JSONObject("{}")));
        assertEquals(List.of(false, false, false), states);
        assertFalse(prefs.getBoolean("device_installed", false));
        TestSupport.await(() -> reportIds().containsAll(List.of("install_device_net_failed",
                "install_device_failed", "install_device_json_exception")));
    }

    @Test
    public void syncClampsRedeemedTotalsAtZero() throws Exception {
        start();
        // Switches DeviceApi to the device whose redeemed totals exceed its totals. 100 − 200 and
        // 1.5 − 2.5 would be negative, and both stored values are expected at 0.
        DeviceApi.init(OVER);
        AtomicBoolean done = new AtomicBoolean();
        DeviceApi.syncAppConfig(app, () -> done.set(true));
        TestSupport.await(done::get);
        assertEquals(0L, prefs.getLong("last_bw_bytes", -1));
        assertEquals(0f, prefs.getFloat("last_earned_usd", -1), 0f);
    }

    @Test
    public void linkPageThenResumeShowsDashboardAndHelpOpensFaq() throws Exception {
        start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // Waits for the start's own link check to store its answer, so the click below sees the
        // unlinked label.
        TestSupport.await(() -> prefs.contains("device_linked")); // the start's own check is done
        TextView button = main.findViewById(R.id.dashboard);
        assertEquals(main.getString(R.string.link_device), button.getText().toString());
        button.performClick();
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(String.format(main.getString(R.string.url_link), UUID), link.getDataString());

        // Requests the server's link page as the browser would, which marks the device linked.
        // Pause and resume then make the activity check again.
        HttpURLConnection browser = (HttpURLConnection) new URL(server.baseUrl() + "/link?uuid=" + UUID).openConnection();
        assertEquals(200, browser.getResponseCode());
        c.pause().resume();
        TestSupport.await(() -> main.getString(R.string.go_to_dashboard).equals(button.getText().toString()));
        assertTrue(prefs.getBoolean("device_linked", false));
        button.performClick();
        assertEquals(main.getString(R.string.url_dashboard), shadowOf(main).getNextStartedActivity().getDataString());

        main.findViewById(R.id.helpbutton).performClick();
        assertEquals(main.getString(R.string.url_faq), shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void unlinkedDeviceIsAskedUpToTheLimitThenLinkCompleteShows() throws Exception {
        start();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        // A short poll delay and a low limit keep the link polling fast. After the click and
        // resume, the progress bar shows until polling stops. The counter then stands at 3 for a
        // limit of 2, and the label is back to the link text.
        main.pollDelay = 10;
        main.maxLinkAttempts = 2;
        main.findViewById(R.id.dashboard).performClick();
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.link_status_progress_bar).getVisibility());
        TestSupport.await(() -> main.findViewById(R.id.link_status_progress_bar).getVisibility() == View.GONE);
        assertEquals(3, main.linkAttempts);
        assertEquals(main.getString(R.string.link_device), text(main, R.id.dashboard));
    }

    @Test
    public void reportGoesToServerWithRecentLogsAndTheReplyEndsTheWait() throws Exception {
        start();
        PerrReporter.reportErrorMessage("job_test", "the message");
        // TestSupport.await gives up after 10 s, so the reply, not the 30 s cap, ended the wait.
        TestSupport.await(() -> PerrReporter.prefs.getAll().keySet().stream().anyMatch(k -> k.startsWith("job_test_")));
        // get() throws if no report with this id arrived, which fails the test.
        LocalServer.Report report = server.reports().stream()
                .filter(r -> r.id.endsWith("_android_job_test")).findFirst().get();
        assertEquals(UUID, report.params.get("uuid"));
        JSONObject body = new JSONObject(report.body);
        // filehead carries the recent log lines, including the line logged when the report was
        // sent.
        assertTrue(body.getString("filehead").startsWith("Main app logger\n"));
        assertTrue(body.getString("filehead").contains("perr_send job_test the message"));
        assertEquals("the message", body.getJSONObject("info").getString("msg"));
    }

    @Test
    public void keySendsOncePerWindowAndForcedKeyOnce() throws Exception {
        start();
        // The stored old_0 key matches the (same|old)_\d+ pattern. So after the first round the
        // four matching keys are old_0, same_N, old_N and forced.
        PerrReporter.prefs.edit().putLong("old_0", 1L).commit();
        // Waits while the clock is in the 10 s before a 300000 ms boundary shifted by 150000 ms,
        // so both rounds of sends fall within one cycle.
        while ((System.currentTimeMillis() + 150000) % 300000 > 290000) {
            Thread.sleep(100); // not at a window's edge
        }
        // Two rounds of the same three reports. The key count must be 4 after each round, and the
        // sorted ids show that each report, forced included, was sent once.
        for (int i = 0; i < 2; i++) {
            PerrReporter.reportError("same");
            PerrReporter.reportThrottled("forced", "m", null, true);
            PerrReporter.reportError("old");
            TestSupport.await(() -> PerrReporter.prefs.getAll().keySet().stream()
                    .filter(k -> k.matches("(same|old)_\\d+|forced")).count() == 4);
        }
        Thread.sleep(300);
        List<String> ids = reportIds().stream().filter(id -> id.matches("same|old|forced")).sorted()
                .collect(Collectors.toList());
        assertEquals(List.of("forced", "old", "same"), ids);
        assertTrue(PerrReporter.prefs.contains("forced"));
    }
}
