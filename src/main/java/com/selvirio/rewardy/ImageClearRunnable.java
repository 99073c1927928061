package com.selvirio.rewardy;

/**
 * Shows the off drawable, then releases the animating flag.
 */
public final class ImageClearRunnable implements Runnable {

    public final MainActivity activity;

    @Override
    public final void run() {
        MainActivity context = activity;
        context.switchControlView.setImageDrawable(context.switchOffDrawable);
        // Cleared after the drawable change.
        context.animating.set(false);
    }

    public ImageClearRunnable(MainActivity activity) {
        this.activity = activity;
    }
}
