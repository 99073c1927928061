/*
 * Receives an integer result code; WgetCallback passes 0 on success and -1 on failure.
 */
package com.selvirio.rewardy.infra;

interface ResultCallback
{

    void onResult(int resultCode);

}
