/*
 * Runs a repeating heartbeat for a named component. Each round calls heartbeat(), advances tick by
 * the period in whole minutes, sets a wake-up alarm for period plus extraDelay and schedules a
 * KeepaliveTimerTask for period. When that task runs it cancels the round's alarm and starts the
 * next round, so the alarm goes off only if the timer has not run first. The cancelled flag
 * doubles as the lock that cancel() and the timer task share. heartbeat() stores the last time
 * under flag and reports uptime gaps and runtime milestones.
 */
package com.selvirio.rewardy.infra;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

class Keepalive
{
    /**
     * Cleared for good by trySchedule after a scheduling failure; later rounds then use only the
     * timer.
     */
    boolean enabled = true;
    String action;
    /**
     * Config key holding the wall-clock time of the last stored heartbeat.
     */
    conf.key flag;
    /**
     * Minutes counted so far, in whole steps; startFull() does not reset it, so a restarted chain
     * keeps counting.
     */
    int tick = 0;
    String name;
    /**
     * Cancels the alarm of the current round; null when no alarm was set.
     */
    Runnable cancelAlarm;

    /**
     * Guards cancelAlarm, the timer and the cancelled flag together. Timer tasks check it before
     * rescheduling.
     */
    final AtomicBoolean cancelled = new AtomicBoolean();

    private int period;
    private int step;
    private int extraDelay;
    private int requestCode;
    private Timer timer;

    Keepalive() { }

    Keepalive(String name, String action, int requestCode, conf.key flag)
    {
        this.name = name;
        this.action = action;
        this.requestCode = requestCode;
        this.flag = flag;
    }

    final void scheduleNext(Context ctx)
    {
        // heartbeat sees the tick from before this round's increment, so the first round runs at
        // tick 0.
        heartbeat(ctx);

        this.tick += this.step;

        if (this.enabled)
            this.cancelAlarm = this.trySchedule(ctx, this.period + this.extraDelay);

        // One timer serves every round of a chain; cancel() ends it.
        if (timer == null)
            timer = new Timer();
        timer.schedule(new KeepaliveTimerTask(this, ctx), this.period);
    }

    void start(final Context ctx, final int period, final int extraDelay)
    {
        startFull(ctx, period, extraDelay, true);
    }

    void startFull(final Context ctx, final int period, final int extraDelay, boolean enabled)
    {
        this.period = period;
        // Whole minutes per period: 300000 ms gives 5, and a period under 60000 ms gives 0, so
        // tick never leaves 0.
        this.step = period / 60000;
        this.extraDelay = extraDelay;
        this.enabled = enabled;

        // Reopens a chain that cancel() ended; the first round then starts outside the lock.
        synchronized (this.cancelled)
        {
            this.cancelled.set(false);
        }

        scheduleNext(ctx);
    }

    Runnable scheduleAlarm(Context ctx, long delta)
    {
        logKeepalive(5, String.format("schedule alarm after %s (%s)",
                util.formatDuration(delta), this.action));

        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);

        Intent i = new Intent(ctx, bcast_recv.class);
        i.setAction(this.action);

        // FLAG_CANCEL_CURRENT replaces any earlier pending broadcast with the same request code
        // and action.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            flags |= PendingIntent.FLAG_IMMUTABLE;

        final PendingIntent pi = PendingIntent.getBroadcast(ctx, this.requestCode, i, flags);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm is due.
        setAlarm(am, AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delta, pi);

        // The returned runnable cancels exactly this alarm.
        return () -> cancelPendingAlarm(pi, am);
    }

    @SuppressLint("DefaultLocale")
    void heartbeat(Context ctx)
    {
        long now = System.currentTimeMillis();
        String post = null;
        String pre = null;

        // Runs on every tick that is a multiple of 5, including tick 0, or on every round in
        // debug.
        if (util.isDebug(null) || (this.tick % 5 == 0))
            util.periodicCheck(ctx);

        if (util.config.getBool(conf.JVM_GC, util.isDebug(null)))
            util.jvm_gc();

        // At tick 0 the flag still holds the last heartbeat stored before this chain started,
        // because storing happens only for later ticks.
        if (this.tick == 0)
        {
            if (!util.skipUptimeCheck())
            {
                long prev = util.config.getLong(this.flag);
                long diff = now - prev;
                // Reports only when a previous time exists and more than an hour has passed since
                // it.
                if (prev != 0 && diff > 3600000)
                {
                    logKeepalive(5, String.format("is up after %s", util.formatDuration(diff)));
                    // Whole hours, truncated: 5.5 hours gives 5.
                    int duration = Integer.parseInt(String.valueOf(diff / 3600000));

                    String event = null;

                    // Example: 30 hours gives the 1d event, 13 to 24 hours the 12h event, and 5
                    // hours an event built from util.padNumber(5, 2).
                    if (duration > 24)
                        event = name + "_up_after_1d";
                    else if (duration > 12)
                        event = name + "_up_after_12h";
                    else
                        event = String.format("%s_up_after_%sh", name, util.padNumber(duration, 2));

                    logKeepalive(5, String.format("prev: %s, diff: %s, duration: %s, id: %s", prev, diff, duration, event));

                    util.perrInfo(event, "missed hours: " + duration);
                }
            }

            return;
        }

        logKeepalive(7, "storing last heartbeat: " + now);
        util.config.setLong(this.flag, now);

        // Only exact matches count: with a 5-minute step the ticks 5, 20, 30 and 60 are all hit,
        // while a 10-minute step never hits 5.
        switch (this.tick) {
        case 5:
            post = "5min";
            pre = "00_5min";
            break;
        case 20:
            post = "20min";
            pre = "01_20min";
            break;
        case 30:
            post = "30min";
            pre = "02_30min";
            break;
        default:
            if (this.tick % 60 == 0)
            {
                int hours = this.tick / 60;
                post = hours + "h";

                // report only when the hour count is a power of two
                if (((hours - 1) & hours) == 0)
                    pre = String.format("%s_%s", util.padNumber(hours + 2, 2), post);
            }
            break;
        }

        // Ticks that match no milestone only store the time.
        if (post == null)
            return;

        logKeepalive(5, "is running for " + post);

        if (pre == null)
            return;

        util.perrEvent(name + "_heartbeat_" + pre);
    }

    void cancel()
    {
        // Stops the pending alarm and the timer with its pending task, and marks the chain, so a
        // task already waiting for the lock returns without rescheduling.
        synchronized (this.cancelled)
        {
            if (this.cancelAlarm != null)
                this.cancelAlarm.run();

            if (this.timer != null)
            {
                this.timer.cancel();
                this.timer = null;
            }

            this.cancelled.set(true);
        }
    }

    @SuppressLint("NewApi")
    void setAlarm(AlarmManager alarmManager, int type, long timeMs, PendingIntent intent)
    {
        // Inexact mode sets an hourly repeating alarm that fires until cancelled; otherwise API 23
        // and above use setAndAllowWhileIdle, so the alarm can fire in idle mode.
        if (util.config.isEnabled(conf.INEXACT_ALARM))
            alarmManager.setInexactRepeating(type, timeMs, AlarmManager.INTERVAL_HOUR, intent);
        else if (util.sdkInt() >= Build.VERSION_CODES.M)
            alarmManager.setAndAllowWhileIdle(type, timeMs, intent);
        else
            alarmManager.set(type, timeMs, intent);
    }

    private void cancelPendingAlarm(PendingIntent intent, AlarmManager alarmManager)
    {
        logKeepalive(5, "canceling alarm");

        try
        {
            // Cancels both the PendingIntent and the alarm; a null pointer failure here is
            // ignored.
            intent.cancel();
            alarmManager.cancel(intent);
        }
        catch (NullPointerException ignored) { }
    }

    Runnable trySchedule(Context ctx, long deltaMs)
    {
        if (!this.enabled)
            return null;

        Runnable cancel = null;

        // Any failure disables alarms for this instance, reports it, and returns null.
        try { cancel = scheduleAlarm(ctx, deltaMs); }
        catch (Exception ex)
        {
            util.perr(3, this.name + "_keepalive_fail", ex.getMessage(), zerr.e2s(ex), true);
            this.enabled = false;
            util.perrFlag(3, "keepalive_not_supported", true);
        }

        return cancel;
    }

    private void logKeepalive(int level, String msg)
    {
        util.zerrLog._zerr("cskd/keepalive/" + this.name, level, msg);
    }

    static class KeepaliveTimerTask extends TimerTask
    {
        final Keepalive owner;
        final Context context;

        KeepaliveTimerTask(Keepalive owner, Context ctx)
        {
            this.owner = owner;
            this.context = ctx;
        }

        @Override
        public void run()
        {
            synchronized (this.owner.cancelled)
            {
                // This round's alarm is cancelled under the lock before the next round sets a new
                // one, still under the lock, so cancel() waits until that one can be cancelled.
                if (this.owner.cancelled.get())
                    return;

                if (this.owner.cancelAlarm != null)
                {
                    this.owner.cancelAlarm.run();
                    this.owner.cancelAlarm = null;
                }

                this.owner.scheduleNext(this.context);
            }
        }

    }
}
