package com.selvirio.rewardy;

/**
 * Refreshes the dashboard only when the reported state differs from flag.
 */
public final class ToggleListener implements BooleanCallback {

    public final MainActivity activity;

    public final boolean flag;

    @Override
    public final void onResult(boolean new_state) {
        // An equal state does nothing.
        if (new_state != flag) {
            activity.runOnUiThread(() -> MainActivity.refreshDashboard(activity));
        }
    }

    public ToggleListener(MainActivity activity, boolean bool) {
        this.activity = activity;
        this.flag = bool;
    }
}
