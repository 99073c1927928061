/*
 * Gathers static helpers and the shared process-wide state: the logger every SDK class writes
 * through, the config store, the stats map and the flags that the send paths set. A report goes
 * first to the log, then, unless send is false, as a JSON POST through AsyncHttpClient to
 * report_base; sendWget uses the same base with an HttpURLConnection request on a thread of its
 * own. Most entry points at the end only log or return fixed values.
 */
package com.selvirio.rewardy.infra;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.body.JSONObjectBody;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK's helper hub: device checks, formatting, logging, the stored config, the online state
 * and the SDK's own error reports (perr), sent by HTTP with the fallbacks of HttpSendCallback.
 * The proxy engine's entry points, grouped at the end, are stand-ins.
 */
final class util
{
    /**
     * The one logger: log writes under the cskd tag and logComp makes components under cskd/
     * sub-tags.
     */
    static final zerr zerrLog = new zerr();
    static final config_t config = new config_t();
    /**
     * A ConcurrentHashMap, so several threads may read and write it without extra locking; it
     * rejects null keys and values.
     */
    static final Map<String, Object> stats = new ConcurrentHashMap<>();
    /**
     * The part after ':' of this process's name ("svc..." in a service process), else "main".
     */
    static final String processName = read_process_name();

    static volatile Boolean online = true;
    static volatile boolean notifyOnline;

    static final flag_t perrFail = new flag_t();
    static volatile boolean perrFallback;
    static volatile int perrRetries;
    static final marks_t failMarks = new marks_t();
    static volatile Boolean httpSendFailed = false;

    private util() { }

    static boolean is_tv(Context ctx)
    {
        if (ctx == null)
            return false;

        UiModeManager m = (UiModeManager)ctx.getSystemService(Context.UI_MODE_SERVICE);
        // getSystemService may give null, which reads as not a TV.
        return m != null && m.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * A tablet: the smaller screen side is 600 dp or more.
     */
    static boolean is_tablet(Context ctx)
    {
        return ctx.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    static int sdkInt()
    {
        return Build.VERSION.SDK_INT;
    }

    /**
     * For example 3723000 gives "1h2m3s" and 450 gives "450ms".
     */
    static String formatDuration(long ms)
    {
        // Below one second the raw milliseconds are kept; from one second on the leftover
        // milliseconds are dropped, e.g. 1999 gives "1s".
        if (ms < 1000)
            return ms + "ms";

        long s = ms / 1000;
        // Days, hours mod 24, minutes mod 60 and seconds mod 60; zero parts are left out, so
        // 3600000 gives "1h" and 86400000 gives "1d".
        long[] parts = { s / 86400, s / 3600 % 24, s / 60 % 60, s % 60 };
        String units = "dhms";
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i] > 0)
                sb.append(parts[i]).append(units.charAt(i));
        }

        return sb.toString();
    }

    /**
     * Zero-padded to width digits, e.g. (3, 2) gives "03".
     */
    static String padNumber(int n, int width)
    {
        // Longer numbers are not cut, e.g. (123, 2) gives "123"; for a negative n the minus sign
        // counts toward the width.
        return String.format(Locale.ROOT, "%0" + width + "d", n);
    }

    static boolean isDebug(Context ctx)
    {
        // ctx is not used; the answer comes from the DEBUG config entry alone, false when unset.
        return config.isEnabled(conf.DEBUG);
    }

    static void log(int level, String msg)
    {
        zerrLog._zerr("cskd", level, msg);
    }

    static zerr.comp logComp(String name)
    {
        return zerrLog.create_comp("cskd/" + name);
    }

    static ConnectivityManager getConnectivityManager(Context ctx)
    {
        return (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Crashes of a thread that was interrupted on purpose are neither reported nor restarted.
     */
    static boolean isIgnoredCrash(Throwable ex)
    {
        // Walks the whole cause chain, so an InterruptedException wrapped at any depth counts.
        for (Throwable t = ex; t != null; t = t.getCause())
        {
            if (t instanceof InterruptedException)
                return true;
        }

        return false;
    }

    static void jvm_gc()
    {
        log(7, "jvm gc");
        System.gc();
    }

    private static String read_process_name()
    {
        String name = "";

        // cmdline holds the process name followed by NUL bytes; only the part before the first NUL
        // is kept.
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/self/cmdline")))
        {
            String line = r.readLine();
            if (line != null)
                name = line.indexOf('\0') >= 0 ? line.substring(0, line.indexOf('\0')) : line;
        }
        catch (Exception ignored) { }

        // e.g. "com.app:svc1" gives "svc1" and "com.app" gives "main"; an unreadable file also
        // gives "main".
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : "main";
    }

    /**
     * Stand-in: the hidden strings are not decoded, the text comes back unchanged.
     */
    static String decode_string(String s)
    {
        return s;
    }

    // ---- perr: log, then report by HTTP POST to <base>/perr?id=<id> ----

    /**
     * send false only logs.
     */
    static void perr(int level, String id, String msg, String extra, boolean send)
    {
        report(level, id, msg, extra, ReportType.NONE, send);
    }

    static void perrEvent(String id)
    {
        report(5, id, null, null, ReportType.NONE, true);
    }

    static void perrInfo(String id, String msg)
    {
        report(5, id, msg, null, ReportType.NONE, true);
    }

    /**
     * Reports the flag's value.
     */
    static void perrFlag(int level, String id, boolean value)
    {
        report(level, id, "flag: " + value, null, ReportType.NONE, true);
    }

    static void perrTyped(int level, String id, String msg, String info, ReportType type)
    {
        report(level, id, msg, info, type, true);
    }

    private static void report(int level, String id, String msg, String info, ReportType type, boolean send)
    {
        // The log line is the id, then ": msg" and a new line with info when present, e.g. id "x"
        // with msg "y" logs "x: y".
        zerrLog._zerr("cskd/perr", level, id + (msg != null ? ": " + msg : "") + (info != null ? "\n" + info : ""));
        if (!send)
            return;

        try
        {
            // JSONObject.put with a null value removes the key, so an absent msg, info or
            // tracking_id is left out of the body.
            JSONObject body = new JSONObject().put("id", id).put("level", level).put("msg", msg)
                .put("info", info).put("type", type.name()).put("process", processName)
                .put("tracking_id", main.tracking_id).put("ts", System.currentTimeMillis());
            // The id goes URL-encoded into the query and is also sent in the body.
            String url = report_base() + "/perr?id=" + Uri.encode(id);

            AsyncHttpPost post = new AsyncHttpPost(url);
            post.setBody(new JSONObjectBody(body));
            // Sent asynchronously; HttpSendCallback gets the url and body for its fallbacks, and
            // the lambda only logs the result code.
            AsyncHttpClient.getDefaultInstance().executeString(post,
                new HttpSendCallback(url, body, code -> log(7, "perr " + id + " result: " + code), "perr"));
        }
        catch (Exception ex)
        {
            // JSON or request setup errors are logged and dropped, so reporting never throws into
            // the caller.
            log(4, "perr " + id + " not sent: " + ex);
        }
    }

    /**
     * zajax.base_url() when set (the local server), else the report host.
     */
    private static String report_base()
    {
        String b = zajax.base_url();
        if (b == null)
            return "https://reports1.example";

        // A trailing slash is trimmed so the paths appended later get a single slash, e.g. "base/"
        // becomes "base".
        return b.endsWith("/") ? b.substring(0, b.length() - 1) : b;
    }

    /**
     * Posts body to <base>/<tag>?id=<body's id> with wget. A failure marks tag in failMarks.
     */
    static void sendWget(String tag, JSONObject body, ResultCallback cb)
    {
        // The body's id, or an empty id when the body has none.
        String url = report_base() + "/" + tag + "?id=" + Uri.encode(body.optString("id"));
        wget.option[] opts = {
            wget.option.header("Content-Type", "application/json"),
            wget.option.body(body.toString())
        };

        // Any negative code counts as failure; the mark is set before cb runs, so cb already sees
        // failMarks.has(tag). Nothing here clears the mark.
        new WgetCallback(url, opts, code -> {
            if (code < 0)
                failMarks.set(tag);
            cb.onResult(code);
        }).start();
    }

    /**
     * The stored config: in memory until main.start attaches a Context (the values held so far
     * move over), then in SharedPreferences. Unset entries read as the default, false or 0.
     */
    static final class config_t
    {
        /**
         * Values set before attach; only setLong writes here, so it holds only longs.
         */
        private final Map<String, Long> mem = new HashMap<>();
        private SharedPreferences prefs;

        synchronized void attach(Context ctx)
        {
            // Attaches once; later calls keep the first file.
            if (this.prefs != null)
                return;

            this.prefs = ctx.getSharedPreferences("cskd_conf", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = this.prefs.edit();
            // The values held in memory are copied into the file in one edit.
            for (Map.Entry<String, Long> en : this.mem.entrySet())
                e.putLong(en.getKey(), en.getValue());
            e.apply();
            // Cleared after the copy, since get reads only prefs from now on.
            this.mem.clear();
        }

        private Object get(conf.key k)
        {
            // getAll returns the whole stored map; a value of another type than the one asked for
            // reads as the default.
            return this.prefs != null ? this.prefs.getAll().get(k.name) : this.mem.get(k.name);
        }

        synchronized boolean getBool(conf.key k, boolean def)
        {
            Object v = get(k);
            // Before attach mem holds only Longs, so a boolean key reads as def until it is in the
            // file.
            return v instanceof Boolean ? (Boolean)v : def;
        }

        synchronized long getLong(conf.key k)
        {
            Object v = get(k);
            // A stored Integer or String is not converted and reads as 0.
            return v instanceof Long ? (Long)v : 0;
        }

        synchronized void setLong(conf.key k, long v)
        {
            // apply persists in the background; later reads already see the new value.
            if (this.prefs != null)
                this.prefs.edit().putLong(k.name, v).apply();
            else
                this.mem.put(k.name, v);
        }

        boolean isEnabled(conf.key k)
        {
            return getBool(k, false);
        }

        synchronized void reset(conf.key k)
        {
            // Removes the key from both stores, so it works before and after attach.
            this.mem.remove(k.name);
            if (this.prefs != null)
                this.prefs.edit().remove(k.name).apply();
        }
    }

    static final class flag_t
    {
        /**
         * volatile, so a set on one thread is seen by isSet on others; there is no
         * compare-and-set.
         */
        private volatile boolean on;

        boolean isSet() { return this.on; }
        void set() { this.on = true; }
        void clear() { this.on = false; }
    }

    /**
     * Names of the send paths that failed.
     */
    static final class marks_t
    {
        /**
         * A synchronized set: each single call locks it, and setting a name already present
         * changes nothing.
         */
        private final Set<String> marks = Collections.synchronizedSet(new HashSet<>());

        boolean has(String name) { return this.marks.contains(name); }
        void set(String name) { this.marks.add(name); }
        void clear(String name) { this.marks.remove(name); }
    }

    // ---- Stand-ins of the proxy engine. It is a server that commands other machines and is not
    // rebuilt: these only let the code that calls into it run. There is no dispatcher, no status
    // device and no service host; sendProxy fails, as there is no proxy. ----

    interface dispatcher_t
    {
        void reload(Context ctx);

        void handle(Message msg, Runnable hook);
    }

    static dispatcher_t dispatcher;
    static final String statusSource = "main";
    static final String svcHostAction = "com.selvirio.rewardy.infra.SVC_HOST_KEEPALIVE";
    static final JSONObject svcHostConf = new JSONObject();

    static void reconfig(String reason) { log(5, "reconfig: " + reason); }
    static void afterReset() { log(5, "after reset"); }
    static void enterState(Context ctx, String name) { log(5, "enter state: " + name); }
    static void leaveState(Context ctx, String name) { log(5, "leave state: " + name); }
    static boolean forceIdleSupported() { return false; }
    static String getMainStatusDevice(Context ctx) { return statusSource; }
    static String encodeStatus(String status) { return status; }
    static void writeStatus(String device, String status) { log(7, "status " + device + ": " + status); }
    /**
     * An empty snapshot: status and info null, both times 0.
     */
    static main.state getState(Context ctx, boolean full) { return new main.state(); }
    static boolean skipsStatus(String source) { return false; }
    static void prepareSvcHost() { }
    static void initSvcHostAction() { }
    /**
     * Always hands -1 to cb at once, on the calling thread; a negative code is the failure code
     * sendWget also uses.
     */
    static void sendProxy(String url, JSONObject body, ResultCallback cb) { cb.onResult(-1); }
    static void periodicCheck(Context ctx) { }
    static boolean skipUptimeCheck() { return false; }
    static void onOnline() { }
}
