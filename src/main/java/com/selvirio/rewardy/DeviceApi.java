/*
 * Device-level backend calls: registering the install once, checking whether the device is linked
 * to an account, and pulling app config with earnings totals. init must run first, because it sets
 * the shared identifier and creates the one client that every call uses; SplashActivity does this
 * during startup. Each call builds the same four query parameters, sends them through the client,
 * and handles the JSON reply in a callback. That callback commits results to the app preferences
 * and then notifies the caller through a holder, a BooleanCallback or a Runnable. A network
 * failure reaches the callback as a null result and is reported under an error key.
 */
package com.selvirio.rewardy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.selvirio.rewardy.infra.zajax;
import com.selvirio.rewardy.infra.zerr;
import com.selvirio.rewardy.consent.PrefsCache;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

abstract class DeviceApi extends ApiBase {

    private static final zerr.comp logger = Diagnostics.createComponent("ccgi");
    /**
     * Single client shared by every call; each request sets its URI on it before sending.
     */
    private static zajax client;

    /**
     * Sent with every request: identifier, hard-coded version, CPU ABI and package name; the
     * identifier comes from ApiBase, so it must be set first.
     */
    private static HashSet buildParams(@NonNull Context context) {
        HashSet params = new HashSet();
        params.add(new Pair<>("uuid", ApiBase.uuid));
        params.add(new Pair<>("version", "1.362.330"));
        params.add(new Pair<>("arch", Build.CPU_ABI));
        params.add(new Pair<>("appid", context.getPackageName()));
        return params;
    }

    /**
     * Must run before any request, since the client is created only here, with a list of mirror
     * hosts and a main host over https.
     */
    static void init(String uuid) {
        ApiBase.uuid = uuid;
        String[] mirrorIps = { "203.0.113.10", "client.service.example" };
        String mainUrl = "client.service.example";
        client = new zajax(mirrorIps, "https://", mainUrl, null).set_type("app");
    }

    @SuppressLint("ApplySharedPref")
    static void installDevice(Context context, MainActivityHolder holder) {
        SharedPreferences shared = PrefsCache.getAppPrefs(context);
        // Once the install flag is stored, the server is skipped and the activity is told the run
        // state is true directly.
        if (shared.getBoolean("device_installed", false)) {
            logger.notice("device already installed");
            holder.activity.onRunStateChanged(true);
        } else {
            String res = toQueryUrl("/install_device", buildParams(context));
            JSONObject body = new JSONObject();
            logger.notice("POST " + res);
            // The reply goes to onInstallResponse, which stores the install flag on success.
            client.set_uri(res).set_body(body).ajax((uri, result) -> onInstallResponse(holder, shared, uri, result), false);
        }
    }

    @SuppressLint("ApplySharedPref")
    static void checkLinked(Context context, BooleanCallback callback) {
        SharedPreferences shared = PrefsCache.getAppPrefs(context);
        String res = toQueryUrl("/is_linked", buildParams(context));
        logger.notice("GET " + res);
        client.set_uri(res).ajax((uri, result) -> {
            // A failed request answers false without touching the stored flag, so the about screen
            // keeps its previous state.
            if (result == null) {
                logger.err("/is_linked failed");
                PerrReporter.reportError("is_linked_net_failed");
                callback.onResult(false);
                return false;
            } else {
                logger.notice("is_linked res: %s", result);
                android.content.SharedPreferences.Editor edit = shared.edit();
                // A reply without linked counts as false and overwrites the stored flag.
                boolean value = result.optBoolean("linked", false);
                edit.putBoolean("device_linked", value);
                edit.commit();
                callback.onResult(value);
                return true;
            }
        }, false);
    }

    /**
     * Every failure (no reply, ok other than 1, or ok missing or not an integer) reports an error
     * and sends false to the activity; only ok == 1 stores device_installed and sends true.
     */
    static boolean onInstallResponse(MainActivityHolder holder, SharedPreferences shared, String uri, JSONObject result) {
        if (result == null) {
            logger.err("/install_device failed");
            PerrReporter.reportError("install_device_net_failed");
            holder.activity.onRunStateChanged(false);
            return false;
        }

        try {
            int ok = result.getInt("ok");
            if (ok != 1) {
                logger.err("/install_device failed: " + ok);
                PerrReporter.reportErrorMessage("install_device_failed", result.toString());
                holder.activity.onRunStateChanged(false);
                return false;
            }
        } catch (JSONException e) {
            logger.err("/install_device JSON exception: " + e);
            PerrReporter.reportErrorMessage("install_device_json_exception", e.getMessage());
            holder.activity.onRunStateChanged(false);
            return false;
        }

        logger.notice("/install_device success");
        PerrReporter.reportError("install_device_success");

        // Committed synchronously before the activity is notified, so a later installDevice
        // already sees the flag.
        SharedPreferences.Editor edit = shared.edit();
        edit.putBoolean("device_installed", true);
        edit.commit();
        holder.activity.onRunStateChanged(true);
        return true;
    }

    @SuppressLint("ApplySharedPref")
    static void syncAppConfig(Context context, Runnable callback) {
        SharedPreferences shared = PrefsCache.getAppPrefs(context);
        String res = toQueryUrl("/app_config.json", buildParams(context));
        logger.notice("GET " + res);
        client.set_uri(res).ajax((uri, result) -> {
            // On network failure the callback never runs, so ConfigSyncTask skips its display
            // refresh for that round.
            if (result == null) {
                logger.err("/app_config.json failed");
                PerrReporter.reportError("ccgi_app_sync_net_failed");
                return false;
            }

            logger.notice("app_config.json res: %s", result);
            PerrReporter.reportError("ccgi_app_sync");
            android.content.SharedPreferences.Editor edit = shared.edit();

            String minVersion = result.optString("min_ver", "");
            // An empty or missing min_ver keeps the previously stored value, which SplashActivity
            // compares at the next start.
            if (!minVersion.isEmpty()) {
                edit.putString("min_ver", minVersion);
            }
            // Stored balances are totals minus redeemed, clamped at zero: server_bw_total 5000
            // with redeem_bw_total 2000 stores 3000, and with 7000 stores 0.
            edit.putLong("last_bw_bytes",
                    Math.max(0L, result.optLong("server_bw_total", 0L) - result.optLong("redeem_bw_total", 0L)));
            edit.putFloat("last_earned_usd",
                    (float) Math.max(0D, result.optDouble("earnings_total", 0D) - result.optDouble("redeem_earnings_total", 0D)));
            edit.commit();
            callback.run();
            return true;
        }, false);
    }
}
