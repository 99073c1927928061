/*
 * Collects log lines from named components. Each line is written at once to android.util.Log,
 * added to a ring of at most 100 recent lines and, once init has opened a file, appended to that
 * file. Components can log before init; init writes the header and the ring's lines to a new file
 * so that nothing logged earlier is lost. get_recent_logs() builds the same header-plus-ring text
 * on demand, for reports. All shared state is touched only inside synchronized methods on the zerr
 * instance.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The logger: each line goes to android.util.Log, to a bounded ring of recent lines and, after
 * init, to the log file. Levels are syslog-like: 3 err, 4 warn, 5 notice, 7 debug.
 */
public class zerr
{
    /**
     * When the ring passes this size, the oldest lines are dropped first.
     */
    private static final int RING_MAX = 100;

    private final ArrayDeque<String> ring = new ArrayDeque<>();
    /**
     * SimpleDateFormat is not thread-safe. Here it is used only inside the synchronized _zerr.
     */
    private final SimpleDateFormat date_fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private String header = "";
    private File file;
    private boolean is_test;
    private boolean is_release;
    private boolean ready;

    /**
     * A named component; its methods take printf-style formats.
     */
    public static class comp
    {
        private final zerr owner;
        private final String name;

        comp(zerr owner, String name)
        {
            this.owner = owner;
            this.name = name;
        }

        public void err(String fmt, Object... args)
        {
            owner._zerr(name, 3, format(fmt, args));
        }

        public void warn(String fmt, Object... args)
        {
            owner._zerr(name, 4, format(fmt, args));
        }

        public void notice(String fmt, Object... args)
        {
            owner._zerr(name, 5, format(fmt, args));
        }

        public void debug(String fmt, Object... args)
        {
            owner._zerr(name, 7, format(fmt, args));
        }

        /**
         * Without arguments the text is taken as is, so a '%' in it is safe.
         */
        private static String format(String fmt, Object... args)
        {
            // With no arguments the text is never passed to String.format. A null format becomes
            // the text "null".
            if (fmt == null || args == null || args.length == 0)
                return String.valueOf(fmt);
            try
            {
                return String.format(fmt, args);
            }
            catch (IllegalFormatException ex)
            {
                // A format that does not match its arguments still logs something: the raw format
                // followed by the argument list.
                return fmt + " " + Arrays.toString(args);
            }
        }
    }

    public synchronized void set_is_test(boolean is_test)
    {
        this.is_test = is_test;
    }

    /**
     * In release mode debug lines reach android.util.Log only.
     */
    public synchronized void set_is_release(boolean is_release)
    {
        this.is_release = is_release;
    }

    /**
     * Starts the file dir/name.log with the header, followed by the lines kept so far.
     */
    public synchronized void init(Context context, String name, String dir, String header, Object extra)
    {
        // A missing trailing newline is added, so the lines that follow start on their own line.
        this.header = header == null ? "" : header;
        if (!this.header.isEmpty() && !this.header.endsWith("\n"))
            this.header += "\n";
        // With no dir, the file goes in the app's cache directory.
        File folder = dir != null ? new File(dir) : context.getCacheDir();
        File f = new File(folder, name + ".log");
        folder.mkdirs();
        // Passing false truncates any earlier file, and the ring then replays lines that were
        // logged before this call.
        try (Writer w = new FileWriter(f, false))
        {
            w.write(head());
            for (String line : this.ring)
                w.write(line);
            // file is set only after the header and replay have been written. On failure it stays
            // null, and lines are kept in the ring only.
            this.file = f;
        }
        catch (IOException ex)
        {
            Log.w("zerr", "cannot write " + f + ": " + ex);
            this.file = null;
        }
    }

    public synchronized void set_ready()
    {
        // A repeated call is ignored, so "logger ready" is logged at most once.
        if (this.ready)
            return;
        this.ready = true;
        _zerr("zerr", 5, "logger ready");
    }

    /**
     * Works before init; lines are kept in the ring until the file exists.
     */
    public comp create_comp(String name)
    {
        return new comp(this, name);
    }

    /**
     * The header followed by the latest lines.
     */
    public synchronized String get_recent_logs()
    {
        StringBuilder sb = new StringBuilder(head());
        for (String line : this.ring)
            sb.append(line);
        return sb.toString();
    }

    public synchronized void _zerr(String component, int level, String msg)
    {
        // Levels map to Android priorities: 3 or lower to ERROR, 4 to WARN, 5 and 6 to INFO, and 7
        // or higher to DEBUG.
        Log.println(level <= 3 ? Log.ERROR : level == 4 ? Log.WARN : level <= 6 ? Log.INFO : Log.DEBUG,
            component, String.valueOf(msg));
        // In release mode, debug lines stop here and are neither kept in the ring nor written to
        // the file.
        if (level >= 7 && this.is_release)
            return;
        String line = this.date_fmt.format(new Date()) + " " + level_name(level) + " " + component + ": " + msg + "\n";
        this.ring.addLast(line);
        while (this.ring.size() > RING_MAX)
            this.ring.removeFirst();
        if (this.file == null)
            return;
        // The file is reopened in append mode for every line, so nothing stays open between calls.
        try (Writer w = new FileWriter(this.file, true))
        {
            w.write(line);
        }
        catch (IOException ex)
        {
            Log.w("zerr", "cannot append to " + this.file + ": " + ex);
        }
    }

    /**
     * The stack trace of ex as text.
     */
    public static String e2s(Throwable ex)
    {
        if (ex == null)
            return "null";
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private String head()
    {
        // The "Test build" line follows the header only when set_is_test(true) was called before
        // head() runs.
        return this.header + (this.is_test ? "Test build\n" : "");
    }

    private static String level_name(int level)
    {
        switch (level)
        {
            case 3: return "ERR";
            case 4: return "WARN";
            case 5: return "NOTICE";
            case 7: return "DEBUG";
            // Levels without a name, such as 6, are shown as "L6".
            default: return "L" + level;
        }
    }
}
