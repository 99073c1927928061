/*
 * Handles uncaught exceptions for a named component: logs each one, drops those arriving soon
 * after a restart or recognised as ignorable, reports the rest, and runs the restart action. Both
 * counters only grow, so after their limits are passed no further restarts happen.
 */
package com.selvirio.rewardy.infra;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    private final String name;
    private final Runnable restartAction;

    private int exceptionCount = 0;
    private int restartCount = 0;
    private long lastRestartTime;

    private final Integer maxRestarts = 10;

    CrashHandler(String name, Runnable restartAction)
    {
        this.name = name;
        this.restartAction = restartAction;
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        synchronized (this.maxRestarts)
        {
            util.zerrLog._zerr("cskd/" + this.name + "/exception", 4, zerr.e2s(ex));

            // Exceptions within 10 s of the last restart are logged above but trigger nothing
            // more.
            if (System.currentTimeMillis() - this.lastRestartTime < 10 * 1000)
                return;

            if (util.isIgnoredCrash(ex))
                return;

            String msg = ex.getMessage();

            // Only messages containing "zexit " are counted here; from the eleventh on they are
            // reported as exceeded and no restart follows.
            if (msg != null && msg.contains("zexit "))
            {
                ++this.exceptionCount;

                if (this.exceptionCount > 10)
                {
                    util.perr(3, this.name + "_zexit_max_exceeded", "count: " + this.exceptionCount, zerr.e2s(ex), true);
                    return;
                }

                util.perr(3, this.name + "_zexit", "" + msg, zerr.e2s(ex), true);
            }
            else
            {
                util.perr(3, this.name + "_crash", "" + msg, zerr.e2s(ex), true);
            }

            ++this.restartCount;

            // From the eleventh restart attempt on, the handler reports and stops restarting.
            if (this.restartCount > this.maxRestarts)
            {
                util.perr(3, this.name + "_restart_max_exceeded", "count: " + this.restartCount, zerr.e2s(ex), true);
                return;
            }

            // Set under the lock before running restartAction, so a crash inside it, or in another
            // thread meanwhile, falls within the 10 s window.
            this.lastRestartTime = System.currentTimeMillis();
        }

        // Runs outside the lock, so a crash during the restart can enter the handler.
        this.restartAction.run();
    }

}
