/*
 * Shows the off drawable on the activity's switch control, then clears its animating flag.
 */
package com.selvirio.rewardy;

public final class ImageClearRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        activity.switchControlView.setImageDrawable(activity.switchOffDrawable);
        activity.animating.set(false);
    }

    public ImageClearRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
