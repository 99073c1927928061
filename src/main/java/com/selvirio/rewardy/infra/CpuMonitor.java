/*
 * Samples this process's CPU time every 10 s on a timer and publishes usage percentages into
 * util.stats under CPU_INFO. start() resets the sample lists and schedules CpuSampleTask, which
 * calls sample() and publishes stats while holding the windows lock; stop() cancels the timer.
 * Samples live in two parallel lists, timestamps and cpuSamples, trimmed to about 15 minutes. The
 * first sample of a run is also kept as the baseline for the avg window. Sampling starts only on
 * API 25 and below.
 */
package com.selvirio.rewardy.infra;

import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

class CpuMonitor
{
    private static Timer sampler;
    /**
     * Length of the kept history; with the 10 s period this keeps 91 samples.
     */
    private static final int maxAgeMs = 15 * 60 * 1000;

    private static final ArrayList timestamps = new ArrayList();
    private static final ArrayList cpuSamples = new ArrayList();

    /**
     * Baseline from the first sample after start(), used by the avg window and for the run
     * duration.
     */
    private static long lastTimestamp;
    private static double lastCpuTime;

    static final ArrayList windowNames = new ArrayList(); // string
    /**
     * Ordered by increasing length; sample() relies on this to stop at the first window longer
     * than the run so far.
     */
    static final ArrayList windows = new ArrayList(); // (string, int)
    /**
     * Replaced whole by each sample(); its max entry is read back as the running maximum.
     */
    static JSONObject stats = new JSONObject();

    static final zerr.comp log = util.logComp("cpu_mon");


    static
    {
        windowNames.add("max");
        windowNames.add("duration");

        Pair[] windowList = new Pair[] {
                new Pair<>("avg", 0),
                new Pair<>("1min", 1 * 60 * 1000),
                new Pair<>("5min", 5 * 60 * 1000),
                new Pair<>("15min", 15 * 60 * 1000),
        };

        for (Pair p : windowList)
        {
            windows.add(p);
            windowNames.add(p.first);
        }
    }

    private static void trimSamples()
    {
        // 90 intervals of 10 s plus one sample, so 91 entries span 15 minutes.
        int length = CpuMonitor.maxAgeMs / 10000; // sampling interval
        length += 1;
        if (CpuMonitor.timestamps.size() <= length)
            return;

        // Each call drops at most one oldest entry, which is enough because sample() adds exactly
        // one per call.
        CpuMonitor.timestamps.remove(0);
        CpuMonitor.cpuSamples.remove(0);
    }

    private static double readCpuTime()
    {
        double utime;
        double stime;
        double cutime;
        double cstime;
        double clkTck;

        try
        {
            BufferedReader r = new BufferedReader(new FileReader("/proc/" + android.os.Process.myPid() + "/stat"));
            String[] tokens = r.readLine().split("\\s+");

            // Zero-based fields 13 to 16 are user time, system time, and the user and system time
            // of waited-for children, all in clock ticks.
            final int UTIME = 13;
            final int STIME = UTIME + 1;
            final int CUTIME = STIME + 1;
            final int CSTIME = CUTIME + 1;

            utime = Double.parseDouble(tokens[UTIME]);
            stime = Double.parseDouble(tokens[STIME]);
            cutime = Double.parseDouble(tokens[CUTIME]);
            cstime = Double.parseDouble(tokens[CSTIME]);

            r.close();

            // 100 ticks per second is used below Lollipop.
            clkTck = 100;

            if (util.sdkInt() >= Build.VERSION_CODES.LOLLIPOP)
                clkTck = Os.sysconf(OsConstants._SC_CLK_TCK);
        }
        catch (Exception ex)
        {
            // Any read or parse failure yields 0.0, which is then stored as a sample like any
            // other.
            return 0.0;
        }

        // Example: 1200 ticks in total at 100 per second gives 12.0 s.
        double cpuTime = (utime + stime + cutime + cstime) / clkTck;
        return cpuTime;
    }

    static void start()
    {
        if (CpuMonitor.sampler != null)
            return;

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1)
            return;

        CpuMonitor.log.debug("init");

        // The next sample becomes the new baseline; stats is not cleared, so its max carries over
        // into the new run.
        CpuMonitor.lastTimestamp = 0;
        CpuMonitor.lastCpuTime = 0.0;
        CpuMonitor.timestamps.clear();
        CpuMonitor.cpuSamples.clear();

        CpuMonitor.sampler = new Timer();

        final int period = 10 * 1000; // sampling period
        // The first run fires at once, then every 10 s.
        CpuMonitor.sampler.schedule(new CpuSampleTask(), 0, period);
    }

    private static void logCache()
    {
        long now = System.currentTimeMillis();
        ArrayList<String> cache = new ArrayList<>();

        for (int i = 0; i < CpuMonitor.timestamps.size(); ++i)
        {
            long tm = (long)CpuMonitor.timestamps.get(i);
            long age = now - tm;
            String entry = String.format("%s=%s", util.formatDuration(age), CpuMonitor.cpuSamples.get(i));
            cache.add(entry);
        }

        CpuMonitor.log.debug("cache: %s", cache);
    }

    static void stop()
    {
        if (CpuMonitor.sampler == null)
            return;

        CpuMonitor.log.debug("uninit");

        CpuMonitor.sampler.cancel();
        CpuMonitor.sampler = null;
    }

    private static String formatPercent(double p)
    {
        return String.format(Locale.ENGLISH, "%.2f", p);
    }

    static final class CpuSampleTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Holds the windows lock across sampling and publishing, so other code locking windows
            // sees a complete update.
            synchronized(CpuMonitor.windows)
            {
                CpuMonitor.sample();
                CpuMonitor.log.debug("update: %s", CpuMonitor.stats);
                util.stats.put(state.CPU_INFO, CpuMonitor.stats);
            }
        }

    }

    static void sample()
    {
        long now = System.currentTimeMillis();
        double cpuTime = readCpuTime();

        CpuMonitor.timestamps.add(now);
        CpuMonitor.cpuSamples.add(cpuTime);
        // The first sample of a run only sets the baseline and leaves stats unchanged.
        if (CpuMonitor.timestamps.size() == 1)
        {
            CpuMonitor.lastTimestamp = now;
            CpuMonitor.lastCpuTime = cpuTime;
            return;
        }

        JSONObject info = new JSONObject();
        // Measured from the baseline sample, not from the previous one.
        long monitoringDuration = now - CpuMonitor.lastTimestamp;

        trimSamples();
        logCache();

        // formatPercent uses an English locale, so the stored max always has a '.' decimal point
        // and parses here.
        double maxPercent = Double.parseDouble(CpuMonitor.stats.optString("max", "0"));

        try
        {
            info.put("duration", monitoringDuration);
            info.put("duration_s", util.formatDuration(monitoringDuration));
        }
        catch (Exception ignored) { }

        for (Object o : CpuMonitor.windows)
        {
            Pair p = (Pair)o;

            // Example: 70 s into a run, avg and 1min are computed and the loop stops at 5min, so
            // the longer windows are absent from stats.
            if ((int)p.second > monitoringDuration)
                break;

            try
            {
                double percent = cpuPercentOver((int)p.second);
                info.put((String)p.first, CpuMonitor.formatPercent(percent));

                if (percent > maxPercent)
                    maxPercent = percent;
            }
            catch (Exception ex)
            {
                util.perr(3, "cpu_info_json_ex", ex.getLocalizedMessage(), zerr.e2s(ex), true);
            }
        }

        try { info.put("max", CpuMonitor.formatPercent(maxPercent)); } catch (JSONException ignored) { }

        CpuMonitor.stats = info;
    }

    /**
     * Percent of one CPU used between the newest sample and a start sample: the baseline when
     * periodMs is 0, otherwise the newest sample at least periodMs older than the last, or the
     * oldest kept sample if none is.
     */
    private static double cpuPercentOver(long periodMs)
    {
        long lastStampMs = (long)CpuMonitor.timestamps.get(CpuMonitor.timestamps.size() - 1);
        double lastCpu = (double)CpuMonitor.cpuSamples.get(CpuMonitor.cpuSamples.size() - 1);

        long initialStampMs;
        double initialCpu;

        if (periodMs == 0)
        {
            initialStampMs = CpuMonitor.lastTimestamp;
            initialCpu = CpuMonitor.lastCpuTime;
        }
        else
        {
            int firstIdx = CpuMonitor.timestamps.size() - 1;

            // Example with 10 s samples and a 60 s window: this steps back six entries, where the
            // gap first reaches 60 s.
            while (firstIdx > 0 && lastStampMs - (long)CpuMonitor.timestamps.get(firstIdx) < periodMs)
                --firstIdx;

            initialStampMs = (long)CpuMonitor.timestamps.get(firstIdx);
            initialCpu = (double)CpuMonitor.cpuSamples.get(firstIdx);
        }

        double deltaCpu = lastCpu - initialCpu;
        double elapsedMs = (double)(lastStampMs - initialStampMs);

        // Rounds the CPU fraction up to four decimals, then scales it to percent. Example: 1.5 s
        // over 60000 ms gives 0.025, so 2.5; CPU time summed over threads can push this past 100.
        double pc = 100.0 * Math.ceil((deltaCpu / elapsedMs) * 1000.0 * 10000.0);
        pc /= 10000.0;

        return pc;
    }

}
