/*
 * Runs one perr report off the main thread. doInBackground calls PerrReporter.sendReport, then
 * stores the current time under cacheKey, which makes reportThrottled skip later reports with that
 * key.
 */
package com.selvirio.rewardy;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import java.util.Date;

import org.json.JSONObject;

final class PerrSendTask extends AsyncTask {
    final String source;
    final JSONObject info;
    final Date date;
    final String cacheKey;

    PerrSendTask(String source, JSONObject info, Date date, String cacheKey) {
        this.source = source;
        this.info = info;
        this.date = date;
        this.cacheKey = cacheKey;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    protected Object doInBackground(Object[] objects) {
        PerrReporter.sendReport(source, info, date);
        // commit writes synchronously on this background thread, so the key is stored before the
        // task ends, whatever the send's outcome.
        PerrReporter.prefs.edit().putLong(cacheKey, System.currentTimeMillis()).commit();
        return null;
    }
}
