package com.selvirio.rewardy;

/**
 * Sets dataView to the traffic, then splits the amount at the first dot into two amount views.
 */
public final class SetTextRunnable implements Runnable {

    public final MainActivity activity;

    public final String traffic;

    public final String amount;

    @Override
    public final void run() {
        activity.dataView.setText(traffic);

        // The dot is escaped because split takes a regex; "12.50" gives "12" and "50", "12" gives
        // "12" and "".
        String[] amountParts = amount.split("\\.");
        activity.amountDView.setText(amountParts[0]);
        activity.amountCView.setText(amountParts.length > 1 ? amountParts[1] : "");
    }

    public SetTextRunnable(MainActivity activity, String traffic, String amount) {
        this.activity = activity;
        this.traffic = traffic;
        this.amount = amount;
    }
}
