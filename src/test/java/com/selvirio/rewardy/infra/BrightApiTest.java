/*
 * Exercises the SDK's public entry points, BrightApi and the static state in main, under
 * Robolectric. Tests set the stored choice and the choice listener directly. They then check when
 * init shows the peer consent dialog, how stored choices map to a true, false or null consent
 * answer, which calls throw the "Invalid SDK integration" error, and that a tracking id travels
 * with reports to a local server. They also check PeriodicTask and RunnableWrapper. Static fields
 * changed through reflection are put back within the same test, so later tests see them as before.
 */
package com.selvirio.rewardy.infra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.stubs.LocalServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BrightApiTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Passes only if the call throws a RuntimeException whose message starts with the integration
     * prefix followed by the expected text. fail() throws an AssertionError, which is not a
     * RuntimeException, so it is not caught here.
     */
    private static void assertIntegrationError(String expected, Runnable call) {
        try {
            call.run();
            fail("no error for " + expected);
        } catch (RuntimeException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid SDK integration: " + expected));
        }
    }

    @Test
    public void initShowsConsentWhenDue() {
        // Clears any choice listener left by another test.
        main.set_choice_listener(null);
        // Each row holds the skip-consent flag, the stored choice and whether the dialog is
        // expected. Choice 0 without skipping shows the dialog; skipping, or a stored 4, shows
        // none.
        Object[][] cases = { { false, 0, true }, { true, 0, false }, { false, 4, false } };
        for (Object[] c : cases) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            main.set_choice(activity, (Integer) c[1]);
            Settings s = new Settings(activity);
            s.setSkipConsent((Boolean) c[0]);
            BrightApi.init(activity, s);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], activity.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG) instanceof PeerConsentDialog);
        }
    }

    @Test
    public void choiceCallsStoreAndMapTheChoice() {
        // Only the consent dialog's choice reaches the status listener.
        main.set_choice_listener(c -> fail("choice " + c + " reached the status listener"));
        // Paired by index: stored 1 reads as true, 4 as false, and 0 or 2 as no answer yet.
        int[] stored = { 1, 4, 0, 2 };
        Boolean[] mapped = { true, false, null, null };
        for (int i = 0; i < stored.length; i++) {
            main.set_choice(app, stored[i]);
            assertEquals(mapped[i], BrightApi.getConsentChoice(app));
        }

        // ConsentPrefs calls also go through the stored choice and toggle sdk_enabled. optOut and
        // a decline both read back as false.
        ConsentPrefs.acceptConsent(app);
        assertEquals(true, BrightApi.getConsentChoice(app));
        assertTrue(PrefsCache.getAppPrefs(app).getBoolean("sdk_enabled", false));
        BrightApi.optOut(app);
        assertEquals(false, BrightApi.getConsentChoice(app));
        ConsentPrefs.acceptConsent(app);
        ConsentPrefs.declineConsent(app);
        assertEquals(false, BrightApi.getConsentChoice(app));
        assertFalse(PrefsCache.getAppPrefs(app).getBoolean("sdk_enabled", true));
        main.set_choice_listener(null);
    }

    /** This app's config entry leaves external_consent off. */
    @Test
    public void silentCallsNeedExternalConsent() {
        main.set_choice_listener(null);
        main.set_choice(app, 0);
        // Confirms that this package's config entry has external_consent off. The silent calls
        // must then fail both for this package and for an unrelated one.
        assertFalse(ZonConfig.getJsonForKey(app.getPackageName()).optBoolean("external_consent", true));
        Context other = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.other";
            }
        };
        for (Context c : new Context[] { app, other }) {
            assertIntegrationError("BrightApi.initSilently", () -> BrightApi.initSilently(c, new Settings(app)));
            assertIntegrationError("BrightApi.optInSilently", () -> BrightApi.optInSilently(c));
        }
        assertNull(BrightApi.getConsentChoice(app));

        // Where the config allows it, init takes the application context and shows no dialog.
        ReflectionHelpers.setStaticField(BrightApi.class, "allowInitWithApplicationContext", true);
        BrightApi.init(app, new Settings(app));
        ReflectionHelpers.setStaticField(BrightApi.class, "allowInitWithApplicationContext", false);
        assertTrue(main.get_init_status());
        assertNull(BrightApi.getConsentChoice(app));
    }

    @Test
    public void misuseGivesIntegrationErrors() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An earlier test of this run may have started the SDK: stopped here, restored at the end.
        boolean started = main.get_init_status();
        // Forces the uninitialised state so showConsent hits the init-first error. The null and
        // non-Activity init calls must leave the state uninitialised as well.
        ReflectionHelpers.setStaticField(main.class, "initialised", false);
        assertIntegrationError("BrightApi.init() should be called before BrightApi.showConsent()", () -> BrightApi.showConsent(activity));
        assertIntegrationError("Context cannot be null", () -> BrightApi.init(null, new Settings(app)));
        assertIntegrationError("Settings cannot be null", () -> BrightApi.init(activity, null));
        assertIntegrationError("Context should be an Activity", () -> BrightApi.init(app, new Settings(app)));
        assertFalse(main.get_init_status());
        ReflectionHelpers.setStaticField(main.class, "initialised", started);
    }

    @Test
    public void trackingIdTravelsWithSdkReports() throws Exception {
        LocalServer server = LocalServer.start(0, null);
        System.setProperty("rewardy.base_url", server.baseUrl());
        assertFalse(BrightApi.isSvcProcess());
        BrightApi.setTrackingId("track-42");
        main.report_dialog_display();
        // Polls in real time only, for up to 100 × 100 ms, without idling the looper. get(0) below
        // fails the test if nothing arrived.
        for (int i = 0; i < 100 && server.reports().isEmpty(); i++) {
            Thread.sleep(100);
        }
        LocalServer.Report r = server.reports().get(0);
        assertEquals("consent_dialog_display", r.id);
        assertTrue(r.body, r.body.contains("\"tracking_id\":\"track-42\""));
        // Reset so later reports carry no tracking id.
        BrightApi.setTrackingId(null);
        server.stop();
    }

    @Test
    public void periodicTaskRepeatsUntilInterrupted() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        Thread t = new Thread(() -> {
            try {
                // The test expects the call to repeat the callback until the thread is
                // interrupted. The catch adds 1000, so a total of at least 1003 shows three runs
                // and an exit through InterruptedException.
                new PeriodicTask(runs::incrementAndGet, 10).call();
            } catch (InterruptedException e) {
                runs.addAndGet(1000);
            }
        });
        t.start();
        while (runs.get() < 3) {
            Thread.sleep(5);
        }
        t.interrupt();
        t.join(5000);
        assertTrue(runs.get() >= 1003);
    }

    @Test
    public void runnableWrapperRunsHookFirst() {
        List<Boolean> hookSeen = new ArrayList<>();
        ShadowLog.clear();
        // The hook is expected to log "task run on" under the cskd tag before the wrapped task
        // runs, so the task already finds that line in the log.
        new RunnableWrapper(() -> hookSeen.add(ShadowLog.getLogsForTag("cskd").stream()
                .anyMatch(l -> l.msg.startsWith("task run on")))).run();
        // The no-op task adds nothing to the list, so exactly one true entry remains.
        new RunnableWrapper(NoOpRunnable.INSTANCE).run();
        assertEquals(List.of(true), hookSeen);
    }
}
