/*
 * Callable that runs its task and then sleeps intervalMillis, in an endless loop. call never
 * returns normally; it ends only when the task throws or the thread is interrupted while sleeping.
 */
package com.selvirio.rewardy.infra;

import java.util.concurrent.Callable;

public final class PeriodicTask implements Callable<Object> {
    public final Runnable task;
    public final long intervalMillis;

    public PeriodicTask(Runnable callback, long intervalMillis) {
        task = callback;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public Object call() throws InterruptedException {
        do {
            task.run();
            // The sleep starts after the task ends, so each cycle lasts the task's run time plus
            // the interval.
            Thread.sleep(intervalMillis);
        } while (true);
    }
}
