package com.selvirio.rewardy;

/**
 * Refreshes the dashboard only when the reported link state differs from linked.
 */
public final class ToggleListener implements BooleanCallback {

    public final MainActivity activity;

    public final boolean linked;

    @Override
    public final void onResult(boolean result) {
        // An equal state does nothing.
        if (result != linked) {
            activity.runOnUiThread(() -> MainActivity.refreshDashboard(activity));
        }
    }

    public ToggleListener(MainActivity activity, boolean linked) {
        this.activity = activity;
        this.linked = linked;
    }
}
