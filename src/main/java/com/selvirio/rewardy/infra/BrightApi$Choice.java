package com.selvirio.rewardy.infra;

/**
 * Values stored through main.set_choice. They are not consecutive: NOT_PEER is 4.
 */
public class BrightApi$Choice {
    public static final int NONE = 0;
    public static final int PEER = 1;
    public static final int NOT_PEER = 4;
}
