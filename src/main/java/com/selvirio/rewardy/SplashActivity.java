/*
 * Splash and onboarding screen that decides which screen opens next and walks the user through a
 * three-step wizard ending in a consent prompt. onCreate builds the consent settings, checks
 * connectivity, shows step one and starts startup on a background thread. startup sets up the
 * identifier, logging and API client, applies a minimum-version check and picks the next intent.
 * It then schedules SplashTimerTask to fire about two seconds after onCreate began, or at once if
 * startup took longer. startIntent is the shared result: onCreate defaults it to the main screen
 * or the offline notice, and startup may switch it to a fatal or update notice or mark it with the
 * showConsent action. The Continue button advances the steps and, on the last one, hands control
 * to the consent flow, whose status arrives in onWizardDone.
 */
package com.selvirio.rewardy;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvirio.rewardy.infra.BrightApi;
import com.selvirio.rewardy.infra.CustomConsentSettings;
import com.selvirio.rewardy.infra.Settings;
import com.selvirio.rewardy.infra.main;
import com.selvirio.rewardy.infra.zerr;
import com.selvirio.rewardy.consent.ConsentPrefs;
import com.selvirio.rewardy.consent.PrefsCache;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity implements WizardStepListener {
    private zerr.comp logger;

    private SharedPreferences preferences;

    /**
     * Screen chosen for after the splash; onCreate sets the default and startup may redirect it.
     */
    Intent startIntent;

    // Wizard views
    WizardStepOneFragment wizardFragment;
    TextView welcomeTitleView;
    TextView welcomeSubTitleView;
    TextView readyToStartView;
    Button continueButton;
    Group continueGroup;
    LinearProgressIndicator progressBar;
    /**
     * Current wizard step, from 1 to 3, saved across recreation under wizard_step.
     */
    int wizardStep = 1;

    private Settings settings;
    /**
     * How long startup took, measured from startTime; it stays 0 until startup measures it.
     */
    private long startupMillis;
    private long startTime;

    /**
     * Non-numeric version parts compare as 0, e.g. "3a" becomes 0.
     */
    private static int parseIntOrZero(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void scheduleTimeout() {
        // If startup took 600 ms the delay is 1400 ms; if it took 2500 ms the delay is 0 and the
        // task fires at once.
        long millis = Math.max(0L, 2000 - startupMillis);
        Timer timer = new Timer();
        TimerTask timertask = new SplashTimerTask(this);
        timer.schedule(timertask, millis);
    }

    /**
     * Wizard callback: hides the welcome text and reveals the Continue group.
     */
    @Override
    public void onStepDone() {
        welcomeTitleView.setVisibility(View.INVISIBLE);
        welcomeSubTitleView.setVisibility(View.INVISIBLE);
        continueGroup.setVisibility(View.VISIBLE);
    }

    public void startup(Bundle savedInstanceState, boolean isOnline) {
        // Identifier, logging and API setup run only on a fresh start while online; after
        // recreation or when offline they are skipped.
        if (savedInstanceState == null && isOnline) {
            ConsentPrefs.enableIfAutoBackgroundDisabled(this);
            ConsentPrefs.initialize(this, settings);

            // Initialize UUID
            String uuid = main.get_sdk_uuid(this);

            // Without an identifier the fatal notice is chosen and the version check is skipped;
            // startupMillis is still 0 here, so the timer waits the full two seconds.
            if (uuid == null) {
                startIntent = new Intent(this, NoticeActivity.class);
                startIntent.putExtra("type", "fatal");
                scheduleTimeout();
                return;
            } else {
                ApiBase.uuid = uuid;
                // commit writes synchronously; this method runs on the thread started in onCreate,
                // not the main thread.
                preferences.edit().putString("sdk_uuid", uuid).commit();

                // Logger first, then the error reporter and API client; DeviceApi.init sets uuid
                // again and creates the client that the API calls need.
                Diagnostics.initLogger(this, uuid);
                PerrReporter.init(this, uuid);
                DeviceApi.init(uuid);

                logger = Diagnostics.createComponent("init");
                logger.notice("uuid: %s", uuid);
            }
        }

        // The startup time covers the setup above, run in the background since onCreate.
        this.startupMillis = System.currentTimeMillis() - startTime;

        String minVersion = preferences.getString("min_ver", null);
        // The do/while(false) lets a failed version check skip the online steps below with a
        // single break.
        do {
            if (minVersion != null) {
                // e.g. current 1.362.330 against minimum 1.400 stops at index 1 and gives
                // signum(362 - 400) = -1; against minimum 1.362 it runs out of minimum parts and
                // counts as equal.
                String[] current = "1.362.330".split("\\.");
                String[] minimum = minVersion.split("\\.");
                int i;
                for(i = 0; i < current.length && i < minimum.length; ++i) {
                    if (parseIntOrZero(current[i]) != parseIntOrZero(minimum[i])) {
                        break;
                    }
                }

                int versionCheck;
                // Reaching the end of either version means every compared component matched,
                // which is treated as equal.
                if (i == current.length || i == minimum.length) {
                    versionCheck = 0;
                } else {
                    versionCheck = Integer.signum(parseIntOrZero(current[i]) - parseIntOrZero(minimum[i]));
                }

                // Only an older version forces the update notice: the target class changes and the
                // type extra is overwritten with update.
                if (versionCheck < 0) {
                    this.startIntent.setClass(this, NoticeActivity.class);
                    this.startIntent.putExtra("type", "update");
                    PerrReporter.reportErrorMessage("force_update", "1.362.330");
                    break;
                }
            }

            if (isOnline) {
                // The wizard is requested only when the welcome screen is not active and
                // welcome_shown, set in onWizardDone, is still false.
                if (!WelcomeActivity.active
                    && !this.preferences.getBoolean("welcome_shown", false)) {
                    this.startIntent.setAction("showConsent");
                }

                PerrReporter.reportErrorMessage("startup", String.valueOf(this.startupMillis));
            }
        } while(false);

        // Starts slower than ten seconds are reported whether or not the device is online, through
        // the throttled reporter.
        if (this.startupMillis > 10000L) {
            PerrReporter.reportThrottled("long_splash", String.valueOf(this.startupMillis), null, true);
        }

        // showConsent keeps the splash for the wizard and animates the logo after 750 ms;
        // otherwise the views are shown on the UI thread, since this code runs in the background.
        if (this.startIntent.getAction() != null && this.startIntent.getAction().equals("showConsent")) {
            new Handler(Looper.getMainLooper()).postDelayed(new AnimateLogoRunnable(this), 750);
        } else {
            this.runOnUiThread(new ShowViewsRunnable(this));
        }

        // Reached on every path except the missing-identifier return, including the update and
        // offline cases.
        scheduleTimeout();
    }

    /**
     * Status callback from the consent flow, registered in onContinueClicked. Status 1 marks the
     * welcome as shown and opens the main screen with first_run in place of the splash. Any other
     * status closes the splash.
     */
    public void onWizardDone(int status) {
        if (status == BrightApi.Choice.PEER) {
            preferences.edit().putBoolean("welcome_shown", true).apply();
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("first_run", true);
            startActivity(intent);
            finish();
            return;
        }

        finish();
    }

    public void onContinueClicked(View view) {
        // Taps on steps 1 and 2 advance the wizard; a tap on step 3 starts the consent flow
        // instead.
        if (wizardStep < 3) {
            wizardStep++;
            if (wizardStep == 3) {
                continueButton.setText(R.string.sure);
                readyToStartView.setVisibility(View.VISIBLE);
            } else {
                continueButton.setText(getString(R.string.next));
                readyToStartView.setVisibility(View.INVISIBLE);
            }
            // Each new fragment is tagged wizard_step_N, e.g. wizard_step_2, which differs from
            // the wizard_step_one tag used when step one is first added.
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer,
                         wizardStep == 1 ? new WizardStepOneFragment() :
                                 wizardStep == 2 ? new WizardStepTwoFragment() :
                                         wizardStep == 3 ? new WizardStepThreeFragment() :
                                                 new WizardStepOneFragment(),
                        "wizard_step_" + wizardStep)
                .commit();
            // Progress is the step times 34: 68 at step 2 and 102 at step 3.
            ObjectAnimator
                .ofInt(progressBar, "progress", wizardStep * 34)
                .setDuration(450)
                .start();
            return;
        }

        // The status listener is set before init and showConsent so that the consent result
        // reaches onWizardDone.
        settings.setOnStatusChange(this::onWizardDone);
        BrightApi.init(this, settings);
        BrightApi.showConsent(this);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets onCreate restore the step counter and the step 3 labels.
        outState.putInt("wizard_step", wizardStep);
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getSupportActionBar can return null; the exception is swallowed so a theme without an
        // action bar still works.
        try {
            this.getSupportActionBar().hide();
        } catch (NullPointerException npe) { }

        setContentView(R.layout.activity_splash);

        // Status bar styling on API 23 and later; any failure leaves the default bar.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.white));
                WindowCompat.getInsetsController(window, window.getDecorView()).setAppearanceLightStatusBars(true);
            }
        } catch(Exception e) { }

        preferences = PrefsCache.getAppPrefs(this);

        ConstraintLayout fragmentContainer = findViewById(R.id.fragmentContainer);
        ImageView imageView = findViewById(R.id.mainImageView);

        this.welcomeTitleView = findViewById(R.id.welcomeTitleTextview);
        this.welcomeSubTitleView = findViewById(R.id.welcomeSubTitleTextview);
        this.readyToStartView = findViewById(R.id.readyToStartTextView);
        this.continueGroup = findViewById(R.id.continueGroup);
        this.progressBar = findViewById(R.id.wizardProgressBar);
        this.continueButton = findViewById(R.id.continueButton);
        this.continueButton.setOnClickListener(this::onContinueClicked);

        // Default target, replaced below when offline and possibly changed in startup.
        startIntent = new Intent(this, MainActivity.class);

        // Consent settings are built once here; onContinueClicked attaches the status listener and
        // passes them to init.
        Settings s = new Settings(this);
        s.setBenefit("To start earning");
        s.setAgreeBtn(getString(R.string.agree));
        s.setDisagreeBtn("Exit");
        s.setRequestIgnoreBatteryOptimizations(false);
        s.setPartner("luminati");
        s.setSkipConsent(true);

        // Colors applied to the default consent layout, since the custom layout is turned off.
        CustomConsentSettings cs = new CustomConsentSettings();
        cs.setUseCustomLayout(false);
        cs.setAgreeButtonBackgroundColor("#00C775");
        cs.setDisagreeButtonTextColor("#00C775");
        cs.setTopIconColorFilter("#00C775");
        cs.setNetworkIconsColorFilter("#00C775");
        s.setCustomConsentSettings(cs);

        this.settings = s;

        // Start point for startupMillis, taken before the connectivity check and the wizard setup.
        this.startTime = System.currentTimeMillis();
        ConnectivityManager cm =
            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Offline when there is no active network or it is not connected; this decides whether
        // startup does its setup and whether the offline notice is shown.
        boolean isOnline = activeNetwork != null && activeNetwork.isConnected();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Step one is added on a fresh start; onContinueClicked replaces it with the later steps.
        // After recreation the fragment manager restores the current step, and the saved state
        // brings back the step counter and its labels.
        if (savedInstanceState == null) {
            wizardFragment = new WizardStepOneFragment();
            fragmentTransaction.add(R.id.fragmentContainer, wizardFragment, "wizard_step_one").commit();
        } else {
            wizardFragment = (WizardStepOneFragment) fragmentManager.findFragmentByTag("wizard_step_one");
            wizardStep = savedInstanceState.getInt("wizard_step", 1);
            // Only step 3 changes the button text and the ready label, so only step 3 is restored
            // here.
            if (wizardStep == 3) {
                continueButton.setText(R.string.sure);
                readyToStartView.setVisibility(View.VISIBLE);
            }
        }

        // This replaced intent is the one startup sees, so it can still be redirected there to the
        // update notice.
        if (!isOnline) {
            this.startIntent = new Intent(this, NoticeActivity.class);
            this.startIntent.putExtra("type", "offline");
        }

        // startup runs off the main thread, so its UI work goes through runOnUiThread or a
        // main-looper Handler.
        new Thread(() -> startup(savedInstanceState, isOnline)).start();
    }
}
