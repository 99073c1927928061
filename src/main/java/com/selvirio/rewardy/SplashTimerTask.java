/*
 * When the timer fires, starts the splash activity's startIntent and finishes the splash, unless
 * that intent's action is showConsent, in which case it does nothing.
 */
package com.selvirio.rewardy;

import java.util.TimerTask;

class SplashTimerTask extends TimerTask {
    final SplashActivity activity;

    SplashTimerTask(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A null action counts as not showConsent, so the splash proceeds; this check runs on the
        // Timer's own thread.
        if (activity.startIntent.getAction() == null || !activity.startIntent.getAction().equals("showConsent")) {
            activity.startActivity(activity.startIntent);
            activity.finish();
        }
    }
}
