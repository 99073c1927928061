/*
 * Wraps a Runnable so that each run first calls TaskHooks.beforeRun and then the wrapped task, on
 * the same thread.
 */
package com.selvirio.rewardy.infra;

public final class RunnableWrapper implements Runnable {

    public final Runnable runnable;

    public RunnableWrapper(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        TaskHooks.beforeRun();
        // If the hook above throws, this call never happens. A null wrapped runnable fails here
        // rather than at construction.
        runnable.run();
    }
}
