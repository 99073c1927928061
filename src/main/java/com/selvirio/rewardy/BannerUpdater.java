/*
 * Routes a boolean link result to MainActivity's UI thread. Success shows the dashboard, and
 * failure either retries or, once the attempt limit is passed, shows link complete.
 */
package com.selvirio.rewardy;

public final class BannerUpdater implements BooleanCallback {

    public final MainActivity activity;

    @Override
    public final void onResult(boolean result) {
        if (result) {
            activity.runOnUiThread(() -> activity.showDashboardReady());
        } else if (activity.maxLinkAttempts >= activity.linkAttempts) {
            activity.runOnUiThread(new DelayedRestartRunnable(activity));
        } else {
            activity.runOnUiThread(() -> activity.showLinkComplete());
        }
    }

    public BannerUpdater(MainActivity activity) {
        this.activity = activity;
    }
}
