/*
 * Sends error reports to a remote /perr endpoint. init must run first: it builds the zajax client,
 * the shared query parameters and the prefs store that throttles repeated reports. reportThrottled
 * decides whether a report may go out, packs the message and body, and hands off to PerrSendTask.
 * That task's background thread calls sendReport and then records the cache key in prefs.
 */
package com.selvirio.rewardy;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.selvirio.rewardy.consent.PrefsCache;
import com.selvirio.rewardy.infra.etask;
import com.selvirio.rewardy.infra.zajax;
import com.selvirio.rewardy.infra.zerr;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PerrReporter extends ApiBase {

    private static final zerr.comp logger = Diagnostics.createComponent("perr");

    private static zajax ajaxClient;

    /**
     * Assigned last in init. reportThrottled returns early while this is still null, and
     * PerrSendTask writes sent keys into it.
     */
    static SharedPreferences prefs;

    /**
     * init sets this format to UTC, so report timestamps do not depend on the device time zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy.MM.dd HH:mm:ss.SSS", Locale.US);

    /**
     * After init, holds the parameters shared by every report (ver, build, apkid, uuid);
     * sendReport merges per-report ones on top.
     */
    private static HashSet perrParams = new HashSet();

    /**
     * Posts one report, then calls yield on an etask. A timer calls zcontinue(true) on that same
     * task after 30 seconds.
     */
    static void sendReport(final String key, final JSONObject info, final Date date) {
        etask task = etask.zwait();

        new Timer().schedule(new ContinueTimerTask(task), 30 * 1000);

        String timestamp = dateFormat.format(date);

        // The id is a fixed prefix plus the source key, and the timestamp is the given date in the
        // UTC format above.
        HashSet desiredParams = mergePairs(perrParams,
                new Pair<>("id", "earnapp_android_" + key),
                new Pair<>("timestamp", timestamp)
        );

        JSONObject json = new JSONObject();

        // If packing fails, the error is logged and the body goes out with whichever fields were
        // already set.
        try {
            json.put("filehead", Diagnostics.getRecentLogs());
            json.put("info", info);
        } catch (JSONException e) {
            logger.err("perr body failed: %s", zerr.e2s(e));
        }

        String url = toQueryUrl("/perr", desiredParams);

        ajaxClient.set_uri(url)
                .set_body(json)
                .ajax((responseUrl, response) -> {
                    // A null response returns false, and any other response returns true. A
                    // warning is logged first when the res field is the string -1; a missing res
                    // gives null, which never matches.
                    if (response == null) {
                        return false;
                    } else {
                        if ("-1".equals(response
                                .optString("res", null))) {
                            logger.warn("server returned -1 for %s", key);
                            logger.warn("failed url: %s", responseUrl);
                        }

                        return true;
                    }
                }, true);

        // Any exception from yield is ignored, so sendReport returns normally from here.
        try {
            task.yield();
        } catch (Exception e) {
        }
    }

    /**
     * Sets the shared uuid, the zajax client, the UTC time zone and the shared parameters, then
     * prefs last; a later call replaces each of them.
     */
    static void init(Context context, String uuid) {
        ApiBase.uuid = uuid;

        String[] hosts = new String[]{
                "203.0.113.10",
                "203.0.113.11",
                "203.0.113.12",
                "reports1.example",
                "reports2.example",
                "reports3.example"
        };

        String host = "reports2.example";
        String expect = null;
        String protocol = "https://";

        ajaxClient = new zajax(hosts, protocol, host, expect)
                .set_type("perr");

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        perrParams = mergePairs(null,
                new Pair<>("ver", "1.362.330"),
                new Pair<>("build", Diagnostics.buildDiagnostics(context, uuid)),
                new Pair<>("apkid", context.getPackageName())
        );

        // uuid is merged in a second step, on top of the ver, build and apkid set.
        perrParams = mergePairs(perrParams, new Pair<>("uuid", uuid));

        prefs = PrefsCache.getPrefs(context, "perr");
    }

    /**
     * Unforced report carrying only a source, so msg and body are null.
     */
    static void reportError(String source) {
        reportThrottled(source, null, null, false);
    }

    static void reportErrorMessage(String source, String message) {
        reportThrottled(source, message, null, false);
    }

    public static void reportThrottled(String source, String message, String body, boolean force) {
        if (prefs == null) return;

        // Adding half a window before the integer division rounds to the nearest five-minute mark.
        // A time of 450000 ms gives (450000 + 150000) / 300000 = 2, so the key ends in _600000,
        // which every time from 450000 to 749999 shares.
        Date date = new Date();

        // Unless forced, a report is sent at most once per rounded five-minute window
        String cacheKey = (force) ? source :
                String.format("%s_%s", source,
                        (date.getTime() + (5 * 60 * 1000 / 2)) / (5 * 60 * 1000) * (5 * 60 * 1000)
                );

        // A stored time above zero means this key was already sent. With force the key is the bare
        // source, so a forced report is skipped while that source's entry exists. Keys are written
        // only after the send finishes, so calls made before then all pass.
        if (prefs.getLong(cacheKey, 0) > 0)
            return;

        logger.notice("perr_send %s %s %s", source,
                message == null ? "" : message, "");

        JSONObject info = new JSONObject();

        try {
            // With Android's JSONObject, putting a null message or body removes that key, so it is
            // left out of info.
            info.put("msg", message);
        } catch (JSONException e) {
            logger.err("packing msg failed: %s", e);
        }

        try {
            info.put("body", body);
        } catch (JSONException e) {
            logger.err("packing body failed: %s", e);
        }

        new PerrSendTask(source, info, date, cacheKey).execute();
    }
}
