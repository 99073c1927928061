/*
 * Takes a one-time memory snapshot at construction: heap figures from Runtime in whole megabytes
 * and the device low-memory flag from ActivityManager, read through getters and toString().
 */
package com.selvirio.rewardy.infra;

import android.app.ActivityManager;
import android.content.Context;

class MemoryStats
{
    private long totalMb;
    private long freeMb;
    private long usedMb;
    private long maxMb;
    private boolean lowMemory;

    MemoryStats(Context appContext)
    {
        // Requests a collection first, so the free heap read below reflects reclaimed objects.
        System.gc();

        ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        Runtime rt = Runtime.getRuntime();

        // Integer division by 1048576 truncates each value to whole MiB.
        this.freeMb = rt.freeMemory() / 1048576;
        this.totalMb = rt.totalMemory() / 1048576;
        this.maxMb = rt.maxMemory() / 1048576;
        // Used is the allocated heap minus its free part; max is the heap limit the runtime
        // allows.
        this.usedMb = this.totalMb - this.freeMb;
        this.lowMemory = mi.lowMemory;
    }

    long getMaxMb() { return this.maxMb; }
    long getUsedMb() { return this.usedMb; }
    float getUsage() { return (float)this.getUsedMb() / this.getMaxMb(); }
    /**
     * Rounds up: 48 used of 256 max gives 0.1875, so 19.
     */
    int getUsagePercent() { return (int)Math.ceil(this.getUsage() * 100); }
    boolean isLowMemory() { return this.lowMemory; }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();

        sb.append("used=");
        sb.append(this.usedMb);
        sb.append(", total=");
        sb.append(this.totalMb);
        sb.append(", max=");
        sb.append(this.maxMb);
        sb.append(", oom=");
        sb.append(this.isLowMemory());

        return sb.toString();
    }

}
