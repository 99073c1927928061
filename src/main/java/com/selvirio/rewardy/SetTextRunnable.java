package com.selvirio.rewardy;

/**
 * Sets dataView, then splits version at the first dot into two amount views.
 */
public final class SetTextRunnable implements Runnable {

    public final MainActivity activity;

    public final String text;

    public final String version;

    @Override
    public final void run() {
        MainActivity context = activity;

        String data = text;
        String version_name = version;

        context.dataView.setText(data);

        // The dot is escaped because split takes a regex; "12.50" gives "12" and "50", "12" gives
        // "12" and "".
        String[] version_split = version_name.split("\\.");
        context.amountDView.setText(version_split[0]);
        context.amountCView.setText(version_split.length > 1 ? version_split[1] : "");
    }

    public SetTextRunnable(MainActivity activity, String str, String str2) {
        this.activity = activity;
        this.text = str;
        this.version = str2;
    }
}
