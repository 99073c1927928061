/*
 * Robolectric tests for MainActivity against a local stub server. The static helper start() writes
 * a temporary server data file keyed by this install's UUID, starts the server and then runs the
 * logger, reporter and device-API setup in the same order as launch. Other test classes reuse
 * start(), idle() and text(). The tests cover the totals and earnings shown on screen, the
 * buttons, the sharing switch and its animation, and the first-run switch-on.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.infra.main;
import com.selvirio.rewardy.stubs.LocalServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private LocalServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server with this install's device record (JSON fields), and SplashActivity.startup's setup. */
    static LocalServer start(String device) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String uuid = main.get_sdk_uuid(app);
        Path data = Files.createTempFile("devices", ".json");
        Files.write(data, ("{\"min_ver\":\"1.362.330\",\"devices\":{\"" + uuid + "\":{" + device + "}}}").getBytes());
        LocalServer server = TestSupport.start(data.toString());
        // These run after the server starts so that their first calls can reach it.
        Diagnostics.initLogger(app, uuid);
        PerrReporter.init(app, uuid);
        DeviceApi.init(uuid);
        return server;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward, running delayed tasks such as animations and the
        // process stop delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void showsSyncedTotalsVersionWifiWarningAndButtons() throws Exception {
        // 5368709120 bytes served minus 1073741824 redeemed is 4294967296 bytes, shown as "4GB".
        // Earnings of 2.75 minus 0.5 give 2.25, split into "2" and "25".
        server = start("\"linked\":true,\"server_bw_total\":5368709120,\"redeem_bw_total\":1073741824,"
            + "\"earnings_total\":2.75,\"redeem_earnings_total\":0.5");
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TestSupport.await(() -> text(activity, R.id.data).equals("4GB")
            && text(activity, R.id.dashboard).equals(app.getString(R.string.go_to_dashboard)));
        assertEquals("2", text(activity, R.id.amount_d));
        assertEquals("25", text(activity, R.id.amount_c));
        assertEquals("1.362.330", text(activity, R.id.main_version));
        assertEquals(app.getString(R.string.turn_on_wifi), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.helpbutton).performClick();
        assertEquals(app.getString(R.string.url_faq), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dashboard).performClick();
        assertEquals(app.getString(R.string.url_dashboard), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /** The examples of updateEarningsDisplay's comments, and SetTextRunnable's split at the dot. */
    @Test
    public void formatsTrafficAndEarnings() throws Exception {
        server = start("");
        // The stub server is stopped immediately so that the values written to prefs below are the
        // only source for the display.
        server.stop(); // no sync may overwrite the stored totals
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Columns are stored bytes, stored earnings, the traffic text, the whole-dollar text and
        // the cents text. For example, 2047/1024 is 1.999, which is truncated to "1.99KB".
        Object[][] examples = {
            {0L, 50f, "0B", "0", ""},             // no bytes: 0 whatever the earnings
            {500L, 12.345f, "500B", "12", "35"},  // rounds to cents
            {1000L, 1500f, "0.97KB", "999", ""},  // threshold 1000, divisor 1024; cap 999
            {1536L, 123.45f, "1.50KB", "123", ""}, // over 99 drops the cents
            {5L, 7f, "5B", "7", "00"},            // a whole small value has no decimals
            {2047L, 0.5f, "1.99KB", "0", "50"},   // decimals truncated, not rounded
            {15872L, 99f, "15KB", "99", "00"},    // over 10: no decimals
        };
        for (Object[] e : examples) {
            PrefsCache.getAppPrefs(activity).edit().putLong("last_bw_bytes", (Long) e[0])
                .putFloat("last_earned_usd", (Float) e[1]).commit();
            activity.updateEarningsDisplay();
            // Idling for 0 ms runs the text updates that updateEarningsDisplay posted to the main
            // looper.
            idle(0);
            assertEquals(e[2], text(activity, R.id.data));
            assertEquals(e[3], text(activity, R.id.amount_d));
            assertEquals(e[4], text(activity, R.id.amount_c));
        }
    }

    @Test
    public void switchTurnsSharingOnAndOff() throws Exception {
        server = start("");
        Context app = RuntimeEnvironment.getApplication();
        ConsentPrefs.declineConsent(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The 500 ms idle lets the switch's initial layout and animations settle.
        idle(500);
        ImageView knob = activity.findViewById(R.id.switch_btn_ctrl);
        View share = activity.findViewById(R.id.share);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) knob.getLayoutParams();
        int travel = app.getResources().getDimensionPixelSize(R.dimen.switch_knob_travel);
        assertEquals(0, lp.leftMargin);
        assertEquals(View.INVISIBLE, share.getVisibility());

        activity.findViewById(R.id.switch_btn_bg).performClick();
        // Choice 1 is stored when sharing is turned on, and choice 4 when it is turned off.
        assertEquals(1, main.get_choice(app));
        assertTrue(PrefsCache.getAppPrefs(app).getBoolean("sdk_enabled", false));
        idle(500);
        assertEquals(travel, lp.leftMargin);
        assertSame(activity.switchOnDrawable, knob.getDrawable());
        assertEquals(View.VISIBLE, share.getVisibility());

        activity.findViewById(R.id.switch_btn_bg).performClick();
        assertEquals(4, main.get_choice(app));
        assertFalse(PrefsCache.getAppPrefs(app).getBoolean("sdk_enabled", true));
        idle(500);
        assertEquals(0, lp.leftMargin);
        assertSame(activity.switchOffDrawable, knob.getDrawable());
        assertEquals(View.INVISIBLE, share.getVisibility());
    }

    @Test
    public void tapWhileSwitchAnimatesChangesNoView() throws Exception {
        server = start("");
        Context app = RuntimeEnvironment.getApplication();
        ConsentPrefs.declineConsent(app);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        ImageView track = activity.findViewById(R.id.switch_btn_bg);
        ImageView knob = activity.findViewById(R.id.switch_btn_ctrl);
        View share = activity.findViewById(R.id.share);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) knob.getLayoutParams();

        track.performClick();
        // The second tap lands while the knob is still moving, so the end state is still "on".
        track.performClick(); // off again mid-run: ignored
        idle(500);
        assertSame(activity.pathOnDrawable, track.getDrawable());
        assertEquals(View.VISIBLE, share.getVisibility());
        assertTrue(lp.leftMargin > 0);

        // Consent is declined again so that the next tap turns sharing on, starting the second run
        // from the off state.
        ConsentPrefs.declineConsent(app);
        track.performClick(); // on
        idle(500);
        track.performClick();
        track.performClick(); // on again mid-run: ignored
        idle(500);
        assertSame(activity.pathOffDrawable, track.getDrawable());
        assertEquals(View.INVISIBLE, share.getVisibility());
        assertEquals(0, lp.leftMargin);
    }

    @Test
    public void firstRunSwitchesSharingOnOnceInstallAnswers() throws Exception {
        // The device starts as not installed, so first-run sharing has to wait for the install
        // call to succeed.
        server = start("\"installed\":false");
        Context app = RuntimeEnvironment.getApplication();
        ConsentPrefs.declineConsent(app);
        Intent intent = new Intent(app, MainActivity.class).putExtra("first_run", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        TestSupport.await(ConsentPrefs::isEnabled);
        // The server's record shows that the install call was made before sharing was enabled.
        assertTrue(server.device(main.get_sdk_uuid(app)).installed);
        assertEquals(1, main.get_choice(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.share).getVisibility());
    }
}
