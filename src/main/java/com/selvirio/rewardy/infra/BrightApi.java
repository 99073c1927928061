/*
 * Static entry point that checks integration preconditions, keeps the Settings and passes them on
 * to main before and after main.start. init validates its inputs and registers the status
 * listener, the battery-optimization flag and the job id range. It then starts main, pushes the
 * dialog texts and custom consent settings, and shows the dialog when consent is not skipped, no
 * choice is recorded and the context is an Activity. Integration mistakes surface as a
 * RuntimeException from throwIntegrationError. The silent variants depend on an "external_consent"
 * flag in the ZonConfig JSON for the app's package.
 */
package com.selvirio.rewardy.infra;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class BrightApi {
    /**
     * Monitor for the init-status checks in the two verify methods.
     */
    private static final Boolean initLock = true;
    /**
     * Set to true only by initSilently and never reset here, so once set, validateContext accepts
     * non-Activity contexts for the rest of the process.
     */
    private static boolean allowInitWithApplicationContext = false;
    /**
     * Assigned by init and by the two-argument showConsent. shouldShowConsentDialog, setJobIdRange
     * and verifyConsentDialog dereference it, so they assume one of those has run.
     */
    private static Settings settings;

    private static boolean shouldShowConsentDialog(Context context) {
        return !settings.isSkipConsent() && main.get_choice(context) == Choice.NONE;
    }

    private static void setJobIdRange() {
        // A max job id of zero or less leaves main's range untouched, and the min value is then
        // ignored.
        if (settings.getMaxJobId() > 0) {
            main.setJobIdRange(settings.getMinJobId(), settings.getMaxJobId());
        }
    }

    private static void throwIntegrationError(String function) {
        throw new RuntimeException(String.format("Invalid SDK integration: %s. Refer to Android SDK Integration Guide.", function, getDocumentationUrl()));
    }

    /**
     * The throw happens after the lock is released; only the status read is guarded.
     */
    private static void verifySdkInitialized(String function) {
        synchronized (initLock) {
            if (main.get_init_status()) {
                return;
            }
        }
        throwIntegrationError(String.format("BrightApi.init() should be called before BrightApi.%s()", function));
    }

    private static void verifySdkNotInitalized(String function) {
        synchronized (initLock) {
            if (!main.get_init_status()) {
                return;
            }
        }
        throwIntegrationError(String.format("BrightApi.%s() should be called before BrightApi.init()", function));
    }

    private static void validateContext(Context context) {
        if (context == null) {
            throwIntegrationError("Context cannot be null");
        }
        // Before initSilently, only an Activity passes; an application context is rejected.
        if (!(context instanceof Activity) && !allowInitWithApplicationContext) {
            throwIntegrationError("Context should be an Activity");
        }
    }

    private static void validateSettings(Settings sdkSettings) {
        if (sdkSettings == null) {
            throwIntegrationError("Settings cannot be null");
        }
    }

    private static void validateInitParams(Context context, Settings sdkSettings) {
        validateContext(context);
        validateSettings(sdkSettings);
    }

    /**
     * Requires init to have run. It clears skipConsent on the stored settings so that a later
     * shouldShowConsentDialog no longer returns false because of it.
     */
    private static void verifyConsentDialog(Activity activity) {
        verifySdkInitialized("showConsent");
        validateContext(activity);
        settings.setSkipConsent(false);
        validateSettings(settings);
    }

    private static void setConsentDialogSettings() {
        setBenefitText(settings.getBenefit());
        setPeerAgreeButtonText(settings);
        setPeerDisagreeButtonText(settings);
        setCustomConsent(settings.getCustomConsentSettings());
    }

    private static void setCustomConsent(CustomConsentSettings customConsentSettings) {
        // Null custom settings are not forwarded, so main keeps whatever it already had.
        if (settings.getCustomConsentSettings() != null) {
            main.set_cusomt_consent_settings(customConsentSettings);
        }
    }

    private static void setOnStatusChange(Settings.OnStatusChange onStatusChange) {
        if (onStatusChange != null) {
            main.set_choice_listener(i -> onStatusChange.onChange(i));
        }
    }

    private static void setRequestIgnoreBatteryOptimizations(boolean requestIgnoreBatteryOptimizations) {
        main.set_request_ignore_battery_optimizations(requestIgnoreBatteryOptimizations);
    }

    public static boolean isSvcProcess() {
        return main.isSvcProcess();
    }

    public static void setTrackingId(String trackingId) {
        main.set_tracking_id(trackingId);
    }

    private static void setBenefitText(String benefit) {
        main.set_benefit_text(benefit);
    }

    private static void setPeerAgreeButtonText(Settings sdkSettings) {
        // A null or empty label leaves main's current button text unchanged, and the same holds
        // for the disagree button below.
        if (sdkSettings.getAgreeBtn() != null && !sdkSettings.getAgreeBtn().isEmpty()) {
            main.set_agree_button_text(sdkSettings.getAgreeBtn());
        }
    }

    private static void setPeerDisagreeButtonText(Settings sdkSettings) {
        if (sdkSettings.getDisagreeBtn() != null && !sdkSettings.getDisagreeBtn().isEmpty()) {
            main.set_disagree_button_text(sdkSettings.getDisagreeBtn());
        }
    }

    public static void init(@NonNull Context context, @NonNull Settings sdkSettings) {
        // Validation runs before settings is replaced, so a rejected call leaves the earlier
        // settings in place.
        validateInitParams(context, sdkSettings);
        settings = sdkSettings;
        setOnStatusChange(sdkSettings.getOnStatusChange());
        setRequestIgnoreBatteryOptimizations(sdkSettings.isRequestIgnoreBatteryOptimizations());
        setJobIdRange();
        // The listener, battery flag and job range reach main before start, while the dialog texts
        // and custom consent settings are set after it.
        main.start(context);
        setConsentDialogSettings();
        // An application context, allowed through initSilently, has no window for the dialog.
        if (shouldShowConsentDialog(context) && context instanceof Activity) {
            showConsent((Activity) context);
        }
    }

    // Only allowed when the app's config enables external consent.
    public static void initSilently(Context context, Settings sdkSettings) {
        // optBoolean defaults to false, so a config without "external_consent" makes this method
        // throw.
        JSONObject appConfig = ZonConfig.getJsonForKey(context.getPackageName());
        if (appConfig.optBoolean("external_consent", false)) {
            // The flag is set here and in main before init runs, so validateContext accepts an
            // application context.
            allowInitWithApplicationContext = true;
            main.setAllowInitWithApplicatonContext(true);
            init(context, sdkSettings);
            return;
        }
        throwIntegrationError("BrightApi.initSilently");
    }

    public static void optInSilently(Context context) {
        JSONObject appConfig = ZonConfig.getJsonForKey(context.getPackageName());
        // Same gate as initSilently: without "external_consent" set to true this throws instead of
        // opting in.
        if (appConfig.optBoolean("external_consent", false)) {
            main.optInSilently(context);
            return;
        }
        throwIntegrationError("BrightApi.optInSilently");
    }

    public static void optOut(Context context) {
        main.opt_out(context);
    }

    public static void showConsent(Activity activity) {
        verifyConsentDialog(activity);
        main.showConsentDialog(activity);
    }

    private static String getDocumentationUrl() {
        String doc;
        try {
            // If decoding throws, the fallback "N/A" is returned.
            doc = Uri.decode("https://docs.example/sdk/cp/releases");
        } catch (Exception e) {
            doc = "N/A";
        }
        return doc;
    }

    /**
     * Maps the stored int to a Boolean: PEER gives true, NOT_PEER gives false, and any other
     * value, including NONE, gives null.
     */
    public static Boolean getConsentChoice(Context context) {
        int choice = main.get_choice(context);
        if (choice == Choice.PEER) {
            return true;
        }
        if (choice == Choice.NOT_PEER) {
            return false;
        }
        return null;
    }

    /**
     * Unlike the one-argument overload, this replaces the stored settings first.
     * verifyConsentDialog therefore clears skipConsent on the new settings, and the listener and
     * dialog texts are registered again before the dialog is shown.
     */
    public static void showConsent(Activity activity, Settings sdkSettings) {
        settings = sdkSettings;
        verifyConsentDialog(activity);
        setOnStatusChange(sdkSettings.getOnStatusChange());
        setConsentDialogSettings();
        main.showConsentDialog(activity);
    }

    public static class Choice {
        public static final int NONE = 0;
        public static final int PEER = 1;
        public static final int NOT_PEER = 4;
    }
}
