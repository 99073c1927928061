/*
 * Robolectric tests of the SDK's internal classes: keepalive heartbeats and alarms, the
 * service-host alarm, crash-restart limits, CPU sampling, connectivity, config listeners, memory
 * figures, UTC date formatting and gzip output. Before each test a LocalServer starts on a free
 * loopback port, and the rewardy.base_url property is pointed at it. Reports the code under test
 * sends land there, and assertReports compares their ids. Checks poll with await because reports
 * are sent from other threads. Several tests reset static state through reflection or util fields
 * so the next test starts clean.
 */
package com.selvirio.rewardy.infra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.system.OsConstants;

import com.selvirio.rewardy.stubs.LocalServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowOs;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

/** The SDK's internal parts; instrumented, they read Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selvirio.rewardy.infra")
public class InternalPartsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private LocalServer server;
    private String baseUrl;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start(0, null);
        // System.setProperty returns the previous value, so baseUrl holds what the property was
        // before this test, not the server's address.
        baseUrl = System.setProperty("rewardy.base_url", server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
        // Map.compute removes the key when the function returns null, so a property that was
        // absent before the test is removed again rather than set.
        System.getProperties().compute("rewardy.base_url", (k, v) -> baseUrl);
    }

    /**
     * Polls up to 100 times, 50 ms apart, about 5 s in all. It then asserts the condition once
     * more, so a timeout fails the test.
     */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 100 && !cond.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(cond.getAsBoolean());
    }

    /** The ids the server received, sorted, once as many as expected came in. */
    private void assertReports(List<String> ids) throws InterruptedException {
        // Waiting for at least as many reports, then 200 ms more, lets surplus reports arrive, so
        // an extra one fails the equality. Both lists are sorted because reports arrive in no
        // fixed order.
        await(() -> server.reports().size() >= ids.size());
        Thread.sleep(200);
        assertEquals(ids.stream().sorted().collect(Collectors.toList()),
                server.reports().stream().map(r -> r.id).sorted().collect(Collectors.toList()));
    }

    @Test
    public void keepaliveHeartbeatReportsMilestonesAndUptimeGaps() throws Exception {
        conf.key flag = new conf.key("test_heartbeat");
        Keepalive ka = new Keepalive("ka", "act", 1, flag);
        long now = ShadowSystem.currentTimeMillis();
        // The clock is not advanced, so every heartbeat stores the same time, now. The eight ticks
        // are expected to give six heartbeat ids, numbered 00 to 06 with 05 absent.
        for (int tick : new int[] {5, 10, 20, 30, 60, 120, 180, 240}) {
            ka.tick = tick;
            ka.heartbeat(ctx);
        }
        assertEquals(now, util.config.getLong(flag));

        // Tick 0 reports a gap of over an hour since the stored heartbeat and stores nothing.
        ka.tick = 0;
        // Gaps of 25, 24 and 7 hours, each plus a minute, yield the three up_after ids. The last
        // gap, one minute, yields none. The flag keeps the last value set here, now minus 60000.
        for (long gap : new long[] {25, 24, 7, 0}) {
            util.config.setLong(flag, now - gap * 3600000 - 60000);
            ka.heartbeat(ctx);
        }
        assertEquals(now - 60000, util.config.getLong(flag));
        util.config.reset(flag);
        assertReports(List.of("ka_heartbeat_00_5min", "ka_heartbeat_01_20min", "ka_heartbeat_02_30min",
                "ka_heartbeat_03_1h", "ka_heartbeat_04_2h", "ka_heartbeat_06_4h",
                "ka_up_after_1d", "ka_up_after_12h", "ka_up_after_07h"));
    }

    @Test
    public void keepaliveSetsWakeupAlarmAndCancelsIt() throws Exception {
        ShadowAlarmManager am = shadowOf(ctx.getSystemService(AlarmManager.class));
        Keepalive ka = new Keepalive("ka", "act", 7, new conf.key("test_alarm"));
        ka.start(ctx, 300000, 60000);
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time is now plus both start arguments: 300000 + 60000 = 360000 ms.
        assertEquals(ShadowSystem.currentTimeMillis() + 360000, alarm.triggerAtTime);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("act", intent.getAction());
        assertEquals(bcast_recv.class.getName(), intent.getComponent().getClassName());
        // start leaves tick at 5.
        assertEquals(5, ka.tick);

        ka.cancel();
        assertTrue(am.getScheduledAlarms().isEmpty());

        // Cancelled and started again before the old task fires: one chain of heartbeats runs.
        AtomicInteger beats = new AtomicInteger();
        // Overriding heartbeat counts beats without sending any reports.
        Keepalive chain = new Keepalive("kc", "act", 8, new conf.key("test_chain")) {
            @Override
            void heartbeat(Context c) {
                beats.incrementAndGet();
            }
        };
        chain.start(ctx, 1000, 60000);
        chain.cancel();
        chain.start(ctx, 1000, 60000);
        // After three beats the test waits 300 ms more. A chain left over from the first start
        // would add beats, and the count would no longer be exactly 3.
        await(() -> beats.get() >= 3);
        Thread.sleep(300);
        chain.cancel();
        assertEquals(3, beats.get());
    }

    @Test
    public void serviceHostAlarmStartsTheServiceHost() throws Exception {
        // started is a static field of srvh, so it is read and set with a null target. It is
        // cleared before the alarm, so has_started can only be true if the alarm started the host.
        // It is cleared again afterwards for later tests.
        Field started = field(srvh.class, "started");
        started.set(null, false);
        ShadowAlarmManager am = shadowOf(ctx.getSystemService(AlarmManager.class));
        new ExtendedKeepalive("svc", null, 3, new conf.key("test_svc")).scheduleKeepalive(ctx, 1000);
        // fireAlarm sends the alarm's PendingIntent; idling the main looper then runs the
        // receiver.
        am.fireAlarm(am.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(srvh.has_started(ctx));
        started.set(null, false);
        assertReports(List.of("svc_host_keepalive"));
    }

    @Test
    public void crashHandlerLimitsRestarts() throws Exception {
        // The clock starts at 100 ms; 30 s on, reports in flight time out: set the restart back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        Field last = field(CrashHandler.class, "lastRestartTime");
        int[] restarts = {0};
        Thread t = Thread.currentThread();
        // restarts is a one-element array so the lambda can change it. The clock now reads 11.1 s,
        // more than 10 s past a lastRestartTime of 0, so the first crash restarts. Setting last
        // back to 0 below makes the next crash count as a fresh one.
        CrashHandler crash = new CrashHandler("ch", () -> restarts[0]++);
        crash.uncaughtException(t, new RuntimeException("boom"));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(9));
        crash.uncaughtException(t, new RuntimeException("boom")); // within 10 s of the restart
        last.set(crash, 0L);
        // A crash caused by InterruptedException does not restart even with the last restart set
        // back, so the count stays 1.
        crash.uncaughtException(t, new RuntimeException(new InterruptedException()));
        assertEquals(1, restarts[0]);
        for (int i = 0; i < 10; i++) {
            crash.uncaughtException(t, new RuntimeException("boom"));
            last.set(crash, 0L);
        }
        // Of these ten crashes nine restart, reaching a cap of 10. In all, this handler's calls
        // give 11 ch_crash reports and one ch_restart_max_exceeded.
        assertEquals(10, restarts[0]);

        // A second handler with its own count gets 11 crashes whose messages start with "zexit".
        // They give ten restarts, so restarts rises from 10 to 20, plus ten cz_zexit reports and
        // one cz_zexit_max_exceeded.
        CrashHandler zexit = new CrashHandler("cz", () -> restarts[0]++);
        for (int i = 0; i < 11; i++) {
            zexit.uncaughtException(t, new RuntimeException("zexit " + i));
            last.set(zexit, 0L);
        }
        assertEquals(20, restarts[0]);

        List<String> ids = new ArrayList<>(Collections.nCopies(11, "ch_crash"));
        ids.addAll(Collections.nCopies(10, "cz_zexit"));
        ids.addAll(List.of("ch_restart_max_exceeded", "cz_zexit_max_exceeded"));
        assertReports(ids);
    }

    @Test
    public void cpuMonitorSamplesWindowsAndRoundsUp() throws Exception {
        // The real /proc of this process, at 100 ticks a second: used CPU shows.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        ShadowOs.setSysconfValue(OsConstants._SC_CLK_TCK, 100);
        CpuMonitor.sample();
        // Spins for 100 ms so this process uses CPU between the two samples.
        for (long end = System.nanoTime() + 100_000_000; System.nanoTime() < end; ) { }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        CpuMonitor.sample();
        assertTrue(Double.parseDouble(CpuMonitor.stats.getString("avg")) > 0);

        // No such process: new samples read 0 s, earlier ones are set back.
        ShadowProcess.setPid(-1);
        // The sample lists are private statics reached by reflection. Clearing them and stats
        // starts a new window at the current clock.
        List cpu = (List) field(CpuMonitor.class, "cpuSamples").get(null);
        ((List) field(CpuMonitor.class, "timestamps").get(null)).clear();
        cpu.clear();
        CpuMonitor.stats = new JSONObject();
        CpuMonitor.sample();
        for (int i = 0; i < 2; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
            // 1min stays absent while the samples span under a minute.
            assertFalse(CpuMonitor.stats.has("1min"));
            CpuMonitor.sample();
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // Sets the samples taken at 0 s and 30 s back to -1.0 and -0.5 s of CPU. With new readings
        // of 0 s, the CPU used since them is 1 s and 0.5 s.
        cpu.set(0, -1.0);
        cpu.set(1, -0.5);
        field(CpuMonitor.class, "lastCpuTime").set(null, -1.0);
        CpuMonitor.sample(); // 90 s: 1 s over 90 s since the first, 0.5 s over the last minute
        // Figures are percentages rounded up to two places. 1 s over 90 s is 1.111 %, giving 1.12;
        // 0.5 s over 60 s is 0.833 %, giving 0.84.
        assertEquals("{\"duration\":90000,\"duration_s\":\"1m30s\",\"avg\":\"1.12\",\"1min\":\"0.84\",\"max\":\"1.12\"}",
                CpuMonitor.stats.toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(15));
        CpuMonitor.sample(); // max keeps 1.12
        // At 105 s, 1 s over 105 s is 0.952 %, giving 0.96. The minute figure, 0.67, matches 0.5 s
        // over the 75 s since the 30 s sample, the newest one at least a minute old.
        assertEquals("0.96 0.67 1.12", CpuMonitor.stats.getString("avg") + " "
                + CpuMonitor.stats.getString("1min") + " " + CpuMonitor.stats.getString("max"));
    }

    /**
     * getDeclaredField finds only fields declared in c itself, not inherited ones. setAccessible
     * lets the tests read and set private ones.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void onlineCheckerPublishesConnectivity() throws Exception {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager shadow = shadowOf(cm);
        // The default active network is kept so it can be restored. Both null and a DISCONNECTED
        // Wi-Fi network must set util.online false, and each change must show within await's 5 s.
        NetworkInfo net = cm.getActiveNetworkInfo();
        shadow.setActiveNetworkInfo(null);
        new OnlineChecker(ctx, "online", 20, ctx);
        await(() -> !util.online);
        shadow.setActiveNetworkInfo(net);
        await(() -> util.online);
        shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        await(() -> !util.online);
        shadow.setActiveNetworkInfo(net);
        await(() -> util.online);
    }

    @Test
    public void confListenersDispatchByKey() throws Exception {
        List<Object> calls = new ArrayList<>();
        // Replaces the dispatcher with a recorder; the finally block puts null back so other tests
        // do not inherit it.
        util.dispatcher = new util.dispatcher_t() {
            public void reload(Context c) { calls.add("reload"); }
            public void handle(Message msg, Runnable hook) { calls.add(msg.what); }
        };
        try {
            conf.listener changes = new ConfChangeListener(ctx);
            changes.on_changed(conf.DISPATCH_CONF, null);
            changes.on_changed(conf.DEBUG, true);
            new MessageHandler(Looper.getMainLooper()).sendEmptyMessage(42);
            shadowOf(Looper.getMainLooper()).idle();
            // Only the DISPATCH_CONF change reaches the dispatcher, as a reload; the DEBUG change
            // adds nothing. MessageHandler passes message 42 on to handle.
            assertEquals(List.of("reload", 42), calls);
        } finally {
            util.dispatcher = null;
        }

        util.config.setLong(conf.RESET_VALUE, 5);
        util.config.setLong(conf.RESET_MARK, 6);
        conf.listener status = new StatusReporter(new ArrayList<>(List.of(conf.JVM_GC)), ctx);
        status.on_changed(conf.RESET);
        // Both keys were set non-zero above; after RESET, StatusReporter leaves their sum at 0.
        assertEquals(0, util.config.getLong(conf.RESET_VALUE) + util.config.getLong(conf.RESET_MARK));
        status.on_changed(conf.DEBUG);
        // A DEBUG change sends a report with the id debug.
        assertReports(List.of("debug"));
    }

    @Test
    public void memoryStatsDateFormatAndGzip() throws Exception {
        MemoryStats mem = new MemoryStats(ctx);
        long used = mem.getUsedMb();
        long max = mem.getMaxMb();
        // Usage percent is rounded up by ceiling division: 3 MB of 8 gives 300 / 8 = 37.5, shown
        // as 38. A max of 0 would throw here.
        assertEquals((used * 100 + max - 1) / max, mem.getUsagePercent());

        TimeZone zone = TimeZone.getDefault();
        // Tokyo is nine hours ahead of UTC, so a formatter on the default zone would print 09:00
        // for time 0. 00:00 shows the format uses UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals("1970-01-01 00:00",
                    new UtcDateFormat("yyyy-MM-dd HH:mm", Locale.US).get().format(new Date(0)));
        } finally {
            TimeZone.setDefault(zone);
        }

        byte[] data = "rewardy ".repeat(100).getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the stream writes the gzip trailer; reading before the close would hit an
        // unexpected end of the data.
        try (OutputStream gz = new BestGzipOutputStream(out)) {
            gz.write(data);
        }
        assertArrayEquals(data, new GZIPInputStream(new ByteArrayInputStream(out.toByteArray())).readAllBytes());

    }
}
