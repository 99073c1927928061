/*
 * Shows the on drawable on the switch control and makes the share view visible, then clears the
 * activity's animating flag.
 */
package com.selvirio.rewardy;

import android.view.View;

public final class ImageResetRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        activity.switchControlView.setImageDrawable(activity.switchOnDrawable);
        activity.shareView.setVisibility(View.VISIBLE);
        activity.animating.set(false);
    }

    public ImageResetRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
