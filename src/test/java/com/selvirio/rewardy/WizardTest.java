/*
 * Drives the splash's wizard. Each continue click moves one step, adding a fragment tagged
 * wizard_step_N and setting the progress bar to N × 34. The fourth click shows the consent dialog,
 * held in the platform fragment manager under ConsentDialogBase.TAG. Agreeing stores choice 1,
 * marks the welcome shown and starts MainActivity as a first run; disagreeing stores 4 and
 * finishes the splash. Each test clears WelcomeActivity.active before building the splash.
 */
package com.selvirio.rewardy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;


import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.infra.PeerConsentDialog;
import com.selvirio.rewardy.infra.main;
import com.selvirio.rewardy.infra.ConsentDialogBase;
import com.selvirio.rewardy.stubs.LocalServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WizardTest {

    private static DialogFragment walkToConsent(SplashActivity splash, boolean check) throws Exception {
        TestSupport.await(() -> splash.continueButton.getVisibility() == View.VISIBLE);
        // Clicks for steps 2, 3 and 4. The first screen is showing once the continue button is
        // visible, and the fourth click brings up the consent dialog rather than another step.
        for (int step = 2; step <= 4; step++) {
            splash.continueButton.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (check && step < 4) {
                assertTrue(splash.getSupportFragmentManager().findFragmentByTag("wizard_step_" + step) != null);
                // Step 2 gives 68 and step 3 gives 102. Step 3 is the one labelled with the sure
                // text and showing the ready-to-start view.
                assertEquals(step * 34, splash.progressBar.getProgress());
                assertEquals(splash.getString(step == 3 ? R.string.sure : R.string.next), splash.continueButton.getText().toString());
                assertEquals(step == 3 ? View.VISIBLE : View.INVISIBLE, splash.readyToStartView.getVisibility());
            }
        }
        // The dialog lives in the platform fragment manager, not in the support one that holds the
        // steps.
        return (DialogFragment) splash.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG);
    }

    @Test
    public void continueWalksStepsAndAgreeOpensMainWithFirstRun() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        WelcomeActivity.active = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        DialogFragment dialog = walkToConsent(splash, true);
        assertTrue(dialog instanceof PeerConsentDialog);
        dialog.getView().findViewById(R.id.btn_peer).performClick();

        assertEquals(1, main.get_choice(splash));
        assertTrue(PrefsCache.getAppPrefs(splash).getBoolean("welcome_shown", false));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("first_run", false));
        // Running the looper lets the dialog's removal go through before checking that it is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, splash.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG));
        server.stop();
    }

    @Test
    public void recreationKeepsTheStepAndAddsNoStepOne() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        WelcomeActivity.active = false;
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        TestSupport.await(() -> c.get().continueButton.getVisibility() == View.VISIBLE);
        // Two clicks move to step 3. Recreation must then restore that step as the only support
        // fragment, with progress 102, rather than adding step 1 again.
        c.get().continueButton.performClick();
        c.get().continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        SplashActivity splash = c.recreate().get();
        TestSupport.await(() -> splash.continueButton.getVisibility() == View.VISIBLE);
        assertEquals(1, splash.getSupportFragmentManager().getFragments().size());
        assertTrue(splash.getSupportFragmentManager().findFragmentByTag("wizard_step_3") != null);
        assertEquals(102, splash.progressBar.getProgress());
        assertEquals(splash.getString(R.string.sure), splash.continueButton.getText().toString());
        assertEquals(View.VISIBLE, splash.readyToStartView.getVisibility());
        // From the restored step 3, one more click must still open the consent dialog.
        splash.continueButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.getFragmentManager().findFragmentByTag(ConsentDialogBase.TAG) instanceof PeerConsentDialog);
        server.stop();
    }

    @Test
    public void disagreeClosesSplash() throws Exception {
        LocalServer server = TestSupport.start("stubs/server-data.json");
        WelcomeActivity.active = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        walkToConsent(splash, false).getView().findViewById(R.id.btn_not_peer).performClick();

        assertEquals(4, main.get_choice(splash));
        assertTrue(splash.isFinishing());
        server.stop();
    }
}
