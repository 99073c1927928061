/*
 * Shared singleton Runnable whose run does nothing, usable wherever a task is required but no work
 * is wanted.
 */
package com.selvirio.rewardy.infra;

public final class NoOpRunnable implements Runnable {

    public static final NoOpRunnable INSTANCE = new NoOpRunnable();

    private NoOpRunnable() { }

    @Override
    public final void run() {
    }
}
