/*
 * Holds one MainActivity reference, fixed at construction.
 */
package com.selvirio.rewardy;

public final class MainActivityHolder {

    public final MainActivity activity;

    public MainActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
