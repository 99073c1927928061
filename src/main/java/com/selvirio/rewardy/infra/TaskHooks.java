/*
 * Holds static hooks only; the private constructor keeps the class from being made.
 */
package com.selvirio.rewardy.infra;

/**
 * Hooks around the tasks that RunnableWrapper runs.
 */
final class TaskHooks
{
    private TaskHooks() { }

    /**
     * Runs before each wrapped task: logs which thread runs it, at debug level.
     */
    static void beforeRun()
    {
        util.log(7, "task run on " + Thread.currentThread().getName());
    }
}
