/*
 * Hands one value from one thread to another: the thread that calls zwait later blocks in yield,
 * and any thread ends the wait with zcontinue. A thread-local keeps the task so that code further
 * down the same thread can find it through current().
 */
package com.selvirio.rewardy.infra;

import java.util.concurrent.CountDownLatch;

/**
 * A one-shot wait: zwait() makes the task current on the calling thread, zcontinue(value) ends
 * it and yield() blocks until then.
 */
public class etask
{
    /**
     * One task per thread: a second zwait on the same thread replaces the first as current.
     */
    private static final ThreadLocal<etask> current = new ThreadLocal<>();

    private final CountDownLatch latch = new CountDownLatch(1);
    private Object value;
    /**
     * Stops a second zcontinue from changing value; done and value are read and written under the
     * task's lock.
     */
    private boolean done;

    /**
     * Makes a waiting task and makes it the current task of the calling thread.
     */
    public static etask zwait()
    {
        etask task = new etask();
        current.set(task);
        return task;
    }

    /**
     * The calling thread's task from its last zwait(), or null.
     */
    static etask current()
    {
        return current.get();
    }

    /**
     * Ends the wait with value. Only the first call counts.
     */
    public void zcontinue(Object value)
    {
        synchronized (this)
        {
            if (this.done)
                return;
            this.done = true;
            this.value = value;
        }
        // The latch is counted down outside the lock; the lock taken in yield still makes the
        // stored value visible to the waiter.
        this.latch.countDown();
    }

    /**
     * Blocks until zcontinue and returns its value; the task then stops being current.
     */
    public Object yield() throws InterruptedException
    {
        this.latch.await();
        // Cleared only when no later zwait on this thread has made another task current.
        if (current.get() == this)
            current.remove();
        synchronized (this)
        {
            return this.value;
        }
    }
}
