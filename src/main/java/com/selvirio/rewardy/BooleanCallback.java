/*
 * Receives one boolean result, such as DeviceApi.checkLinked's linked state.
 */
package com.selvirio.rewardy;

public interface BooleanCallback
{

    void onResult(boolean flag);
}
