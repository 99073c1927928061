/*
 * Waits activity.pollDelay milliseconds, then calls MainActivity.relink for the held activity.
 */
package com.selvirio.rewardy;

import android.os.Handler;

public final class DelayedRestartRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        // The new Handler binds to the looper of the thread running run. That is the UI thread
        // when this is posted through runOnUiThread, as BannerUpdater does.
        new Handler().postDelayed(() -> MainActivity.relink(activity), activity.pollDelay);
    }

    public DelayedRestartRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
