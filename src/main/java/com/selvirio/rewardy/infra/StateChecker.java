/*
 * Turns a polled boolean into change events: a daemon timer calls poll, which compares the fresh
 * value with the one kept from the previous poll and passes only changes on to the subclass.
 */
package com.selvirio.rewardy.infra;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Polls is_on_state every period on its own timer thread and calls set_on_state when the value
 * differs from the last poll. The first poll comes one period after construction, so subclass
 * fields are set by then; it always reports, as there is no earlier value.
 */
abstract class StateChecker
{
    private final String name;
    /**
     * Boxed so that null can mean no poll has run yet; only the timer thread reads and writes it.
     */
    private Boolean last;

    StateChecker(Context ctx, String name, long period)
    {
        this.name = name;
        // A daemon timer, so it does not keep the process alive; the Timer object is not kept, so
        // nothing here can cancel it.
        new Timer("cskd_" + name, true).schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                poll();
            }
        }, period, period);
    }

    private void poll()
    {
        boolean on;

        // A failing check is logged and skipped; it must not end the timer thread.
        try { on = is_on_state(); }
        catch (Exception ex)
        {
            util.log(4, this.name + " check failed: " + ex);
            return;
        }

        // Example: polls of true, true, false report true and then false; the second true is
        // dropped.
        if (this.last != null && this.last == on)
            return;

        this.last = on;
        set_on_state(on);
    }

    protected abstract boolean is_on_state();

    protected abstract void set_on_state(boolean on);
}
