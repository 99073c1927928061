/*
 * Records the user's consent choice with main and mirrors it as an "sdk_enabled" flag in the "app"
 * preferences, keeping a static cached copy. initialize and enableIfAutoBackgroundDisabled load
 * the flag from preferences, while acceptConsent and declineConsent write both the choice and the
 * flag. isEnabled reads only the cached field, so it returns false until one of these four methods
 * has run.
 */
package com.selvirio.rewardy.consent;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvirio.rewardy.infra.BrightApi;
import com.selvirio.rewardy.infra.Settings;
import com.selvirio.rewardy.infra.main;

public class ConsentPrefs {
    // Cached value of the "sdk_enabled" preference.
    private static boolean enabled;

    public static void declineConsent(Context context) {
        main.set_choice(context, BrightApi.Choice.NOT_PEER);
        saveEnabled(context, false);
    }

    public static void acceptConsent(Context context) {
        main.set_choice(context, BrightApi.Choice.PEER);
        saveEnabled(context, true);
    }

    /**
     * Can turn the flag on but never off: it is set to true only when it is currently false and
     * "sdk_auto_background_disabled" is true.
     */
    public static void enableIfAutoBackgroundDisabled(Context context) {
        enabled = PrefsCache.getAppPrefs(context).getBoolean("sdk_enabled", false);
        if (!enabled) {
            if (PrefsCache.getAppPrefs(context).getBoolean("sdk_auto_background_disabled", false)) {
                saveEnabled(context, true);
                enabled = true;
            }
        }
    }

    public static void initialize(Context context, Settings settings) {
        enabled = PrefsCache.getAppPrefs(context).getBoolean("sdk_enabled", false);
        BrightApi.init(context, settings);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static void saveEnabled(Context context, boolean value) {
        SharedPreferences.Editor editor = PrefsCache.getAppPrefs(context).edit();
        enabled = value;
        editor.putBoolean("sdk_enabled", value).apply();
    }
}
